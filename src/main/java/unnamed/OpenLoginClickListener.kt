/*
 * Click listener singleton that opens LoginAct through ActivityRouter, ignoring the clicked view.
 */
package unnamed

import android.view.View

import com.dalsavia.ui.activity.LoginAct

object OpenLoginClickListener: View.OnClickListener {
    override fun onClick(v: View?) {
        ActivityRouter.start(LoginAct::class.java)
    }
}
