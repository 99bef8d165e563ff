/*
 * Robolectric tests for syncing V3 bundles and rendering them, run against data HomeStandIn
 * serves. allowSeeding clears V3BundleStore's private seedAttempted flag before each test, so a
 * test can seed again. The sync test bumps one bundle's updateTime and checks that the stored
 * watermark advances to it. The render tests check that bitmap size scales with the factor passed
 * in, and that renderLive falls back to the last data saved for a pid.
 */
package com.rentevio.app.v3

import com.google.gson.JsonParser
import com.rentevio.app.HomeStandIn
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class V3Test {
    @Before
    fun allowSeeding() {
        // trySeed runs once per process; the sandbox outlives a test, so the flag is reset
        V3BundleStore::class.java.getDeclaredField("seedAttempted").apply { isAccessible = true }.setBoolean(V3BundleStore, false)
    }

    @After
    fun stop() {
        HomeStandIn.stop()
    }

    @Test
    fun syncSeedsFromAssetThenFetchesBundlesChangedPastTheWatermark() {
        HomeStandIn.start(HomeStandIn.seed {
            // Bundle [1] gets a newer updateTime and a new title, so it shows up as changed and
            // its stored copy gains that title.
            it.getAsJsonArray("bundles")[1].asJsonObject.apply {
                addProperty("updateTime", 1717300000000)
                addProperty("title", "新便签")
            }
        })

        // The first sync reports 2, and the watermark becomes 1717300000000. A second sync finds
        // nothing past that value and returns 0.
        assertEquals(2, runBlocking { V3SyncManager.syncIfNeeded() })

        assertEquals(listOf(101L, 102L, 103L, 104L), V3BundleStore.bundleIds.sorted())
        assertTrue(V3BundleStore.getBundle(102)!!.contains("新便签"))
        assertTrue(!V3BundleStore.getBundle(101)!!.contains("127.0.0.1"))
        assertEquals(1717300000000, V3BundleStore.getWatermark())
        assertEquals(0, runBlocking { V3SyncManager.syncIfNeeded() })
    }

    @Test
    fun renderLiveRunsTheFlowAndFallsBackToTheLastSavedData() = runBlocking {
        HomeStandIn.start()
        V3BundleStore.trySeed()

        val live = V3RenderHost.renderLive(101, "pid-a", mapOf("name" to "Ann"), 2f)!!
        // A scale of 2 gives 316 by 316, and a scale of 1 gives 158 wide below, so the size is the
        // scene size times the factor.
        assertEquals(316, live.bitmap.width)
        assertEquals(316, live.bitmap.height)
        assertEquals("你好，Ann", live.dataContext["greeting"])
        assertEquals(300000, live.minIntervalMs)

        val broken = JsonParser.parseString(V3BundleStore.getBundle(101)!!).asJsonObject
        // An error action in depends makes the flow fail. renderLive then reuses pid-a's greeting
        // saved from the Ann run and ignores the name Bob.
        broken.add("depends", JsonParser.parseString("""[{"action":"error","params":{"errorMsg":"boom"}}]"""))
        V3BundleStore.saveBundle(101, broken.toString())
        val fallback = V3RenderHost.renderLive(101, "pid-a", mapOf("name" to "Bob"), 1f)!!
        assertEquals("你好，Ann", fallback.dataContext["greeting"])
        assertEquals(158, fallback.bitmap.width)
        // A pid with no saved data has nothing to fall back on, so the result is null.
        assertNull(V3RenderHost.renderLive(101, "pid-without-data", emptyMap(), 1f))
    }

    @Test
    fun renderPreviewDrawsAStoreTileAtItsSceneSize() = runBlocking {
        HomeStandIn.start()
        val preview = V3RenderHost.renderPreview(102, 1f, false)!!
        // Preview at scale 1 uses the tile's scene size of 338 by 158, and an unknown id such as
        // 999 gives null.
        assertEquals(338, preview.width)
        assertEquals(158, preview.height)
        assertTrue(V3BundleStore.getBundle(102) != null)
        assertNull(V3RenderHost.renderPreview(999, 1f, false))
    }
}
