/*
 * Callback Activity for the WeChat Open SDK. Both the launching intent and any later intent go to
 * the SDK's handleIntent, which calls back onReq or onResp. onResp passes a successful
 * authorization code to LoginActivity and shows a toast on cancel or on any other error. The
 * Activity then closes.
 */
package com.rentevio.app.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.base.framework.wx.WxManager
import com.rentevio.app.page.LoginActivity
import com.rentevio.app.util.showBottomToastOnActivity
import com.rentevio.app.util.showOtherToastOnActivity
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * 微信 SDK 回调页：处理授权结果，把授权 code 交给 LoginActivity。
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WxManager.getWxApi().handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent() pointing at the newest intent, and the SDK is given that
        // same intent.
        setIntent(intent)
        WxManager.getWxApi().handleIntent(intent, this)
    }

    override fun onReq(baseReq: BaseReq?) {
        Log.d("onReq","req:$baseReq")
    }

    override fun onResp(baseResp: BaseResp?) {
        Log.d("onResp","resp:$baseResp")
        when (baseResp?.errCode) {
            BaseResp.ErrCode.ERR_OK -> {
                // An ERR_OK response that is not a SendAuth.Resp is ignored, apart from the finish
                // below.
                if (baseResp is SendAuth.Resp) {
                    val code = baseResp.code
                    LoginActivity.onWxCodeReceived(code!!)
                }
            }
            BaseResp.ErrCode.ERR_USER_CANCEL -> {
                showOtherToastOnActivity("微信登录取消")
            }
            else -> {
                showBottomToastOnActivity("登录失败，请稍后重试")
            }
        }
        // finish is reached on every branch, so the Activity closes after each response.
        finish()
    }
}
