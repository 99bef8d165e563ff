/*
 * Shows the signed-in user's avatar, nickname and membership state, and wires up actions for
 * logging out, deleting the account, opening the two agreement pages and, when enabled, a debug
 * page. onCreate binds the already-set content view once, fills the user fields from UserCenter
 * and then attaches click listeners. Logout and deletion each wait for a confirmation dialog
 * before touching UserCenter or the network. Deletion runs its request in a coroutine on the main
 * dispatcher and dismisses its loading dialog on both the success and the failure paths before
 * showing a toast.
 */
package com.rentevio.app.page

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.view.isVisible
import com.base.framework.annonation.ToolBar
import com.base.framework.annonation.UI
import com.base.framework.imageloader.ImageLoader
import com.report.EventReport
import com.rentevio.app.R
import com.rentevio.app.Router
import com.rentevio.app.UserCenter
import com.rentevio.app.databinding.ActivitySettingBinding
import com.rentevio.app.model.net.AppApi
import com.rentevio.app.model.net.baseUrl
import com.rentevio.app.page.debug.DebugAccess
import com.rentevio.app.util.DialogUtil
import com.rentevio.app.util.showAltToast
import com.rentevio.app.util.showBottomToast
import com.rentevio.app.util.showLoadingDialogForActivity
import com.rentevio.base.AppBaseActivity
import com.rentevio.base.PV
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@UI(
    value = R.layout.activity_setting,
    immersion = true,
    immersionDark = false,
    statusBarColor = Color.BLACK
)
@ToolBar(
    backIcon = R.drawable.back,
    title = "设置",
    needBack = true
)
@PV("setting")
class SettingActivity : AppBaseActivity() {

    private fun onLogoutClick(view: View) {
        // Logout and the event report happen only inside the subscription, so nothing changes
        // until the confirmation dialog emits.
        DialogUtil.showConfirmDialog(this, null, "是否退出用户").subscribe {
            UserCenter.logout()
            EventReport.reportEvent("logout")
        }
    }

    private fun onDeleteAccountClick(view: View) {
        DialogUtil.showConfirmDialog(
            this,
            "删除用户",
            "是否永久删除用户\n所有数据不再保留且无法找回"
        ).subscribe {
            EventReport.reportEvent("click", "userDel")
            // Launched on Dispatchers.Main so the loading dialog and the toasts can touch views
            // directly, while delUser is awaited as a suspend call.
            GlobalScope.launch(Dispatchers.Main) {
                val loadingDialog = this@SettingActivity.showLoadingDialogForActivity()
                try {
                    val result = AppApi.service.delUser()
                    // Dismissed before branching, so the loading dialog is gone whether the server
                    // reports success or failure.
                    loadingDialog.dismiss()
                    if (result.isSuccess) {
                        showAltToast(this@SettingActivity, "用户信息已删除")
                        // The session is cleared only after a successful deletion; a failed result
                        // leaves the user logged in and only asks them to retry.
                        UserCenter.logout()
                    } else {
                        showBottomToast(this@SettingActivity, "用户信息删除遇到问题,请稍后重试")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    loadingDialog.dismiss()
                    showBottomToast(this@SettingActivity, "用户信息删除遇到问题,请稍后重试")
                }
            }
        }
    }

    private fun onDebugClick(view: View) {
        Router.navigate(this, "/core/debug")
    }

    private fun buildAgreementText(context: Context): SpannableString {
        // The span ranges below are hard-coded character indices into this exact string. 0 to 8
        // covers 「用户服务协议」, index 8 is the unlinked "和", and 9 to 15 covers 「隐私政策」. Changing the
        // text means recomputing both ranges.
        val spannable = SpannableString("「用户服务协议」和「隐私政策」")
        val agreementClickSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Opens paper 115 through Router with the same query flags as the privacy link and
                // the splash dialog.
                Router.navigate(this@SettingActivity, "$baseUrl/api/paper/115?dark=1&__hideAd=1")
            }

            // Replaces the default link styling with a fixed blue colour, no underline and no
            // shadow; the privacy span repeats this.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = 0xff00b0ff.toInt()
                ds.isUnderlineText = false
                ds.clearShadowLayer()
            }
        }
        spannable.setSpan(agreementClickSpan, 0, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        val privacyClickSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                Router.navigate(this@SettingActivity, "$baseUrl/api/paper/122?dark=1&__hideAd=1")
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = 0xff00b0ff.toInt()
                ds.isUnderlineText = false
                ds.clearShadowLayer()
            }
        }

        spannable.setSpan(privacyClickSpan, 9, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }

    private fun bindUserInfo(binding: ActivitySettingBinding) {
        val headUrl = UserCenter.headImgUrl
        // The avatar is loaded only for a non-empty URL; otherwise the view keeps whatever the
        // layout gives it.
        if (headUrl.isNotEmpty()) {
            ImageLoader.load(binding.userAvatar, headUrl)
        }
        binding.userNickname.text = UserCenter.nickName
        val vip = UserCenter.isVip
        binding.vipStatusValue.text = if (vip) "会员用户" else "普通用户"
        val exp = UserCenter.vipExpAt
        // vipExpAt is read as epoch milliseconds through Date(long). Zero or a negative value
        // shows "未开通"; any positive value is formatted as yyyy-MM-dd in the device locale.
        if (exp > 0) {
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            binding.vipExpireValue.text = sdf.format(Date(exp))
        } else {
            binding.vipExpireValue.text = "未开通"
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Binds to the view that the @UI layout has already inflated, instead of inflating a
        // second copy.
        val binding = ActivitySettingBinding.bind(getContentView())
        bindUserInfo(binding)
        binding.logoutWrapper.setOnClickListener {
            onLogoutClick(it)
        }
        binding.deleteUserText.setOnClickListener {
            onDeleteAccountClick(it)
        }
        binding.agreeContent.text = buildAgreementText(this)
        // Without LinkMovementMethod the ClickableSpans would draw but never receive taps.
        binding.agreeContent.movementMethod = LinkMovementMethod.getInstance()

        // The debug row is made visible and clickable only when DebugAccess reports debug enabled;
        // otherwise it stays as the layout defines it.
        if (DebugAccess.isDebugEnabled()) {
            binding.debugCenterContainer.isVisible = true
            binding.debugCenterContainer.setOnClickListener {
                onDebugClick(it)
            }
        }
    }
}
