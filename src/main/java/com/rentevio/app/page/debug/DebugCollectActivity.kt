/*
 * Binds the collect debug layout, shows CollectAgent's state text on open, and fetches it again
 * after each flush and on each refresh tap.
 */
package com.rentevio.app.page.debug

import android.graphics.Color
import android.os.Bundle
import com.base.framework.annonation.ToolBar
import com.base.framework.annonation.UI
import com.base.framework.toolbar.ToolBarActivity
import com.rentevio.app.R
import com.rentevio.app.collect.CollectAgent
import com.rentevio.app.databinding.ActivityDebugCollectBinding

/** 埋点调试页：展示 CollectAgent 状态快照，可手动上报（flush）与刷新。 */
@ToolBar(backIcon = R.drawable.back, needBack = true, title = "埋点调试")
@UI(immersion = true, immersionDark = false, value = R.layout.activity_debug_collect, statusBarColor = Color.BLACK)
class DebugCollectActivity : ToolBarActivity() {

    /**
     * Assigned in onCreate before any listener or callback can read it.
     */
    private lateinit var binding: ActivityDebugCollectBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDebugCollectBinding.bind(getContentView())
        binding.flushButton.setOnClickListener {
            CollectAgent.flushIfInitialized()
            // The snapshot is requested as soon as flushIfInitialized returns.
            refreshSnapshot()
        }
        binding.refreshButton.setOnClickListener { refreshSnapshot() }
        refreshSnapshot()
    }

    private fun refreshSnapshot() {
        // The text arrives through the callback, not as a return value, and is written into
        // snapshotText there.
        CollectAgent.requestDebugInfo { binding.snapshotText.text = it }
    }
}
