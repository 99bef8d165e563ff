/*
 * Shows a two-level category screen: a vertical list of top-level menus on the left and, on the
 * right, a tabbed pager with one page per item of the selected menu. initView wires the search
 * button, the pager with its tab titles and the left list, then calls loadMenu. loadMenu fetches
 * the menus off the main thread and switches the status view between loading, error and content.
 * On success the whole list goes to LeftAdapter, and its default selection feeds
 * ScreenSlidePagerAdapter. Later taps on the left list replace the pager's menu through the
 * selection listener, and the error layout's retry button calls loadMenu again.
 */
package com.rentevio.app.page.classification

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.base.framework.annonation.UI
import com.base.framework.controller.MultipleStatusViewController
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.rentevio.app.R
import com.rentevio.app.model.Menu
import com.rentevio.app.model.net.AppApi
import com.rentevio.app.model.net.RespData
import com.rentevio.app.page.search.SearchActivity
import com.rentevio.base.AppBaseFragment
import com.rentevio.base.PV
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@UI(immersion = true, value = R.layout.fragment_classification)
@PV("classification")
class ClassificationFragment : AppBaseFragment() {
    private val tag = "ClassificationFragment"

    private var menus: List<Menu> = ArrayList()

    private lateinit var tabLayout: TabLayout
    private lateinit var viewPager: ViewPager2
    private lateinit var leftRecyclerView: RecyclerView
    private lateinit var multipleStatusViewController: MultipleStatusViewController
    private lateinit var slidePagerAdapter: ScreenSlidePagerAdapter

    private val leftAdapter = LeftAdapter()

    override fun initView(view: View, bundle: Bundle?) {
        view.findViewById<View>(R.id.search).setOnClickListener {
            startActivity(Intent(activity, SearchActivity::class.java))
            // Passing 0 for both animations opens the search screen without a transition.
            activity?.overridePendingTransition(0, 0)
        }

        // Using childFragmentManager and this fragment's lifecycle ties the pager pages to this
        // fragment rather than to the activity.
        slidePagerAdapter = ScreenSlidePagerAdapter(childFragmentManager, this.lifecycle)

        tabLayout = view.findViewById(R.id.tabLayout)
        viewPager = view.findViewById(R.id.viewPager)
        leftRecyclerView = view.findViewById(R.id.left)

        multipleStatusViewController = MultipleStatusViewController.Builder(requireContext())
            .setErrorLayout(R.layout.view_common_error)
            .setLoadingLayout(R.layout.view_first_loading)
            .setErrorMsgId(R.id.errorMsg)
            .setErrorRetryId(R.id.errorRetry)
            .setOnRetryListener {
                loadMenu()
            }
            // 需要切换的View
            .build(view.findViewById(R.id.content))
        viewPager.adapter = slidePagerAdapter
        // Tab titles are read from the pager adapter's current menu by position; autoRefresh is
        // true, so the tabs are rebuilt whenever setMenu calls notifyDataSetChanged.
        TabLayoutMediator(
            tabLayout,
            viewPager,
            true,
            true,
            { tab, position ->
                tab.text = slidePagerAdapter.menu?.items?.get(position)?.menuName
            }).attach()
        setupLeftList()
        loadMenu()
    }

    private fun loadMenu() {
        lifecycleScope.launch(Dispatchers.Main) {
            multipleStatusViewController.showLoading() // 转圈圈
            // Any exception from the request becomes a RespData with code -1 and null data, so a
            // network failure reaches the isSuccess check as an ordinary response instead of
            // escaping the coroutine.
            val rd = withContext(Dispatchers.IO) {
                return@withContext try {
                    AppApi.service.menu()
                } catch (e: Exception) {
                    e.printStackTrace()
                    RespData(-1, "网络错误,请稍后重试", null)
                }
            }
            if (!rd.isSuccess) {
                multipleStatusViewController.showError(R.drawable.n_error, rd.msg ?: "请稍后重试")
                return@launch
            }
            multipleStatusViewController.showContent()
            // Null data is treated as an empty list, which leaves both adapters empty.
            menus = rd.data ?: ArrayList()

            leftAdapter.setMenus(menus)
            // setMenus has just selected the first menu, or null for an empty list, so the pager
            // starts on that menu's items or shows no pages.
            slidePagerAdapter.setMenu(leftAdapter.selectedMenu)
        }
    }

    private fun setupLeftList() {
        leftRecyclerView.layoutManager =
            LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)

        leftRecyclerView.adapter = leftAdapter
        leftAdapter.setOnItemSelectedListener {
            // Tapping the menu that is already shown skips the reset, so the pager keeps its
            // current tab; a different menu reloads the pages and jumps back to the first tab.
            if (slidePagerAdapter.menu != it) {
                slidePagerAdapter.setMenu(it) // 点击左侧后调整viewpage的数据
                viewPager.setCurrentItem(0)
            }
        }
    }
}
