/*
 * Robolectric tests for ReactCanvas and StaticCanvasSdk. The build tests turn JSON into a
 * document, filling ${...} templates from the document's data and the build options and expanding
 * forEach operations into cells. The render test draws a document to a bitmap, and the patch tests
 * insert or edit nodes of a loaded scene. runtime configures the shared runtime on first use and
 * returns it on every call.
 */
package com.renvinia.reactcanvasnative

import android.graphics.Bitmap
import com.renvinia.staticcanvas.StaticCanvasCell
import com.renvinia.staticcanvas.StaticCanvasDocument
import com.renvinia.staticcanvas.StaticCanvasNodeTarget
import com.renvinia.staticcanvas.StaticCanvasScenePatch
import com.renvinia.staticcanvas.StaticCanvasSdk
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ReactCanvasTest {
    /**
     * The raw strings write ${d}{name}, so Kotlin inserts a literal dollar sign and the JSON
     * receives ${name} instead of a Kotlin template.
     */
    private val d = "$"

    private suspend fun runtime(): ReactCanvasRuntime {
        try {
            // Configuring a second time throws ReactCanvasRuntimeAlreadyConfigured, so catching it
            // lets every test call runtime().
            ReactCanvas.configureRuntime(RuntimeEnvironment.getApplication(), ReactCanvasRuntimeConfig(poolSize = 2))
        } catch (_: ReactCanvasRuntimeAlreadyConfigured) {
        }
        return ReactCanvas.getRuntime()
    }

    @Test
    fun buildsDocumentWithTemplatesAndOperations() {
        // who comes from the document's data and w from the options, giving "200". forEach over
        // names, with key n and index i, expands to "0:a" and "1:b".
        val doc = ReactCanvas.buildDocumentFromJson(
            """{"scene":{"width":360,"height":170,"dark":true},"data":{"who":"Ann","names":["a","b"]},
               "cells":[{"type":"txt","x":16,"w":"${d}{w}","text":"Hi ${d}{who}"},
                        {"type":"op","action":"forEach","props":{"items":"${d}{names}","key":"n","index":"i"},
                         "react":[{"type":"txt","text":"${d}{i}:${d}{n}"}]}]}""",
            ReactCanvasBuildOptions(data = mapOf("w" to 200)),
        )
        assertEquals(3, doc.version)
        assertEquals(listOf(360.0, 170.0), listOf(doc.scene.width, doc.scene.height))
        assertEquals(true, doc.scene.dark)
        assertEquals(listOf("Hi Ann", "0:a", "1:b"), doc.cells.map { it.text })
        // Positions stay strings: x is "16" and the filled-in w is "200".
        assertEquals(listOf("16", "200"), listOf(doc.cells[0].x, doc.cells[0].w))
    }

    @Test
    fun itemWithoutTypeIsRejected() {
        val error = assertThrows(IllegalStateException::class.java) {
            // The message names the failing path, cells[0].
            ReactCanvas.buildDocumentFromJson("""{"scene":{"width":10,"height":10},"cells":[{"text":"x"}]}""")
        }
        assertEquals("ReactCanvasNative source item cells[0] requires a non-empty type.", error.message)
    }

    @Test
    fun runtimeRendersDocumentToSceneSizedBitmap() = runBlocking {
        val doc = ReactCanvas.buildDocumentFromJson(
            """{"scene":{"width":36,"height":17},"data":{"bg":"#FF1E88E5"},
               "cells":[{"id":"bg","type":"layer","w":36,"h":17,"bgColor":"${d}{bg}"},{"type":"txt","text":"Hi"}]}""",
        )
        // The output size doubles the 36 by 17 scene. Pixel (40,20) maps to scene point (20,10),
        // which lies inside the full-scene layer, so it has that layer's colour.
        val result = runtime().render(doc, ReactCanvasRenderOutput(72, 34))
        assertEquals(listOf(72, 34), listOf(result.bitmap.width, result.bitmap.height))
        assertEquals(Bitmap.Config.ARGB_8888, result.bitmap.config)
        assertEquals(0xFF1E88E5.toInt(), result.bitmap.getPixel(40, 20))
        // Each node's sourcePath is its index among the top-level cells.
        assertEquals(listOf("0", "1"), result.strategy.nodes.map { it.sourcePath })
    }

    @Test
    fun insertNodePatchShiftsSiblings() = runBlocking {
        // Called only so the runtime is configured before StaticCanvasSdk is used.
        runtime()
        val handle = StaticCanvasSdk.loadDocument(StaticCanvasDocument.fromJson(
            """{"version":3,"scene":{"width":10,"height":10},
               "cells":[{"id":"root","type":"layer","children":[{"id":"a","type":"txt"},{"id":"b","type":"txt"}]}]}"""))
        val node = StaticCanvasCell.fromJson(JSONObject("""{"id":"c","type":"txt"}"""))
        val result = StaticCanvasSdk.applyPatches(handle, listOf(StaticCanvasScenePatch.InsertNode(StaticCanvasNodeTarget(nodeId = "root"), 0, node)))
        // Inserting at index 0 under root puts c before a and b; the scene is rebuilt and its
        // generation becomes 2.
        assertEquals(2 to true, result.sceneGeneration to result.rebuilt)
        assertEquals(listOf("c", "a", "b"), handle.document.cells[0].children!!.map { it.id })
        StaticCanvasSdk.disposeScene(handle)
    }

    @Test
    fun patchFindsAChildByTheKeyUnderItsParentsSourcePath() = runBlocking {
        runtime()
        val handle = StaticCanvasSdk.loadDocument(StaticCanvasDocument.fromJson(
            """{"version":3,"scene":{"width":10,"height":10},
               "cells":[{"__editorPath":"hero","type":"layer","children":[{"type":"txt","text":"a"}]}]}"""))
        // The key hero.0 is the parent's __editorPath followed by the child's index.
        StaticCanvasSdk.applyPatches(handle, listOf(StaticCanvasScenePatch.SetField(StaticCanvasNodeTarget(nodeKey = "hero.0"), "text", "b")))
        assertEquals("b", handle.document.cells[0].children!![0].text)
        StaticCanvasSdk.disposeScene(handle)
    }
}
