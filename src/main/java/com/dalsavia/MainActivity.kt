/*
 * Hosts three tabs in a TabLayout, each backed by a fragment in R.id.mContainer that is created on
 * first use, and asks its VersionPresenter for version data at start. onCreate runs initView
 * first: it shows the privacy popup, fills the tab titles, builds the tab views with the default
 * fragment and requests the version. It then subscribes to RxBus events. Selecting a tab hides
 * every fragment the manager holds, then shows or adds the one for that position in a single
 * transaction; the invite tab first needs the stored is_login flag. RxBus events can open a tip
 * dialog or select a tab, which goes through the same selection path.
 */
package com.dalsavia

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.google.android.material.tabs.TabLayout
import com.dalsavia.base.BaseMvpActivity
import com.dalsavia.bean.MainConfig
import com.dalsavia.ui.activity.LoginAct
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import unnamed.ActivityRouter
import unnamed.CommonDialog
import unnamed.DataLoader
import unnamed.FreeServiceDaysEvent
import unnamed.TabSwitchEvent
import unnamed.InviteFragment
import unnamed.MainTaskFragment
import unnamed.MineFragment
import unnamed.PrivacyPopup
import unnamed.RxBus
import unnamed.SpUtils
import unnamed.UpdateView
import unnamed.UserCache
import unnamed.VersionPresenter

class MainActivity : BaseMvpActivity<VersionPresenter>(), TabLayout.BaseOnTabSelectedListener<TabLayout.Tab>, UpdateView {
    /**
     * One fragment per tab, created the first time it is needed and reused afterwards, so each tab
     * keeps its state while hidden.
     */
    var homeFragment: MainTaskFragment? = null
    var inviteFragment: InviteFragment? = null
    var mineFragment: MineFragment? = null
    /**
     * Filled by initTabTitles; initTabs pairs index i with tabIcons[i], so both must keep the same
     * order and size.
     */
    val tabTitles: MutableList<String?> = ArrayList()
    val tabIcons = arrayOf(
        R.drawable.tab_show_selector,
        R.drawable.tab_invite_selector,
        R.drawable.tab_mine_selector
    )
    /**
     * Set in initListener, which onCreate runs after initView; onDestroy reads it, and a lateinit
     * that was never set throws there.
     */
    lateinit var mDisposable: Disposable
    fun initListener() {
        // Receives every RxBus event; only the two event types below are acted on and all others
        // are ignored.
        mDisposable = RxBus.getDefault().toObservable().subscribe(object : Consumer<Any?> {
            override fun accept(event: Any?) {
                if (event is FreeServiceDaysEvent) {
                    val bean = UserCache.getUserInfo()
                    if (bean != null) {
                        // The tip dialog appears only when a cached user exists and its
                        // service_money is not the string "0"; the event value becomes the dialog
                        // type.
                        if (bean.service_money != "0") showTipDialog(event.value)
                    }
                } else if (event is TabSwitchEvent) {
                    // Selecting the tab fires onTabSelected, so the login check for tab 1 also
                    // applies to tabs switched by events.
                    findViewById<TabLayout>(R.id.mTabLayout).getTabAt(event.value)!!.select()
                }
            }
        })
    }

    fun initView() {
        showPrivacyDialog()
        initTabTitles()
        initTabs()
        mPresenter.loadVersion()
    }

    public override fun onDestroy() {
        super.onDestroy()
        if (!mDisposable.isDisposed) {
            mDisposable.dispose()
        }
    }


    override fun createPresenter(): VersionPresenter {
        return VersionPresenter()
    }

    override fun showUpdate(bean: MainConfig) {
        mPresenter.showUpdateDialog(this, bean.android_content, bean.android_url, bean.must_update)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        initView()
        initListener()
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // the second tab needs a login; otherwise jump back to the first tab
        if (tab!!.position == 1) {
            if (!SpUtils.getBoolean("is_login", false)) {
                ActivityRouter.start(LoginAct::class.java)
                // The selection is undone one second later by selecting tab 0, which fires
                // onTabSelected again and shows the home fragment. For example, tapping tab 1 from
                // tab 2 without a login opens LoginAct and ends on tab 0, not tab 2.
                findViewById<TabLayout>(R.id.mTabLayout).postDelayed(Runnable {
                    findViewById<TabLayout>(
                        R.id.mTabLayout
                    ).getTabAt(0)!!.select()
                }, 1000L)
                // Returning here leaves the fragments untouched, so the previous tab's content
                // stays visible until the delayed reset.
                return
            }
        }
        val fragmentManager = supportFragmentManager
        val beginTransaction = fragmentManager.beginTransaction()
        val fragments = fragmentManager.fragments
        // Hiding every fragment the manager holds and then showing one leaves only the chosen
        // tab's fragment visible among them.
        if (fragments.isNotEmpty()) {
            for (fragment in fragments) {
                beginTransaction.hide(fragment)
            }
        }
        switchTab(tab.position, beginTransaction)
        beginTransaction.commit()
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    fun initTabs() {
        assert(tabTitles.size == tabIcons.size)

        for (i in tabTitles.indices) {
            val view = View.inflate(this, R.layout.main_navigate_item, null)
            val icon = view.findViewById<ImageView>(R.id.mIvNavigate)
            val title = view.findViewById<TextView>(R.id.mTvNavigate)
            title.text = tabTitles[i]
            icon.setImageResource(tabIcons[i])
            val tabLayout = findViewById<TabLayout>(R.id.mTabLayout)
            val navigate = findViewById<TabLayout>(R.id.mTabLayout).newTab()
            navigate.setCustomView(view)
            tabLayout.addTab(navigate)
        }
        // The listener is attached only after all tabs are added, so adding tabs triggers no
        // fragment switch; initDefaultFragment places the home fragment directly instead.
        initDefaultFragment()
        findViewById<TabLayout>(R.id.mTabLayout).addOnTabSelectedListener(this)
    }

    fun initDefaultFragment() {
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        homeFragment = MainTaskFragment()
        // Once this commits, switchTab for tab 0 finds homeFragment already added and only shows
        // it.
        transaction.replace(R.id.mContainer, homeFragment!!).commitAllowingStateLoss()
    }

    fun initTabTitles() {
        tabTitles.add("秀场")
        tabTitles.add("邀请")
        tabTitles.add("我的")
    }


    /**
     * Positions outside 0..2 match no branch, so the transaction only hides fragments.
     */
    fun switchTab(position: Int, transaction: FragmentTransaction) {
        when (position) {
            0 -> {
                if (homeFragment == null) {
                    homeFragment = MainTaskFragment()
                }
                showOrAddFragment(transaction, homeFragment!!)
            }
            1 -> {
                if (inviteFragment == null) {
                    inviteFragment = InviteFragment.newInstance()
                }
                showOrAddFragment(transaction, inviteFragment!!)
            }
            2 -> {
                if (mineFragment == null) {
                    mineFragment = MineFragment()
                }
                showOrAddFragment(transaction, mineFragment!!)
            }
        }
    }

    /**
     * A fragment that is not yet added is added and shown in the same transaction, since
     * onTabSelected hid everything before this call.
     */
    fun showOrAddFragment(transaction: FragmentTransaction, fragment: Fragment) {
        if (fragment.isAdded) {
            transaction.show(fragment)
        } else {
            transaction.add(R.id.mContainer, fragment).show(fragment)
        }
    }

    fun showPrivacyDialog() {
        // The flag defaults to true, so the popup appears until the user accepts once. Declining
        // finishes the activity without clearing the flag, so the popup shows again on the next
        // launch.
        if (SpUtils.getBoolean("is_first_show_privacy", true)) {
            val builder = PrivacyPopup.Builder(this)
            builder.setListener(object : DataLoader {
                override fun loadData(type: Int) {
                    // 0: declined, close the app; 1: accepted, do not ask again
                    when (type) {
                        0 -> finish()
                        1 -> SpUtils.put("is_first_show_privacy", false)
                    }
                }
            })
            builder.build().showPopupWindow()
        }
    }

    fun showTipDialog(tipType: Int) {
        val builder = CommonDialog.Builder(this)
        builder.setType(tipType)
        // With EmptyDialogListener, the dialog's choices trigger nothing in this activity.
        builder.setListener(EmptyDialogListener())
        builder.build().show()
    }

}
