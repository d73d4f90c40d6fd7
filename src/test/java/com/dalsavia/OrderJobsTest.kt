/*
 * Drives the order screens end to end under Robolectric. Each test first puts the account into a
 * known state with direct posts as the logged-in user (login, top-up, completeTask status changes)
 * and with calls on AppTestSupport.server (shipSample, review). It then opens a screen from a bare
 * host activity, waits for the list rows to show the expected status texts, taps buttons and
 * confirms dialogs. Finally it checks both the backend record, read with getTaskInfo or
 * getBackSampleInfo, and the refreshed list. All helpers share the token saved by the latest
 * login, so the setup calls must run in order: log in and fund, join a task, then move it forward.
 */
package com.dalsavia

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dalsavia.AppTestSupport.idleUntil
import com.dalsavia.AppTestSupport.until
import com.dalsavia.AppTestSupport.post
import com.dalsavia.AppTestSupport.server
import com.dalsavia.ui.activity.LogisticsAct
import com.dalsavia.ui.activity.OrderAct
import com.dalsavia.ui.activity.SampleBackAct
import com.dalsavia.ui.activity.SampleDetailAct
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.SpUtils
import unnamed.ViewIds

/** J9 my tasks by status (refund = sample received, complete = abandon) and J11 samples to return. */
@RunWith(RobolectricTestRunner::class)
class OrderJobsTest {

    /**
     * Read again on every call, so it always returns the token stored by the most recent login,
     * not one captured earlier.
     */
    private fun token() = SpUtils.getString("token")

    /**
     * Posts a completeTask status change for task [id] as the current user. Extra pairs are spread
     * after id and status, so task(5, 4, "thumbs" to x) sends id, status and thumbs in that order.
     */
    private fun task(id: Int, status: Int, vararg more: Pair<String, Any>) =
        post("completeTask", "id" to id, "status" to status, *more, token = token())

    /** A user with an address and [money] on the balance. */
    private fun funded(money: String): String {
        // The login comes first because the address post on the next line sends the token this
        // login stores.
        val mobile = AppTestSupport.loginAsNewUser()
        post("saveMemberForSetting", "address" to "上海市静安区", token = token())
        AppTestSupport.topUp(money)
        return mobile
    }

    /** Task 5 (口红试色) joined, sample shipped and received, show passed: the sample must go back. */
    private fun sampleToReturn() {
        // The steps must run in this order, since each one relies on the state left by the one
        // before. The user is funded, joins with status 1, the sample is shipped, the task goes to
        // status 3, then to status 4 with thumbs, and finally the review is approved.
        val mobile = funded("20")
        task(5, 1)
        server.shipSample(mobile, 5, 1, "SF2002")
        task(5, 3)
        task(5, 4, "thumbs" to "[\"upload/a.jpg\"]")
        server.review(mobile, 5, true)
    }

    /**
     * Returns only the data object of the reply. Callers then read one field from it, such as
     * status or sample_status.
     */
    private fun info(path: String, id: Int) = post(path, "id" to id, token = token()).getAsJsonObject("data")

    /**
     * Starts [cls] the way the app would: a plain host Activity is built and set up, [start] must
     * launch the screen from it, and next() turns the recorded intent into a running activity.
     */
    private fun <T : Activity> open(cls: Class<T>, start: (Activity) -> Unit): T {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        start(host)
        return next(host, cls)
    }

    private fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        // Takes the intent the shadow recorded last. The test fails here if that intent targets
        // another class, so a wrong navigation shows up at this point rather than later as a
        // missing view.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        // Built with that same intent, so the screen receives the extras its start method put in.
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    private fun confirmDialog() {
        // A lambda rather than a value, so each call looks at the dialogs shown at that moment and
        // picks the newest AlertDialog that is still visible.
        val alert = { ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull { it.isShowing } }
        idleUntil("dialog") { alert() != null }
        alert()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the main looper so that work posted by the positive button's handler runs before
        // the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Waits with the clock running, so the screens' delayed steps (close after the result, refresh) happen. */

    private fun find(v: View, text: String): View? = when {
        // Depth-first search of the view tree for a TextView whose text equals [text] exactly. The
        // first match in child order wins, and null is returned when nothing matches.
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), text) }
        else -> null
    }

    /** The pager's page [index], and its list. */
    private fun page(a: Activity, index: Int) =
        (a.findViewById<ViewPager>(ViewIds.mViewPager).adapter as FragmentStatePagerAdapter).getItem(index).requireView()

    private fun list(a: Activity, index: Int): RecyclerView = page(a, index).findViewById(R.id.mRecyclerView)

    /**
     * Searches only the rows currently attached to the RecyclerView, so a title that is not laid
     * out yields null.
     */
    private fun row(list: RecyclerView, title: String): View? =
        (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { find(it, title) != null }

    /**
     * Null when no row carries the title or the row has no status view. This lets idleUntil keep
     * polling until the list has loaded.
     */
    private fun statusOf(list: RecyclerView, title: String) = row(list, title)?.findViewById<TextView>(R.id.mTvStatus)?.text?.toString()

    @Test
    fun myTasksListsEachStatusConfirmsSampleAndAbandons() {
        // Task 4 is joined and shipped, while task 8 is only joined, so the two rows show
        // different statuses. The test then confirms receipt for task 4 and abandons task 8.
        val mobile = funded("10")
        task(4, 1)
        server.shipSample(mobile, 4, 1, "SF1001")
        task(8, 1)
        val orders = open(OrderAct::class.java) { OrderAct.start(it, 0) }
        val all = list(orders, 0)
        idleUntil("orders") { statusOf(all, "坚果零食试吃") == "已发样品" && statusOf(all, "咖啡冲泡秀") == "已收样品" }

        row(all, "坚果零食试吃")!!.findViewById<View>(R.id.mBtnCommit).performClick()
        confirmDialog()
        // The backend is checked first: status must reach 3 before the test waits for the list to
        // refresh.
        idleUntil("received") { info("getTaskInfo", 4)["status"].asInt == 3 }
        until("list refreshed") { statusOf(all, "坚果零食试吃") == "已收样品" }

        row(all, "咖啡冲泡秀")!!.findViewById<View>(R.id.mBtnGiveUp).performClick()
        confirmDialog()
        // Abandoning moves task 8 to status 10 on the backend.
        idleUntil("abandoned") { info("getTaskInfo", 8)["status"].asInt == 10 }
        until("list refreshed") { statusOf(all, "咖啡冲泡秀") == "取消任务" }
    }

    @Test
    fun tappingATitleSwitchesThePagerToThatStatus() {
        AppTestSupport.loginAsNewUser()
        // Only task 8 is joined. It is expected on the page at index 1, and the page at index 4 is
        // expected to show its empty layout.
        task(8, 1)
        val orders = open(OrderAct::class.java) { OrderAct.start(it, 0) }
        val pager = orders.findViewById<ViewPager>(ViewIds.mViewPager)
        val titles = orders.findViewById<View>(ViewIds.mMagicIndicator)
        find(titles, "待交付")!!.performClick()
        // The title click moves the pager at once, so the index is asserted without waiting.
        assertEquals(1, pager.currentItem)
        idleUntil("to deliver") { statusOf(list(orders, 1), "咖啡冲泡秀") == "已收样品" }
        find(titles, "已拒绝")!!.performClick()
        assertEquals(4, pager.currentItem)
        idleUntil("empty") { page(orders, 4).findViewById<View>(ViewIds.mEmptyLayout).visibility == View.VISIBLE }
    }

    @Test
    fun sampleToReturnIsSentBackWithExpressCompanyAndNumber() {
        // Leaves task 5 with its sample received and its show approved.
        sampleToReturn()

        val back = open(SampleBackAct::class.java) { SampleBackAct.start(it) }
        val all = list(back, 0)
        idleUntil("samples") { statusOf(all, "口红试色") == "待返还" }
        // A click on the whole row, not on a button, opens SampleDetailAct.
        row(all, "口红试色")!!.performClick()
        val detail = next(back, SampleDetailAct::class.java)
        // Waits for both the confirm text and a non-empty contact before asserting the contact's
        // value.
        idleUntil("detail") {
            detail.findViewById<TextView>(R.id.mTvConfirm).text.toString() == "确定返还" &&
                detail.findViewById<TextView>(R.id.mTvContact).text.isNotEmpty()
        }
        assertEquals("赵小姐", detail.findViewById<TextView>(R.id.mTvContact).text.toString())

        detail.findViewById<View>(R.id.mTvExpressName).performClick()
        // The company list opens on top of the detail screen. The pick below updates that same
        // detail activity, which the next assertion reads without rebuilding it.
        val logistics = next(detail, LogisticsAct::class.java)
        val companies = logistics.findViewById<RecyclerView>(R.id.mRecyclerView)
        idleUntil("companies") { row(companies, "中通快递") != null }
        find(companies, "中通快递")!!.performClick()
        assertEquals("中通快递", detail.findViewById<TextView>(R.id.mTvExpressName).text.toString())
        detail.findViewById<EditText>(R.id.mEdtNumber).setText("ZT3003")
        detail.findViewById<View>(R.id.mTvConfirm).performClick()
        // Polls until the backend holds the typed number, then reads the record once more to check
        // the company name and sample_status 2.
        idleUntil("sent back") { info("getBackSampleInfo", 5)["back_express_number"].asString == "ZT3003" }
        val sent = info("getBackSampleInfo", 5)
        assertEquals("中通快递", sent["back_express_name"].asString)
        assertEquals(2, sent["sample_status"].asInt)
        until("list refreshed") { statusOf(all, "口红试色") == "已返还" }

        // with no network the detail's loading dialog closes on the error
        AppTestSupport.offline { AppTestSupport.networkError { open(SampleDetailAct::class.java) { SampleDetailAct.startById(it, 5) } } }
        assertFalse(AppTestSupport.loadingShown())
    }

    @Test
    fun allTabLoadsMorePagesUntilTheEnd() {
        // Eleven tasks are joined, one for each id from 1 to 11, with 500 on the balance. Each
        // scroll then targets the last loaded position, and the test waits for the item count to
        // grow and finally for the end-of-data text.
        funded("500")
        (1..11).forEach { task(it, 1) }
        val all = list(open(OrderAct::class.java) { OrderAct.start(it, 0) }, 0)
        idleUntil("first page") { all.adapter!!.itemCount == 11 }
        all.scrollToPosition(10)
        idleUntil("second page") { all.adapter!!.itemCount == 12 }
        all.scrollToPosition(11)
        idleUntil("end") { find(all, "没有更多数据") != null }
    }

    @Test
    fun orderRowOpensSampleReturnAndTheStandInRefusesItWithoutCompany() {
        // Same setup as the return test, but here the return screen is reached through the commit
        // button on the order list row.
        sampleToReturn()
        val orders = open(OrderAct::class.java) { OrderAct.start(it, 0) }
        val all = list(orders, 0)
        idleUntil("orders") { statusOf(all, "口红试色") == "审核通过" }
        row(all, "口红试色")!!.findViewById<View>(R.id.mBtnCommit).performClick()
        val detail = next(orders, SampleDetailAct::class.java)
        // Asserted straight after the build, with no waiting.
        assertEquals("浙江省杭州市西湖区文三路20号", detail.findViewById<TextView>(R.id.mTvAddress).text.toString())
        detail.findViewById<View>(R.id.mTvConfirm).performClick()
        idleUntil("refused") {
            ShadowDialog.getShownDialogs().any { it.isShowing && "请选择快递公司" in AppTestSupport.texts(it.window!!.decorView) }
        }
        // sample_status stays at 1, so the refused confirm left the record unchanged.
        assertEquals(1, info("getBackSampleInfo", 5)["sample_status"].asInt)
    }
}
