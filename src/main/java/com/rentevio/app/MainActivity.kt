/*
 * Hosts the app's four bottom tabs, switching between fragments by hiding and showing them under
 * per-index tags so that each tab's fragment is created once and then kept. Tab clicks go through
 * selectTab, which updates the nav view and then calls showFragment. The companion object holds
 * static flags that other screens set; onResume reads and clears them to reload the home tab's
 * dashboards. On the task root, a second back press within two seconds is needed to exit.
 */
package com.rentevio.app

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import com.base.framework.annonation.UI
import com.base.framework.view.TabNavView
import com.rentevio.app.databinding.ActivityMainBinding
import com.rentevio.app.page.classification.ClassificationFragment
import com.rentevio.app.page.home.HomeFragment
import com.rentevio.app.page.mine.MineFragment
import com.rentevio.app.page.topic.TopicListFragment
import com.rentevio.app.util.showStyledToastOnActivity
import com.rentevio.base.AppBaseActivity
import com.rentevio.base.PV

@UI(value = R.layout.activity_main, immersion = true, immersionDark = false, statusBarColor = 0)
@PV(value = "main")
class MainActivity : AppBaseActivity() {

    /**
     * One shared instance lets removeCallbacks cancel the pending reset before a new one is
     * posted.
     */
    private val clearBackPressed = Runnable { clearBackPressedFlag() }

    private var contentLayout: FrameLayout? = null
    private var tabNavView: TabNavView? = null
    private var backPressedOnce = false
    private val handler = Handler(Looper.getMainLooper())

    fun hideTabNav() {
        // The nav bar is hidden only while the first tab is current; on any other tab this call
        // shows it instead.
        if (tabNavView?.currentIndex == 0) {
            tabNavView?.run {
                if (this.visibility == View.GONE) return
                // Alpha is zeroed so that showTabNav's fade-in starts from transparent.
                this.alpha = 0f
                this.visibility = View.GONE
            }
        } else {
            showTabNav()
        }
    }

    private fun setupTabs() {
        // The non-null assertions require onCreate to assign tabNavView before this runs.
        tabNavView!!.setItems(tabIcons, tabIconsSelected, tabTitles)
        tabNavView!!.addOnItemClickListener { index, v ->
            selectTab(index, v)
        }
    }


    private fun selectTab(index: Int, tab: TabNavView) {
        tab.setCurrentIndex(index)
        showFragment(index)
    }

    private fun clearBackPressedFlag() {
        backPressedOnce = false
    }

    private fun showFragment(index: Int) {
        if (index < 0 || index > tabTitles.size) return
        val tx = supportFragmentManager.beginTransaction()
        // The tag is the lookup key, so a fragment that already exists under it is reused instead
        // of being added again.
        val tag = "RUBIK_MAIN_FRAGMENT_$index"
        var target = supportFragmentManager.findFragmentByTag(tag)
        if (target == null) {
            target = fragmentFactory(index)
            tx.add(R.id.content, target, tag)
        }
        tx.show(target)
        // Every other tagged fragment is hidden in the same transaction, so only the target stays
        // visible.
        for (i in 0..tabTitles.size) {
            if (i == index) continue
            supportFragmentManager.findFragmentByTag("RUBIK_MAIN_FRAGMENT_$i")?.let { f ->
                if (f !== target) tx.hide(f)
            }
        }
        tx.commit()
    }

    fun showTabNav() {
        tabNavView?.run {
            if (this.visibility == View.VISIBLE) return
            this.visibility = View.VISIBLE
            this.animate().alpha(1f).setDuration(100).start()
        }
    }

    override fun onBackPressed() {
        // When this activity is not the task root, back behaves normally without the double-press
        // prompt.
        if (backPressedOnce || !isTaskRoot) {
            super.onBackPressed()
        } else {
            backPressedOnce = true
            showStyledToastOnActivity("再按一次退出应用")
            // Removing first restarts the two-second window rather than stacking resets.
            handler.removeCallbacks(clearBackPressed)
            handler.postDelayed(clearBackPressed, 2000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        immersionFitsSystem = true
        super.onCreate(savedInstanceState)
        val binding = ActivityMainBinding.bind(getContentView())
        contentLayout = binding.contentContainer
        tabNavView = binding.mainNav
        // Tab 0 is shown at launch; onResume looks up the same tag to refresh it.
        showFragment(0)
        setupTabs()
        // A launch intent carrying a data URI is handed to Router after the tabs are set up.
        intent.data?.let {
            Router.route(this, it)
            Log.d("MainActivity", "onCreate: $it")
        }
        APPUpdateManager.checkUpdate(this, true)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Log.d("MainActivity", "onNewIntent: ${intent?.getStringExtra("url")}")
    }

    override fun onResume() {
        super.onResume()
        // Pages that changed dashboards, bricks or the VIP state ask the home tab to reload.
        if (needRefresh || brickChanged) {
            // Both flags are cleared before reloading, so a single change causes a single reload.
            needRefresh = false
            brickChanged = false
            (supportFragmentManager.findFragmentByTag("RUBIK_MAIN_FRAGMENT_0") as? HomeFragment)?.loadDashboardList()
        }
    }


    companion object {


        private val tabIcons = intArrayOf(
            R.mipmap.dash,
            R.mipmap.faxian,
            R.mipmap.type,
            R.mipmap.user
        )

        private val tabIconsSelected = intArrayOf(
            R.mipmap.dash_fill,
            R.mipmap.faxian_fill,
            R.mipmap.type_fill,
            R.mipmap.user_fill
        )

        private val tabTitles = arrayOf("仪表盘", "专题", "分类", "我的")


        private var reviewMode = false

        private var needRefresh = false

        @JvmField
        var brickChanged = false

        val updateEvent = UpdateEvent()

        fun setNeedRefresh(value: Boolean) {
            needRefresh = value
        }

        fun setVipChanged(value: Boolean) {
            // Only true raises the flag; false never clears a pending refresh.
            if (value) needRefresh = true
        }

        fun setBrickChanged(value: Boolean) {
            brickChanged = value
        }

        /** 标识当前是否处于审核模式。 */
        fun setReviewMode(value: Boolean) {
            reviewMode = value
        }

        /**
         * Maps a tab index to a new fragment; any index outside 0 to 3 falls back to the home
         * fragment.
         */
        private val fragmentFactory = { index: Int ->
            when (index) {
                0 -> HomeFragment()
                1 -> TopicListFragment()
                2 -> ClassificationFragment()
                3 -> MineFragment()
                else -> HomeFragment()
            }
        }
    }

    class UpdateEvent {
        fun dispatch(changed: Boolean) = setNeedRefresh(changed)
    }
}
