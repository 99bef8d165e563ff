package com.rentevio.app.page.find

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.report.EventReport
import com.rentevio.BrickManager
import com.rentevio.app.MainActivity
import com.rentevio.app.R
import com.rentevio.app.Router
import com.rentevio.app.UserCenter
import com.rentevio.app.ad.AdHelper
import com.rentevio.app.ad.CommonDislikeCallback
import com.rentevio.app.model.Brick
import com.rentevio.app.model.net.AppApi
import com.rentevio.app.model.net.RespData
import com.rentevio.app.util.showError
import com.rentevio.app.util.showLoading
import com.rentevio.app.util.showSuccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

fun showSelectDialog(context: Context, brick: Brick) {
    // Throws ClassCastException unless context is an Activity; the loading dialog and the dislike
    // callback need the Activity.
    val activity = context as Activity
    val dialog = BottomSheetDialog(context, R.style.dialog_bottom_sheet_common)
    val clearAdDelegate = object : ClearAdDelegate() {
        override fun onClear() {
            dialog.findViewById<ViewGroup>(R.id.ad_container)?.removeAllViews()
        }
    }
    // Registered per dialog and unregistered on dismiss, so the bus stops holding the delegate and
    // its dialog once closed.
    EventBus.getDefault().register(clearAdDelegate)
    dialog.setOnDismissListener {
        EventBus.getDefault().unregister(clearAdDelegate)
    }
    // Content must be set before the lookups below, or every findViewById returns null and the
    // brickShow lookup throws.
    dialog.setContentView(R.layout.dialog_addbrick)
    dialog.findViewById<TextView>(R.id.title)?.text = brick.title
    dialog.findViewById<TextView>(R.id.desc)?.text = brick.desc
    dialog.findViewById<View>(R.id.vip_tag)?.visibility = if (brick.price > 0) View.VISIBLE else View.GONE
    BrickManager.loadBrick(brick, dialog.findViewById<ImageView>(R.id.brickShow)!!)

    // add_free and gotoVip are exclusive: a paid brick for a non-VIP user shows only gotoVip.
    dialog.findViewById<View>(R.id.add_free)?.visibility =
        if (brick.price > 0 && !UserCenter.isVip) View.GONE else View.VISIBLE
    dialog.findViewById<View>(R.id.gotoVip)?.visibility =
        if (brick.price > 0 && !UserCenter.isVip) View.VISIBLE else View.GONE
    dialog.findViewById<View>(R.id.detail)?.visibility =
        if (brick.url.isNotEmpty()) View.VISIBLE else View.GONE

    dialog.findViewById<View>(R.id.gotoVip)?.setOnClickListener {
        Router.url(context, "/core/vipStore")
        dialog.dismiss()
    }
    dialog.findViewById<View>(R.id.detail)?.setOnClickListener {
        // VIP status is read at click time, so it reflects any change made after the dialog
        // opened.
        if(brick.price > 0 && !UserCenter.isVip){
            Router.url(context, "/core/vipStore")
        }else{
            Router.url(context, brick.getUrlInject(true))
        }
    }

    dialog.findViewById<View>(R.id.add_free)?.setOnClickListener {
        EventReport.addEvent("click", "addBrick", brick.id.toString())
        GlobalScope.launch(Dispatchers.Main) {
            val loadingDialog = showLoading(activity)
            val data = brickAdd(context, -1, brick)
            loadingDialog.dismiss()
            if (data != null && data.isSuccess) {
                showSuccess(context, "数据添加成功")
                MainActivity.setBrickChanged(true)
                dialog.dismiss()
                // Only non-VIP users use up a free count, and only after a successful add.
                if(!UserCenter.isVip){
                    AdHelper.freeCountDel()
                }
            }else{
                // A null result, from any request exception, falls back to the default message.
                showError(context, data?.msg ?:"数据添加失败,请稍后重试")
            }
        }
    }

    // Only the first ad is shown, centred in ad_container; an empty list leaves the container
    // untouched.
    AdHelper.loadFeedAd(context, AdHelper.addBrickSlot){_ , ads ->
        if(ads.isNotEmpty()){
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT)
            params.gravity = Gravity.CENTER
            val ad = ads.first()
            ad.setDislikeCallback(activity,CommonDislikeCallback())
            dialog.findViewById<ViewGroup>(R.id.ad_container)?.addView(ad.adView,params)
        }
    }

    dialog.show()
}

/**
 * Any exception becomes null, so callers handle network failure the same way as an unsuccessful
 * response.
 */
suspend fun brickAdd(context: Context, id: Long, brick: Brick): RespData<*>? {
    return try {
        return AppApi.service.brickAdd(id, brick.id)
    } catch (e: Exception) {
        e.printStackTrace()
        return null
    }
}
