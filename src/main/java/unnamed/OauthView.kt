/*
 * Paged list view that also shows toasts and receives member OAuth data.
 */
package unnamed

import com.dalsavia.bean.MemberOauthBean

interface OauthView : PagedListView {

    fun showToast(msg: String)

    fun setOauthInfo(memberOauth: MemberOauthBean)
}
