/*
 * Lets the user choose how often the widget refreshes, and opens the system battery and auto-start
 * settings. onCreate binds the layout and builds one button per interval from the two lists,
 * tagging each with its interval in milliseconds. Clicking a button writes that value to
 * WidgetConfigCenter and recolors every button by comparing its tag with the stored value. onStart
 * repeats that recoloring and updates the battery-optimization icon, so changes made in the
 * settings screens show on return. The binding must be set before setupIntervalViews runs.
 */
package com.rentevio.app.page.widget

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import androidx.core.net.toUri
import androidx.core.view.children
import com.base.corner.CornerTextView
import com.base.framework.annonation.ToolBar
import com.base.framework.annonation.UI
import com.base.framework.toolbar.ToolBarActivity
import com.rentevio.app.R
import com.rentevio.app.Router
import com.rentevio.app.UserCenter
import com.rentevio.app.databinding.ActivityWidgetConfigBinding
import com.rentevio.app.expend.dpToPx
import com.rentevio.app.manager.AutoStartManager
import com.rentevio.app.widget.WidgetConfigCenter

@UI(R.layout.activity_widget_config, statusBarColor = Color.BLACK, immersion = true, immersionDark = false)
@ToolBar(title = "小组件配置", needBack = true, backIcon = R.drawable.back)
class WidgetConfigActivity : ToolBarActivity() {

    /**
     * Set in onCreate from the content view; any use before that throws.
     */
    lateinit var binding: ActivityWidgetConfigBinding

    /**
     * Each pair is a label and an interval in milliseconds; 0L is the no-update choice, and 30 *
     * 60 * 1000L = 1,800,000 ms is thirty minutes.
     */
    val normalIntervals = arrayListOf(Pair("不更新", 0L), Pair("30分钟", 30 * 60 * 1000L)
        ,Pair("15分钟", 15 * 60 * 1000L)
        ,Pair("10分钟", 10 * 60 * 1000L)
        ,Pair("5 分钟", 5 * 60 * 1000L)
    )
    /**
     * Shorter intervals that only a VIP user can select; non-VIP clicks open the VIP store
     * instead.
     */
    val vipIntervals = arrayListOf(
        Pair("3 分钟", 3 * 60 * 1000L),
        Pair("1 分钟", 60 * 1000L),
        Pair("30 秒", 30 * 1000L),
        Pair("10 秒", 10 * 1000L),
        Pair("5  秒", 5 * 1000L)
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.binding = ActivityWidgetConfigBinding.bind(contentView)
        setupIntervalViews()
    }

    override fun onStart() {
        super.onStart()
        refreshIntervalSelection()
    }

    /**
     * 打开高耗电管理
     */
    fun openHighPowerSettings(context: Context) {
        // Targets one settings activity by explicit component; if starting it throws, the catch
        // opens the general settings screen.
        try {
            val intent = Intent().apply {
                setClassName("com.android.settings", "com.android.settings.Settings\$HighPowerApplicationsActivity")
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            // fallback to general settings
            val intent = Intent(Settings.ACTION_SETTINGS).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    /**
     * 检查是否已加入电池白名单
     */
    fun isIgnoringBatteryOptimizations2(context: Context): Boolean {
        val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        return pm.isIgnoringBatteryOptimizations(context.packageName)
    }

    /**
     * 请求加入电池白名单
     */
    fun requestIgnoreBatteryOptimizations(context: Context) {
        try {
            val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).apply {
                // The package: URI names this app as the one asking to skip battery optimization.
                data = "package:${context.packageName}".toUri()
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            // If the request screen cannot be started, this falls back to the high-power settings
            // path.
            openHighPowerSettings(context)
        }
    }

    /** 给动态生成的刷新间隔按钮设置点击事件 */
    fun setupIntervalViews() {
        val height =  40.dpToPx()
        // Every button shares this one LayoutParams: 60 by 40 dp with a 6 dp right margin.
        val lp = LinearLayout.LayoutParams(60.dpToPx(), height).apply {
            rightMargin = 6.dpToPx()
        }
        // Only asks when the app is not yet exempt; the icon updates in onStart after the user
        // returns.
        binding.dcyhLayout.setOnClickListener {
            if (!isIgnoringBatteryOptimizations2(this)) {
                requestIgnoreBatteryOptimizations(this)
            }
        }
        binding.zqdLayout.setOnClickListener {
            AutoStartManager.openAutoStartSetting(this)
        }
        // Clearing first keeps a repeated call from adding a second set of buttons.
        binding.vipIntervalLayout.removeAllViews()
        binding.normalIntervalLayout.removeAllViews()
        normalIntervals.forEachIndexed { _, pair ->
            val tv = CornerTextView(this).apply {
                // The initial highlight compares this button's interval with the stored one; later
                // changes go through refreshIntervalSelection.
                setBackgroundColor(if (pair.second == WidgetConfigCenter.getInterval()) 0x33ff0000 else 0x33ffffff)
                setCornerRadius(4.dpToPx().toFloat(), 4.dpToPx().toFloat(), 4.dpToPx().toFloat(), 4.dpToPx().toFloat())
                this.text = pair.first
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
                setTextColor(Color.WHITE)
                gravity = Gravity.CENTER
                setOnClickListener {
                    WidgetConfigCenter.setInterval(pair.second)
                    refreshIntervalSelection()
                }
                // The tag carries the interval so refreshIntervalSelection can match buttons
                // without the list.
                this.tag = pair.second
            }
            binding.normalIntervalLayout.addView(tv, lp)
        }
        vipIntervals.forEachIndexed { _, pair ->
            val tv = CornerTextView(this).apply {
                setBackgroundColor(if (pair.second == WidgetConfigCenter.getInterval()) 0x33ff0000 else 0x33ffffff)
                setCornerRadius(4.dpToPx().toFloat(), 4.dpToPx().toFloat(), 4.dpToPx().toFloat(), 4.dpToPx().toFloat())
                this.text = pair.first
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
                setTextColor(Color.WHITE)
                gravity = Gravity.CENTER
                setOnClickListener {
                    // Non-VIP clicks leave the stored interval unchanged.
                    if (UserCenter.isVip) {
                        WidgetConfigCenter.setInterval(pair.second)
                        refreshIntervalSelection()
                    } else {
                        Router.navigate(this@WidgetConfigActivity, "/core/vipStore")
                    }
                }
                this.tag = pair.second
            }
            binding.vipIntervalLayout.addView(tv, lp)
        }
    }

    /** 根据 WidgetConfigCenter.getInterval() 刷新按钮选中样式 */
    fun refreshIntervalSelection() {
        if (this.isIgnoringBatteryOptimizations2(this)) {
            binding.dcyhStatusIcon.setImageResource(R.drawable.xuanzhong_y)
        } else {
            binding.dcyhStatusIcon.setImageResource(R.drawable.xuanzhong_n)
        }
        // A tag and the stored Long match by value, so only the button for the current interval
        // gets the highlight color; if no button holds that value, none is highlighted.
        binding.vipIntervalLayout.children.forEach { view ->
            view.setBackgroundColor(
                if (view.tag == WidgetConfigCenter.getInterval()) 0x33ff0000 else 0x33ffffff
            )
        }
        binding.normalIntervalLayout.children.forEach { view ->
            view.setBackgroundColor(
                if (view.tag == WidgetConfigCenter.getInterval()) 0x33ff0000 else 0x33ffffff
            )
        }
    }
}
