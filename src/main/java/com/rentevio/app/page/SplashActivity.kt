/*
 * Acts as the launch screen: it either shows a mandatory agreement dialog or continues straight to
 * MainActivity, forwarding the launch intent's data URI. Acceptance is persisted in the app prefs
 * under "accept_agreement", after which MApp.afterInit runs and the main screen opens after a
 * delay. If this activity is not the task root, it hands any URI to Router and finishes at once.
 * The stopped flag set in onStop lets onResume jump to main when the user returns, unless the
 * agreement dialog is still showing.
 */
package com.rentevio.app.page

import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import com.base.framework.BaseActivity
import com.base.framework.annonation.UI
import com.rentevio.MApp
import com.rentevio.app.MainActivity
import com.rentevio.app.R
import com.rentevio.app.Router
import com.rentevio.app.databinding.DialogAgreementBinding
import com.rentevio.app.model.net.baseUrl
import com.rentevio.app.util.DialogUtil

@UI(value = R.layout.activity_splash, immersion = true, statusBarColor = 0xFFFFFF)
class SplashActivity : BaseActivity() {

    /**
     * Becomes true at the first onStop and is never reset; onResume reads it.
     */
    private var stopped = false
    /**
     * Kept so onResume can tell whether the agreement is still pending on screen.
     */
    private var agreementDialog: Dialog? = null

    private fun goToMain() {
        enterMain()
    }

    private fun postGoToMain() {
        // Delays entry by 300 ms on the main looper. This Handler is not tied to the lifecycle, so
        // it fires even if the activity has stopped in the meantime.
        Handler(Looper.getMainLooper()).postDelayed({
            enterMain()
        }, 300)
    }

    private fun showAgreementDialog(acceptedAt: () -> Unit): Dialog {
        val binding = DialogAgreementBinding.inflate(layoutInflater)
        val view = binding.root
        val dialog = DialogUtil.showViewDialog(this, view)
        // Back presses and outside taps cannot dismiss the dialog, which leaves the two buttons as
        // its only exits.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        binding.btDontAgree.setOnClickListener {
            dialog.dismiss()
            // Declining closes the splash without saving acceptance or opening the main screen.
            finish()
        }
        binding.btAgree.setOnClickListener {
            dialog.dismiss()
            acceptedAt()
        }
        // Every link tap in the WebView goes to Router instead of loading in place; returning true
        // stops the WebView's own navigation.
        binding.agreementWebContent.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView,
                url: String?
            ): Boolean {
                url?.let {
                    Router.navigate(this@SplashActivity,it)
                }
                return true
            }
        }

        // The HTML is built inline and links to the same two paper URLs as the settings page; it
        // is loaded with a null base URL.
        var content = "<html style=\"backgroud-color:transparent\"><head><meta charset=\"utf-8\"></head>"
        content += "<font color=\"#ffffff\" size=\"2\" >欢迎您使用软件及相关服务！<br/><br/>\"魔方信息\"软件服务由示例开发团队（以下简称\"我们\"）开发并发布。我们依据法律法规收集、使用个人信息。在使用软件及相关服务前，请您务必仔细阅读并理解我们的《用户协议》及《隐私政策》。您一旦选择\"同意\",即意味着您授权我们收集、保存、使用、共享、披露及保护您的信息。点击查看</font>"
        content += "<font color=\"#38A7F0\" size=\"2\"><a href=\"$baseUrl/api/paper/115?dark=1&__hideAd=1\">《用户协议》</a></font>"
        content += "<font color=\"#666666\" size=\"2\">和</font>"
        content += "<font color=\"#38A7F0\" size=\"2\"><a href=\"$baseUrl/api/paper/122?dark=1&__hideAd=1\">《隐私政策》</a></font>"
        content += "<font color=\"#666666\">。</font></html>"
        binding.agreementWebContent.setBackgroundColor(0xFF292929.toInt())
        binding.agreementWebContent.loadDataWithBaseURL(null, content, "text/html", "utf-8", null)
        return dialog
    }

    private fun enterMain() {
        val intent = Intent(this, MainActivity::class.java)
        // Forwards the launch URI, so MainActivity receives the same deep link.
        intent.data = getIntent().data
        startActivity(intent)
        overridePendingTransition(0, 0)
        // Finishes 300 ms after starting MainActivity, with the transition animation disabled.
        Handler(Looper.getMainLooper()).postDelayed({
            finish()
        }, 300)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = intent
        val uri = intent?.data
        // When another activity already sits below this one in the task, the URI goes to Router
        // and the splash closes without the agreement check or the main-screen launch.
        if (!isTaskRoot) {
            if (uri != null) {
                Router.handleUri(this,uri)
            }
            finish()
            return
        }
        // The system splash screen is installed only on API S and above; its exit listener removes
        // the splash view immediately.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val splashScreen = installSplashScreen()
            splashScreen.setOnExitAnimationListener {
                it.remove()
            }
        }
        // The !! makes startup throw if the app prefs are null.
        val sp = MApp.context.prefs!!
        if (sp.getBoolean("accept_agreement", false)) {
            goToMain()
        } else {
            agreementDialog = showAgreementDialog {
                val sp = MApp.context.prefs!!
                // Saved with apply, which writes asynchronously, before afterInit runs and the
                // delayed navigation is posted.
                sp.edit().putBoolean("accept_agreement", true).apply()
                MApp.context.afterInit()
                postGoToMain()
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back and Home key events are reported as handled, so back cannot close the splash
        // through this path.
        return if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK) {
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    override fun onResume() {
        // On the first start stopped is false, so nothing happens here. After a return from the
        // background, main opens unless the agreement dialog is still showing.
        if (stopped) {
            if (agreementDialog?.isShowing != true) {
                enterMain()
            }
        }
        super.onResume()
    }

    override fun onStop() {
        super.onStop()
        stopped = true
    }
}
