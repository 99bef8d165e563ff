/*
 * Hosts a web page in an activity: the "url" extra is loaded into the web view, and the view
 * reports back through the WebPage callbacks (start, progress, finish, error, title). Progress
 * callbacks drive a progress bar and a loading dialog that is posted with a 300 ms delay, so it
 * appears only when loading has not passed 80 by then. The finish, error and destroy paths cancel
 * that dialog, and onResume dismisses it once progress is past 80. Title bar layout and colors
 * follow TitleBarState values pushed by the web view. Back and close first let the page intercept
 * leaving through dispatchPageLeave.
 */
package com.rentevio.app.web

import android.app.Dialog
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import com.base.framework.BaseActivity
import com.base.framework.annonation.UI
import com.gyf.immersionbar.ImmersionBar
import com.report.EventReport
import com.rentevio.app.R
import com.rentevio.app.collect.CollectAgent
import com.rentevio.app.databinding.ActivityWebBinding
import com.rentevio.app.expend.dpToPx
import com.rentevio.app.util.showLoadingDialogForActivity

@UI(immersion = false, value = R.layout.activity_web)
open class WebActivity : BaseActivity(), WebPage {
    /**
     * Assigned in onCreate; the methods using !! rely on onCreate having run first.
     */
    var binding: ActivityWebBinding? = null
    var dialog: Dialog? = null
    /**
     * Last reported load progress; reset to 0 on page start and forced to 100 on finish or error,
     * so onResume can tell whether loading is done.
     */
    private var progress = 0
    var handler = Handler(Looper.getMainLooper())
    /**
     * Non-null from scheduling until cancelDialog runs, including after the task has fired, so it
     * marks a dialog as pending or already shown.
     */
    var delayedDialogTask: Runnable? = null
    val logTag = "WebActivity"

    /** 取消 loading dialog 和 pending 的延迟展示任务 */
    private fun cancelDialog() {
        // Removing the pending runnable before dismissing stops a delayed show from firing after
        // the cancel.
        delayedDialogTask?.let { handler.removeCallbacks(it) }
        dialog?.dismiss()
        dialog = null
        delayedDialogTask = null
    }

    /**
     * 调度 loading dialog：loading 时才延迟 300ms 展示，已经在显示中则不重复调度。
     * 快速加载完成（300ms 内 80%）不会闪现 dialog。
     */
    fun scheduleDialog() {
        // Repeated progress callbacks do not stack posts: progress values 10, 30 and 50 arriving
        // within 300 ms post one task, and no new one is posted until cancelDialog clears this
        // field.
        if (delayedDialogTask != null) return
        val task = Runnable {
            showLoadingDialog()
        }
        delayedDialogTask = task
        handler.postDelayed(task, 300)
    }

    /** 展示 loading dialog */
    private fun showLoadingDialog() {
        // Dismisses any existing dialog first, so only one loading dialog is shown at a time.
        dialog?.dismiss()
        dialog = showLoadingDialogForActivity()
        dialog?.setCancelable(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needs super.onCreate to have run first, because contentView comes from the base class.
        binding = ActivityWebBinding.bind(contentView)
        binding!!.miniBack.setOnClickListener { onBackPressed() }
        binding!!.miniClose.setOnClickListener { handleCloseRequest() }
        binding!!.normalBack.setOnClickListener { onBackPressed() }
        binding!!.normalClose.setOnClickListener { handleCloseRequest() }
        binding!!.progress.progress = 0

        binding!!.web.setBackgroundColor(0xF3151515.toInt())
        // A missing extra becomes an empty string, which is still passed to loadUrl but skips the
        // title parsing below.
        val url = intent.getStringExtra("url") ?: ""

        window.statusBarColor = 0xF3151515.toInt()
        binding!!.web.onTitleBarStateChange = { state ->
            applyTitleBarState(state)
        }
        // WebPage 绑定
        binding!!.web.bindWebPage(this)
        binding!!.web.loadUrl(url)
        if (url.isNotEmpty()) {
            val uri = Uri.parse(url)
            // The "__title" query parameter sets the initial title; "__titleType" is only logged.
            val titleStr = uri.getQueryParameter("__title")
            val titleType = uri.getQueryParameter("__titleType")

            Log.d("webActivityDebug", "onCreate: $url,$titleType,$titleStr")
            titleStr?.takeIf { it.isNotEmpty() }?.let {
                onUrlChanged(it)
            }
        }
        EventReport.reportEvent("pv", "webview:$url")
    }

    private fun applyTitleBarState(state: CommonWebView.TitleBarState) {
        binding!!.titleNormal.setBackgroundColor(state.bgColor)
        binding!!.titleMini.setBackgroundColor(state.bgColor)
        binding!!.normalTitle.setTextColor(state.titleColor)
        binding!!.normalBack.setColorFilter(state.iconColor)
        binding!!.miniCloseImg.setColorFilter(state.iconColor)
        binding!!.miniBack.setColorFilter(state.iconColor)

        // Type 0 shows the full bar and pushes the page down 48 dp, type 1 overlays the mini bar,
        // and type 2 hides both bars; any other type changes only the colors.
        when (state.type) {
            0 -> {
                (binding?.web?.layoutParams as FrameLayout.LayoutParams).topMargin = 48.dpToPx()
                binding?.web?.requestLayout()
                binding?.titleNormal?.visibility = View.VISIBLE
                binding?.titleMini?.visibility = View.GONE
                // Close is offered only when there is history to go back through.
                binding?.normalClose?.visibility = if (binding?.web?.canGoBack() == true) View.VISIBLE else View.GONE
            }

            1 -> {
                (binding?.web?.layoutParams as FrameLayout.LayoutParams).topMargin = 0
                binding?.web?.requestLayout()
                binding?.titleNormal?.visibility = View.GONE
                binding?.titleMini?.visibility = View.VISIBLE
                // goBack 按钮只在 canGoBack 时出现
                val canGoBack = binding?.web?.canGoBack() == true
                binding?.miniBack?.visibility = if (canGoBack) View.VISIBLE else View.GONE
                binding?.miniGap?.visibility = if (canGoBack) View.VISIBLE else View.GONE
                if (canGoBack) {
                    // The 4 dp side padding is used only while the back button is visible.
                    binding?.titleMini?.setPadding(
                        4.dpToPx(),
                        0,
                        4.dpToPx(),
                        0
                    )
                } else {
                    binding?.titleMini?.setPadding(0, 0, 0, 0)
                }
            }

            2 -> {
                (binding?.web?.layoutParams as FrameLayout.LayoutParams).topMargin = 0
                binding?.web?.requestLayout()
                binding?.titleNormal?.visibility = View.GONE
                binding?.titleMini?.visibility = View.GONE
            }
        }

        // 状态栏适配
        ImmersionBar.with(this).statusBarColorInt(state.statusBarColor).fitsSystemWindows(!state.immersion)
            .autoDarkModeEnable(true).init()
    }

    override fun onProgressChanged(progress: Int) {
        Log.d(logTag, "onProgress: $progress")
        this.progress = progress
        binding?.progress?.progress = progress
        // The threshold is exclusive: a progress of 80 schedules the dialog, while 81 hides the
        // bar and cancels it.
        if (progress > 80) {
            // 进度超过 80，隐藏进度条
            binding?.progress?.visibility = View.INVISIBLE
            cancelDialog()
        } else {
            scheduleDialog()
        }
    }

    override fun onFinish() {
        Log.d(logTag, "onFinish: ")
        progress = 100
        // 页面加载完成，隐藏进度条
        binding?.progress?.visibility = View.INVISIBLE
        // 刷新标题栏按钮状态
        binding?.web?.updateTitleBarState()
        cancelDialog()
    }

    override fun onUrlChanged(title: String) {
        binding?.normalTitle?.text = title
    }

    fun handleCloseRequest() {
        // 先通知页面离开，让页面有机会拦截
        if (binding?.web?.dispatchPageLeave("close") == true) {
            return
        }
        // Calls the base back handling directly, so close skips the web history that onBackPressed
        // would go through.
        super.onBackPressed()
    }

    override fun onError(e: Throwable) {
        Log.d(logTag, "onError: ")
        CollectAgent.track("error", mapOf(
            "domain" to "webview",
            "code" to e.javaClass.simpleName,
            "message" to (e.message ?: "").take(200)
        ))
        progress = 100
        binding?.progress?.visibility = View.INVISIBLE
        cancelDialog()
    }

    override fun onBackPressed() {
        // 先尝试派发 onPageLeave，让前端页面有机会拦截
        if (binding?.web?.dispatchPageLeave("back") == true) {
            return
        }
        // 默认行为：WebView 可回退则回退，否则关闭 Activity
        if (binding?.web?.canGoBack() == true) {
            binding?.web?.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        if (progress > 80) {
            binding?.progress?.visibility = View.INVISIBLE
            dialog?.dismiss()
            dialog = null
        }
    }

    override fun onDestroy() {
        // Cancelled before super.onDestroy so the delayed runnable cannot show a dialog on a
        // destroyed activity.
        cancelDialog()
        super.onDestroy()
    }

    override fun onPageStart() {
        Log.d(logTag, "onPageStart: ")
        binding?.progress?.visibility = View.VISIBLE
        // Resets progress so that onResume does not treat a new load as finished.
        progress = 0
        // 刷新标题栏按钮状态
        binding?.web?.updateTitleBarState()
    }
}
