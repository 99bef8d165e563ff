/*
 * Shows a brick's preview in the store, clipped to rounded corners over a dark translucent
 * backdrop, with a small badge over the image for paid bricks. Binding a brick stores it for
 * drawing, loads its preview and makes a tap open a bottom sheet with title, description and a
 * larger preview. The sheet offers either an add button or a link to the vip store, chosen from
 * the price and UserCenter.isVip. Adding calls the API in the given lifecycle scope and reports
 * the result with a toast.
 */
package com.rentevio.app.brick.view

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.LifecycleCoroutineScope
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.report.EventReport
import com.rentevio.app.MainActivity
import com.rentevio.app.R
import com.rentevio.app.Router
import com.rentevio.app.UserCenter
import com.rentevio.app.brick.BrickInfo
import com.rentevio.app.brick.OriginBrickManager
import com.rentevio.app.brick.loadPreview
import com.rentevio.app.collect.CollectAgent
import com.rentevio.app.expend.dpToPx
import com.rentevio.app.model.net.AppApi
import com.rentevio.app.model.net.RespData
import com.rentevio.app.util.showAltToast
import com.rentevio.app.util.showBottomToast
import com.rentevio.app.util.showLoadingDialogForActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class StoreBrickView : AppCompatImageView {
    /**
     * Loaded once by each constructor; onDraw draws it only when the bound brick has a price above
     * zero.
     */
    var vioDrawable: Drawable? = null

    constructor(context: Context) : super(context) {
        initIcon()
    }

    constructor(context: Context, attributeSet: AttributeSet?) : super(
        context, attributeSet
    ) {
        initIcon()
    }

    private fun initIcon() {
        vioDrawable = AppCompatResources.getDrawable(
                context,
                R.drawable.icon_vip
        )
    }

    private var brick: BrickInfo? = null
    /**
     * The stored brick drives the rounded clip and badge in onDraw; an unbound view draws only the
     * image.
     */
    fun bindBrick(brickInfo: BrickInfo, lifecycleScope: LifecycleCoroutineScope?) {
        brick = brickInfo
        brickInfo.loadPreview(this, lifecycleScope)
        setOnClickListener {
            showSelectDialog(
                context,
                brickInfo,
                lifecycleScope
            )
        }
    }

    fun showSelectDialog(
        context: Context?,
        brickInfo: BrickInfo,
        lifecycleScope: LifecycleCoroutineScope?
    ) {
        CollectAgent.track(
            "brick_detail",
            mapOf("brick_id" to brickInfo.id.toString(), "from" to "store")
        )
        // The context must be an Activity, because the loading dialog shown while adding is
        // created from it.
        val activity = context as Activity
        val dialog = BottomSheetDialog(
            context,
            R.style.dialog_bottom_sheet_common
        )
        dialog.setContentView(R.layout.dialog_addbrick)

        dialog.findViewById<TextView>(R.id.title)?.text = brickInfo.title
        dialog.findViewById<TextView>(R.id.desc)?.text = brickInfo.desc

        dialog.findViewById<View?>(R.id.vip_tag)?.visibility =
            if (brickInfo.price > 0) View.VISIBLE else View.GONE

        dialog.findViewById<AppCompatImageView?>(R.id.brickShow)?.apply {
            // The preview is 80% of the brick size, so a 300 by 150 brick shows at 240 by 120.
            layoutParams.width = (brickInfo.size.width * 0.8).toInt()
            layoutParams.height = (brickInfo.size.height * 0.8).toInt()
            brickInfo.loadPreview(this, lifecycleScope)
        }

        // These two conditions are exact opposites: a paid brick for a non-vip user shows only
        // gotoVip, and every other case shows only add_free.
        dialog.findViewById<View>(R.id.add_free)?.visibility =
            if (brickInfo.price > 0 && !UserCenter.isVip) View.GONE else View.VISIBLE
        dialog.findViewById<View>(R.id.gotoVip)?.visibility =
            if (brickInfo.price > 0 && !UserCenter.isVip) View.VISIBLE else View.GONE

        dialog.findViewById<View>(R.id.gotoVip)?.setOnClickListener {
            Router.navigate(context, "/core/vipStore")
            dialog.dismiss()
        }
        dialog.findViewById<View>(R.id.add_free)?.setOnClickListener {
            EventReport.reportEvent(
                "click",
                "addBrick",
                brickInfo.id.toString()
            )
            // Returns null without doing anything when no lifecycle scope was given, so a tap then
            // adds nothing.
            fun addBrick(): Job? {
                return lifecycleScope?.launch(Dispatchers.Main) {
                    val loading = activity.showLoadingDialogForActivity()
                    val respData: RespData<*>? = brickAdd(-1, brickInfo.id)
                    // brickAdd never throws, so the loading dialog is dismissed after every
                    // request, whatever its result.
                    loading.dismiss()
                    if (respData != null && respData.isSuccess) {
                        CollectAgent.track(
                            "widget_add",
                            mapOf("brick_id" to brickInfo.id.toString())
                        )
                        showAltToast(
                            context,
                            "数据添加成功"
                        )
                        // The sheet is dismissed only on success; after a failure it stays open so
                        // the user can tap again.
                        MainActivity.Companion.setNeedRefresh(true)
                        dialog.dismiss()
                    } else {
                        // Prefers the server's message and uses the fixed text only when there is
                        // no response or no message.
                        showBottomToast(
                            context,
                            respData?.msg ?: "数据添加失败,请稍后重试"
                        )
                    }
                }
            }
            addBrick()
        }
        dialog.show()
    }

    /**
     * Any exception becomes null, so the caller treats network errors the same as an unsuccessful
     * response.
     */
    private suspend fun brickAdd(position: Long, iid: Long): RespData<*>? {
        try {
            return AppApi.service.brickAdd(position, iid)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * The corner radius scales OriginBrickManager.spacing by view width over brick width: a 200 px
     * view of a 400-wide brick with spacing 16 gets radius 8. The clip is set before super.onDraw,
     * so the image is clipped too. Rect, radii and path are created on first draw and reused
     * afterwards.
     */
    override fun onDraw(canvas: Canvas) {
        brick?.also { brickInfo ->
            var radius = width.toFloat() / brickInfo.size.width * OriginBrickManager.spacing
            if (rect == null) {
                rect = RectF()
            }
            rect!!.set(0f, 0f, width.toFloat(), height.toFloat())
            if (radii == null) {
                radii = FloatArray(8)
            }
            radii!!.fill(radius)
            if (path == null) {
                path = Path()
            }
            path!!.reset()
            path!!.addRoundRect(rect!!, radii!!, Path.Direction.CW)
            canvas.clipPath(path!!)

            paint.color = Color.argb(170, 24, 24, 24)
            canvas.drawRoundRect(
                0f, 0f, width.toFloat(), height.toFloat(), radius,
                radius, paint
            )
        }
        super.onDraw(canvas)

        // Drawn after super.onDraw so the badge lies on top of the image; an unbound or free brick
        // gets no badge.
        if ((brick?.price ?: 0) > 0)
            vioDrawable?.also { drawable ->
                val vipWidth = 16.dpToPx().toFloat()
                val vipHeight = 16.dpToPx().toFloat()
                val vipPadding = 3.dpToPx().toFloat()
                val vipLeft = 4.dpToPx().toFloat()
                val vipTop = 4.dpToPx().toFloat()
                val iconWidth = 10.dpToPx().toFloat()
                val iconHeight = 10.dpToPx().toFloat()
                paint.color = Color.argb(255, 0xa8, 0x7e, 0x61)
                canvas.drawRoundRect(
                    vipLeft, vipTop, vipLeft + vipWidth, vipTop + vipHeight, vipWidth / 2f,
                    vipHeight / 2f, paint
                )
                // The 10dp icon is inset 3dp inside the 16dp circle at 4dp, so both are centred at
                // 12dp.
                drawable.setBounds(
                    (vipLeft + vipPadding).toInt(),
                    (vipTop + vipPadding).toInt(),
                    (vipLeft + iconWidth + vipPadding).toInt(),
                    (vipTop + iconHeight + vipPadding).toInt()
                )
                drawable.draw(canvas)
            }
    }

    /**
     * Shared by the backdrop and the badge; its colour is set again before each use.
     */
    private val paint = Paint()
    private var rect: RectF? = null
    private var radii: FloatArray? = null
    private var path: Path? = null
}
