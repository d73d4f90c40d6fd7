/*
 * Checks the money screens: account balances, income records with paging and a type filter,
 * withdrawal with its rules and history, and recharge with its history. Each result is compared
 * with amounts read back from the server. open calls a screen's own starter from an activity and
 * checks that the intent names the expected class. It then builds that class from the intent, so
 * the extras the starter set reach the screen under test. balance asks the server for credit2 with
 * the stored token, giving the real balance apart from any display. readyToWithdraw and verifyId
 * set up a withdrawal, and the tests apply them in different orders to reach each refusal.
 */
package com.dalsavia

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dalsavia.AppTestSupport.idleUntil
import com.dalsavia.AppTestSupport.loginAsNewUser
import com.dalsavia.AppTestSupport.post
import com.dalsavia.AppTestSupport.server
import com.dalsavia.AppTestSupport.texts
import com.dalsavia.AppTestSupport.topUp
import com.dalsavia.ui.activity.ApplyHistoryAct
import com.dalsavia.ui.activity.ApplyMoneyAct
import com.dalsavia.ui.activity.ChargeHistoryAct
import com.dalsavia.ui.activity.ChargeMoneyAct
import com.dalsavia.ui.activity.IncomeAccountAct
import com.dalsavia.ui.activity.MyAccountAct
import com.dalsavia.ui.activity.VerificationIdAct
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.SpUtils
import java.time.Duration

/** J18 balances, J19 income records, J20 withdraw and its history, J22 recharge and its history. */
@RunWith(RobolectricTestRunner::class)
class MoneyJobsTest {

    /** Runs [start] (the screen's own starter) and builds the activity it started. */
    private fun <T : Activity> open(cls: Class<T>, from: Activity = Robolectric.setupActivity(Activity::class.java), start: (Context) -> Unit): T {
        // The default from is a fresh plain Activity; passing a real screen instead, as the
        // recharge test does, checks that a button on that screen starts the class.
        start(from)
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /**
     * The login stores its token in the preferences, and every direct request here reuses it.
     */
    private fun token() = SpUtils.getString("token")

    private fun balance() = post("getMyCredit", token = token()).getAsJsonObject("data")["credit2"].asString

    /**
     * Advances the main looper's clock by the given number of seconds, running any delayed posts
     * that fall due, such as a screen's deferred start.
     */
    private fun later(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /**
     * The adapter's itemCount includes footer rows such as the load-more row, not only records.
     */
    private fun rows(a: Activity) = a.findViewById<RecyclerView>(R.id.mRecyclerView).adapter!!

    private fun dialogTexts() = ShadowDialog.getShownDialogs().filter { it.isShowing }.flatMap { texts(it.window!!.decorView) }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    @Test
    fun myAccountShowsBothBalances() {
        loginAsNewUser()
        topUp("100")
        val account = open(MyAccountAct::class.java) { MyAccountAct.start(it) }
        // The topped-up 100 is shown with two decimals; the score stays 0 because no friend was
        // invited.
        idleUntil("balances") { text(account, R.id.mTvMoney) == "100.00" }
        assertEquals("0", text(account, R.id.mTvScore))
        // a refresh that cannot reach the server stops spinning
        AppTestSupport.offline { AppTestSupport.networkError { account.onRefresh() } }
        assertFalse(account.findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing)
    }

    @Test
    fun incomeRecordsFilterAndPage() {
        loginAsNewUser()
        // The code comes from member info instead of a second login, so the session from
        // loginAsNewUser stays the only one.
        val code = post("getMemberInfo", token = token()).getAsJsonObject("data")["invitation_code"].asString
        // Eleven friends give eleven invite rewards; with the recharge that makes twelve income
        // records, 10 on page 1 and 2 on page 2.
        repeat(11) {
            val friend = AppTestSupport.newMobile()
            post("getSmsCode", "mobile" to friend, "type" to 1)
            post("register", "oath_type" to 0, "mobile" to friend, "password" to "secret1",
                "code" to server.lastSmsCode(friend)!!, "invitation_code" to code)
        }
        topUp("100")
        val income = open(IncomeAccountAct::class.java) { IncomeAccountAct.start(it) }
        idleUntil("first page") { rows(income).itemCount == 11 } // 10 rows + the load-more row
        // Dropping every text that contains a colon leaves each record's type and signed amount;
        // the recharge, made last, is listed before the invite rewards.
        assertEquals(listOf("充值", "+100.00(余额)", "邀请奖励", "+10(积分)"), texts(income.findViewById<View>(R.id.mRecyclerView)).filter { !it.contains(":") }.take(4))
        val list = income.findViewById<RecyclerView>(R.id.mRecyclerView)
        // Position 10 is the load-more row; reaching it fetches page 2, so 12 records plus the
        // footer give an itemCount of 13.
        list.scrollToPosition(10)
        idleUntil("second page") { rows(income).itemCount == 13 }
        // Position 12 is the footer again; with no third page it turns into the no-more-data text.
        list.scrollToPosition(12)
        idleUntil("end") { texts(list).contains("没有更多数据") }

        // Filter: balance only.
        income.findViewById<View>(R.id.mLLIncomeType).performClick()
        // One second of looper time lets the type menu finish appearing before its children are
        // read.
        later(1)
        val types = income.findViewById<LinearLayout>(R.id.mTypeLayout)
        assertEquals(listOf("全部类型", "积分", "余额"), texts(types))
        // Child 2 is the balance option; the filtered list holds the single recharge plus its
        // footer, an itemCount of 2.
        types.getChildAt(2).performClick()
        idleUntil("balance rows") { rows(income).itemCount == 2 }
        assertEquals("余额", text(income, R.id.mTvIncomeType))
        assertTrue(texts(list).contains("充值"))
    }

    /** A balance of [amount] and a bound Alipay account. */
    private fun readyToWithdraw(amount: String) {
        topUp(amount)
        post("bindOathAccount", "type" to 3, "alipay_account" to "a@b.example", "alipay_realname" to "张三", token = token())
    }

    /** The ID card is sent and the operator passes it. */
    private fun verifyId(mobile: String) {
        post("memberIdCard", "type" to 2, "realname" to "张三", "idnumber" to "110101199001011234",
            "id_card_picture1" to "p1", "id_card_picture2" to "p2", "id_card_picture3" to "p3", token = token())
        // The server approves the submitted ID card directly, with no screen involved.
        server.reviewIdCard(mobile, true)
    }

    @Test
    fun withdrawIsRecordedPendingAndListed() {
        val mobile = loginAsNewUser()
        readyToWithdraw("100")
        verifyId(mobile)
        val apply = open(ApplyMoneyAct::class.java) { ApplyMoneyAct.start(it) }
        idleUntil("methods and limits") {
            // Both the payout method row and the limit text must be filled before either is read.
            apply.findViewById<View>(R.id.mRLPayWay).visibility == View.VISIBLE && text(apply, R.id.mTvLimit).isNotEmpty()
        }
        assertEquals("支付宝", text(apply, R.id.mTvTitle))
        // The minimum is 10.00, and the maximum equals the whole balance of 100.00.
        assertEquals("本次提现最少10.00元，最多100.00元", text(apply, R.id.mTvLimit))
        val confirm = apply.findViewById<TextView>(R.id.mTvConfirm)
        assertFalse(confirm.isEnabled) // an empty amount is refused by the screen
        apply.findViewById<EditText>(R.id.mEdtMoney).setText("30")
        // Any typed amount enables the button; limits and verification are enforced only once
        // confirm is pressed.
        assertTrue(confirm.isEnabled)
        confirm.performClick()
        // Withdrawing 30 of 100 leaves 70.00, and the balance drops while the request is still
        // pending review.
        idleUntil("withdrawal") { balance() == "70.00" }
        AppTestSupport.settle(300)
        // The settle and one extra second allow a deferred start of ApplyHistoryAct after the
        // success.
        later(1)
        val historyIntent = shadowOf(apply).nextStartedActivity
        assertEquals(ApplyHistoryAct::class.java.name, historyIntent.component!!.className)

        val history = Robolectric.buildActivity(ApplyHistoryAct::class.java, historyIntent).setup().get()
        idleUntil("history") { rows(history).itemCount >= 1 && texts(history.findViewById<View>(R.id.mRecyclerView)).isNotEmpty() }
        // Texts containing the month marker are dropped, leaving the title with the bound account,
        // then the amount, then the pending status, in that order.
        assertEquals(listOf("零钱提现-到支付宝 (a@b.example)", "30.00", "审核中"),
            texts(history.findViewById<RecyclerView>(R.id.mRecyclerView)).filter { !it.contains("月") }.take(3))
    }

    @Test
    fun withdrawAfterTheAccountsAreRemovedSendsNothing() {
        val mobile = loginAsNewUser()
        readyToWithdraw("100")
        verifyId(mobile)
        // The controller is kept so the lifecycle can be stepped by hand below.
        val screen = Robolectric.buildActivity(ApplyMoneyAct::class.java).setup()
        val apply = screen.get()
        idleUntil("methods") { apply.findViewById<View>(R.id.mRLPayWay).visibility == View.VISIBLE }
        screen.pause().stop()
        server.unbindAccounts(mobile)
        // The accounts are removed while the screen is stopped, and it is then restarted; this
        // checks that resuming reloads the methods and shows the empty tip.
        screen.restart().start().resume()
        idleUntil("no methods") { apply.findViewById<View>(R.id.mTvEmptyTip).visibility == View.VISIBLE }
        apply.findViewById<EditText>(R.id.mEdtMoney).setText("30")
        apply.findViewById<View>(R.id.mTvConfirm).performClick()
        AppTestSupport.settle(1000)
        // A confirm with no payout method must send nothing, so the balance is still 100.00 after
        // a second of settling.
        assertEquals("100.00", balance())
    }

    @Test
    fun withdrawRules() {
        val mobile = loginAsNewUser()
        // A balance of 5 is below the 10.00 minimum, so the limit text reports an insufficient
        // balance instead of a range.
        readyToWithdraw("5")
        val apply = open(ApplyMoneyAct::class.java) { ApplyMoneyAct.start(it) }
        idleUntil("methods and limits") {
            apply.findViewById<View>(R.id.mRLPayWay).visibility == View.VISIBLE && text(apply, R.id.mTvLimit).isNotEmpty()
        }
        assertEquals("本次提现最少10.00元，您的余额不足", text(apply, R.id.mTvLimit))
        apply.findViewById<EditText>(R.id.mEdtMoney).setText("5")
        // The amount 5 is below the minimum yet leads to verification, so the screen checks ID
        // verification before any amount rule.
        apply.findViewById<View>(R.id.mTvConfirm).performClick()
        // Not verified: the screen sends the user to ID verification, nothing is withdrawn.
        idleUntil("verify") { shadowOf(apply).peekNextStartedActivity() != null }
        assertEquals(VerificationIdAct::class.java.name, shadowOf(apply).nextStartedActivity.component!!.className)
        assertEquals("5.00", balance())

        // Verified, but below the minimum: the stand-in's refusal is shown.
        verifyId(mobile)
        apply.findViewById<View>(R.id.mTvConfirm).performClick()
        // Once verified, the request does go out, and the server's minimum-amount refusal is shown
        // in a dialog; the balance is unchanged.
        idleUntil("refusal") { dialogTexts().contains("提现金额不能少于10.00元") }
        assertEquals("5.00", balance())
    }

    @Test
    fun rechargeIsRecordedPendingAndListed() {
        loginAsNewUser()
        val account = open(MyAccountAct::class.java) { MyAccountAct.start(it) }
        // The account screen is passed as from, so its charge button itself has to start
        // ChargeMoneyAct.
        val charge = open(ChargeMoneyAct::class.java, account) { account.findViewById<View>(R.id.mTvCharge).performClick() }
        // The channel checks below wait until four amount entries are bound.
        idleUntil("channels") { charge.findViewById<RecyclerView>(R.id.mMoneyRecyclerView).adapter!!.itemCount == 4 }
        assertEquals("支付宝", text(charge, R.id.mTvPayWay))
        // Channels: each choice shows its own account.
        charge.findViewById<View>(R.id.mRLPayWay).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.mWXPayLayout).performClick()
        // Each channel picked in the dialog sets both the method label and the receiving account;
        // the dialog stays usable for the next pick.
        assertEquals("微信" to "xiuchang_pay", text(charge, R.id.mTvPayWay) to text(charge, R.id.mTvAccount))
        dialog.findViewById<View>(R.id.mBankPayLayout).performClick()
        assertEquals("银行转账" to "6222 0210 0000 0000", text(charge, R.id.mTvPayWay) to text(charge, R.id.mTvAccount))
        // Amount: typed, so the first entry's rate gives 5% on top.
        charge.findViewById<EditText>(R.id.mEdtMoney).setText("200")
        charge.findViewById<View>(R.id.mTvCharge).performClick()
        assertEquals("转账单号不能为空", AppTestSupport.latestToast()) // refused by the screen
        charge.findViewById<EditText>(R.id.mEdtOrderNumber).setText("TX2024")
        charge.findViewById<View>(R.id.mTvCharge).performClick()
        idleUntil("result") { dialogTexts().contains("提交成功，请等待审核") }
        later(1)
        val historyIntent = shadowOf(charge).nextStartedActivity
        assertEquals(ChargeHistoryAct::class.java.name, historyIntent.component!!.className)
        // A recharge is only pending until approved, so the balance is still 0.00.
        assertEquals("0.00", balance())

        val history = Robolectric.buildActivity(ChargeHistoryAct::class.java, historyIntent).setup().get()
        idleUntil("history") { texts(history.findViewById<View>(R.id.mRecyclerView)).contains("待审核") }
        assertTrue(texts(history.findViewById<View>(R.id.mRecyclerView)).contains("200.00"))
        assertTrue(texts(history.findViewById<View>(R.id.mRecyclerView)).contains("银行转账-6222 0210 0000 0000"))
        // The approval uses the id of the newest recharge, the first entry on page 1 of the
        // server's list.
        server.approveRecharge(post("getRechargeLists", "current_page" to 1, token = token()).getAsJsonObject("data")
            .getAsJsonArray("data")[0].asJsonObject["id"].asInt)
        account.onRefresh()
        // The 200 is credited with 5% on top, 200 + 10 = 210.00; refreshing the account screen
        // opened earlier is enough to show the new balance.
        idleUntil("balance") { text(account, R.id.mTvMoney) == "210.00" }
    }
}
