/*
 * Keeps a pool of preloaded TTFeedAd objects and puts their views into containers named by
 * position keys. When the pool is empty, requests wait in que. The load callback fills perAds and
 * drains que through doQue, which loads again while requests remain. usedAdView weakly remembers
 * each key's view so it can be moved into a new container. Every placed view is stamped with a
 * time, so after 20 seconds it is swapped for a fresh ad.
 */
package com.rentevio.app.ad

import android.app.Activity
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.rentevio.app.R
import java.lang.ref.WeakReference

/**
 * 联盟FeedAd提供者
 *
 */
class FeedProvider(var activity: Activity, var slot: AdSlot) {
    private val TAG = "FeedProvider"
    /**
     * Stops overlapping requests; it is set back to false only inside the load callback.
     */
    var loading = false
    var perAds = arrayListOf<TTFeedAd>()
    var usedAdView = hashMapOf<String, WeakReference<View>>()
    var que = ArrayDeque<Pair<String, ViewGroup>>(5)

    init {
        load()
    }

    private fun load() {
        if (loading) return
        loading = true
        // Asks for one ad per waiting request, but at least one: three queued keys request 3, an
        // empty queue requests 1.
        slot.adCount = Math.max(que.size, 1)
        Log.d(TAG, "load: count = ${slot.adCount}")
        AdHelper.loadFeedAd(activity, slot) { _, ads ->
            loading = false
            ads.forEach {
                it.setDislikeCallback(activity, CommonDislikeCallback())
            }
            if (ads.isNotEmpty()) {
                perAds.addAll(ads)
                doQue()
            }
        }
    }

    private fun doQue() {
        Log.d(TAG, "doQue: que= ${que.size}  perAds=${perAds.size}")
        while (perAds.isNotEmpty() && que.isNotEmpty()) {
            val ad = perAds.removeAt(0)
            val item = que.removeFirst()
            val key = item.first
            val container = item.second
            val adView = ad.adView
            usedAdView[key] = WeakReference(adView)
            (adView.parent as? ViewGroup)?.removeView(adView)
            container.removeAllViews()
            container.addView(adView)
            // attachFeedAdView reads this stamp to decide when the view has been shown for over 20
            // seconds.
            adView.setTag(R.id.time, System.currentTimeMillis())
        }
        Log.d(TAG, "doQue:end  que=${que.size}")
        // Requests still waiting after the pool runs out start another load, which doQue serves
        // again when it arrives.
        if (que.isNotEmpty()) {
            load()
        }
    }

    /**
     * Moves the key's remembered view into container if it lives elsewhere, then replaces it with
     * a pooled ad or queues the key once it has expired.
     */
    fun attachFeedAdView(positionKey: String, container: ViewGroup) {
        var v = usedAdView.get(positionKey)?.get()
        Log.d(TAG, "attachFeedAdView: $positionKey  $v")
        if (v != null && container.indexOfChild(v) == -1) {
            Log.d(TAG, "attachFeedAdView: replace?? ${container.indexOfChild(v)}")
            (v.parent as? ViewGroup)?.also { p ->
                p.removeView(v)
            }
            container.removeAllViews()
            container.addView(v)
        }
        // an ad shown for more than 20 seconds is replaced
        if (System.currentTimeMillis() - (v?.getTag(R.id.time) as? Long
                ?: 0L) > 20000L
        ) {
            // A missing view counts as stamped at 0, so a key seen for the first time always gets
            // a new ad or is queued.
            Log.d(TAG, "attachFeedAdView: ad exp ${v?.getTag(R.id.time)}")
            if (perAds.isEmpty()) {
                // A key is queued at most once, so repeated calls while it waits add no extra
                // requests.
                if (que.find { it.first == positionKey } == null) {
                    que.add(positionKey to container)
                    doQue()
                }
                return
            }
            val ad = perAds.removeAt(0)
            val adView = ad.adView ?: return
            (adView.parent as? ViewGroup)?.also { p ->
                p.removeView(adView)
            }
            container.removeAllViews()
            container.addView(adView)
            adView.setTag(R.id.time, System.currentTimeMillis())
            usedAdView[positionKey] = WeakReference(adView)
        }
    }


    fun reset() {
        usedAdView.clear()
        que.clear()
    }

    /**
     * Unlike reset, this also drops the preloaded ads that were never shown.
     */
    fun release() {
        perAds.clear()
        reset()
    }

}
