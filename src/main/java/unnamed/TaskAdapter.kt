/*
 * Binds each task item to a list row: image, title, price, finished count, remaining count and
 * pass rate. It also builds a row of tag chips from the comma-separated tag string.
 */
package unnamed

import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView

import com.ruffian.library.widget.RTextView
import com.dalsavia.R
import com.dalsavia.bean.MainInfoBean
import com.blankj.utilcode.util.StringUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class TaskAdapter(layoutResId: Int, list: MutableList<MainInfoBean.Task>) :
    BaseQuickAdapter<MainInfoBean.Task, BaseViewHolder>(layoutResId, list) {

    override fun convert(helper: BaseViewHolder?, item: MainInfoBean.Task?) {
        ImageLoader.load(mContext, item!!.thumb, helper!!.convertView.findViewById<AppCompatImageView>(ViewIds.mIvHeaderView))
        helper.setText(R.id.mTvTitleView, item.title)
        // The price is shown with two decimals; for example 5 becomes 5.00.
        helper.setText(R.id.mTvPayMoney, String.format("%.2f", item.unit_price.toDouble()))
        helper.setText(R.id.mTvComplete, item.finish_num.toString() + "个")
        // The remaining count is ticket_num minus join_num; for example 10 - 4 shows 6个.
        helper.setText(R.id.mTvLeft, (item.ticket_num - item.join_num).toString() + "个")
        // Converting ticket_num to Float makes the division fractional: 2 refusals out of 10
        // tickets gives (1 - 0.2) * 100 = 80.0%.
        helper.setText(R.id.mTvPass, ((1 - item.refuse_num / item.ticket_num.toFloat()) * 100).toString() + "%")
        if (!StringUtils.isEmpty(item.tag)) {
            val tags = item.tag.split(",")
            // Rows are recycled, so the old tags are removed before new ones are added. The
            // empty-tag branch clears them for the same reason.
            helper.convertView.findViewById<LinearLayout>(ViewIds.mTagLayout).removeAllViews()
            for (s in tags) {
                val itemView = View.inflate(mContext, R.layout.item_tag, null)
                val tvLevel = itemView.findViewById<RTextView>(R.id.mTvLevel)
                tvLevel.text = s
                helper.convertView.findViewById<LinearLayout>(ViewIds.mTagLayout).addView(itemView)
            }
        } else {
            helper.convertView.findViewById<LinearLayout>(ViewIds.mTagLayout).removeAllViews()
        }
    }
}
