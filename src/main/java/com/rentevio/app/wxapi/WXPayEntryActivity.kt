/*
 * WeChat delivers results in this activity's intent; both onCreate and onNewIntent hand it to the
 * shared API object, which calls back onReq or onResp.
 */
package com.rentevio.app.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.base.framework.wx.WxManager
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import org.greenrobot.eventbus.EventBus

/**
 * 微信支付回调页：把支付结果码经 EventBus 交给 VipStoreActivity。
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    class WxPayEvent(val code: Int)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WxManager.getWxApi().handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replacing the intent keeps getIntent in step with the result just handled.
        setIntent(intent)
        WxManager.getWxApi().handleIntent(intent, this)
    }

    override fun onReq(baseReq: BaseReq?) {
        Log.d("onReq", "req:$baseReq")
    }

    override fun onResp(baseResp: BaseResp?) {
        Log.d("onResp", "resp:$baseResp")
        // A null response is posted as ERR_COMM, so subscribers always get a code. The post is not
        // sticky, so only subscribers registered at that moment receive it.
        EventBus.getDefault().post(WxPayEvent(baseResp?.errCode ?: BaseResp.ErrCode.ERR_COMM))
        finish()
    }
}
