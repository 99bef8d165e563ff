/*
 * Builds the debug centre's controls in code inside debugContainer: an override field with its
 * save button, then a row of links to debug screens. The override is only written to DebugSettings
 * here; nothing in this screen applies it.
 */
package com.rentevio.app.page.debug

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.base.framework.annonation.ToolBar
import com.base.framework.annonation.UI
import com.base.framework.toolbar.ToolBarActivity
import com.rentevio.app.DebugSettings
import com.rentevio.app.R
import com.rentevio.app.databinding.ActivityDebugCenterBinding
import com.rentevio.app.expend.dpToPx
import com.rentevio.app.page.BrickPreviewActivity
import com.rentevio.app.util.showStyledToastOnActivity

/** 调试中心（coreData:///core/debug）：接口域名覆盖 + 各调试页入口。 */
@ToolBar(backIcon = R.drawable.back, needBack = true, title = "调试中心")
@UI(immersion = true, immersionDark = false, value = R.layout.activity_debug_center, statusBarColor = Color.BLACK)
class DebugCenterActivity : ToolBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Binds the content view supplied by the base activity instead of inflating a second copy.
        val binding = ActivityDebugCenterBinding.bind(getContentView())
        val container = binding.debugContainer
        val baseUrlInput = EditText(this).apply {
            hint = "接口域名覆盖（留空用正式地址）"
            // A null override shows as an empty field, so the hint appears.
            setText(DebugSettings.baseUrlOverride ?: "")
        }
        container.addView(baseUrlInput)
        container.addView(Button(this).apply {
            text = "保存接口域名（重启后生效）"
            setOnClickListener {
                // Surrounding whitespace is trimmed before storing, so a value pasted with a
                // trailing space is saved without it.
                DebugSettings.baseUrlOverride = baseUrlInput.text.toString().trim()
                showStyledToastOnActivity("已保存，重启后生效")
            }
        })
        // Views appear in the order they are added: the field, the save button, then these four
        // links.
        addLink(container, "网络请求日志", DebugNetLogActivity::class.java)
        addLink(container, "请求配置调试", DebugLocalFetchConfigActivity::class.java)
        addLink(container, "埋点调试", DebugCollectActivity::class.java)
        addLink(container, "测试工具", BrickPreviewActivity::class.java)
    }

    /**
     * Each link is a white TextView with 16 dp horizontal and 14 dp vertical padding, converted to
     * pixels, that opens its page with an explicit intent.
     */
    private fun addLink(container: android.widget.LinearLayout, title: String, page: Class<out Activity>) {
        container.addView(TextView(this).apply {
            text = title
            textSize = 16f
            setTextColor(Color.WHITE)
            setPadding(16.dpToPx(), 14.dpToPx(), 16.dpToPx(), 14.dpToPx())
            setOnClickListener { startActivity(Intent(this@DebugCenterActivity, page)) }
        })
    }
}
