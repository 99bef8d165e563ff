/*
 * Central singleton that shows ads through the ad SDK. It starts the SDK, gates requests on needAd
 * and initResult, and loads splash, reward-video and banner ads, reporting each lifecycle step to
 * EventReport. initAd must run first: it sets initResult to 0, and the SDK callback later sets it
 * to 1 or -1 and replays any splash request that arrived during initialization, using
 * delaySplashRunnable. needAd is recomputed by checkNeedAdResult from the VIP check and a
 * persisted no-ad expiry that a watched reward video extends. A foreground listener registered in
 * initAd re-checks needAd and shows an in-app splash after the app returns from background.
 */
package com.rentevio.app.ad

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup

import com.adtroop.gothrough.UIUtils
import com.base.framework.util.ScreenUtils
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.CSJAdError
import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdLoadType
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.bytedance.sdk.openadsdk.mediation.init.MediationConfig
import com.bytedance.sdk.openadsdk.mediation.init.MediationConfigUserInfoForSegment
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.report.EventReport
import com.rentevio.MApp
import com.rentevio.app.R
import com.rentevio.app.Router
import com.rentevio.app.UserCenter
import com.rentevio.app.page.SplashInnerActivity
import com.rentevio.app.util.showError
import com.rentevio.app.util.showInfo
import com.rentevio.base.APPLifecycleCallback
import com.rentevio.base.AppLifecycleDelegate

import kotlin.math.max

import org.greenrobot.eventbus.EventBus

object AdHelper {
    const val TAG = "AdHelper"

    /**
     * Stored by loadInnerSplashAd just before SplashInnerActivity is started, and overwritten by
     * each later successful render.
     */
    var splashAd: CSJSplashAd? = null

    /**
     * SDK init state: 0 before or during initialization, 1 after success, -1 after failure. The
     * splash, inner splash and banner loaders all branch on it.
     */
    var initResult = 0

    /**
     * Cached ad gate, written only by checkNeedAdResult. When false, splash, inner splash and
     * banner requests are suppressed.
     */
    var needAd = true


    /**
     * Pending launch-splash request. loadSplashAd stores it and runs it at once; if init is still
     * running it returns early, and the init callback runs it again and then clears it.
     */
    var delaySplashRunnable: (() -> Unit)? = null

    // VIP users get no ads.
    var needAdResult: () -> Boolean = { !UserCenter.isVip }

    /**
     * Epoch millis until which ads are suppressed, mirrored in prefs under __noAdExpTime so it
     * survives restarts.
     */
    private var noAdExpTime = 0L


    /**
     * Extends the no-ad window by 30 minutes from the later of now and the current expiry, so
     * rewards stack. With 10 minutes left, the new expiry is 40 minutes from now; an expired
     * window restarts at now plus 30 minutes.
     */
    fun addNoAdExpTime() {
        noAdExpTime = max(noAdExpTime, System.currentTimeMillis()) + 30 * 60 * 1000L
        MApp.context.prefs?.edit()?.putLong("__noAdExpTime", noAdExpTime)?.apply()
    }

    /**
     * needAd becomes true only when the VIP check passes and the persisted expiry has passed.
     * ClearAdEvent is posted only on a true-to-false change, so repeated calls while already
     * ad-free post nothing.
     */
    fun checkNeedAdResult() {
        // Keeps the in-memory value when prefs is unavailable or the key is absent.
        noAdExpTime = MApp.context.prefs?.getLong("__noAdExpTime", noAdExpTime) ?: noAdExpTime
        val needAd = needAdResult() && System.currentTimeMillis() > noAdExpTime
        // Must be computed before needAd is overwritten, because it compares the new value against
        // the previous one.
        val clearAd = !needAd && this.needAd
        this.needAd = needAd
        // 清理广告
        if (clearAd) {
            EventBus.getDefault().post(ClearAdEvent())
        }
    }

    /**
     * Offers a VIP store link or a reward video that buys ad-free time. Returns silently when no
     * activity is resumed, or when that activity is finishing or destroyed, since the dialog needs
     * a live activity.
     */
    fun onDislike() {

        val activity = AppLifecycleDelegate.getInstance().resumedActivity ?: return

        if (activity.isFinishing || activity.isDestroyed) return

        val bottomSheetDialog = BottomSheetDialog(activity, R.style.dialog_bottom_sheet_common)

        bottomSheetDialog.setContentView(R.layout.dialog_ad_remove)

        bottomSheetDialog.findViewById<View>(R.id.toVipStore)?.setOnClickListener {
            Router.url(activity, "/core/vipStore")
        }


        bottomSheetDialog.findViewById<View>(R.id.lookVideo)?.setOnClickListener {
            showInfo(activity, "准备中...")
            // On a valid reward the expiry is extended and needAd is recomputed at once, which
            // posts ClearAdEvent if ads were on. On failure the sheet stays open so the user can
            // retry.
            loadRewardVideoAd(activity, getRemoveAdVideo()) {
                if (it) {
                    // 奖励发放成功
                    addNoAdExpTime()
                    checkNeedAdResult()
                    bottomSheetDialog.dismiss()
                } else {
                    showError(activity, "奖励发放失败,请稍后重试")
                }
            }

        }

        bottomSheetDialog.findViewById<View>(R.id.close)?.setOnClickListener {
            bottomSheetDialog.dismiss()
        }

        bottomSheetDialog.show()
    }

    /**
     * Last splash request time, shared by both splash paths. Because loadSplashAd also sets it, no
     * inner splash can be requested within 20 seconds of a launch splash.
     */
    var splashRequestTime = 0L
    /**
     * Requests a full-screen splash after a return from background. It does nothing unless needAd
     * is true, init succeeded and at least 20 seconds have passed since the last request.
     */
    fun loadInnerSplashAd(context: Context) {
        if (!needAd || initResult != 1) return
        Log.d(TAG, "loadInnerSplashAd: ")
        if (System.currentTimeMillis() - splashRequestTime < 20 * 1000) {
            return
        }
        splashRequestTime = System.currentTimeMillis()
        val mTTAdNative = TTAdSdk.getAdManager().createAdNative(context)
        // Slot sized to the full screen in pixels; the 5000 passed as the last loadSplashAd
        // argument is the load timeout in milliseconds.
        val adSlot = AdSlot.Builder()
            .setCodeId("102392358") //广告位id
            .setExpressViewAcceptedSize(
                ScreenUtils.getScreenWidth(context).toFloat(),
                ScreenUtils.getScreenHeight(context).toFloat()
            )
            .setAdLoadType(TTAdLoadType.LOAD)
            .build()
        EventReport.addEvent("AD", "splash", "load", adSlot.codeId)

        Log.d(TAG, "loadInnerSplashAd: begin----load")
        mTTAdNative.loadSplashAd(adSlot, object : TTAdNative.CSJSplashAdListener {
            override fun onSplashRenderSuccess(p0: CSJSplashAd?) {
                Log.d(TAG, "onSplashRenderSuccess: ")
                EventReport.addEvent("AD", "splash", "RenderSuccess", adSlot.codeId)
                // The activity is looked up at render time, since the user may have changed
                // screens while loading. With no resumed activity, the ad is stored but nothing is
                // started.
                val activity = AppLifecycleDelegate.getInstance().resumedActivity
                splashAd = p0
                if (splashAd != null && activity != null) {
                    activity.startActivity(Intent(activity, SplashInnerActivity::class.java))
                }
            }

            // Failures here are only logged and reported, because this path has no navigation
            // callback to release.
            override fun onSplashRenderFail(p0: CSJSplashAd?, p1: CSJAdError?) {
                Log.d(TAG, "onSplashRenderFail:${p1?.code} ${p1?.msg}")
                EventReport.addEvent("AD", "splash", "RenderFail", adSlot.codeId, "${p1?.code} ${p1?.msg}")
            }

            override fun onSplashLoadSuccess() {
                EventReport.addEvent("AD", "splash", "LoadSuccess", adSlot.codeId)
            }

            override fun onSplashLoadFail(p0: CSJAdError?) {
                Log.d(TAG, "onSplashLoadFail: ${p0?.code} ${p0?.msg}")
                EventReport.addEvent("AD", "splash", "LoadFail", adSlot.codeId, "${p0?.code}:${p0?.msg}")
            }

        }, 5000)
    }

    /**
     * Unlike the other loaders, this does not check needAd or initResult. callback gets false on a
     * load error or a null ad. Otherwise it gets the last onRewardArrived result when the ad
     * closes or the video errors.
     */
    fun loadRewardVideoAd(context: Activity, slot: AdSlot, callback: (result: Boolean) -> Unit) {
        val mTTAdNative = TTAdSdk.getAdManager().createAdNative(context)

        EventReport.addEvent("AD", "reward", "load", slot.codeId)
        mTTAdNative.loadRewardVideoAd(slot, object : TTAdNative.RewardVideoAdListener {

            override fun onError(code: Int, message: String?) {
                EventReport.addEvent("AD", "reward", "didFailWithError", slot.codeId, "$code $message")
                Log.d(TAG, "onError: $code $message")
                callback(false)
            }

            override fun onRewardVideoAdLoad(ad: TTRewardVideoAd?) {
                if (ad == null) {
                    callback(false)
                    return
                }
                EventReport.addEvent("AD", "reward", "DidLoad", slot.codeId)

                ad.showRewardVideoAd(context)

                ad.setRewardAdInteractionListener(object : TTRewardVideoAd.RewardAdInteractionListener {
                    // success holds the server reward outcome. returned makes sure only the first
                    // of onAdClose and onVideoError reaches callback.
                    var success = false
                    var returned = false
                    override fun onAdShow() {
                        Log.d(TAG, "onAdShow: ")
                        EventReport.addEvent("AD", "reward", "DidVisible", slot.codeId)

                    }

                    override fun onAdVideoBarClick() {
                        EventReport.addEvent("AD", "reward", "DidClick", slot.codeId)
                        Log.d(TAG, "onAdVideoBarClick: ")

                    }

                    override fun onAdClose() {
                        Log.d(TAG, "onAdClose: ")
                        EventReport.addEvent("AD", "reward", "DidClose", slot.codeId)
                        if (!returned) {
                            returned = true
                            callback(success)
                        }
                    }

                    override fun onVideoComplete() {
                        Log.d(TAG, "onVideoComplete: ")
                        EventReport.addEvent("AD", "reward", "VideoComplete", slot.codeId)
                    }

                    override fun onVideoError() {
                        Log.d(TAG, "onVideoError: ")
                        EventReport.addEvent("AD", "reward", "VideoError", slot.codeId)
                        if (!returned) {
                            returned = true
                            callback(success)
                        }
                    }

                    override fun onRewardVerify(
                        rewardVerify: Boolean,
                        rewardAmount: Int,
                        rewardName: String?,
                        code: Int,
                        msg: String?
                    ) {
                        Log.d(
                            TAG,
                            "onRewardVerify: $rewardVerify $rewardAmount $rewardName $code $msg"
                        )
                    }

                    override fun onRewardArrived(isRewardValid: Boolean, rewardType: Int, extraInfo: Bundle?) {
                        Log.d(TAG, "onRewardArrived: $isRewardValid $rewardType $extraInfo")
                        // Only this server-side result decides success; onRewardVerify is merely
                        // logged.
                        success = isRewardValid
                        EventReport.addEvent(
                            "AD", "reward", if (success) "ServerRewardDidSucceed" else "ServerRewardDidFail",
                            slot.codeId
                        )

                    }

                    override fun onSkippedVideo() {
                        EventReport.addEvent("AD", "reward", "SkippedVideo", slot.codeId)
                        Log.d(TAG, "onSkippedVideo: ")
                    }


                })
            }

            override fun onRewardVideoCached() {
                Log.d(TAG, "onRewardVideoCached: ")
            }

            override fun onRewardVideoCached(p0: TTRewardVideoAd?) {
                Log.d(TAG, "onRewardVideoCached: ")

            }
        })
    }

    /**
     * Launch splash. onNavigation is called right away for users without ads, and otherwise on
     * init failure, load or render failure, a finishing activity, a null rendered ad, or when the
     * ad closes.
     */
    fun loadSplashAd(context: Activity, container: ViewGroup, onNavigation: () -> Unit) {
        if (!needAd) {
            onNavigation()
            return
        }
        splashRequestTime = System.currentTimeMillis()
        delaySplashRunnable = delaySplashRunnable@{
            // Init is still running, so the runnable stays stored and the SDK init callback runs
            // it again.
            if (initResult == 0) {
                Log.d(TAG, "loadSplashAd:  init ing.......")
                return@delaySplashRunnable
            }
            if (initResult == -1) {
                onNavigation()
                return@delaySplashRunnable
            }
            if (initResult == 1) {
                val mTTAdNative = TTAdSdk.getAdManager().createAdNative(context)

                val adSlot = AdSlot.Builder()
                    .setCodeId("102392358") //广告位id
                    .setExpressViewAcceptedSize(
                        ScreenUtils.getScreenWidth(context).toFloat(),
                        ScreenUtils.getScreenHeight(context).toFloat()
                    )
                    .setAdLoadType(TTAdLoadType.LOAD)
                    .build()

                EventReport.addEvent("AD", "splash", "load", adSlot.codeId)

                mTTAdNative.loadSplashAd(adSlot, object : TTAdNative.CSJSplashAdListener {
                    override fun onSplashRenderSuccess(p0: CSJSplashAd?) {
                        Log.d(TAG, "onSplashRenderSuccess: ")
                        EventReport.addEvent("AD", "splash", "RenderSuccess", adSlot.codeId)
                        // The ad is not attached to a finishing activity's container; the caller
                        // just moves on.
                        if (context.isFinishing) {
                            onNavigation()
                            return
                        }
                        // A null ad cannot be shown, so navigation continues at once. Otherwise
                        // the close listener below triggers navigation.
                        p0?.showSplashView(container) ?: onNavigation()
                        // 监视跳过广告
                        p0?.setSplashAdListener(object : CSJSplashAd.SplashAdListener {
                            override fun onSplashAdClose(p0: CSJSplashAd?, p1: Int) {
                                EventReport.addEvent("AD", "splash", "DidClose", adSlot.codeId)
                                Log.d(TAG, "onSplashAdClose: ")
                                onNavigation()
                            }

                            override fun onSplashAdClick(p0: CSJSplashAd?) {
                                EventReport.addEvent("AD", "splash", "DidClick", adSlot.codeId)
                                Log.d(TAG, "onSplashAdClick: ")
                            }

                            override fun onSplashAdShow(p0: CSJSplashAd?) {
                                Log.d(TAG, "onSplashAdShow: ")
                                EventReport.addEvent("AD", "splash", "DidShow", adSlot.codeId)
                            }

                        })
                    }

                    override fun onSplashRenderFail(p0: CSJSplashAd?, p1: CSJAdError?) {
                        EventReport.addEvent("AD", "splash", "RenderFail", adSlot.codeId, "$p0 $p1")
                        onNavigation()
                    }

                    override fun onSplashLoadSuccess() {
                        EventReport.addEvent("AD", "splash", "LoadSuccess", adSlot.codeId)
                    }

                    override fun onSplashLoadFail(p0: CSJAdError?) {
                        Log.d(TAG, "onSplashLoadFail: ${p0?.code} ${p0?.msg}")
                        EventReport.addEvent("AD", "splash", "LoadFail", adSlot.codeId, "${p0?.code} ${p0?.msg}")
                        onNavigation()
                    }

                }, 5000)
            }

        }

        // Runs immediately: if init has finished, the ad loads now; otherwise the init callback
        // invokes the same runnable later.
        delaySplashRunnable?.invoke()

    }

    /**
     * Reports success with an empty list without making any request.
     */
    fun loadFeedAd(context: Context, slot: AdSlot, callback: (Boolean, List<TTFeedAd>) -> Unit) {
        callback(true, listOf())
    }

    /**
     * When ads are off or the SDK is not ready, it reports success with an empty list, so callers
     * see no fill rather than an error. A null ads list is also mapped to empty.
     */
    fun loadBannerAD(context: Context, slot: AdSlot, callback: (Boolean, List<TTNativeExpressAd>) -> Unit) {
        if (!needAd || initResult != 1) {
            callback(true, listOf())
            return
        }
        val mTTAdNative = TTAdSdk.getAdManager().createAdNative(context)

        EventReport.addEvent("AD", "banner", "load", slot.codeId)
        mTTAdNative.loadBannerExpressAd(slot, object : TTAdNative.NativeExpressAdListener {

            override fun onError(code: Int, msg: String?) {
                Log.d(TAG, "onError: $code  $msg")
                EventReport.addEvent("AD", "banner", "didLoadFailWithError", slot.codeId, "$code  $msg")
                callback(false, listOf())
            }

            override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
                EventReport.addEvent("AD", "banner", "DidLoad", slot.codeId)
                Log.d(TAG, "onNativeExpressAdLoad: ")

                callback(true, ads ?: listOf())

            }
        })
    }

    fun getFreeCount(): Int {
        // Persisted free count, read as 0 when prefs is unavailable and clamped to no less than 0.
        return Math.max(0, MApp.context.prefs?.getInt("__ad_free_count", 0) ?: 0)
    }

    fun freeCountAdd() {
        MApp.context.prefs?.edit()?.putInt("__ad_free_count", getFreeCount() + 1)?.apply()
    }

    fun freeCountDel() {
        // Decrements the stored count, floored at 0.
        MApp.context.prefs?.edit()?.putInt("__ad_free_count", max(getFreeCount() - 1, 0))?.apply()
    }

    /**
     * Must run before any loader. It resets initResult, seeds the free count, recomputes needAd,
     * starts SDK init and registers the foreground listener.
     */
    fun initAd() {
        initResult = 0

        // Seeds the count to 2 only when the key is absent (read as -1) or negative, so an
        // existing count is kept.
        if ((MApp.context.prefs?.getInt("__ad_free_count", -1) ?: -1) < 0) {
            MApp.context.prefs?.edit()?.putInt("__ad_free_count", 2)?.apply()
        }
        checkNeedAdResult()

        TTAdSdk.init(
            MApp.context,
            TTAdConfig.Builder()
                .appId("YOUR_APP_ID")
                .useTextureView(true) //使用TextureView控件播放视频
                .appName("魔方信息")
                .supportMultiProcess(false)
                .debug(false)
                .useMediation(true)
                .themeStatus(1)
                .setMediationConfig(
                    MediationConfig.Builder()
                        .setMediationConfigUserInfoForSegment(object : MediationConfigUserInfoForSegment() {
                            // The mediation segment user id is read from UserCenter each time the
                            // SDK asks for it.
                            override fun getUserId(): String {
                                return UserCenter.uid
                            }

                        })
                        .build()
                )
                .build(),
            object : TTAdSdk.InitCallback {
                // initResult is set before the pending splash is replayed, so the runnable sees 1
                // and loads. Clearing it afterward prevents a second run.
                override fun success() {
                    Log.d(TAG, "success: init ！！！")
                    initResult = 1
                    delaySplashRunnable?.invoke()
                    delaySplashRunnable = null
                }

                // Setting -1 first makes the replayed runnable call onNavigation instead of
                // waiting.
                override fun fail(code: Int, msg: String?) {
                    Log.d(TAG, "fail: init ！！！ $code  $msg")
                    initResult = -1
                    delaySplashRunnable?.invoke()
                    delaySplashRunnable = null
                }

            }
        )

        AppLifecycleDelegate.getInstance().addCallback(object : APPLifecycleCallback {

            // Set at the first background event and never reset. After that, every foreground
            // event tries an inner splash, throttled by the 20-second check; the first foreground
            // after a cold start does not.
            var paused = false

            override fun onEnterBackground() {
                paused = true
                Log.d(TAG, "onEnterBackground: ")
            }

            override fun onEnterForeground() {
                Log.d(TAG, "onEnterForeground:   paused=${paused}")
                checkNeedAdResult()
                if (paused && AppLifecycleDelegate.getInstance().resumedActivity != null) {
                    loadInnerSplashAd(AppLifecycleDelegate.getInstance().resumedActivity)
                }
            }
        })
    }

    /**
     * 积木区加砖
     */
    fun getAddBrickVideo(): AdSlot {
        // Reward slot for the named feature, requesting one ad tagged with the current uid.
        return AdSlot.Builder()
            .setCodeId("102394829")
            .setAdCount(1)
            .setUserID(UserCenter.uid)
            .build()
    }

    /**
     * 积木区清理广告
     */
    fun getRemoveAdVideo(): AdSlot {
        return AdSlot.Builder()
            .setCodeId("102393448")
            .setAdCount(1)
            .setUserID(UserCenter.uid)
            .build()
    }


    fun getMoreFeedSlot(): AdSlot {
        // Express feed slot. Width is the screen width in dp minus 40 (360 dp gives 320), and
        // height is passed as 0.
        return AdSlot.Builder()
            .setCodeId("102393975") //广告位id
            .setImageAcceptedSize(1080, 1920)
            .setUserID(UserCenter.uid)
            .setExpressViewAcceptedSize(UIUtils.getScreenWidthDp(MApp.context) - 40f, 0f)
            .build()
    }

    fun getAddBrickSlot(): AdSlot {
        // Same code id as getMoreFeedSlot, but the width subtracts 20 instead of 40.
        return AdSlot.Builder()
            .setCodeId("102393975") //广告位id
            .setImageAcceptedSize(1080, 1920)
            .setUserID(UserCenter.uid)
            .setExpressViewAcceptedSize(UIUtils.getScreenWidthDp(MApp.context) - 20f, 0f)
            .build()
    }

    fun getWebViewBannerSlot(): AdSlot {
        // Height is width times 75/300 in dp, so a 360 dp screen gives a 360 by 90 banner.
        val width = UIUtils.getScreenWidthDp(MApp.context)
        return AdSlot.Builder()
            .setExpressViewAcceptedSize(width, width * 75 / 300f)
            .setCodeId("102393270")
            .setUserID(UserCenter.uid)
            .setAdCount(1)
            .build()
    }

    fun getDashSlot(): AdSlot {
        // Same configuration as getMoreFeedSlot and getFaxianSlot, each building a fresh slot.
        return AdSlot.Builder()
            .setCodeId("102393975") //广告位id
            .setImageAcceptedSize(1080, 1920)
            .setUserID(UserCenter.uid)
            .setExpressViewAcceptedSize(UIUtils.getScreenWidthDp(MApp.context) - 40f, 0f)
            .build()
    }

    fun getFaxianSlot(): AdSlot {
        return AdSlot.Builder()
            .setCodeId("102393975") //广告位id
            .setImageAcceptedSize(1080, 1920)
            .setUserID(UserCenter.uid)
            .setExpressViewAcceptedSize(UIUtils.getScreenWidthDp(MApp.context) - 40f, 0f)
            .build()
    }

}
