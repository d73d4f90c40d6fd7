/*
 * Click listener singleton that opens CommunityAct through ActivityRouter, ignoring the clicked
 * view.
 */
package unnamed

import android.view.View

import com.dalsavia.ui.activity.CommunityAct

object OpenCommunityClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        ActivityRouter.start(CommunityAct::class.java)
    }
}
