/*
 * Shows one dashboard as a child DashboardFragment and keeps a popup config menu in sync with it.
 * initView creates the menu, shows the first cached dashboard at once and then starts a network
 * load of the dashboard list. loadDashboardList saves a successful result to the cache, shows the
 * first dashboard or an empty view, and shows loading or error views only while no list is
 * available. showDashboard reuses a child fragment by a tag built from user id and dashboard id,
 * and copies that fragment's interval and scale state into the menu.
 */
package com.rentevio.app.page.home

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.base.framework.annonation.UI
import com.base.framework.controller.MultipleStatusViewController
import com.rentevio.app.R
import com.rentevio.app.Router
import com.rentevio.app.UserCenter
import com.rentevio.app.brick.container.dashboard.DashboardFragment
import com.rentevio.app.brick.container.dashboard.DashboardItem
import com.rentevio.app.brick.container.dashboard.DashboardManager
import com.rentevio.app.model.net.AppApi
import com.rentevio.base.AppBaseFragment
import com.rentevio.base.PV
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@PV("home")
@UI(value = R.layout.fragment_home, immersion = true)
class HomeFragment : AppBaseFragment() {
    /**
     * Null or empty means nothing is cached or loaded yet; loadDashboardList only shows loading
     * and error views in that case.
     */
    var dashboardItems: List<DashboardItem>? = null
    lateinit var statusViewController: MultipleStatusViewController
    var dashboardFragment: DashboardFragment? = null
    lateinit var dashConfigView: DashConfigView
    lateinit var titleContainer: View
    lateinit var configButton: ImageView
    lateinit var titleView: TextView

    /**
     * dashConfigView must be created before showDashboard runs, because showDashboard updates its
     * selections, and statusViewController before loadDashboardList uses it.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        titleContainer = view.findViewById(R.id.title_container)
        configButton = view.findViewById(R.id.config)
        titleView = view.findViewById(R.id.title)

        // Without a shown dashboard both selections fall back to 0; showDashboard later syncs them
        // from the real fragment.
        val layoutSelect = dashboardFragment?.run {
            if (isScaleShown) 1 else 0
        } ?: 0
        val frequencySelect = dashboardFragment?.getInterval() ?: 0
        dashConfigView = DashConfigView(requireContext(), layoutSelect, frequencySelect).apply {
            setListener(object : DashConfigView.OnMenuItemClickListener {
                override fun onEditClicked() {
                    if (!UserCenter.requireLogin(requireContext())) return
                    dashboardFragment?.enterEditModel()
                }

                override fun onItemSelected(groupIndex: Int, itemIndex: Int, value: Int): Boolean {
                    // Group indexes follow the menu's order: 0 is layout, 1 is frequency.
                    return when (groupIndex) {
                        0 -> {
                            dashboardFragment?.setScaleShow(value == 1)
                            true
                        }

                        1 -> {
                            // A non-VIP user picking 10000 is sent to the VIP store and the check
                            // mark stays put; 0 and 30000 pass because 30000 is not below 30000.
                            if (!UserCenter.isVip && value != 0 && value < 30000) {
                                Router.navigate(activity, "/core/vipStore")
                                false
                            } else {
                                dashboardFragment?.setInterval(value)
                                true
                            }
                        }
                        else -> false
                    }
                }
            })
        }
        view.findViewById<ImageView>(R.id.config).setOnClickListener {
            dashConfigView.show(it)
        }
        dashboardItems = DashboardManager.getCachedList(UserCenter.uid)
        // The first cached dashboard is shown right away, before the network result arrives.
        dashboardItems?.takeIf { it.isNotEmpty() }?.first()?.apply {
            showDashboard(id)
        }
        statusViewController =
            createMultipleStatusViewController(view.findViewById(R.id.root))
        loadDashboardList()
    }

    fun createMultipleStatusViewController(view: View): MultipleStatusViewController {
        return MultipleStatusViewController.Builder.create(requireContext())
            .setEmptyLayout(R.layout.view_dashlist_empty)
            .setErrorLayout(R.layout.view_common_error)
            .setLoadingLayout(R.layout.view_first_loading)
            .setRetryListener(::loadDashboardList)
            .build(view)
    }

    fun loadDashboardList() {
        // Skips the load when the fragment is not attached or its activity is finishing; each call
        // that passes starts its own request.
        if (!isAdded || isDetached || activity?.isFinishing == true) {
            return
        }
        lifecycleScope.launch {
            // With items already on screen the refresh runs without a loading view.
            if (dashboardItems.isNullOrEmpty()) {
                statusViewController.showLoading()
            }
            val result = withContext(Dispatchers.IO) {
                // Any exception during the request becomes a null result and is handled like a
                // failed response.
                try {
                    AppApi.service.dashboardList()
                } catch (e: Exception) {
                    null
                }
            }
            if (result != null && result.isSuccess()) {
                // A successful response with no data is treated as an empty list, which is cached
                // and shows the empty view.
                val items = result.data.orEmpty()
                DashboardManager.saveList(items, UserCenter.uid)
                dashboardItems = items

                if (items.isNotEmpty()) {
                    statusViewController.showContent()
                    val firstId = items.first().id
                    // showDashboard returns early when this dashboard is already shown, so
                    // repeated refreshes do not replace the child fragment.
                    showDashboard(firstId)
                } else {
                    statusViewController.showEmpty()
                }
            } else {
                // On failure, content already shown stays; the error view with the server message
                // or a fallback text appears only when nothing is available.
                if (dashboardItems.isNullOrEmpty()) {
                    statusViewController.showError(0, result?.msg ?: "访问异常")
                }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Repeats initView's cache read and load, so the cached dashboard and a fresh request both
        // happen here too.
        dashboardItems = DashboardManager.getCachedList(UserCenter.uid)
        dashboardItems?.takeIf { it.isNotEmpty() }?.first()?.apply {
            showDashboard(id)
        }
        loadDashboardList()
    }

    override fun onVisible() {
        super.onVisible()
        loadDashboardList()
    }

    fun hideTitle() {
        if (titleContainer.visibility == View.GONE)
            return
        // Alpha is reset to 0 so that showTitle's fade always starts from transparent.
        titleContainer.alpha = 0f
        titleContainer.visibility = View.GONE

    }

    fun showTitle() {
        if (titleContainer.visibility == View.VISIBLE)
            return
        titleContainer.visibility = View.VISIBLE
        // Fades the title back in over 300 ms.
        titleContainer.animate()
            .alpha(1f)
            .setDuration(300)
            .start()
    }

    fun showDashboard(id: Long) {
        val fragmentManager = childFragmentManager
        // Including the user id gives each user a separate fragment tag for the same dashboard id.
        val dashboardFragmentTag = "dashboardFragment#${UserCenter.uid}#${id}"
        if (dashboardFragment?.isAdded == true && dashboardFragment?.tag == dashboardFragmentTag) {
            return
        }

        // Reuses a child fragment already registered under this tag, otherwise creates a new one
        // for the id.
        val targetFragment = fragmentManager.findFragmentByTag(dashboardFragmentTag)
            ?.let { it as? DashboardFragment }
            ?: createDashboardFragment(id)
        dashboardFragment = targetFragment
        // The menu's checks are synced from the target fragment before it replaces the old one.
        dashConfigView.selectFrequency(targetFragment.getInterval())
        dashConfigView.selectLayout(targetFragment.isScaleShown)
        val transaction =
            fragmentManager.beginTransaction().replace(R.id.container, dashboardFragment!!, dashboardFragmentTag)
        // Allows the commit even after the fragment's state has been saved, where the change may
        // not survive a state restore.
        transaction.commitAllowingStateLoss()
    }

    fun createDashboardFragment(dashboardId: Long): DashboardFragment {
        return DashboardFragment.newInstance(dashboardId)
    }
}
