/*
 * Shows a rating prompt dialog and reports whether the user stayed long enough in the store or on
 * the feedback screen. evaluate clears shared state and then wires three buttons: rate opens a
 * store through openMarketStore, feedback starts FeedBackActivity, and close cancels the dialog.
 * For rate and feedback, when a callback is given, an observer is registered on the Application.
 * It waits for the user to come back, compares the time since startTime with MIN_ELAPSED_MS, and
 * calls onResult or onCancel. All state lives in this singleton, so one prompt is tracked at a
 * time, and reset runs after each outcome to unregister the observer and clear the fields.
 */
package com.rentevio.app.util

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import com.rentevio.MApp
import com.rentevio.app.R
import com.rentevio.app.page.FeedBackActivity
import java.util.Locale

object EvaluateHelper {
    /**
     * Set true while a prompt is in progress and cleared by reset.
     */
    private var evaluating = false
    /**
     * Holds RATE_RESULT or FEEDBACK_RESULT once a button is pressed; -1 means no choice has been
     * made.
     */
    private var resultType: Int = -1
    /**
     * Public field that evaluate sets and reset nulls; the dialog listeners use the callback
     * passed to evaluate, not this field.
     */
    var callback: Callback? = null
    /**
     * The observer currently registered on the Application, kept so reset can unregister it; null
     * when none is registered.
     */
    private var lifecycleCallbacks: Application.ActivityLifecycleCallbacks? = null
    /**
     * Wall-clock time taken right after the store or feedback screen is launched; -1 outside a
     * prompt.
     */
    private var startTime: Long = -1

    /**
     * Minimum time away, in milliseconds, for a return to count as a result: 12000 ms away gives
     * onResult, 4000 ms gives onCancel.
     */
    private const val MIN_ELAPSED_MS = 10000L

    /**
     * onResult receives RATE_RESULT (1) or FEEDBACK_RESULT (0); onCancel covers closing the dialog
     * and coming back before MIN_ELAPSED_MS.
     */
    interface Callback {
        fun onResult(result: Int)
        fun onCancel()
    }

    /**
     * No-op implementation of every lifecycle hook, so the observers in evaluate override only the
     * one or two hooks they need.
     */
    open class SimpleLifecycle : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

        }

        override fun onActivityStarted(activity: Activity) {

        }

        override fun onActivityResumed(activity: Activity) {
        }

        override fun onActivityPaused(activity: Activity) {

        }

        override fun onActivityStopped(activity: Activity) {

        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

        }

        override fun onActivityDestroyed(activity: Activity) {

        }

    }

    /**
     * Returns the helper to idle and unregisters any observer left from an earlier prompt; it runs
     * at the start of evaluate and after each outcome, so a stale observer cannot fire for a new
     * prompt.
     */
    private fun reset() {
        resultType = -1
        startTime = -1
        evaluating = false
        callback = null
        if (null != lifecycleCallbacks) {
            MApp.context.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
        }
        lifecycleCallbacks = null
    }

    /**
     * Targets the store's main activity explicitly with a web URI carrying this package name. The
     * caller passes the application context, and starting an activity from a non-Activity context
     * needs FLAG_ACTIVITY_NEW_TASK. If this store is not installed, the ActivityNotFoundException
     * is printed and no other store is tried.
     */
    private fun openSamsungStore(context: Context?) {
        val uri: Uri =
            Uri.parse("http://www.samsungapps.com/appquery/appDetail.as?appId=" + context!!.packageName)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        intent.setClassName(
            "com.sec.android.app.samsungapps",
            "com.sec.android.app.samsungapps.Main"
        )
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }


    /**
     * Lowercase brand names, compared with the lowercased Build.BRAND in openMarketStore.
     */
    private const val BRAND_XIAOMI: String = "xiaomi"
    private const val BRAND_OPPO: String = "oppo"
    private const val BRAND_VIVO: String = "vivo"
    private const val BRAND_HUAWEI: String = "huawei"
    private const val BRAND_HONOR: String = "honor"
    private const val BRAND_SAMSUNG: String = "samsung"

    private fun openMarketStore(context: Context) {
        val brand: String = android.os.Build.BRAND ?: ""

        val lowerBrand = brand.lowercase(Locale.getDefault())

        if (lowerBrand == BRAND_SAMSUNG) {
            openSamsungStore(MApp.context)
            return
        }

        // An unknown brand maps to an empty string, which leaves the first attempt below without a
        // package restriction.
        val marketPkg = when {
            lowerBrand == BRAND_XIAOMI -> "com.xiaomi.market"
            lowerBrand == BRAND_OPPO -> "com.oppo.market"
            lowerBrand == BRAND_VIVO -> "com.bbk.appstore"
            lowerBrand == BRAND_HUAWEI || lowerBrand == BRAND_HONOR -> "com.huawei.appmarket"
            else -> ""
        }
        val packages = listOf(marketPkg, "com.tencent.android.qqdownloader", "com.qihoo.appstore",
            "")
        for (pkg in packages) {
            try {
                val appPackageName: String = MApp.context.packageName
                val uri = Uri.parse("market://details?id=$appPackageName")
                val marketIntent = Intent(Intent.ACTION_VIEW, uri).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // setPackage is skipped for empty entries, so the system resolves any matching
                    // handler.
                    if (TextUtils.isEmpty(pkg).not())
                        setPackage(pkg)
                }
                // startActivity throws when no app matches, which drops into the catch and on to
                // the next entry; break stops after the first launch. If every entry fails,
                // nothing opens and no error is reported.
                context.startActivity(marketIntent)
                break
            } catch (_: Exception) {
                // next market app
            }
        }
    }

    private const val TAG = "EvaluateHelper"
    private const val RATE_RESULT = 1
    private const val FEEDBACK_RESULT = 0

    /**
     * Starts a new prompt and discards any earlier one through reset. The dialog is attached to
     * this Activity, and the rate path watches this exact Activity.
     */
    fun evaluate(activity: Activity, callback: Callback?) {
        reset()
        this.callback = callback
        Log.d(TAG, "evaluate")
        evaluating = true
        val dialog = Dialog(activity, R.style.custom_dialog)
        dialog.setContentView(R.layout.dialog_haopin)

        //点击关闭按钮退出
        dialog.findViewById<View>(R.id.id_dialog_close).setOnClickListener { view ->
            dialog.cancel()
        }
        //给应用评分
        dialog.findViewById<View>(R.id.yes).setOnClickListener { view ->
            dialog.dismiss()
            // Without a callback no observer is registered, so the store still opens but no result
            // is tracked.
            if (null != callback) {
                lifecycleCallbacks = object : SimpleLifecycle() {
                    override fun onActivityResumed(mactivity: Activity) {
                        // Only the Activity that showed the dialog counts, and resumes of other
                        // screens are ignored. Example: leaving for the store and resuming 15000
                        // ms later reports RATE_RESULT.
                        if (mactivity == activity) {
                            Log.d(TAG, "onActivityResumed $mactivity")
                            if (System.currentTimeMillis() - startTime >= MIN_ELAPSED_MS) callback.onResult(
                                RATE_RESULT
                            )
                            else callback.onCancel()
                            // reset unregisters this observer from inside its own callback, so it
                            // reports only once.
                            reset()
                        }
                    }
                }
                // Registered before the store is launched, so the resume on return is not missed.
                activity.application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
            }
            openMarketStore(activity)
            // startTime is set after the launch call. It is still set before any resume, because
            // lifecycle callbacks are delivered on the main thread only after this click handler
            // returns.
            startTime = System.currentTimeMillis()
            resultType = RATE_RESULT
        }
        //意见反馈
        dialog.findViewById<View>(R.id.no).setOnClickListener { view ->
            dialog.dismiss()

            if (null != callback) {
                lifecycleCallbacks = object : SimpleLifecycle() {
                    override fun onActivityCreated(
                        activity: Activity,
                        savedInstanceState: Bundle?
                    ) {
                        // Only logs; the outcome is decided when the screen is destroyed.
                        if (activity is FeedBackActivity) Log.d(TAG, " ReportActivity onActivityCreated ")
                    }

                    // Reacts to the destruction of any FeedBackActivity instance; the elapsed time
                    // since launch decides between FEEDBACK_RESULT and onCancel.
                    override fun onActivityDestroyed(activity: Activity) {
                        if (activity is FeedBackActivity) {
                            Log.d(TAG, " ReportActivity onActivityDestroyed ")
                            if (System.currentTimeMillis() - startTime >= MIN_ELAPSED_MS) callback.onResult(
                                FEEDBACK_RESULT
                            )
                            else callback.onCancel()
                            reset()
                        }
                    }
                }
                activity.application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
            }
            // Started from the Activity itself, so no NEW_TASK flag is needed here, unlike the
            // store launches.
            activity.startActivity(Intent(activity,FeedBackActivity::class.java))
            startTime = System.currentTimeMillis()
            resultType = FEEDBACK_RESULT
        }

        // Fires only on a cancel such as the back key or the close button. dismiss() from the
        // rating and feedback buttons does not reach this listener.
        dialog.setOnCancelListener {
            Log.d(TAG, " dialog onCancel ")
            callback?.onCancel()
            reset()
        }

        dialog.show()
    }
}
