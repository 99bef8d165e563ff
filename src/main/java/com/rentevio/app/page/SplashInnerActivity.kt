/*
 * Shows the splash ad already held in AdHelper.splashAd, and closes at once without animation if
 * there is none. A listener reports show, click and close events to EventReport, and the close
 * callback finishes the activity. The ad is shown 130 ms after the listener is set. Home and back
 * presses are swallowed, so the ad's close callback is the normal way out.
 */
package com.rentevio.app.page

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.KeyEvent
import android.widget.FrameLayout
import com.base.framework.annonation.UI
import com.base.framework.toolbar.ToolBarActivity
import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.report.EventReport
import com.rentevio.app.R
import com.rentevio.app.ad.AdHelper

@UI(value = R.layout.activity_splash, statusBarColor = 0x00FFFFFF, immersion = true)
class SplashInnerActivity : ToolBarActivity() {

    var ad: CSJSplashAd? = null
    var mSplashContainer: FrameLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The navigation bar color is set before super.onCreate applies the layout and immersion
        // settings.
        window.setNavigationBarColor(Color.parseColor("#191919"))
        super.onCreate(savedInstanceState)
        ad = AdHelper.splashAd
        overridePendingTransition(R.anim.anim_none, R.anim.anim_none)
        Log.d("SplashInnerActivity", "onCreate: $ad")
        // Returning here skips the view lookup and listener setup when no ad was prepared.
        if (ad == null) {
            finish()
            return
        }
        mSplashContainer =  findViewById<FrameLayout>(R.id.ad_container)
        ad?.setSplashAdListener(object : CSJSplashAd.SplashAdListener {
            override fun onSplashAdShow(p0: CSJSplashAd?) {
                Log.d("AdHelper", "onSplashAdShow: ")
                EventReport.addEvent("AD", "splash", "DidShow", "")

            }

            override fun onSplashAdClick(p0: CSJSplashAd?) {
                Log.d("AdHelper", "onSplashAdClick: ")
                EventReport.addEvent("AD", "splash", "DidClick", "")

            }

            override fun onSplashAdClose(p0: CSJSplashAd?, p1: Int) {
                Log.d("AdHelper", "onSplashAdClose: ")
                EventReport.addEvent("AD", "splash", "DidClose", "")
                finish()
            }

        })
        // Posting to the main looper runs the show call after onCreate has returned; the ad?. call
        // keeps it harmless if the ad is gone by then.
        var mainHandler = Handler(Looper.getMainLooper())
        mainHandler.postDelayed({
            ad?.showSplashView(mSplashContainer); //要先设置监听器，再走加载和展示逻辑
        }, 130)
    }


     override fun finish() {
         super.finish()
         // Overriding the transition here as well makes the exit match the animation-free entry.
         overridePendingTransition(R.anim.anim_none, R.anim.anim_none)
     }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK) {
            // Consuming these keys stops the back press from closing the splash before the ad's
            // close callback runs.
            return true;
        }
        return super.onKeyDown(keyCode, event)
    }
}
