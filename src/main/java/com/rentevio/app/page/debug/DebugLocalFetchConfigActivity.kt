/*
 * Lets a tester paste a DataFetchConfig as JSON, run it through DataFetchManager and inspect the
 * outcome. The request button passes the input text to requestJson. That method parses the text on
 * the main thread, runs doRequest on the IO dispatcher, then writes timing and error text to
 * infoView. The returned map goes to responseView, re-serialized by showJson. The copy button
 * reads whatever responseView currently shows, so it copies the placeholder or the last result,
 * never the typed input.
 */
package com.rentevio.app.page.debug

import android.content.ClipData
import android.content.ClipboardManager
import android.graphics.Color
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.base.framework.annonation.ToolBar
import com.base.framework.annonation.UI
import com.base.framework.toolbar.ToolBarActivity
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.gardelin.datasource.DataFetchManager
import com.gardelin.datasource.model.DataFetchConfig
import com.rentevio.app.R
import com.rentevio.app.util.showBottomToastOnActivity
import com.rentevio.app.util.showStyledToastOnActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** 本地请求配置测试页：手动输入 DataFetchConfig JSON，模拟线上 dataFetch 验证接口数据。 */
@ToolBar(backIcon = R.drawable.back, needBack = true, title = "请求配置调试")
@UI(immersion = true, immersionDark = false, value = R.layout.activity_debug_localfetchconfig, statusBarColor = Color.BLACK)
class DebugLocalFetchConfigActivity : ToolBarActivity() {
    private var requestButton: Button? = null
    private var copyButton: Button? = null
    private var urlInput: EditText? = null
    private var responseView: TextView? = null
    private var infoView: TextView? = null

    /**
     * Re-serializes the result map with Gson so it shows as compact JSON text; a null map shows a
     * placeholder instead.
     */
    fun showJson(jsonObject: Map<String, *>?) {
        if (jsonObject == null) {
            responseView?.text = "结果为空"
            return
        }
        try {
            val jsonString = Gson().toJson(jsonObject)
            responseView?.text = jsonString
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
            responseView?.text = "Invalid JSON Format"
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        urlInput = findViewById<EditText>(R.id.jsonUrlInput)
        responseView = findViewById<TextView>(R.id.jsonResponseTextView)
        infoView = findViewById<TextView>(R.id.responseInfo)
        requestButton = findViewById<Button>(R.id.requestButton)
        copyButton = findViewById<Button>(R.id.copyButton)
        // An empty input does nothing; any non-empty text goes to requestJson, where malformed
        // JSON is reported by a toast and is not rethrown.
        requestButton!!.setOnClickListener {
            val url = urlInput?.text.toString()
            if (url.isNotEmpty()) {
                requestJson(url)
            }
        }
        copyButton!!.setOnClickListener {
            // A missing view or text becomes an empty string, so the clipboard is still
            // overwritten when nothing has been fetched.
            val jsonText = responseView?.text?.toString() ?: ""
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("json", jsonText)
            clipboard.setPrimaryClip(clip)
            showStyledToastOnActivity("JSON Copied to Clipboard")
        }
    }

    private fun requestJson(jsonString: String) {
        lifecycleScope.launch {
            var config: DataFetchConfig?
            try {
                // fromJson can return null, for example for the JSON literal null, so that case is
                // turned into an exception and handled like a parse failure.
                config = Gson().fromJson<DataFetchConfig?>(jsonString, DataFetchConfig::class.java)
                    ?: throw JsonSyntaxException("empty config")
            } catch (e: Exception) {
                e.printStackTrace()
                showBottomToastOnActivity("请检查配置格式")
                // Returning here leaves infoView and responseView showing the previous run's
                // output.
                return@launch
            }
            val result = withContext(Dispatchers.IO) {
                // No variables are supplied, so doRequest gets an empty map and relies only on the
                // parsed config.
                val variables: MutableMap<String, Any> = HashMap<String, Any>()
                DataFetchManager.doRequest(variables, config!!)
            }
            // Written for both success and failure; e.g. startTime 1000 and finishTime 1250
            // display as "duration:250 : errorMsg=null".
            infoView?.let {
                it.text =
                    "duration:" + (result.finishTime - result.startTime) + " : " + "errorMsg=" + result.errorMsg
            }
            // A successful result whose data is null leaves responseView showing the previous
            // run's output.
            if (result.success) {
                (result.data)?.let { showJson(it) }
            } else {
                showBottomToastOnActivity(result.errorMsg ?: "请求出现异常")
            }
        }
    }
}
