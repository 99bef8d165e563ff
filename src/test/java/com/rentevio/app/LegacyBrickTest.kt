/*
 * Exercises legacy bricks end to end. BrickPreviewActivity fetches brick 201 from the StandIn
 * server and draws it, and its URL and add fields are then tried. BrickManager is checked to
 * return a cached bitmap until the brick's local data changes. React.doRender is fed op cells
 * directly to check set, for, if, remove and forEach. Native graphics mode gives real pixels, so
 * colours at chosen points can be asserted.
 */
package com.rentevio.app

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.gardelin.lib.reactcanvas.React
import com.gardelin.lib.reactcanvas.ReactCell
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.rentevio.BrickLocalDataManager
import com.rentevio.BrickManager
import com.rentevio.app.StandIn.waitFor
import com.rentevio.app.page.BrickPreviewActivity
import com.rentevio.app.page.VipStoreActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** Legacy bricks fetched from the stand-in server, decrypted and drawn by React.doRender. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LegacyBrickTest {
    /**
     * In init, so pointing happens as each test instance is built, before any request.
     */
    init { StandIn.pointApp() }

    @After
    fun heal() {
        MainActivity.brickChanged = false // set by a successful add; would reload the next home screen
    }

    @Test
    fun previewPageDrawsALegacyBrickOpensUrlsAndAddsBricks() {
        val a = Robolectric.buildActivity(BrickPreviewActivity::class.java).setup().get()
        a.findViewById<EditText>(R.id.previewBrickId).setText("201")
        a.findViewById<View>(R.id.submit).performClick()
        val img = a.findViewById<ImageView>(R.id.brick)
        waitFor { (img.drawable as? BitmapDrawable)?.bitmap != null }
        val bmp = (img.drawable as BitmapDrawable).bitmap
        assertEquals((342 * BrickManager.atom).toInt(), bmp.width)
        // The size is the brick's 342 by 161 units times BrickManager.atom, truncated to whole
        // pixels.
        assertEquals((161 * BrickManager.atom).toInt(), bmp.height)
        val u = bmp.width / 360f
        // u maps a 360-unit-wide grid onto the bitmap, so px takes grid coordinates; e.g. a
        // 1026-pixel-wide bitmap gives u = 2.85, and px(200, 5) reads pixel (570, 14).
        fun px(x: Int, y: Int) = bmp.getPixel((x * u).toInt(), (y * u).toInt())
        assertEquals(0xFF263238.toInt(), px(200, 5)) // layer background
        assertEquals(0xFFFFCA28.toInt(), px(293, 24)) // arc starts at the top ...
        assertEquals(0xFF263238.toInt(), px(265, 35)) // ... and sweeps ${humidity}*3.6 = 270 degrees
        assertEquals(0xFF43A047.toInt(), px(332, 162)) // data-URI image

        a.findViewById<EditText>(R.id.url).setText("coreData:///core/vipStore")
        a.findViewById<View>(R.id.gotoUrl).performClick()
        // The coreData link in the URL field is expected to open the VIP store page.
        assertEquals(VipStoreActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        a.findViewById<EditText>(R.id.addBrickId).setText("101")
        a.findViewById<View>(R.id.addBrick).performClick()
        // The success toast is the signal that the add request has returned.
        waitFor { ShadowToast.getTextOfLatestToast() == "数据添加成功" }
    }

    @Test
    fun localDataJoinsTheBrickDataOnTheNextRender() = runBlocking {
        val brick = BrickManager.getBrick(201)!!
        val first = BrickManager.loadBitmap(brick)!!
        // A second load with unchanged data returns the very same bitmap object.
        assertSame(first, BrickManager.loadBitmap(brick))
        BrickLocalDataManager.putData(BrickManager.generatePid(brick), "humidity", "25")
        // Local data stored under the brick's pid changes the render input, so the next load draws
        // anew and the pixels differ.
        assertFalse(first.sameAs(BrickManager.loadBitmap(brick)!!))
    }

    @Test
    fun opItemsSetLoopBranchAndRemoveData() {
        // The dollar sign is spliced in so the raw string holds literal ${...} placeholders
        // instead of Kotlin templates.
        val d = "$"
        val cells = Gson().fromJson<List<ReactCell>>("""[
            {"type":"op","action":"set","props":{"key":"n","value":"2"}},
            {"type":"op","action":"for","props":{"count":"$d{n}","index":"i"},
             "react":[{"id":"r$d{i}","type":"layer","x":"0","y":"0","w":"10","h":"10"}]},
            {"type":"op","action":"if","props":{"val":"$d{show}"},"react":[{"id":"hidden","type":"layer"}]},
            {"type":"op","action":"remove","props":{"key":"name"}},
            {"type":"op","action":"forEach","props":{"items":"$d{list}"},"react":[{"id":"e$d{__index}","type":"layer"}]},
            {"id":"t","type":"txt","x":"0","y":"0","w":"-1","h":"-1","text":"hi $d{name}","fontSize":"10"}]""",
            object : TypeToken<List<ReactCell>>() {}.type)
        val (parsed, drawn, bmp) = runBlocking {
            // A 100 by 50 canvas with zero offsets; the data gives name, a show flag of "0" and a
            // two-item list.
            React.doRender(100, 50, 0f, 0f, 0f, 0f, cells, hashMapOf("name" to "Ann", "show" to "0", "list" to listOf("a", "b")))
        }
        // set makes n = 2, so for emits r0 and r1; if with show "0" emits nothing; forEach emits
        // e0 and e1 from the list's indices; the text cell comes last.
        assertEquals(listOf("r0", "r1", "e0", "e1", "t"), parsed.map { it.id })
        // remove dropped name before the text cell, so its placeholder renders empty.
        assertEquals("hi ", parsed.last().text)
        assertEquals(10f, drawn[1].w)
        // The bitmap takes the requested width of 100.
        assertEquals(100, bmp.width)
    }
}
