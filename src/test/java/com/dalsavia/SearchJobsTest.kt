/*
 * Tests search and express-company picking. The hot-tag and text-entry tests go from the search
 * entry screen to SearchResultAct through the recorded intent and its keywords extra. The filter
 * test taps each filter panel and then reads the result titles from TaskAdapter's data. The
 * company test listens on RxBus for the NamedCode that a row click posts. Each test reads
 * AppTestSupport.server first, so it is initialised before any screen is built.
 */
package com.dalsavia

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalsavia.AppTestSupport.idleUntil
import com.dalsavia.AppTestSupport.latestToast
import com.dalsavia.AppTestSupport.texts
import com.dalsavia.ui.activity.LogisticsAct
import com.dalsavia.ui.activity.SearchPreAct
import com.dalsavia.ui.activity.SearchResultAct
import com.zhy.view.flowlayout.TagFlowLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.NamedCode
import unnamed.RxBus
import unnamed.TaskAdapter
import java.time.Duration

/** J7 search (SearchPreAct, SearchResultAct) and J10 express companies (LogisticsAct) against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class SearchJobsTest {

    /**
     * Titles come from the adapter's data rather than from views, so rows that are not laid out
     * count too.
     */
    private fun titles(list: RecyclerView) = (list.adapter as TaskAdapter).data.map { it.title }

    /**
     * Fails unless the intent targets SearchResultAct, then builds the screen with that intent so
     * it sees the keywords extra.
     */
    private fun results(intent: Intent): SearchResultAct {
        assertEquals(SearchResultAct::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(SearchResultAct::class.java, intent).setup().get()
    }

    /** Lets the filter panels' 300 ms animations run. */
    private fun click(activity: SearchResultAct, id: Int) {
        activity.findViewById<View>(id).performClick()
        // 400 ms of main-looper time covers a 300 ms animation with some margin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
    }

    @Test
    fun hotTagOpensItsResults() {
        AppTestSupport.server
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.mTvSearchView).performClick()
        // The search screen is built from the intent that MainActivity started when the search
        // view was tapped.
        val pre = Robolectric.buildActivity(SearchPreAct::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val tags = pre.findViewById<TagFlowLayout>(R.id.mFlowLayout)
        idleUntil("hot tags") { tags.childCount > 0 }
        assertEquals(listOf("面膜", "口红", "运动鞋", "耳机", "零食", "防晒"), texts(tags))

        // Index 2 is the third hot tag, whose text must arrive as the keywords extra.
        tags.getChildAt(2).performClick()
        val intent = shadowOf(pre).nextStartedActivity
        assertEquals("运动鞋", intent.getStringExtra("keywords"))
        val result = results(intent)
        assertEquals("运动鞋", result.findViewById<EditText>(R.id.mEdtSearch).text.toString())
        val list = result.findViewById<RecyclerView>(R.id.mRecyclerView)
        idleUntil("results") { titles(list).isNotEmpty() }
        assertEquals(listOf("运动鞋上脚秀"), titles(list))
    }

    @Test
    fun searchNeedsTextAndWarnsAtTwentyChars() {
        AppTestSupport.server
        val pre = Robolectric.buildActivity(SearchPreAct::class.java).setup().get()
        val edit = pre.findViewById<EditText>(R.id.mEdtSearch)
        // Blank text is rejected: a toast appears and no intent is started.
        edit.setText("   ")
        pre.findViewById<View>(R.id.mTvToSearch).performClick()
        AppTestSupport.settle(100)
        assertEquals("请输入搜索内容", latestToast())
        assertNull(shadowOf(pre).nextStartedActivity)

        // Twenty characters bring up the length toast as soon as the text is set, with no search
        // tap.
        edit.setText("秀".repeat(20))
        AppTestSupport.settle(100)
        assertEquals("搜索内容限制20个字", latestToast())

        // The surrounding spaces are trimmed before the keywords go into the intent.
        edit.setText(" 面膜 ")
        pre.findViewById<View>(R.id.mTvToSearch).performClick()
        assertEquals("面膜", shadowOf(pre).nextStartedActivity.getStringExtra("keywords"))
    }

    /** Each filter the screen offers goes out with the request, together with the others and the keywords. */
    @Test
    fun filtersNarrowTheResults() {
        AppTestSupport.server
        val pre = Robolectric.buildActivity(SearchPreAct::class.java).setup().get()
        pre.findViewById<EditText>(R.id.mEdtSearch).setText("秀")
        pre.findViewById<View>(R.id.mTvToSearch).performClick()
        val result = results(shadowOf(pre).nextStartedActivity)
        val list = result.findViewById<RecyclerView>(R.id.mRecyclerView)
        // Six results are expected for the keywords before any filter is applied.
        idleUntil("results") { titles(list).size == 6 }

        // Each filter takes two clicks, one to open its panel and one to choose an option. The
        // panel is gone afterwards, as the GONE check shows.
        click(result, R.id.mLLLevelType)
        click(result, R.id.mRbLevelOne)
        idleUntil("level 1") { titles(list) == listOf("补水面膜买家秀", "蓝牙耳机开箱秀", "咖啡冲泡秀") }
        assertEquals("青铜", result.findViewById<TextView>(R.id.mTvLevelType).text.toString())
        assertEquals(View.GONE, result.findViewById<View>(R.id.mFilterLayout).visibility)

        click(result, R.id.mLLTimeType)
        click(result, R.id.mRbTimeThree)
        // The time filter combines with the level filter, so the list shrinks from three titles to
        // two.
        idleUntil("within a week") { titles(list) == listOf("补水面膜买家秀", "蓝牙耳机开箱秀") }

        click(result, R.id.mLLMoneyType)
        click(result, R.id.mRbMoneyThree)
        val empty = result.findViewById<View>(R.id.mEmptyLayout)
        // With the money range added nothing matches: the empty layout shows and the list is
        // hidden.
        idleUntil("no results") { empty.visibility == View.VISIBLE }
        assertEquals("50-100", result.findViewById<TextView>(R.id.mTvMoneyType).text.toString())
        assertEquals(View.GONE, list.visibility)
    }

    /** J10: the companies, the current one ticked; a pick is posted on the bus and the screen closes. */
    @Test
    fun expressCompanyIsPickedFromTheList() {
        AppTestSupport.server
        val picked = ArrayList<NamedCode>()
        // Collects every NamedCode posted on the bus. It is disposed once the click has been made.
        val subscription = RxBus.getDefault().toObservable().subscribe { if (it is NamedCode) picked.add(it) }
        // With id 2 the row at index 1 is ticked, and the click on index 2 posts code 3.
        val intent = Intent(RuntimeEnvironment.getApplication(), LogisticsAct::class.java).putExtra("id", 2)
        val act = Robolectric.buildActivity(LogisticsAct::class.java, intent).setup().get()
        val list = act.findViewById<RecyclerView>(R.id.mRecyclerView)
        idleUntil("companies") { (list.adapter?.itemCount ?: 0) > 0 }
        assertEquals(listOf("顺丰速运", "中通快递", "圆通速递", "韵达快递", "申通快递", "EMS", "京东物流"), texts(list))
        // findViewHolderForAdapterPosition needs all seven rows to be laid out, otherwise the !!
        // fails.
        val rows = (0 until 7).map { list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<CheckedTextView>(R.id.mTvName) }
        assertEquals(listOf(false, true, false, false, false, false, false), rows.map { it.isChecked })

        rows[2].performClick()
        subscription.dispose()
        // A single click posts exactly one NamedCode and finishes the screen.
        assertEquals(listOf(3 to "圆通速递"), picked.map { it.code to it.name })
        assertTrue(act.isFinishing)
    }
}
