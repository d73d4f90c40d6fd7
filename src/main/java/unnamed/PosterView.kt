/*
 * Poster screen contract: shows a poster list, a loading state and toasts.
 */
package unnamed

import com.dalsavia.bean.PosterBean

interface PosterView : PagedListView {
    fun showPosters(posters: List<PosterBean>)
    fun showLoading(isShow: Boolean)
    fun showToast(message: String)
}
