/*
 * Saves and reloads a per-pid value map as Gson JSON. It uses the context held by V3BundleStore,
 * so V3BundleStore.init must run first.
 */
package com.rentevio.app.v3

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.lang.reflect.Type

/**
 * 按 pid 持久化每块最后一次的渲染数据：`<filesDir>/v3lastdata/<pid>.json`。
 */
object V3LastDataStore {

    private val gson = Gson()
    /**
     * The TypeToken keeps the generic map type. With it, Gson reads numbers back as Double, so a
     * saved 3 loads as 3.0.
     */
    private val mapType: Type = object : TypeToken<Map<String, Any>>() {}.type

    private fun getFileFor(pid: String): File? {
        if (pid.isEmpty()) return null
        val dir = File(V3BundleStore.getAppContext().filesDir, "v3lastdata")
        if (!dir.exists()) dir.mkdirs()
        // Slashes, backslashes and colons become underscores, so "a/b:c" maps to a_b_c.json, the
        // same file as the pid "a_b_c".
        val name = pid.replace(Regex("[/\\\\:]"), "_")
        return File(dir, "$name.json")
    }

    /** 读出该 pid 最近保存的数据；没有/空/损坏返回 null。 */
    fun load(pid: String): Map<String, Any>? {
        val f = getFileFor(pid) ?: return null
        if (!f.exists()) return null
        return runCatching { gson.fromJson<Map<String, Any>>(f.readText(), mapType) }
            .getOrNull()?.takeIf { it.isNotEmpty() }
    }

    /** 写 .tmp 再 rename 替换；空 map 不写，保留旧值。 */
    fun save(pid: String, data: Map<String, Any?>) {
        if (data.isEmpty()) return
        val dest = getFileFor(pid) ?: return
        runCatching {
            val tmp = File(dest.parentFile, dest.name + "." + Thread.currentThread().id + ".tmp")
            tmp.writeText(gson.toJson(data))
            if (!tmp.renameTo(dest)) tmp.delete()
        }
    }
}
