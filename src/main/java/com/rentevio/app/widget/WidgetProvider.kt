/*
 * Shared AppWidgetProvider base for the widget sizes. Callbacks that change widget IDs first bring
 * the widget data in WidgetUpdateManager into step with the host. Each callback then re-runs
 * WidgetConfigCenter scheduling, so the refresh jobs follow what the launcher reports.
 */
package com.rentevio.app.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.os.Bundle
import android.util.Log

/**
 * 桌面小部件的公共 Provider：在生命周期回调中维护小部件数据并重新安排刷新调度。
 */

open class WidgetProvider : AppWidgetProvider() {

    /**
     * 小部件尺寸等选项变化时重新安排调度。
     */
    override fun onAppWidgetOptionsChanged(
        context: Context?, appWidgetManager: AppWidgetManager?, appWidgetId: Int, newOptions: Bundle?
    ) {
        Log.d("WidgetProvider", "onAppWidgetOptionsChanged: ")
        // Only the schedule is re-run here; the new options bundle is not read.
        WidgetConfigCenter.reschedule()
    }

    /**
     * 在每次用户从桌面删除此应用小部件时，都会调用 onDeleted 方法。
     */
    override fun onDeleted(context: Context?, appWidgetIds: IntArray?) {
        super.onDeleted(context, appWidgetIds)
        Log.d("WidgetProvider", "onDeleted: ")
        // Data for the removed IDs is dropped before rescheduling. Deleting a widget does not
        // cancel the jobs by itself; they are only cancelled when the interval is 0.
        WidgetUpdateManager.deleteWidgets(appWidgetIds)
        WidgetConfigCenter.reschedule()
    }

    /**
     * 启用应用程序备份和还原时，用户从备份还原小部件实例时也会应用小部件生命周期回调。
     */
    override fun onRestored(context: Context?, oldWidgetIds: IntArray?, newWidgetIds: IntArray?) {
        super.onRestored(context, oldWidgetIds, newWidgetIds)
        Log.d("WidgetProvider", "onRestored: ")
        // 还原后小部件 ID 可能变化：迁移数据，并立即刷新
        WidgetUpdateManager.migrateWidgetIds(oldWidgetIds, newWidgetIds)
        // markRefreshed is used instead of reschedule because it records the current time and
        // updates the widgets at once. Restored widgets therefore do not wait for the next
        // scheduled run.
        WidgetConfigCenter.markRefreshed()
    }

    /**
     * onUpdate 在周期性更新、用户添加小部件等情况下被调用。
     * @param context 小部件的上下文
     * @param appWidgetManager AppWidgetManager 实例，用于更新 AppWidget 的视图
     * @param appWidgetIds 需要更新的小部件的 ID 数组
     */
    override fun onUpdate(
        context: Context?, appWidgetManager: AppWidgetManager?, appWidgetIds: IntArray?
    ) {
        Log.d("WidgetProvider", "onUpdate: ")
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        // validateWidgets runs before rescheduling, and every onUpdate, including adding a widget,
        // re-enqueues the jobs.
        WidgetUpdateManager.validateWidgets()
        // 重新安排调度
        WidgetConfigCenter.reschedule()
    }
}
