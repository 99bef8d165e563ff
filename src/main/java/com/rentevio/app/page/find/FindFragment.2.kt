package com.rentevio.app.page.find

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.adtroop.gothrough.UIUtils
import com.base.framework.annonation.UI
import com.base.framework.helper.SimpleRecycleViewRefreshLoadWrapper
import com.rentevio.app.R
import com.rentevio.app.Router
import com.rentevio.app.ad.AdHelper
import com.rentevio.app.ad.ClearAdEvent
import com.rentevio.app.ad.FeedProvider
import com.rentevio.app.databinding.FragmentFindBinding
import com.rentevio.app.databinding.ViewFirstLoadingBinding
import com.rentevio.app.model.Faxian
import com.rentevio.app.model.net.AppApi
import com.rentevio.app.util.showError
import com.rentevio.BrickManager
import com.rentevio.base.AppBaseFragment
import com.rentevio.base.PV
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@UI(R.layout.fragment_find)
@PV("faxian")
class FindFragment:AppBaseFragment() {
    private lateinit var refreshLoadWrapper: SimpleRecycleViewRefreshLoadWrapper<Faxian>
    private lateinit var feedProvider: FeedProvider
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onClearAd(eventBus: ClearAdEvent) {
        feedProvider.release()
        // Drops every ad placeholder row once the feed provider is released, leaving only content
        // items.
        refreshLoadWrapper.mData.removeAll { !it.adKey.isNullOrEmpty() }
        refreshLoadWrapper.notifyDataSetChanged()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registration is tied to the view's lifetime and matched by unregister in onDestroyView.
        // EventBus throws if the same subscriber registers twice.
        EventBus.getDefault().register(this)
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        val binding = FragmentFindBinding.bind(view)
        feedProvider = FeedProvider(activity, AdHelper.faxianSlot)
        refreshLoadWrapper = object : SimpleRecycleViewRefreshLoadWrapper<Faxian>(requireContext(),binding.space){
            override fun onLoadError(throwable: Throwable?) {
                showError(requireContext(), throwable?.message)
            }

            // Everything comes in one request, so no further page is ever requested.
            override fun haveNext(data: MutableList<Faxian>?): Boolean {
                return false
            }
        }
        val bindingFirst = ViewFirstLoadingBinding.inflate(layoutInflater)
        bindingFirst.lockRefresh.isIndeterminate=true
        // The first-load view fills the whole screen while the list is still empty.
        bindingFirst.root.layoutParams = ViewGroup.LayoutParams(
            UIUtils.getScreenWidthInPx(requireContext()),
            UIUtils.getScreenHeightInPx(requireContext())
        )
        refreshLoadWrapper.setFirstLoadingView(bindingFirst.root)
        refreshLoadWrapper.addItemViewDelegates(object : ItemViewDelegate<Faxian> {
            override fun getItemViewLayoutId(): Int = R.layout.item_faxian_ad
            override fun isForViewType(item: Faxian?, position: Int): Boolean {
                // The two delegates split rows by adKey, so exactly one matches each item.
                return !item?.adKey.isNullOrEmpty()
            }

            override fun convert(holder: ViewHolder, t: Faxian?, position: Int) {
                val  content: FrameLayout = holder.getView(R.id.content)
                feedProvider.attachFeedAdView(t?.adKey ?:"",content)
            }

        })
        refreshLoadWrapper.addItemViewDelegates(object : ItemViewDelegate<Faxian> {
            override fun isForViewType(item: Faxian?, position: Int): Boolean {
                return item?.adKey.isNullOrEmpty()
            }

            override fun getItemViewLayoutId(): Int = R.layout.item_faxian

            override fun convert(holder: ViewHolder, t: Faxian, position: Int) {
                val tvTitle: TextView = holder.getView(R.id.title)
                val tvDesc: TextView = holder.getView(R.id.desc)
                val rvBricks: RecyclerView = holder.getView(R.id.bricks)
                val more: TextView = holder.getView(R.id.more)
                rvBricks.layoutManager = LinearLayoutManager(holder.convertView.context,LinearLayoutManager.HORIZONTAL,false)
                tvTitle.text = t.title
                tvDesc.text = t.desc
                // The "more" link is shown only when the item has a URL.
                more.visibility = if(t.url.isNotEmpty()) View.VISIBLE else View.GONE
                more.setOnClickListener { Router.url(requireContext(),t.url)}
                // Recycled holders keep their InnerAdapter, which is refilled here instead of
                // being replaced.
                if (rvBricks.adapter != null && rvBricks.adapter is InnerAdapter){
                    val adapter = rvBricks.adapter as InnerAdapter
                    adapter.setItems(t.bricks)
                    adapter.notifyDataSetChanged()
                }else{
                    val adapter = InnerAdapter()
                    adapter.setItems(t.bricks)
                    rvBricks.adapter = adapter
                }
            }

        })

        refreshLoadWrapper.addRequestSource {
            // Failures and unsuccessful responses become an empty list here, so they show as an
            // empty page rather than reaching onLoadError.
            var reslut: List<Faxian> = withContext(Dispatchers.IO) {
                try {
                    val data = AppApi.service.faxian()
                    val list = data.data
                    if (data.isSuccess && list != null) {
                        // Blocks this IO thread until every brick's bitmap load has finished, so
                        // the list is returned with its images already requested.
                        runBlocking {
                            list.forEach{it.bricks.forEach { brick-> launch(Dispatchers.Default) {BrickManager.loadBitmap(brick) }}}
                        }
                        list
                    } else {
                        ArrayList()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ArrayList<Faxian>()
                }
            }
            // Put an ad placeholder at the top and after every third item
            if (AdHelper.needAd){
                val result = ArrayList<Faxian>()
                var i = 0
                var j = 1
                // Ad rows are marked only by a non-empty adKey. Keys are the load time plus a
                // counter, so they differ within one load. With 7 items the list becomes ad _0,
                // items 1-3, ad _1, items 4-6, ad _2, item 7.
                result.add(Faxian("","","", emptyList(), "${System.currentTimeMillis()}_${j-1}"))
                reslut.forEach{
                    result.add(it)
                    i ++
                    if (i >= 3){
                        i =0
                        result.add(Faxian("","","", emptyList(), "${System.currentTimeMillis()}_${j++}"))
                    }
                }
                reslut = result
            }
            reslut
        }
        val header = layoutInflater.inflate(R.layout.header_faxian, contentView as ViewGroup,false)
        refreshLoadWrapper.addHeaderView(header)
        refreshLoadWrapper.load()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        // Releases the ad views along with the list's view.
        feedProvider.release()
    }
}
