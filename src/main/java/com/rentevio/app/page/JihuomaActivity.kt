/*
 * Lets the user redeem an activation code. On creation it asks the config API for
 * "how_to_get_jihuoma". If the value is a String, it shows rhjhText and routes to that value when
 * tapped. Submitting a non-blank code shows a loading dialog and sends the code with the current
 * uid. On success it toasts and refreshes the user info, and the screen closes only if that
 * refresh returns true. A failed result shows the server's msg, or a fallback text when msg is
 * null. Both network calls run in GlobalScope coroutines on the Main dispatcher, so the UI changes
 * happen on the main thread.
 */
package com.rentevio.app.page

import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.base.framework.annonation.ToolBar
import com.base.framework.annonation.UI
import com.rentevio.app.R
import com.rentevio.app.Router
import com.rentevio.app.UserCenter
import com.rentevio.app.databinding.ActivityJihuomaBinding
import com.rentevio.app.model.net.AppApi
import com.rentevio.app.util.showAltToastOnActivity
import com.rentevio.app.util.showBottomToastOnActivity
import com.rentevio.app.util.showLoadingDialogForActivity
import com.rentevio.app.util.showOtherToastOnActivity
import com.rentevio.base.AppBaseActivity
import com.rentevio.base.PV
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@PV("wantPage")
@UI(
    value = R.layout.activity_jihuoma,
    immersion = true,
    immersionDark = false,
    statusBarColor = Color.BLACK,
)
@ToolBar(
    needBack = true,
    backIcon = R.drawable.back,
    title = "激活码",
)
class JihuomaActivity : AppBaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityJihuomaBinding.bind(getContentView())
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val data = AppApi.service.config("how_to_get_jihuoma")
                if (data.isSuccess()) {
                    (data.data as? String)?.let {
                        binding.rhjhText.visibility = View.VISIBLE
                        binding.rhjhText.setOnClickListener {
                            // The value is cast again with an empty-string fallback, although the
                            // enclosing let has already confirmed it is a String.
                            Router.navigate(this@JihuomaActivity, data.data as? String ?: "")
                        }
                    }

                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        binding.submitButton.setOnClickListener {
            submitActivationCode(binding, this@JihuomaActivity, it)
        }
    }

    companion object {
        fun submitActivationCode(
            binding: ActivityJihuomaBinding,
            thisActivity: JihuomaActivity,
            it: View
        ) {
            val activationCode = binding.codeInput.text.toString()
            if (activationCode.isBlank()) {
                thisActivity.showOtherToastOnActivity("请输入激活码")
                return
            }
            val dialog = thisActivity.showLoadingDialogForActivity()
            GlobalScope.launch(Dispatchers.Main) {
                try {
                    val data = AppApi.service.jihuoma(activationCode, UserCenter.uid)
                    dialog?.dismiss()
                    if (data.isSuccess()) {
                        thisActivity.showAltToastOnActivity("激活成功")
                        // If updateUserInfo returns false, the success toast still appears but the
                        // activity stays open.
                        if (UserCenter.updateUserInfo()) {
                            thisActivity.finish()
                        }
                    } else {
                        thisActivity.showBottomToastOnActivity(data.msg ?: "激活失败")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    dialog?.dismiss()
                    thisActivity.showBottomToastOnActivity("提交异常，请重试")
                }
            }
        }
    }
}
