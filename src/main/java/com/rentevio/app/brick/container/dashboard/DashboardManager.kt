/*
 * Keeps dashboard details and per-user dashboard lists as Gson JSON in a private SharedPreferences
 * file, and also holds details in an in-memory map keyed by id. Reading a detail checks the map
 * first, then the stored JSON, and fills the map on a hit. Saving a detail writes the map and then
 * queues the preference write. fetchDetail loads a detail from the network API and does not store
 * it.
 */
package com.rentevio.app.brick.container.dashboard

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.rentevio.MApp
import com.rentevio.app.model.net.AppApi
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap

object DashboardManager {

    /**
     * Memory layer over the stored details; both getDetail and saveDetail fill it.
     */
    private val detailCache: ConcurrentHashMap<Long, DashboardDetail> = ConcurrentHashMap()

    /**
     * Holds a detail together with a callback that takes a detail; no method in this object reads
     * or sets it.
     */
    var pair: Pair<DashboardDetail, (DashboardDetail) -> Unit>? = null

    /**
     * A getter, so the preferences are looked up from the app context on every access.
     */
    private val prefs
        get() = MApp.context.getSharedPreferences("cache_dashboard", Context.MODE_PRIVATE)

    private val gson = Gson()
    private val detailType: Type = object : TypeToken<DashboardDetail>() {}.type
    /**
     * The TypeToken keeps the generic element type so Gson can rebuild a List<DashboardItem>
     * rather than a list of raw maps.
     */
    private val listType: Type = object : TypeToken<List<DashboardItem>>() {}.type

    fun getDetail(id: Long): DashboardDetail? {
        detailCache[id]?.let { return it }
        val str = prefs.getString("_dashboard_v3_cache_$id", "")
        if (!str.isNullOrEmpty()) {
            try {
                val detail = gson.fromJson<DashboardDetail>(str, detailType)
                // The entry is keyed by the id inside the parsed JSON, not by the id that was
                // requested.
                detailCache[detail.id] = detail
                return detail
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }

    fun getCachedList(uid: String): List<DashboardItem>? {
        val str = prefs.getString("_dashboard_v3_cache_list_$uid", "")
        if (!str.isNullOrEmpty()) {
            // Unlike getDetail, nothing catches errors here, so malformed stored JSON throws to
            // the caller.
            return gson.fromJson<List<DashboardItem>>(str, listType)
        }
        return null
    }

    fun saveDetail(detail: DashboardDetail) {
        detailCache[detail.id] = detail
        val str = gson.toJson(detail)
        val edit = prefs.edit()
        edit.putString("_dashboard_v3_cache_${detail.id}", str)
        edit.apply()
    }

    fun saveList(list: List<DashboardItem>, uid: String) {
        val str = gson.toJson(list)
        val edit = prefs.edit()
        edit.putString("_dashboard_v3_cache_list_$uid", str)
        edit.apply()
    }

    suspend fun fetchDetail(id: Long, networkDataVersion: Long): DashboardDetail? {
        try {
            val resp = AppApi.service.dashboardDetail(id, networkDataVersion)
            // A success response can still yield null data.
            if (resp.isSuccess()) {
                return resp.data
            } else {
                // The failure carries the server message, or a fixed fallback text when there is
                // none; the catch below logs it and rethrows.
                throw Exception(resp.msg ?: "请求失败")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        }
    }


}
