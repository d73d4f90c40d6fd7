/*
 * Shows a level description and a label whose visibility, text and click action depend on
 * comparing the viewed level with the current one. Both levels and the description arrive through
 * the arguments bundle built by newInstance.
 */
package unnamed

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.dalsavia.R
import com.dalsavia.ui.activity.SearchResultAct
import kotlinx.android.synthetic.main.fragment_vip_desc.*

class VipDescFragment : BaseToolbarFragment() {

    companion object {
        fun newInstance(currentLevel: Int, level: Int, desc: String): Fragment {
            val fragment = VipDescFragment()

            val bundle = Bundle()
            bundle.putInt("currLevel", currentLevel)
            bundle.putInt("level", level)
            bundle.putString("desc", desc)
            fragment.arguments = bundle

            return fragment
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_vip_desc

    override fun initData() {
        mTvContent.text = arguments!!.getString("desc")

        val currLevel = arguments!!.getInt("currLevel")
        val level = arguments!!.getInt("level")
        // A lower level hides the label, an equal level shows one text and a higher level shows
        // another; for example, current 2 and level 3 shows the second text.
        if (level < currLevel) {
            mTvCurrentLevel.visibility = View.GONE
        } else {
            mTvCurrentLevel.visibility = View.VISIBLE
            mTvCurrentLevel.text = if (currLevel == level) "这是您现在的等级" else "升级"
        }

        // Only differing levels get a click handler. It opens search results with id 0 and the
        // same title string that MainPresenter prepends as its first category.
        if (currLevel != level) {
            mTvCurrentLevel.setOnClickListener { _ ->
                SearchResultAct.startByTitle(context, 0, "全部秀场")
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
