/*
 * Runs a VIP subscription store: it loads the plans on offer from the server, shows them as
 * selectable tiles, and starts a WeChat payment for the chosen plan. pay() requests a prepay order
 * and stores its prepayId, then hands the request to the WeChat API. The payment result comes back
 * as a WxPayEvent through EventBus to onPayEvent, which on success calls checkPayResult() to ask
 * the server for that order's status. The fields selectedSaleInfo, saleInfos, prepayId and
 * loadingDialog are shared state changed by coroutines on the main dispatcher.
 */
package com.rentevio.app.page

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.widget.LinearLayout
import com.base.framework.annonation.ToolBar
import com.base.framework.annonation.UI
import com.base.framework.wx.WxManager
import com.report.EventReport
import com.rentevio.app.R
import com.rentevio.app.Router
import com.rentevio.app.UserCenter
import com.rentevio.app.collect.CollectAgent
import com.rentevio.app.databinding.ActivityPayBinding
import com.rentevio.app.databinding.ViewPayItemBinding
import com.rentevio.app.model.VipSaleInfo
import com.rentevio.app.model.net.AppApi
import com.rentevio.app.model.net.baseUrl
import com.rentevio.app.util.showAltToastOnActivity
import com.rentevio.app.util.showBottomToastOnActivity
import com.rentevio.app.util.showLoadingDialogForActivity
import com.rentevio.app.util.showStyledToastOnActivity
import com.rentevio.app.wxapi.WXPayEntryActivity
import com.rentevio.base.AppBaseActivity
import com.rentevio.base.PV
import com.rentevio.app.expend.dpToPx
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@ToolBar(backIcon = R.drawable.back, needBack = true, title = "会员订阅")
@UI(immersion = true, immersionDark = false, statusBarColor = Color.BLACK, value = R.layout.activity_pay)
@PV("vipStore")
class VipStoreActivity : AppBaseActivity() {

    lateinit var binding: ActivityPayBinding

    /**
     * The chosen plan, null until plans load. pay() refuses to go on while it is null, and
     * reloadSaleInfos tries to keep the same id selected.
     */
    var selectedSaleInfo: VipSaleInfo? = null

    /**
     * Kept as a field, unlike checkPayResult's local dialog, so that onPayEvent can dismiss the
     * dialog pay() opened. After a successful payInfo call the dialog stays up until the payment
     * event arrives.
     */
    var loadingDialog: Dialog? = null

    /**
     * Set only by pay() after a successful payInfo response. checkPayResult cannot run without it,
     * and the success report includes it.
     */
    var prepayId: String? = null

    val saleInfos: ArrayList<VipSaleInfo> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before any payment can start so that each WxPayEvent reaches onPayEvent. It
        // is paired with unregister in onDestroy.
        EventBus.getDefault().register(this)
        binding = ActivityPayBinding.bind(getContentView())

        CollectAgent.track("vip_view")

        reloadSaleInfos()


        binding.fwxyText.setOnClickListener {
            Router.open(this, baseUrl + "/api/paper/121?dark=1&__hideAd=1")
        }
        binding.submitButton.setOnClickListener {
            pay()
        }
        binding.payCheckText.setOnClickListener {
            checkPayResult()
        }
    }

    fun checkPayResult() {
        // Without a prepay order there is nothing to query. prepayId only changes on the main
        // thread, so the !! below cannot meet null after this check.
        if (prepayId == null) {
            showStyledToastOnActivity("未检测到支付信息，请先支付！")
            return
        }
        GlobalScope.launch(Dispatchers.Main) {
            val loadingDialog: Dialog = showLoadingDialogForActivity()
            try {
                val info = AppApi.service.payResult(prepayId!!)
                loadingDialog.dismiss()
                // data is read as a status: null means unknown, 0 means pending, and 1 means paid,
                // which refreshes the user info and closes the screen. Any other value shows
                // nothing, because the dialog is already dismissed.
                if (info.isSuccess()) {
                    if (info.data == null) {
                        showBottomToastOnActivity("支付状态未知，请重试")
                        return@launch
                    }
                    if (info.data == 0) {
                        showBottomToastOnActivity("待支付，如果已经支付，请稍后重试")
                        return@launch
                    }
                    if (info.data == 1) {
                        showAltToastOnActivity("支付成功")
                        UserCenter.updateUserInfo()
                        finish()
                    }
                } else {
                    showBottomToastOnActivity(info.msg)
                }
            } catch (e: Exception) {
                loadingDialog.dismiss()
                e.printStackTrace()
                showBottomToastOnActivity("检查支付结果出错")
            }
        }
    }

    fun pay() {

        // Stops when requireLogin returns false. UserCenter.uid is sent to payInfo below.
        if (!UserCenter.requireLogin(this)) {
            return
        }
        if (selectedSaleInfo == null) {
            showStyledToastOnActivity("请先选择VIP类型")
            return
        }

        EventReport.report("click", "pay")
        CollectAgent.track("pay", mapOf("step" to "start", "sku" to "${selectedSaleInfo!!.id}"))

        GlobalScope.launch(Dispatchers.Main) {
            loadingDialog = showLoadingDialogForActivity()
            // Made cancelable, so back can close it. Otherwise it stays until onPayEvent or one of
            // the failure paths below dismisses it.
            loadingDialog?.setCancelable(true)
            try {
                val info = AppApi.service.payInfo(UserCenter.uid, selectedSaleInfo!!.id)
                if (info.isSuccess() && info.data != null) {
                    val payReq = info.data!!
                    // Stored before the request is sent so that onPayEvent and checkPayResult
                    // refer to this order. The dialog is deliberately left showing on this path.
                    this@VipStoreActivity.prepayId = payReq.prepayId
                    WxManager.getWxApi().sendReq(payReq)
                } else {
                    showBottomToastOnActivity("支付信息请求失败，请重试")
                    loadingDialog?.dismiss()
                }
            } catch (e: Exception) {
                loadingDialog?.dismiss()
                e.printStackTrace()
                showBottomToastOnActivity("支付信息请求失败，请重试")
            }
        }

    }


    fun reloadSaleInfos() {
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val res = AppApi.service.vipSaleInfos()
                if (res.isSuccess()) {
                    // The list is cleared only on a successful response, so a failure keeps the
                    // old tiles. A null data leaves the list empty.
                    saleInfos.clear()
                    res.data?.apply {
                        saleInfos.addAll(this)
                    }
                    // Keeps the previous selection if its id is still offered, otherwise falls
                    // back to the first plan. For example, a selected id 3 with new plans [1, 2]
                    // selects plan 1, and an empty response gives null.
                    selectedSaleInfo =
                        selectedSaleInfo?.let { selected ->
                            saleInfos.firstOrNull { it.id == selected.id } ?: res.data?.firstOrNull()
                        } ?: res.data?.firstOrNull()
                    renderSaleInfos();
                }
            } catch (e: Exception) {
                showBottomToastOnActivity("网络异常")
            }
        }
    }

    fun renderSaleInfos() {
        binding.vipTypes.removeAllViews()

        // One shared LayoutParams object makes every tile 120×120 dp with a 10 dp left margin.
        val params = LinearLayout.LayoutParams(120.dpToPx(), 120.dpToPx())
        params.leftMargin = 10.dpToPx()

        saleInfos.forEach { item ->
            val view = ViewPayItemBinding.inflate(layoutInflater)
            view.tag.text = item.tag
            // Amounts are divided by 100.0, so they are held in hundredths. For example, 1990
            // displays as ￥19.9, since the Double prints without a trailing zero.
            view.amount.text = "￥${item.amount / 100.0}"
            view.norAmount.text = "原价￥${item.normalAmount / 100.0}"
            view.type.text = item.name

            view.root.tag = item
            // Matched by id rather than by reference, because the selection may be an object from
            // an earlier list.
            if (selectedSaleInfo != null && item.id == selectedSaleInfo!!.id) {
                view.root.setBackgroundColor(Color.parseColor("#44A87E61"))
            } else {
                view.root.setBackgroundColor(Color.parseColor("#22A87E61"))
            }
            // A click selects this plan and rebuilds every tile, so only this tile gets the darker
            // background.
            view.root.setOnClickListener {
                selectedSaleInfo = item
                renderSaleInfos()
            }
            binding.vipTypes.addView(view.root, params)
        }

    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayEvent(event: WXPayEntryActivity.WxPayEvent) {
        // Every result, success or failure, closes the dialog pay() opened.
        loadingDialog?.dismiss()
        val code = event.code
        if (code == 0) {
            // The sku comes from the current selection and reads "null" if nothing is selected.
            CollectAgent.track("pay", mapOf("step" to "success", "sku" to "${selectedSaleInfo?.id}"))
        } else {
            CollectAgent.track("pay", mapOf("step" to "fail", "sku" to "${selectedSaleInfo?.id}" , "code" to "$code"))
        }
        when (code) {
            0 -> {
                // Code 0 only reflects the client's report, so the real status is confirmed by the
                // server through checkPayResult.
                checkPayResult()
                EventReport.report("pay", "wx", "$prepayId")
            }

            -1 -> {
                EventReport.report("pay", "wx", "", "支付失败")
                showBottomToastOnActivity("支付失败，请稍后重试")
            }

            -2 -> {
                EventReport.report("pay", "wx", "", "支付取消")
                showStyledToastOnActivity("支付取消")
            }

            -3 -> {
                EventReport.report("pay", "wx", "", "支付发送失败")
                showBottomToastOnActivity("支付发送失败")
            }

            -4 -> {
                EventReport.report("pay", "wx", "", "支付认证失败")
                showBottomToastOnActivity("支付认证失败")
            }

            -5 -> {
                EventReport.report("pay", "wx", "", "支付不支持")
                showBottomToastOnActivity("支付不支持")
            }

            else -> {
                EventReport.report("pay", "wx", "", "其他失败")
                showBottomToastOnActivity("支付失败,请稍后重试")
            }
        }

    }


}
