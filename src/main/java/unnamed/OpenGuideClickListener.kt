/*
 * Click listener singleton that opens NewGuideAct through ActivityRouter, ignoring the clicked
 * view.
 */
package unnamed

import android.view.View

import com.dalsavia.ui.activity.NewGuideAct

object OpenGuideClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        ActivityRouter.start(NewGuideAct::class.java)
    }
}
