/*
 * Renders bricks into bitmaps and shows them in ImageViews, caching both the fetched bricks and
 * the rendered bitmaps. getBrick serves a brick from brickCache until its data times out, and then
 * fetches it again through AppApi. loadBitmap and loadBrick build a cache key from the brick, atom
 * and local data. On a miss they call decode, overlay the local data onto brick.data and pass the
 * cells and data to React.doRender while holding renderLock. init must run first, because the
 * render paths read atom and loadAnimation.
 */
package com.rentevio

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView

import androidx.collection.LruCache

import com.adtroop.gothrough.UIUtils
import com.base.framework.R
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.gardelin.lib.reactcanvas.React
import com.gardelin.lib.reactcanvas.ReactCell
import com.rentevio.app.UserCenter
import com.rentevio.app.model.Brick
import com.rentevio.app.model.net.AppApi

import java.lang.reflect.Type

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

import unnamed.AESUtil

object BrickManager {
    var TAG = "BrickManager"
    lateinit var loadAnimation: Animation
    var atom: Float = 0f
    /**
     * Fetched bricks keyed by brick id; entries whose data has timed out are dropped on the next
     * getBrick.
     */
    val brickCache = HashMap<Long, Brick>()
    /**
     * Rendered bitmaps keyed by the render key; sizeOf is not overridden, so the limit of 50
     * counts entries.
     */
    val cache = LruCache<String, Bitmap>(50)
    /**
     * Gson needs these tokens to keep the generic element types, which erasure would otherwise
     * lose.
     */
    val cellsTypeToken: Type = object : TypeToken<List<ReactCell>>() {}.type

    val mapToken: Type = object : TypeToken<HashMap<String, Any>>() {}.type

    // One render at a time, since decode and the local data rewrite the brick's cells and data.
    private val renderLock = Mutex()

    lateinit var context: Context

    fun init(context: Context) {
        this.context = context
        //屏幕宽度减去40dp后，按342等分
        atom = (UIUtils.getScreenWidthInPx(context) - UIUtils.dp2px(context, 40f)) / 342f
        loadAnimation = AnimationUtils.loadAnimation(
            context,
            R.anim.image_fade_in
        )
    }

    suspend fun getBrick(id: Long): Brick? {
        val brick = brickCache[id]
        if (brick != null) {
            //数据未过期，直接返回
            if (!brick.dataTimeOut()) {
                return brick
            } else {
                brickCache.remove(id)
            }
        }
        // Reached on a miss or after an expired entry was removed; any failure yields null.
        try {
            var response = AppApi.service.brick(id)
            val data = response.data
            // A null response body is returned but not cached.
            data?.let { it1 -> brickCache[it1.id] = it1 }
            return data
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    //根据用户ID、brick ID和添加时间生成key
    fun generatePid(brick: Brick): String {
        val uid = UserCenter.uid
        // Example: uid "u1", id 7, addTime 1000 gives "u1_7_1000"; a missing uid or a non-positive
        // addTime gives "".
        if (uid.isNullOrEmpty() || brick.addTime <= 0) {
            return ""
        } else {
            return (uid + "_" + brick.id + "_").plus(brick.addTime)
        }
    }

    suspend fun loadBitmap(brick: Brick?): Bitmap? {
        if (brick == null) {
            return null
        }
        val pid = generatePid(brick)
        val allData = BrickLocalDataManager.getAllData(pid)
        // Any change to the encoded fields, the local data or atom yields a new key, so a stale
        // bitmap is never reused for changed input.
        val key = "${brick.id}_${atom}_${brick.css?.hashCode()}_${brick.x?.hashCode()}_${allData.hashCode()}"
        val bitmap = cache[key]
        if (bitmap != null) {
            return bitmap
        }

        // With atom ≈ 2.84 this is ≈ 39.7, passed as all four size arguments of doRender.
        val typicalCellsWidth = 14 * atom
        val rect = brick.getRect()
        try {
            // decode and the overlay rewrite the shared brick's cells and data, so both stay
            // inside the lock together with the render that reads them.
            val ret = renderLock.withLock {
            decode(brick)
            allData.forEach {
                // Local values override decoded ones, and null values become empty strings.
                brick.data[it.key] = it.value ?: ""
            }
            Log.d(TAG, "loadBrick: css=\n + ${brick.cells}")
            Log.d(TAG, "loadBrick: data=\n + ${brick.data}")
            React.doRender(
                rect.width(),
                rect.height(),
                typicalCellsWidth,
                typicalCellsWidth,
                typicalCellsWidth,
                typicalCellsWidth,
                brick.cells,
                brick.data
            )
            }
            // Only the third part of doRender's result, the bitmap, is used.
            val bitmap = ret.third
            cache.put(key, bitmap)
            return bitmap
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun loadBrick(brick: Brick, imageView: ImageView) {

        val pid = generatePid(brick)
        val allData = BrickLocalDataManager.getAllData(pid)
        val key = "${brick.id}_${atom}_${brick.css?.hashCode()}_${brick.x?.hashCode()}_${allData.hashCode()}"
        // The view already shows, or is already rendering, this exact render.
        if (imageView.getTag(com.rentevio.app.R.id.brick_key) == key) {
            return
        }
        val bitmap = cache[key]
        if (bitmap != null) {
            Log.d(TAG, "loadBrick:$key    ${brick.id}_${brick.desc} load from cache")
            imageView.setImageBitmap(bitmap)
            imageView.setTag(com.rentevio.app.R.id.brick_key, key)
            imageView.setTag(com.rentevio.app.R.id.brick_id, brick.id)
            return
        }
        // Clears the old image only when the view held a different brick, so re-rendering the same
        // brick keeps its previous picture until the new one arrives.
        if (imageView.getTag(com.rentevio.app.R.id.brick_id) != brick.id) {
            imageView.setImageBitmap(null)
        }

        // Set before launching, so a repeat call with the same key returns early, and a recycled
        // view that gets a new key marks this render as stale.
        imageView.setTag(com.rentevio.app.R.id.brick_key, key)
        GlobalScope.launch(Dispatchers.Main) {
            // The render runs off the main thread, and the view is updated back on Main.
            val bm = withContext(Dispatchers.Default) { renderLock.withLock {
                val rect = brick.getRect()
                val typicalCellsWidth = 14 * atom
                try {

                    decode(brick)

                    allData.forEach {
                        brick.data[it.key] = it.value ?: ""
                    }

                    val ret = React.doRender(
                        rect.width(),
                        rect.height(),
                        typicalCellsWidth,
                        typicalCellsWidth,
                        typicalCellsWidth,
                        typicalCellsWidth,
                        brick.cells,
                        brick.data
                    )
                    val bitmap = ret.third
                    Log.d(TAG, "loadBrick:$key     ${brick.id}_${brick.desc} load from create")
                    cache.put(key, bitmap)
                    bitmap
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            } }
            // The view was rebound to another key meanwhile, so this result must not overwrite it.
            if (imageView.getTag(com.rentevio.app.R.id.brick_key) != key) {
                return@launch
            }
            imageView.setImageBitmap(bm)
            // Attaches the shared fade-in once per view, then restarts it on each new bitmap.
            if (imageView.animation == null) {
                imageView.animation = (loadAnimation)
            }
            imageView.animation.start()
            imageView.setTag(com.rentevio.app.R.id.brick_key, key)
            imageView.setTag(com.rentevio.app.R.id.brick_id, brick.id)
        }
    }


    fun onLowMemory() {
        // Evicts least-recently-used bitmaps until 10 entries remain.
        cache.trimToSize(10)
    }

    fun decode(brick: Brick) {
        try {
            val css = AESUtil.decrypt(brick.css)
            val cells = Gson().fromJson<List<ReactCell>>(css, cellsTypeToken)
            // A null parse result throws here and is caught below, leaving the previous cells and
            // data in place.
            brick.cells = cells!!
            brick.x?.also {
                // A null or empty x leaves brick.data as it was.
                if(it.isNotEmpty())
                {
                    val x = AESUtil.decrypt(it)
                    val data = Gson().fromJson<HashMap<String, Any>>(x, mapToken)
                    brick.data = data
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }
}
