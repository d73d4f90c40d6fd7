/*
 * Drives MainActivity's home tab under Robolectric against the server held by AppTestSupport. It
 * checks the task list, categories, notices and banner the tab loads, and the screens their clicks
 * start. Every test goes through startHome, which touches the server before the activity is built,
 * waits until the task list has rows, and clears the started-activity queue. After that, each
 * started() call sees only what the test itself triggered. titles reads the TaskAdapter's data
 * instead of the row views, and the last test follows the all-tasks category into SearchResultAct
 * and pages its list to the end.
 */
package com.dalsavia

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.dalsavia.AppTestSupport.idleUntil
import com.dalsavia.AppTestSupport.texts
import com.dalsavia.ui.activity.AnnounceDetailAct
import com.dalsavia.ui.activity.LoginAct
import com.dalsavia.ui.activity.SearchResultAct
import com.dalsavia.ui.activity.TaskDetailAct
import com.dalsavia.ui.activity.VipLevelAct
import com.ms.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.TaskAdapter

/** J6: the home tab (MainTaskFragment in MainActivity) against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class HomeJobsTest {

    private fun startHome(): MainActivity {
        // The value is unused; evaluating the property only makes sure the shared server exists
        // before the activity sends its first requests.
        AppTestSupport.server
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleUntil("home tasks") { titles(main.findViewById(R.id.mNewRecyclerView)).isNotEmpty() }
        // Building the activity may already have queued started screens; clearing them makes each
        // later started() read the screen opened by the test's own click.
        shadowOf(main).clearNextStartedActivities()
        return main
    }

    /**
     * A missing adapter or data list yields an empty list, so idleUntil conditions can poll safely
     * before the fragment has attached its adapter.
     */
    private fun titles(list: RecyclerView) = (list.adapter as TaskAdapter?)?.data?.map { it.title } ?: emptyList()

    /** The next started screen: its class and its "id" extra. */
    private fun started(main: MainActivity) = shadowOf(main).nextStartedActivity.let { it.component!!.className to it.getIntExtra("id", -1) }

    @Test
    fun homeShowsBannerNoticesCategoriesAndTasksAndOpensThem() {
        val main = startHome()
        val tasks = main.findViewById<RecyclerView>(R.id.mNewRecyclerView)
        // The first page holds 10 tasks, the same count that the refresh here and page 1 of the
        // search result wait for.
        assertEquals(10, titles(tasks).size)
        assertEquals("补水面膜买家秀", titles(tasks)[0])
        assertEquals(listOf("全部秀场", "美妆护肤", "服饰鞋包", "食品饮料", "数码家电"),
            texts(main.findViewById<View>(R.id.mCategoryRecyclerView)))
        val notices = main.findViewById<View>(R.id.mNoticeView)
        assertEquals("秀场规则更新公告", texts(notices)[0])

        // the banner reports the clicked page: the second page targets task 2 (redirect way 3)
        val pager = main.findViewById<Banner>(R.id.mBanner).getChildAt(0) as ViewPager
        // The Banner's first child is taken as its ViewPager; a count of 2 confirms both banner
        // entries are bound before the second page is clicked.
        assertEquals(2, pager.adapter!!.count)
        pager.getChildAt(1).performClick()
        assertEquals(TaskDetailAct::class.java.name to 2, started(main))

        // Adapter position 2 is the third task and carries id 3, so the extra is the task's id,
        // not the row index.
        tasks.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertEquals(TaskDetailAct::class.java.name to 3, started(main))
        notices.performClick()
        assertEquals(AnnounceDetailAct::class.java.name to 1, started(main))
        // Category position 0 is the all-tasks entry, so position 1 is the first real category and
        // passes id 1 to SearchResultAct.
        main.findViewById<RecyclerView>(R.id.mCategoryRecyclerView).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(SearchResultAct::class.java.name to 1, started(main))

        // refresh (the swipe's listener) loads the list again
        (tasks.adapter as TaskAdapter).setNewData(mutableListOf())
        // Emptying the adapter first means the wait below can only pass once onRefresh has put 10
        // rows back; homeFragment is the fragment the swipe layout calls.
        main.homeFragment!!.onRefresh()
        idleUntil("refreshed") { titles(tasks).size == 10 }
        // Once the reload finishes, the spinner has to be switched off, or the swipe layout would
        // stay in its refreshing state.
        assertFalse(main.findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isRefreshing)
    }

    @Test
    fun loginPromptOpensLoginAndLeavesOnceLoggedIn() {
        val main = startHome()
        val prompt = main.findViewById<View>(R.id.mLoginLayout)
        // With nobody logged in, the prompt layout starts out visible.
        assertEquals(View.VISIBLE, prompt.visibility)
        main.findViewById<View>(R.id.mTvLoginNow).performClick()
        assertEquals(LoginAct::class.java.name, started(main).first)
        // member levels need a login too
        main.findViewById<View>(R.id.mTvUpdate).performClick()
        assertEquals(LoginAct::class.java.name, started(main).first)

        // loginAsNewUser returns the new account's mobile, which is later expected as the phone
        // extra; the prompt hides without rebuilding the activity, so the running screen reacts to
        // the login.
        val mobile = AppTestSupport.loginAsNewUser()
        assertEquals(View.GONE, prompt.visibility)
        // Drops the LoginAct intents left by the earlier taps, so the check below sees only the
        // member-level screen.
        shadowOf(main).clearNextStartedActivities()
        main.findViewById<View>(R.id.mTvUpdate).performClick()
        // Once logged in, the tap does not start VipLevelAct at once, so the test polls until a
        // start is queued.
        idleUntil("member info") { shadowOf(main).peekNextStartedActivity() != null }
        val vip = shadowOf(main).nextStartedActivity
        assertEquals(VipLevelAct::class.java.name, vip.component!!.className)
        assertEquals(mobile, vip.getStringExtra("phone"))
    }

    /** "全部秀场" lists every task page by page: load-more appends page 2, then the list says it has no more. */
    @Test
    fun allShowsPageToTheEnd() {
        val main = startHome()
        // Position 0 is the all-tasks category; its intent is replayed into a real SearchResultAct
        // so that screen's own paging can be driven.
        main.findViewById<RecyclerView>(R.id.mCategoryRecyclerView).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val intent = shadowOf(main).nextStartedActivity
        val result = Robolectric.buildActivity(SearchResultAct::class.java, intent).setup().get()
        assertEquals("全部秀场", result.findViewById<TextView>(R.id.tv_title).text.toString())
        val list = result.findViewById<RecyclerView>(R.id.mRecyclerView)
        idleUntil("page 1") { titles(list).size == 10 }
        // Position 10 is the row after the ten tasks, the load-more row; showing it requests page
        // 2, which adds 2 tasks for 12 in all.
        list.scrollToPosition(10)
        idleUntil("page 2") { titles(list).size == 12 }
        assertEquals("月饼礼盒开箱", titles(list).last())
        // Position 12 is the footer after the 12 tasks; a further load that finds nothing turns it
        // into the no-more-data text, while the data count stays 12.
        list.scrollToPosition(12)
        idleUntil("the end") { (list.findViewHolderForAdapterPosition(12)?.itemView as TextView?)?.text == "没有更多数据" }
        assertEquals(12, titles(list).size)

        // a refresh (from the top of the list) starts again from page 1
        list.scrollToPosition(0)
        // The refresh replaces the data instead of appending to it, so the list drops from 12 rows
        // back to the 10 of page 1.
        result.onRefresh()
        idleUntil("refreshed") { titles(list).size == 10 }
    }
}
