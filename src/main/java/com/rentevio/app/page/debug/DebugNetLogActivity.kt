/*
 * Shows the requests recorded by NetLogStore as a list, with a dialog for one entry's full detail.
 * onCreate binds the layout, installs LogAdapter and loads the first snapshot. The refresh and
 * clear buttons reload it on demand, since the list does not follow the store by itself. entries
 * is the shared state: refreshEntries replaces it and notifies the adapter, and both the adapter
 * and the click listener index into it.
 */
package com.rentevio.app.page.debug

import android.content.ClipData
import android.content.ClipboardManager
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.base.framework.annonation.ToolBar
import com.base.framework.annonation.UI
import com.base.framework.toolbar.ToolBarActivity
import com.rentevio.app.R
import com.rentevio.app.databinding.ActivityDebugNetlogBinding
import com.rentevio.app.expend.dpToPx
import com.rentevio.app.model.net.NetLogEntry
import com.rentevio.app.model.net.NetLogStore
import com.rentevio.app.util.showStyledToast
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** 网络请求日志页：展示 NetLogStore 中的最近请求快照（时间/方法/URL/状态码/耗时）。 */
@ToolBar(backIcon = R.drawable.back, needBack = true, title = "网络请求日志")
@UI(immersion = true, immersionDark = false, value = R.layout.activity_debug_netlog, statusBarColor = Color.BLACK)
class DebugNetLogActivity : ToolBarActivity() {

    /**
     * Only ever replaced as a whole by refreshEntries, so the adapter's count and items always
     * come from the same snapshot.
     */
    private var entries: List<NetLogEntry> = emptyList()
    /**
     * Formats entry times, passed to Date as epoch milliseconds, into text such as 14:03:07.125;
     * shared by list rows and the detail dialog.
     */
    private val dateFormat = SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault())
    private lateinit var adapter: LogAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityDebugNetlogBinding.bind(getContentView())

        adapter = LogAdapter()
        binding.logList.adapter = adapter
        // 点击查看详情（含请求体/响应体）
        binding.logList.setOnItemClickListener { _, _, position, _ ->
            entries.getOrNull(position)?.let { showEntryDetail(it) }
        }

        binding.refreshButton.setOnClickListener { refreshEntries() }
        binding.clearButton.setOnClickListener {
            // Clears the store first and then re-snapshots, so the list empties immediately
            // instead of waiting for a manual refresh.
            NetLogStore.clear()
            refreshEntries()
        }

        refreshEntries()
    }

    private fun refreshEntries() {
        // The adapter reads entries directly, so the notify call must follow the assignment for
        // the rows to redraw from the new snapshot.
        entries = NetLogStore.snapshot()
        adapter.notifyDataSetChanged()
    }

    /** 弹窗展示单条日志完整详情（请求/响应），支持复制到剪贴板。 */
    private fun showEntryDetail(e: NetLogEntry) {
        // Builds one text used for both display and clipboard: a method and URL line, then a time,
        // duration and status line where a negative code prints as failure. After that come the
        // error and the request and response bodies, each only when present.
        val sb = StringBuilder()
        sb.append(e.method).append(' ').append(e.url).append('\n')
        sb.append("时间: ").append(dateFormat.format(Date(e.time)))
            .append("  耗时: ").append(e.tookMs).append("ms")
            .append("  状态: ").append(if (e.code >= 0) e.code else "失败").append('\n')
        e.error?.let { sb.append("错误: ").append(it).append('\n') }
        if (e.requestBody.isNotEmpty()) {
            sb.append('\n').append("―― 请求体 ――").append('\n')
            sb.append(e.requestBody).append('\n')
        }
        if (e.responseBody.isNotEmpty()) {
            sb.append('\n').append("―― 响应体(前4KB) ――").append('\n')
            sb.append(e.responseBody).append('\n')
        }
        val text = sb.toString()
        AlertDialog.Builder(this)
            .setMessage(text)
            .setPositiveButton("关闭", null)
            .setNegativeButton("复制") { _, _ ->
                val cm = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                // Copies the exact dialog text, section headings included.
                cm.setPrimaryClip(ClipData.newPlainText("netlog", text))
                showStyledToast(this, "已复制")
            }
            .show()
    }

    private inner class LogAdapter : BaseAdapter() {
        override fun getCount(): Int = entries.size
        override fun getItem(position: Int): NetLogEntry = entries[position]
        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Reuses a recycled row only if it is a LinearLayout; otherwise it builds a two-line
            // row. Its TextViews take the framework ids text1 and text2, which lets the lookups
            // below find them in both new and recycled rows.
            val view = (convertView as? LinearLayout) ?: LinearLayout(this@DebugNetLogActivity).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(10.dpToPx(), 8.dpToPx(), 10.dpToPx(), 8.dpToPx())
                addView(TextView(context).apply { id = android.R.id.text1; textSize = 12f })
                addView(TextView(context).apply { id = android.R.id.text2; textSize = 10f; setTextColor(0xFF888888.toInt()) })
            }
            val e = entries[position]
            // Codes 200 to 399 count as ok and render white; e.g. 302 stays white, while 404 or a
            // negative code turns the first line red.
            val ok = e.code in 200..399
            val line1 = view.findViewById<TextView>(android.R.id.text1)
            line1.text = "${e.method} ${e.url}"
            line1.setTextColor(if (ok) 0xFFFFFFFF.toInt() else 0xFFFF5252.toInt())
            val line2 = view.findViewById<TextView>(android.R.id.text2)
            // The middle field shows the status code, else the error text, else the failure word;
            // e.g. "14:03:07.125 · 200 · 85ms".
            line2.text = "${dateFormat.format(Date(e.time))} · ${if (e.code >= 0) e.code else (e.error ?: "失败")} · ${e.tookMs}ms"
            return view
        }
    }
}
