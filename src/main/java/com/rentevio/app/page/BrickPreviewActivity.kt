/*
 * A debug tool screen where each button reads its own input field and runs one test action. The
 * actions preview a brick image after emptying the brick caches, open a typed URL through Router,
 * and add a brick through AppApi. Others trigger a widget update, mark the dashboard for refresh,
 * or switch debug mode off. Blank input stops an action with a warning before any work starts. The
 * brick add and the widget and dashboard buttons set or trigger shared flags in MainActivity,
 * WidgetManager and AppContext rather than changing this screen.
 */
package com.rentevio.app.page

import android.graphics.Color
import android.os.Bundle
import com.base.framework.annonation.ToolBar
import com.base.framework.annonation.UI
import com.base.framework.toolbar.ToolBarActivity
import com.rentevio.AppContext
import com.rentevio.BrickManager
import com.rentevio.app.MainActivity
import com.rentevio.app.R
import com.rentevio.app.Router
import com.rentevio.app.WidgetManager
import com.rentevio.app.databinding.ActivityPreviewBinding
import com.rentevio.app.model.net.AppApi
import com.rentevio.app.util.showError
import com.rentevio.app.util.showLoading
import com.rentevio.app.util.showSuccess
import com.rentevio.app.util.showWarning
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@UI(value = R.layout.activity_preview, immersion = true, immersionDark = false, statusBarColor = Color.BLACK)
@ToolBar(title = "测试工具", backIcon = R.drawable.back, needBack = true)
class BrickPreviewActivity : ToolBarActivity() {

    var bid: Long = -1L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bid = intent.getLongExtra("bid", -1L)
        var binding = ActivityPreviewBinding.bind(getContentView())
        binding.submit.setOnClickListener {
            var id = binding.previewBrickId.text.toString()
            if (id.isNullOrBlank()) {
                showWarning(this, "请输入内容")
                return@setOnClickListener
            }
            // Non-numeric input such as "12a" gives null here and shows the same warning as blank
            // input, so the loader below always gets a valid Long.
            var brickId = id.toLongOrNull() ?: run {
                showWarning(this, "请输入内容")
                return@setOnClickListener
            }
            var dialog = showLoading(this)
            // The old image is cleared first, so a previous brick is not left on screen while the
            // new one loads.
            binding.brick.setImageBitmap(null)
            GlobalScope.launch(context = Dispatchers.Main) {
                var bitmap = withContext(context = Dispatchers.IO) {
                    // Both caches are emptied on the IO thread before loading, so the preview does
                    // not reuse entries held in them.
                    BrickManager.cache.trimToSize(0);
                    BrickManager.brickCache.clear()
                    var brick = BrickManager.getBrick(brickId)
                    return@withContext BrickManager.loadBitmap(brick)
                }
                // withContext returns to the Main dispatcher, so the view update and dialog
                // dismissal run on the UI thread.
                binding.brick.setImageBitmap(bitmap)
                dialog.dismiss()
            }

        }
        binding.gotoUrl.setOnClickListener {
            var url = binding.url.text.toString()
            if (url.isNullOrBlank()) {
                showWarning(this, "请输入内容")
                return@setOnClickListener
            }
            Router.url(this, url)
        }
        binding.addBrick.setOnClickListener {
            var id = binding.addBrickId.text.toString()
            if (id.isNullOrBlank()) {
                showWarning(this, "请输入内容")
                return@setOnClickListener
            }

            GlobalScope.launch(context = Dispatchers.Main) {
                var dialog = showLoading(this@BrickPreviewActivity)
                try {
                    // Unlike the preview button, the id is not checked for digits; a non-numeric
                    // value makes toLong throw, and the catch below shows the generic failure
                    // message.
                    var data = AppApi.service.brickAdd(-1L, id.toLong())
                    dialog.dismiss()
                    if (data.isSuccess()) {
                        showSuccess(this@BrickPreviewActivity, "数据添加成功")
                        // Setting this flag is what makes the dashboard reload after a successful
                        // add; on failure it stays unchanged.
                        MainActivity.brickChanged = true
                        dialog.dismiss()
                    } else {
                        showError(this@BrickPreviewActivity, data.msg ?: "数据添加失败,请稍后重试")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    dialog.dismiss()
                    showError(this@BrickPreviewActivity, "数据添加失败,请稍后重试")
                }

            }
        }
        binding.updateWidget.setOnClickListener {
            // Only triggers the update; the success message is shown at once and does not confirm
            // the outcome.
            WidgetManager.checkUpdate(true)
            showSuccess(this, "调用成功，回到桌面查看刷新状态")
        }
        binding.dashChange.setOnClickListener {
            MainActivity.brickChanged = true
            showSuccess(this, "设置成功，回到仪表盘将刷新")
        }
        binding.closeDebug.setOnClickListener {
            // Turns debug mode off for the app; this screen stays open until the user leaves.
            AppContext.enabled = false
            showSuccess(this, "调试模式已经关闭")
        }
    }

}
