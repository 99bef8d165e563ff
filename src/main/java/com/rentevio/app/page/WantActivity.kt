/*
 * Collects free text typed as a wish, sends it through the feedback API, and closes the screen
 * once the server accepts it. onCreate binds the feedback layout to the content view and hands the
 * submit button's clicks to the companion's submitFeedback. That method checks the input, shows a
 * loading dialog and runs the request in the activity's lifecycleScope on the main dispatcher. It
 * then reports the result with a toast.
 */
package com.rentevio.app.page

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.base.framework.annonation.ToolBar
import com.base.framework.annonation.UI
import com.rentevio.app.R
import com.rentevio.app.UserCenter
import com.rentevio.app.databinding.ActivityFeedBackBinding
import com.rentevio.app.model.net.AppApi
import com.rentevio.app.util.showAltToastOnActivity
import com.rentevio.app.util.showBottomToastOnActivity
import com.rentevio.app.util.showLoadingDialogForActivity
import com.rentevio.app.util.showOtherToastOnActivity
import com.rentevio.base.AppBaseActivity
import com.rentevio.base.PV
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 心愿提交Activity
 *
 */
@ToolBar(
    needBack = true, title = "心愿数据", backIcon = R.drawable.back
)
@UI(
    value = R.layout.activity_want,
    statusBarColor = Color.BLACK,
    immersion = true,
    immersionDark = false,
)
@PV("wantPage")
class WantActivity : AppBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // bind() wraps the existing content view rather than inflating a new one, so that view
        // must already contain the ids the binding expects.
        val mBinding = ActivityFeedBackBinding.bind(getContentView())
        mBinding.submitButton.setOnClickListener {
            submitFeedback(mBinding, this, it)
        }
    }


    companion object {

        fun submitFeedback(mBinding: ActivityFeedBackBinding, activity: WantActivity, view: View) {
            val mData = mBinding.feedbackText.text.toString()
            // Blank input, including whitespace only, shows a prompt and returns before any dialog
            // opens or request is sent.
            if(mData.isBlank()){
                activity.showOtherToastOnActivity("请输入心愿内容")
                return
            }


            val dialog = activity.showLoadingDialogForActivity()
            activity.lifecycleScope.launch(Dispatchers.Main) {
                try {
                    // The sent text is CMD followed by the raw input, so "abc" goes out as CMD +
                    // "abc"; the other two arguments are passed as given.
                    val feedback = AppApi.service.feedback(CMD + mData, -100L, UserCenter.uid)
                    dialog.dismiss()
                    if (feedback.isSuccess) {
                        activity.showAltToastOnActivity("提交成功")
                        activity.finish()
                    } else {
                        activity.showBottomToastOnActivity("提交失败")
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    e.printStackTrace()
                    dialog.dismiss()
                    activity.showBottomToastOnActivity("提交异常，请重试")
                }
            }
        }

        /**
         * Prefix placed before every submitted wish text.
         */
        private const val CMD = "数据心愿:"
    }
}
