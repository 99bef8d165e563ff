/*
 * Keeps server template bundles as one JSON file per numeric id under the app's files directory,
 * plus a sync watermark and bake-version marker in a private SharedPreferences file. init must run
 * first, because every file and preference access goes through the stored application context. On
 * first run, trySeed or seedFromAssets copies the asset into files, records its bake version and
 * sets the watermark to the largest updateTime seen. After that, callers read and write single
 * bundles by id and advance the watermark.
 */
package com.rentevio.app.v3

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import java.io.File

/**
 * V3 模板本地 bundle 存储。
 *
 * 每个 bundle 一个文件：`<filesDir>/v3bundles/<id>.json`，
 * 内容为服务端返回的整包 JSON。
 * APK 内置 `assets/v3_bundles.json`：首次安装或 bakeVersion 变化时写入本地，
 * 之后用增量 diff 补齐。
 */
object V3BundleStore {

    /** 同步水位线 key：已同步到的最大 updateTime。 */
    private const val PREF_WATERMARK = "v3.sync.watermark"

    /** 内置包版本 key：记录已播种的 assets bakeVersion。 */
    private const val PREF_BAKE_VERSION = "v3.bake.version"

    /** 是否已播种内置包（首次安装=铺底；版本变了=强制刷新）。 */
    private const val PREF_SEEDED = "v3.bake.seeded"

    private lateinit var appContext: Context

    /** init 前访问会抛 UninitializedPropertyAccessException。 */
    fun getAppContext(): Context = appContext

    /** 保存 applicationContext，须在使用其它方法前调用。 */
    fun init(context: Context) {
        // Keeping the application context rather than the given one means an Activity passed here
        // is not retained by this singleton.
        appContext = context.applicationContext
    }

    /** 本地水位（未设置时返回 0） */
    fun getWatermark(): Long =
        prefs.getLong(PREF_WATERMARK, 0L)

    /** 缓存失效 key：bakeVersion@水位，任一推进即变化。 */
    fun getBakeVersionKey(): String =
        "${prefs.getString(PREF_BAKE_VERSION, "").orEmpty()}@${getWatermark()}"

    val bundleDir: File
        get() {
            val dir = File(getAppContext().filesDir, "v3bundles")
            // The directory is recreated on each access, so callers do not get a missing directory
            // unless mkdirs fails.
            if (!dir.exists()) dir.mkdirs()
            return dir
        }

    /**
     * A leftover "12.json.tmp" keeps its whole name after removeSuffix and fails toLongOrNull, so
     * only "<id>.json" files are listed.
     */
    val bundleIds: List<Long>
        get() = bundleDir.listFiles()
            ?.mapNotNull { it.name.removeSuffix(".json").toLongOrNull() }
            ?: emptyList()

    /**
     * 播种内置 v3_bundles.json。
     * 首次安装=铺底；bakeVersion 变了=清空后重播种。
     * 直接把 assets 中的原始 JSON 写盘。
     *
     * @return 是否至少写入了一个 bundle。
     */
    fun seedFromAssets(): Boolean {
        val raw = runCatching {
            getAppContext().assets.open("v3_bundles.json").bufferedReader().use { it.readText() }
        }.getOrNull() ?: return false
        val root = runCatching { JsonParser.parseString(raw) }.getOrNull() ?: return false

        val bundles: JsonArray
        val bakeVersion: String?
        if (root.isJsonObject && root.asJsonObject.has("bundles")) {
            bundles = root.asJsonObject.getAsJsonArray("bundles")
            bakeVersion = root.asJsonObject.get("bakeVersion")
                ?.takeUnless { it.isJsonNull }?.asString
        } else if (root.isJsonArray) {
            // 也接受裸数组格式
            bundles = root.asJsonArray
            bakeVersion = null
        } else {
            return false
        }

        val p = prefs
        val seeded = p.getBoolean(PREF_SEEDED, false)
        val currentBake = p.getString(PREF_BAKE_VERSION, null)
        // 已播种且版本没变 → 无需重播
        if (seeded && currentBake != null && (bakeVersion ?: "") == currentBake) {
            return false
        }
        // 首次安装=铺底；版本变了=强制重播种，先清干净
        if (seeded) clearBundles()

        var maxUpdate = 0L
        var count = 0
        for (el in bundles) {
            if (!el.isJsonObject) continue
            val obj = el.asJsonObject
            val idEl = obj.get("id") ?: continue
            // Accepts the id as "42" or 42. A number like 42.0 gives "42.0" from asString, which
            // toLongOrNull rejects, so asLong then reads it as 42.
            val id = runCatching { idEl.asString }.getOrNull()?.toLongOrNull()
                ?: runCatching { idEl.asLong }.getOrNull() ?: continue
            // Only bundles actually written count toward the watermark, and a missing or
            // non-numeric updateTime counts as 0.
            if (saveBundle(id, obj.toString())) {
                count++
                val updateTime = obj.get("updateTime")
                    ?.takeUnless { it.isJsonNull }?.let { runCatching { it.asLong }.getOrNull() } ?: 0L
                if (updateTime > maxUpdate) maxUpdate = updateTime
            }
        }
        // 水位设为内置包中最大的 updateTime
        setWatermark(maxUpdate)
        p.edit().putBoolean(PREF_SEEDED, true).putString(PREF_BAKE_VERSION, bakeVersion ?: "").apply()
        Log.i(
            "V3BundleStore",
            "内置包${if (seeded) "重播" else "铺底"} $count 块, ver=${bakeVersion ?: "-"}, 水位=${getWatermark()}"
        )
        // The seeded flag is already set at this point, so an asset with no usable bundles still
        // counts as seeded but returns false.
        return count > 0
    }

    fun bundleFile(bundleId: Long): File = File(bundleDir, "$bundleId.json")

    fun getBundle(bundleId: Long): String? {
        val file = bundleFile(bundleId)
        return if (file.exists()) runCatching { file.readText() }.getOrNull() else null
    }

    /** 原子写入：写 .tmp 再 rename 替换 */
    fun saveBundle(bundleId: Long, serverBundleJson: String): Boolean {
        return runCatching {
            val dest = bundleFile(bundleId)
            val tmp = File(dest.parentFile, dest.name + ".tmp")
            tmp.writeText(serverBundleJson)
            // If the rename fails, the temp file is removed and false is returned. Any existing
            // bundle file stays unchanged.
            if (!tmp.renameTo(dest)) {
                tmp.delete()
                false
            } else {
                true
            }
        }.getOrDefault(false)
    }

    fun deleteBundle(bundleId: Long) {
        runCatching { bundleFile(bundleId).delete() }
    }

    /** 清空所有缓存的 bundle 数据 */
    fun clearBundles() {
        bundleDir.listFiles()?.forEach {
            if (it.name.endsWith(".json")) it.delete()
        }
    }

    fun setWatermark(watermark: Long) {
        prefs.edit().putLong(PREF_WATERMARK, watermark).apply()
    }

    private val prefs: SharedPreferences
        get() = getAppContext().getSharedPreferences("v3_bundle_store", Context.MODE_PRIVATE)

    // ---- 进程内只尝试一次播种 ----
    @Volatile
    private var seedAttempted = false

    /**
     * 进程级一次性播种：已尝试过则直接返回 false。
     */
    @Synchronized
    fun trySeed(): Boolean {
        if (seedAttempted) return false
        val seeded = seedFromAssets()
        // The flag is set after the attempt, so if seedFromAssets throws it stays false and a
        // later call tries again.
        seedAttempted = true
        return seeded
    }
}
