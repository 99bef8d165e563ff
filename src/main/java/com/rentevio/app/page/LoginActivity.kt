/*
 * Runs the login screen: WeChat sign-in behind an agreement checkbox, plus a phone-and-password
 * panel opened from a link that is visible only when AuditMode reports review mode. onCreate wires
 * the views and builds the clickable agreement text. The WeChat path sends an auth request, and
 * the resulting code comes back through the companion's weak reference, which calls
 * loginWithWxCode on the live instance. Both login methods make the network call in a
 * main-dispatcher coroutine. On success they store the user, open MainActivity with this screen's
 * intent data and finish; every outcome is reported to EventReport and CollectAgent.
 */
package com.rentevio.app.page

import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import com.base.framework.annonation.UI
import com.base.framework.wx.WxManager
import com.report.EventReport
import com.rentevio.app.APPUpdateManager
import com.rentevio.app.AuditMode
import com.rentevio.app.MainActivity
import com.rentevio.app.R
import com.rentevio.app.Router
import com.rentevio.app.UserCenter
import com.rentevio.app.collect.CollectAgent
import com.rentevio.app.databinding.ActivityLoginBinding
import com.rentevio.app.model.net.AppApi
import com.rentevio.app.model.net.baseUrl
import com.rentevio.app.util.showBottomToastOnActivity
import com.rentevio.app.util.showLoadingDialogForActivity
import com.rentevio.app.util.showStyledToastOnActivity
import com.rentevio.base.AppBaseActivity
import com.rentevio.base.PV
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@UI(value = R.layout.activity_login, immersion = true, statusBarColor = 0xFF000000.toInt(), immersionDark = false)
@PV("login")
class LoginActivity: AppBaseActivity() {
    /**
     * Static entry points let code outside the activity reach the current login screen without
     * holding a strong reference to it.
     */
    companion object {
        /**
         * Holds the instance weakly, so a finished activity can still be collected; once it is,
         * get() returns null and an incoming code is silently dropped.
         */
        var instanceRef: WeakReference<LoginActivity>? = null

        /**
         * Does nothing if no LoginActivity has been created or the last one was collected.
         */
        fun onWxCodeReceived(code: String) {
            instanceRef?.get()?.loginWithWxCode(code)
        }

        private fun updateAuditVisibility(activity: LoginActivity) {
            // Evaluated each time it is called, so a later refresh of AuditMode can show or hide
            // the password-login link.
            activity.bind.auditLoginText.visibility = if (AuditMode.isReviewMode()) View.VISIBLE else View.GONE
        }
    }

    /**
     * Assigned in onCreate; touching it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var bind:ActivityLoginBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set first so a WeChat code arriving while this screen is alive is routed here; a newer
        // instance replaces the reference.
        instanceRef = WeakReference(this)
        bind = ActivityLoginBinding.bind(getContentView())
        // Each agreement line gets its own span, so tapping its leading words toggles only its own
        // checkbox.
        bind.agreeContent.text = buildAgreementSpan(bind.agreeCheckBox)
        bind.agreeContent.movementMethod = LinkMovementMethod.getInstance()
        bind.closeImage.setOnClickListener { finish() }
        bind.agreeContainer.setOnClickListener { bind.agreeCheckBox.toggle() }
        bind.passAgreeContent.text = buildAgreementSpan(bind.passAgreeCheckBox)
        bind.passAgreeContent.movementMethod = LinkMovementMethod.getInstance()
        bind.passAgreeContainer.setOnClickListener { bind.passAgreeCheckBox.toggle() }
        bind.passBackText.setOnClickListener { bind.passPanel.visibility = View.GONE }
        bind.passLoginButton.setOnClickListener {
            if (!bind.passAgreeCheckBox.isChecked) {
                showStyledToastOnActivity("请先阅读并勾选同意协议")
                return@setOnClickListener
            }
            val phone = bind.passPhoneInput.text.toString().trim()
            val pwd = bind.passPwdInput.text.toString().trim()
            if (phone.isEmpty() || pwd.isEmpty()) {
                showStyledToastOnActivity("请输入手机号和密码")
                return@setOnClickListener
            }
            // Input is trimmed and then prefixed with "86", so " 123 " is sent as "86123".
            loginWithPhone("86$phone", pwd)
        }
        bind.loginWrapper.setOnClickListener {
            if (!bind.agreeCheckBox.isChecked) {
                showStyledToastOnActivity("请先阅读并勾选同意协议")
                return@setOnClickListener
            }
            // Sends the current time in milliseconds, as a string, with the auth request; the code
            // arrives later through onWxCodeReceived.
            WxManager.sendAuthRequest(System.currentTimeMillis().toString())
        }
        bind.auditLoginText.setOnClickListener {
            bind.passPanel.visibility = View.VISIBLE
        }
        updateAuditVisibility(this)
        // Visibility is set once from the current state, then again after refresh. The callback is
        // wrapped in runOnUiThread, so the view is changed on the main thread whichever thread
        // refresh uses.
        AuditMode.refresh { runOnUiThread { updateAuditVisibility(this) } }
        APPUpdateManager.checkUpdate(this)
    }

    /**
     * The ranges below are character offsets into the 20-character text: 0–5 covers the leading
     * five characters, 5–13 the first bracketed title, and 14–20 the second. Index 13 between them
     * stays plain.
     */
    fun buildAgreementSpan(agreeCheckBox: android.widget.CheckBox): android.text.SpannableString {
        val agreeText = "阅读并同意「用户服务协议」和「隐私政策」"
        val span = android.text.SpannableString(agreeText)
        // Mirrors a tap on the checkbox. Only underline and shadow are cleared, so this range
        // keeps the default text colour.
        span.setSpan(object: ClickableSpan() {
            override fun onClick(widget: View) {
                agreeCheckBox.isChecked = !agreeCheckBox.isChecked
            }

            override fun updateDrawState(ds: android.text.TextPaint) {
                ds.isUnderlineText = false
                ds.clearShadowLayer()
            }
        }, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Opens the first document at baseUrl through Router; this range and the next are coloured
        // light blue to stand out as links.
        span.setSpan(object: ClickableSpan() {
            override fun onClick(widget: View) {
                Router.openUrl(this@LoginActivity, "$baseUrl/api/paper/115?dark=1&__hideAd=1")
            }

            override fun updateDrawState(ds: android.text.TextPaint) {
                ds.color = 0xFF00B0FF.toInt()
                ds.isUnderlineText = false
                ds.clearShadowLayer()
            }
        }, 5, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        span.setSpan(object: ClickableSpan() {
            override fun onClick(widget: View) {
                Router.openUrl(this@LoginActivity, "$baseUrl/api/paper/122?dark=1&__hideAd=1")
            }

            override fun updateDrawState(ds: android.text.TextPaint) {
                ds.color = 0xFF00B0FF.toInt()
                ds.isUnderlineText = false
                ds.clearShadowLayer()
            }
        }, 14, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return span
    }

    /**
     * Shows a loading dialog, then calls the phone login on the main dispatcher, which the suspend
     * service call is expected not to block.
     */
    fun loginWithPhone(phone:String, pwd:String) {
        val loadingDialog = this.showLoadingDialogForActivity()
        Log.d("loginWithPhone", "开发手机登录 ${phone}")
        GlobalScope.launch(Dispatchers.Main) {
            try{
                val response = AppApi.service.loginPhone(phone, pwd)
                loadingDialog.dismiss()
                // A reply counts as failure unless it is successful and carries both uid and
                // token; this check makes the !! on response.data below hold.
                if (!response.isSuccess() || response.data?.uid == null || response.data?.token == null) {
                    EventReport.reportEvent("login", "phone", "-1", response.msg?: "")
                    CollectAgent.track("login", mapOf("method" to "phone", "success" to false))
                    this@LoginActivity.showBottomToastOnActivity(response.msg ?: "登录失败")
                    return@launch
                }
                UserCenter.saveUserInfo(response.data!!)
                val intent = Intent(this@LoginActivity, MainActivity::class.java).apply {
                    // Passes this screen's incoming intent data on, so a deep link that led here
                    // reaches MainActivity after login.
                    data = this@LoginActivity.intent.data
                }
                startActivity(intent)
                // The fade-in must be applied right after startActivity and before finish to
                // replace the default transition.
                overridePendingTransition(R.anim.activity_fade_in, R.anim.anim_none)
                finish()
                EventReport.reportEvent("login", "phone", "1")
                CollectAgent.track("login", mapOf("method" to "phone", "success" to true))
            }catch (e:Exception){
                e.printStackTrace()
                EventReport.reportEvent("login", "phone", "-1", "出现异常")
                CollectAgent.track("login", mapOf("method" to "phone", "success" to false))
                loadingDialog.dismiss()
                this@LoginActivity.showBottomToastOnActivity("登录遇到问题请稍后重试")
            }
        }
    }

    /**
     * Called through onWxCodeReceived with the code from the WeChat auth response; it follows the
     * same flow as loginWithPhone but splits the failure check in two.
     */
    fun loginWithWxCode(code:String){
        val loadingDialog = this.showLoadingDialogForActivity()
        Log.d("loginWithWxCode", "进行微信登录")
        GlobalScope.launch(Dispatchers.Main) {
            try{
                val response = AppApi.service.loginWx(code)
                loadingDialog.dismiss()
                // An unsuccessful reply shows response.msg as is, without the fallback text used
                // for a missing uid or token.
                if (!response.isSuccess()) {
                    EventReport.reportEvent("login", "wx", "-1", response.msg ?: "")
                    CollectAgent.track("login", mapOf("method" to "wx", "success" to false))
                    this@LoginActivity.showBottomToastOnActivity(response.msg)
                    return@launch
                }
                // The dialog is already dismissed here, so a missing uid or token is reported and
                // shown as a failed login.
                if (response.data?.uid == null || response.data?.token == null) {
                    EventReport.reportEvent("login", "wx", "-1", response.msg ?: "")
                    CollectAgent.track("login", mapOf("method" to "wx", "success" to false))
                    this@LoginActivity.showBottomToastOnActivity(response.msg ?: "登录失败")
                    return@launch
                }
                // Reached only when uid and token are both non-null, so the !! cannot fail here.
                UserCenter.saveUserInfo(response.data!!)
                val intent = Intent(this@LoginActivity, MainActivity::class.java).apply {
                    data = this@LoginActivity.intent.data
                }
                startActivity(intent)
                overridePendingTransition(R.anim.activity_fade_in, R.anim.anim_none)
                finish()
                EventReport.reportEvent("login", "wx", "1")
                CollectAgent.track("login", mapOf("method" to "wx", "success" to true))
            }catch (e:Exception){
                e.printStackTrace()
                EventReport.reportEvent("login", "wx", "-1", "出现异常")
                CollectAgent.track("login", mapOf("method" to "wx", "success" to false))
                loadingDialog.dismiss()
                this@LoginActivity.showBottomToastOnActivity("登录遇到问题请稍后重试")
            }
        }
    }
}
