/*
 * Shows a feedback form and sends its text, together with the "bid" extra and the current user id,
 * to the feedback API. Blank text only shows a toast and sends nothing. Otherwise a loading dialog
 * stays up while a coroutine in the activity's lifecycleScope makes the call. On success the
 * activity finishes; on a failure result or an exception a retry toast is shown. Cancellation is
 * passed on, so leaving the screen stops the request without showing the error toast.
 */
package com.rentevio.app.page

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.base.framework.annonation.ToolBar
import com.base.framework.annonation.UI
import com.rentevio.app.R
import com.rentevio.app.databinding.ActivityFeedBackBinding
import com.rentevio.app.model.net.AppApi
import com.rentevio.app.util.showAltToastOnActivity
import com.rentevio.app.util.showBottomToastOnActivity
import com.rentevio.app.util.showLoadingDialogForActivity
import com.rentevio.app.util.showOtherToastOnActivity
import com.rentevio.app.UserCenter
import com.rentevio.base.AppBaseActivity
import com.rentevio.base.PV
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

@PV("feedback")
@UI(
    value = R.layout.activity_feed_back,
    immersion = true,
    immersionDark = false,
    statusBarColor = Color.BLACK,
)
@ToolBar(
    needBack = true,
    backIcon = R.drawable.back,
    title = "反馈",
)
class FeedBackActivity : AppBaseActivity() {
    /**
     * Stays -1 when the launching intent has no "bid" extra, and that -1 is sent to the API
     * unchanged.
     */
    var bid: Long = -1L
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bid = intent.getLongExtra("bid", -1L)
        val binding = ActivityFeedBackBinding.bind(getContentView())
        binding.submitButton.setOnClickListener {
            submitFeedback(binding, this@FeedBackActivity, it)
        }

    }

    companion object {
        /**
         * Because this sits in the companion object, the activity and binding are passed in
         * explicitly; the view argument is not read.
         */
        fun submitFeedback(
            binding: ActivityFeedBackBinding,
            thisActivity: FeedBackActivity,
            view: View
        ) {
            val feedbackText = binding.feedbackText.text.toString()
            if (feedbackText.isBlank()) {
                thisActivity.showOtherToastOnActivity("请输入反馈内容")
                return
            }
            val dialog = thisActivity.showLoadingDialogForActivity()
            thisActivity.lifecycleScope.launch(Dispatchers.Main) {
                try {
                    val data = AppApi.service.feedback(feedbackText, thisActivity.bid, UserCenter.uid)
                    // The dialog is dismissed before either toast on this path; the catch block
                    // dismisses it separately because an exception skips this line.
                    dialog?.dismiss()
                    if (data.isSuccess()) {
                        thisActivity.showAltToastOnActivity("反馈成功，感谢您的反馈")
                        thisActivity.finish()
                    } else {
                        thisActivity.showBottomToastOnActivity("反馈失败，请重试")
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    e.printStackTrace()
                    dialog?.dismiss()
                    thisActivity.showBottomToastOnActivity("反馈异常，请重试")
                }
            }
        }
    }

}
