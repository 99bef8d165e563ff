/*
 * Shows the user profile page: avatar, nickname, app version and entries that open settings, the
 * VIP store, activation code, feedback, web help pages, the widget setup screen or an update
 * check. initView binds the layout, wires every click and draws the current user info once.
 * onVisible fetches fresh user data and redraws it. refreshUserInfo picks which of the tag and
 * store entry to show from login and VIP state.
 */
package com.rentevio.app.page.mine

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.base.framework.annonation.UI
import com.base.framework.expand.glide.GlideApp
import com.rentevio.app.APPUpdateManager
import com.rentevio.app.R
import com.rentevio.app.Router
import com.rentevio.app.UserCenter
import com.rentevio.app.databinding.FragmentMineBinding
import com.rentevio.app.model.net.baseUrl
import com.rentevio.app.model.net.baseWebUrl
import com.rentevio.app.page.debug.DebugAccess
import com.rentevio.app.page.widget.WidgetConfigActivity
import com.rentevio.app.util.DeviceUtils
import com.rentevio.base.AppBaseFragment
import com.rentevio.base.PV
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@UI(R.layout.fragment_mine)
@PV("user")
class MineFragment : AppBaseFragment() {

    /**
     * Set in initView; refreshUserInfo reads it, so calling it before the view exists throws.
     */
    lateinit var bind: FragmentMineBinding

    override fun initView(view: View, savedInstanceState: Bundle?) {
        bind = FragmentMineBinding.bind(view)
        bind.debugTool.setOnClickListener {
            openDebugPanel(it)
        }
        // The version label leads to the same DebugAccess tap handling as the debug tool entry.
        bind.appVersion.setOnClickListener {
            openDebugPanelFromVersion(it)
        }
        bind.tag.setOnClickListener {
            openVipStoreFromTag(it)
        }
        bind.activationUsage.setOnClickListener {
            openActivationCode(it)
        }
        // Shown with a leading v, e.g. version name 2.3.1 becomes v2.3.1.
        bind.appVersion.text = "v${DeviceUtils.getVersionName()}"
        bind.checkUpdate.setOnClickListener {
            checkForUpdates(it)
        }
        bind.disclaimer.setOnClickListener {
            openPaper(it)
        }
        bind.usageTutorial.setOnClickListener {
            openHelp(it)
        }
        bind.toVipStore.setOnClickListener {
            openVipStore(it)
        }
        bind.dataPrivacy.setOnClickListener {
            openWant(it)
        }
        bind.feedback.setOnClickListener {
            openFeedback(it)
        }
        bind.setting.setOnClickListener {
            openSettings(it)
        }
        bind.widgetConfig.setOnClickListener {
            openWidgetConfig(it)
        }
        // Draws whatever UserCenter holds right now; onVisible redraws after a fetch.
        refreshUserInfo()
    }

    private fun openDebugPanel(view: View) {
        DebugAccess.handleTap(requireActivity())
    }

    private fun openDebugPanelFromVersion(view: View) {
        DebugAccess.handleTap(requireActivity())
    }

    fun refreshUserInfo() {
        // The app icon is used as placeholder, error and fallback.
        GlideApp.with(this)
            .load(UserCenter.headImgUrl)
            .placeholder(R.drawable.icon)
            .error(R.drawable.icon)
            .fallback(R.drawable.icon)
            .into(bind.face)
        bind.nick.text = UserCenter.nickName
        // Logged out hides both views; a VIP sees only the tag with the member text; a logged-in
        // non-VIP sees the tag with the trial text and the store entry.
        if (!UserCenter.isLoggedIn) {
            bind.toVipStore.visibility = View.GONE
            bind.tag.visibility = View.GONE
        } else if (UserCenter.isVip) {
            bind.toVipStore.visibility = View.GONE
            bind.tag.visibility = View.VISIBLE
            bind.tag.text = "会员用户"
        } else {
            bind.toVipStore.visibility = View.VISIBLE
            bind.tag.visibility = View.VISIBLE
            bind.tag.text = "尝鲜用户"
        }
    }

    override fun onVisible() {
        super.onVisible()
        // Main dispatcher so refreshUserInfo can touch views; GlobalScope is not bound to the
        // fragment, so this can finish after the fragment is gone.
        GlobalScope.launch(Dispatchers.Main) {
            UserCenter.updateUserInfo()
            // Checked after updateUserInfo returns because the fragment may have been detached or
            // its view destroyed in the meantime.
            if (isAdded && view != null) {
                refreshUserInfo()
            }
        }
    }

    private fun openSettings(v: View) {
        Router.navigate(requireContext(), "/core/setting")
    }

    private fun openWidgetConfig(v: View) {
        startActivity(Intent(context, WidgetConfigActivity::class.java))
    }

    /**
     * The tag opens the same store route as the toVipStore entry.
     */
    private fun openVipStoreFromTag(v: View) {
        Router.navigate(requireContext(), "/core/vipStore")
    }

    private fun openActivationCode(v: View) {
        Router.navigate(requireContext(), "/core/jihuoma")
    }
    private fun checkForUpdates(v: View) {
        APPUpdateManager.checkUpdate(requireActivity(), false)
    }

    private fun openPaper(v: View) {
        // Web pages also go through Router.navigate, as full URLs built on baseUrl or baseWebUrl
        // instead of app routes.
        Router.navigate(requireContext(), "${baseUrl}/api/paper/118?dark=1&__hideAd=1")
    }

    private fun openHelp(v: View) {
        Router.navigate(
            requireContext(),
            "${baseWebUrl}core_data/helper_android?__titleType=1&__hideAd=1"
        )
    }

    private fun openVipStore(v: View) {
        Router.navigate(requireContext(), "/core/vipStore")
    }

    private fun openWant(v: View) {
        Router.navigate(requireContext(), "/core/want")
    }

    private fun openFeedback(v: View) {
        Router.navigate(requireContext(), "/core/feedback")
    }
}
