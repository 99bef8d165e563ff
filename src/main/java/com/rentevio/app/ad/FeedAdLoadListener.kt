/*
 * Handles the result of a feed-ad request by rendering each returned ad. The callback fires after
 * every ad has either rendered or failed, and it receives only the ones that rendered. A load
 * error completes at once with false, and a null or empty load with true, both with an empty list.
 */
package com.rentevio.app.ad

import android.util.Log
import android.view.View

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.TTNativeAd
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener
import com.report.EventReport

class FeedAdLoadListener(slot: AdSlot, private val callback: (Boolean, List<TTFeedAd>) -> Unit) :
    TTAdNative.FeedAdListener {
    private val slot: AdSlot

    /**
     * 请求广告失败时回调
     */
    override fun onError(p0: Int, p1: String?) {
        EventReport.addEvent("AD", "feed", "didFailWithError", slot.codeId, "$p0 $p1")
        Log.d(AdHelper.TAG, "onError: $p0 $p1")
        callback(false, listOf())
    }

    /**
     * 请求广告成功时回调
     */
    override fun onFeedAdLoad(ads: MutableList<TTFeedAd>?) {
        EventReport.addEvent("AD", "feed", "DidLoad", slot.codeId)
        Log.d(AdHelper.TAG, "onFeedAdLoad: ${ads?.size}")
        // A null or empty load counts as success with no ads.
        if (ads == null || ads.isEmpty()) {
            callback(true, listOf())
            return
        }

        val renderSuccessAds = mutableListOf<TTFeedAd>()

        // Each render outcome removes its ad from ads, so ads tracks the renders still pending and
        // the callback fires when it empties. For example, with 3 ads where one fails, the
        // callback receives the 2 rendered ads after the third outcome.
        val checkEnd = {
            if (ads.isEmpty()) {
                callback(true, renderSuccessAds)
            }
        }

        Log.d(AdHelper.TAG, "onFeedAdLoad: 开始渲染")
        ads.forEach { ttFeedAd: TTFeedAd ->

            // 渲染广告
            ttFeedAd.setExpressRenderListener(object : TTNativeAd.ExpressRenderListener,
                MediationExpressRenderListener {
                override fun onRenderSuccess(av: View?, w: Float, h: Float, isExpress: Boolean) {
                    EventReport.addEvent("AD", "feed", "RenderSuccess", slot.codeId)
                    Log.d(AdHelper.TAG, "onRenderSuccess: ")
                    // The ad is added before it is removed, so it is already in the result when
                    // its removal triggers checkEnd.
                    renderSuccessAds.add(ttFeedAd)
                    ads.remove(ttFeedAd)
                    checkEnd()
                }

                override fun onRenderFail(av: View?, s: String?, code: Int) {
                    EventReport.addEvent("AD", "feed", "didFailWithError", slot.codeId, "onRenderFail = $s $code")
                    Log.d(AdHelper.TAG, "onRenderFail: ")
                    ads.remove(ttFeedAd)
                    checkEnd()
                }


                override fun onAdClick() {
                    EventReport.addEvent(
                        "AD", "feed", "DidClick", slot.codeId
                    )
                    Log.d(AdHelper.TAG, "onAdClick: ")
                }

                override fun onAdShow() {
                    EventReport.addEvent(
                        "AD", "feed", "BecomeVisible", slot.codeId
                    )
                    Log.d(AdHelper.TAG, "onAdShow: ")
                }
            })

            // The listener is set above before render starts, so it can receive the outcome.
            ttFeedAd.render()


        }
    }

    init {
        this.slot = slot
    }
}
