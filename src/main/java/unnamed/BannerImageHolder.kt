/*
 * Supplies the banner carousel's page view: createView inflates banner_item and keeps its iv image
 * in bannerImage, then onBind loads the banner's thumb into that image through ImageLoader, so
 * createView must run before onBind.
 */
package unnamed

import android.content.Context
import android.view.View

import androidx.appcompat.widget.AppCompatImageView

import com.ms.banner.holder.BannerViewHolder
import com.dalsavia.R
import com.dalsavia.bean.MainInfoBean

class BannerImageHolder : BannerViewHolder<MainInfoBean.Banner> {

    @JvmField
    var bannerImage: AppCompatImageView? = null

    override fun onBind(context: Context?, position: Int, banner: MainInfoBean.Banner?) {
        ImageLoader.load(context, banner!!.thumb, bannerImage)
    }

    override fun createView(context: Context?): View {
        val view = View.inflate(context, R.layout.banner_item, null)
        bannerImage = view.findViewById(R.id.iv)
        return view
    }
}
