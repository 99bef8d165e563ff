/*
 * Shows a list of Faxian sections, each with a horizontal strip of bricks, plus a bottom-sheet
 * dialog for adding a single brick. FindFragment sets up a refresh/load wrapper whose data source
 * fetches the sections on the IO dispatcher, preloads every brick bitmap and, when ads are needed,
 * inserts ad placeholder items marked by a non-empty adKey. Two item delegates split rendering on
 * that key. Tapping a brick in InnerAdapter opens showSelectDialog, which adds the brick through
 * brickAdd. Both the fragment and each dialog listen for ClearAdEvent and strip their ads, and
 * each EventBus registration is paired with an unregister in onDestroyView or on dialog dismiss.
 */
package com.rentevio.app.page.find

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.report.EventReport
import com.rentevio.BrickManager
import com.rentevio.app.MainActivity
import com.rentevio.app.R
import com.rentevio.app.Router
import com.rentevio.app.UserCenter
import com.rentevio.app.ad.AdHelper
import com.rentevio.app.ad.CommonDislikeCallback
import com.rentevio.app.model.Brick
import com.rentevio.app.model.net.AppApi
import com.rentevio.app.model.net.RespData
import com.rentevio.app.util.showError
import com.rentevio.app.util.showLoading
import com.rentevio.app.util.showSuccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import android.os.Bundle
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.adtroop.gothrough.UIUtils
import com.base.framework.annonation.UI
import com.base.framework.helper.SimpleRecycleViewRefreshLoadWrapperV2
import com.rentevio.app.ad.ClearAdEvent
import com.rentevio.app.ad.FeedProvider
import com.rentevio.app.databinding.FragmentFindBinding
import com.rentevio.app.databinding.ViewFirstLoadingBinding
import com.rentevio.app.model.Faxian
import com.rentevio.base.AppBaseFragment
import com.rentevio.base.PV
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The context is cast to Activity, so any other kind of context throws a ClassCastException here.
 */
fun showSelectDialog(context: Context, brick: Brick) {
    val activity = context as Activity
    val dialog = BottomSheetDialog(context, R.style.dialog_bottom_sheet_common)
    // Empties the dialog's ad container when a ClearAdEvent arrives. It is registered just below
    // and unregistered on dismiss, so it is subscribed only while the dialog lives.
    val clearAdDelegate = object : ClearAdDelegate() {
        override fun onClear() {
            dialog.findViewById<ViewGroup>(R.id.ad_container)?.removeAllViews()
        }
    }
    EventBus.getDefault().register(clearAdDelegate)
    dialog.setOnDismissListener {
        EventBus.getDefault().unregister(clearAdDelegate)
    }
    // Every findViewById below depends on this layout being set first. The brickShow lookup uses
    // !! and throws if that view is absent.
    dialog.setContentView(R.layout.dialog_addbrick)
    dialog.findViewById<TextView>(R.id.title)?.text = brick.title
    dialog.findViewById<TextView>(R.id.desc)?.text = brick.desc
    dialog.findViewById<View>(R.id.vip_tag)?.visibility = if (brick.price > 0) View.VISIBLE else View.GONE
    BrickManager.loadBrick(brick, dialog.findViewById<ImageView>(R.id.brickShow)!!)

    // A paid brick seen by a non-VIP user swaps the free-add button for the VIP button. For
    // example, price 5 with no VIP hides add_free and shows gotoVip, while price 0 shows add_free
    // whatever the VIP state.
    dialog.findViewById<View>(R.id.add_free)?.visibility =
        if (brick.price > 0 && !UserCenter.isVip) View.GONE else View.VISIBLE
    dialog.findViewById<View>(R.id.gotoVip)?.visibility =
        if (brick.price > 0 && !UserCenter.isVip) View.VISIBLE else View.GONE
    dialog.findViewById<View>(R.id.detail)?.visibility =
        if (brick.url.isNotEmpty()) View.VISIBLE else View.GONE

    dialog.findViewById<View>(R.id.gotoVip)?.setOnClickListener {
        Router.url(context, "/core/vipStore")
        dialog.dismiss()
    }
    // Non-VIP users on a paid brick are sent to the VIP store; everyone else opens the brick URL
    // from getUrlInject(true). Unlike gotoVip, this leaves the dialog open.
    dialog.findViewById<View>(R.id.detail)?.setOnClickListener {
        if(brick.price > 0 && !UserCenter.isVip){
            Router.url(context, "/core/vipStore")
        }else{
            Router.url(context, brick.getUrlInject(true))
        }
    }

    // Reports the click, then runs the add on the main dispatcher: a loading dialog is shown for
    // the length of the request and closed before the result is checked.
    dialog.findViewById<View>(R.id.add_free)?.setOnClickListener {
        EventReport.addEvent("click", "addBrick", brick.id.toString())
        GlobalScope.launch(Dispatchers.Main) {
            val loadingDialog = showLoading(activity)
            // The id -1 is passed to the API together with the brick's own id. brickAdd yields
            // null on any exception, so a thrown error and an unsuccessful response both end in
            // the error branch.
            val data = brickAdd(context, -1, brick)
            loadingDialog.dismiss()
            if (data != null && data.isSuccess) {
                showSuccess(context, "数据添加成功")
                // On success, MainActivity is told that the bricks changed and the dialog closes,
                // which also unregisters the ad delegate. Non-VIP users then have
                // AdHelper.freeCountDel called.
                MainActivity.setBrickChanged(true)
                dialog.dismiss()
                if(!UserCenter.isVip){
                    AdHelper.freeCountDel()
                }
            }else{
                // Uses the server message when there is one, otherwise a fixed fallback text.
                showError(context, data?.msg ?:"数据添加失败,请稍后重试")
            }
        }
    }

    // Only the first loaded ad is used. It is centred in ad_container and gets a dislike callback
    // bound to the activity.
    AdHelper.loadFeedAd(context, AdHelper.getAddBrickSlot()){_ , ads ->
        if(ads.isNotEmpty()){
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT)
            params.gravity = Gravity.CENTER
            val ad = ads.first()
            ad.setDislikeCallback(activity,CommonDislikeCallback())
            dialog.findViewById<ViewGroup>(R.id.ad_container)?.addView(ad.adView,params)
        }
    }

    dialog.show()
}

/**
 * Wraps the add call so that any Exception is printed and becomes a null result instead of
 * propagating to the caller.
 */
suspend fun brickAdd(context: Context, id: Long, brick: Brick): RespData<*>? {
    return try {
        return AppApi.service.brickAdd(id, brick.id)
    } catch (e: Exception) {
        e.printStackTrace()
        return null
    }
}

@UI(R.layout.fragment_find)
@PV("faxian")
class FindFragment:AppBaseFragment() {
    /**
     * Both fields are assigned in initView. onClearAd and onDestroyView use them, so calling
     * either before initView throws UninitializedPropertyAccessException.
     */
    private lateinit var refreshLoadWrapper: SimpleRecycleViewRefreshLoadWrapperV2<Faxian>
    private lateinit var feedProvider: FeedProvider
    /**
     * Releases the provider's ads, drops every placeholder item (non-empty adKey) and redraws the
     * whole list, because the removals shift the position of every later row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onClearAd(eventBus: ClearAdEvent) {
        feedProvider.release()
        refreshLoadWrapper.dataList.removeAll { !it.adKey.isNullOrEmpty() }
        refreshLoadWrapper.recyclerView?.adapter?.notifyDataSetChanged()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // EventBus throws if the same subscriber registers twice, so this relies on the unregister
        // in onDestroyView before the view is created again.
        EventBus.getDefault().register(this)
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        val binding = FragmentFindBinding.bind(view)
        feedProvider = FeedProvider(activity, AdHelper.getFaxianSlot())
        refreshLoadWrapper = object : SimpleRecycleViewRefreshLoadWrapperV2<Faxian>(requireContext()){
            override fun onError(throwable: Throwable?) {
                showError(requireContext(), throwable?.message)
            }

            // Always reports that the fetched data is not the last page.
            override fun checkLastPage(data: MutableList<Faxian>): Boolean {
                return false
            }
        }
        // The first-load view is an indeterminate progress view sized to the full screen width and
        // height.
        val bindingFirst = ViewFirstLoadingBinding.inflate(layoutInflater)
        bindingFirst.lockRefresh.isIndeterminate=true
        bindingFirst.root.layoutParams = ViewGroup.LayoutParams(
            UIUtils.getScreenWidthInPx(requireContext()),
            UIUtils.getScreenHeightInPx(requireContext())
        )
        refreshLoadWrapper.setLoadingView(bindingFirst.root)
        refreshLoadWrapper.setRefreshLayout(binding.refreshLayout).setRecyclerView(binding.recyclerView)
        // The two delegates test complementary conditions on adKey, so each item matches exactly
        // one of them.
        refreshLoadWrapper.addItemViewDelegate(object : ItemViewDelegate<Faxian> {
            override fun getItemViewLayoutId(): Int = R.layout.item_faxian_ad
            override fun isForViewType(item: Faxian?, position: Int): Boolean {
                return !item?.adKey.isNullOrEmpty()
            }

            override fun convert(holder: ViewHolder, t: Faxian?, position: Int) {
                val  content: FrameLayout = holder.getView(R.id.content)
                // The ad view is looked up in the feed provider by the item's adKey and attached
                // into the row's content frame.
                feedProvider.attachFeedAdView(t?.adKey ?:"",content)
            }

        })
        refreshLoadWrapper.addItemViewDelegate(object : ItemViewDelegate<Faxian> {
            override fun isForViewType(item: Faxian?, position: Int): Boolean {
                return item?.adKey.isNullOrEmpty()
            }

            override fun getItemViewLayoutId(): Int = R.layout.item_faxian

            override fun convert(holder: ViewHolder, t: Faxian, position: Int) {
                val tvTitle: TextView = holder.getView(R.id.title)
                val tvDesc: TextView = holder.getView(R.id.desc)
                val rvBricks: RecyclerView = holder.getView(R.id.bricks)
                val more: TextView = holder.getView(R.id.more)
                // A new horizontal layout manager is set on every bind, including when the row is
                // recycled.
                rvBricks.layoutManager = LinearLayoutManager(holder.convertView.context,LinearLayoutManager.HORIZONTAL,false)
                tvTitle.text = t.title
                tvDesc.text = t.desc
                more.visibility = if(t.url.isNotEmpty()) View.VISIBLE else View.GONE
                more.setOnClickListener { Router.url(requireContext(),t.url)}
                // A recycled row keeps its InnerAdapter, which is given the new bricks and
                // refreshed. A new row gets a new adapter.
                if (rvBricks.adapter != null && rvBricks.adapter is InnerAdapter){
                    val adapter = rvBricks.adapter as InnerAdapter
                    adapter.items = t.bricks
                    adapter.notifyDataSetChanged()
                }else{
                    val adapter = InnerAdapter()
                    adapter.items = t.bricks
                    rvBricks.adapter = adapter
                }
            }

        })

        refreshLoadWrapper.setDataSource {
            // Failures and unsuccessful responses are thrown here, so they reach the error handler
            // rather than showing as an empty page.
            var faxianList: List<Faxian> = withContext(Dispatchers.IO) {
                try {
                    val data = AppApi.service.faxian()
                    val list = data.data
                    if (data.isSuccess && list != null) {
                        // runBlocking waits until every brick's bitmap load, each launched on
                        // Default, has finished, so the list is returned only after all bitmaps
                        // are loaded and the IO thread is blocked until then.
                        runBlocking {
                            list.forEach{it.bricks.forEach { brick-> launch(Dispatchers.Default) {BrickManager.loadBitmap(brick) }}}
                        }
                        list
                    } else if (data.isSuccess) {
                        ArrayList()
                    } else {
                        throw Exception(data.msg)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // The exception is rethrown after logging so that the wrapper's onError shows
                    // it.
                    throw e
                }
            }
            // Put an ad placeholder at the top and after every third item
            if (AdHelper.needAd){
                // Worked example: 7 sections give [ad_0, a, b, c, ad_1, d, e, f, ad_2, g], and 6
                // sections also end with ad_2. An empty result still yields one placeholder. Keys
                // are a timestamp plus an index that counts up from 0, so they stay distinct
                // within a page and change on each refresh.
                val result = ArrayList<Faxian>()
                var i = 0
                var j = 1
                result.add(Faxian("","","", emptyList(), "${System.currentTimeMillis()}_${j-1}"))
                faxianList.forEach{
                    result.add(it)
                    i ++
                    if (i >= 3){
                        i =0
                        result.add(Faxian("","","", emptyList(), "${System.currentTimeMillis()}_${j++}"))
                    }
                }
                faxianList = result
            }
            faxianList
        }
        // The header is inflated once against rootView without being attached, and the creator
        // returns that same view each time it is called.
        val header = layoutInflater.inflate(R.layout.header_faxian, rootView as ViewGroup,false)
        refreshLoadWrapper.setHeaderCreator { header }
        refreshLoadWrapper.refresh()
    }

    /**
     * Unregistering here matches the register in onViewCreated. Releasing the provider drops the
     * feed ads held for this view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        feedProvider.release()
    }
}
