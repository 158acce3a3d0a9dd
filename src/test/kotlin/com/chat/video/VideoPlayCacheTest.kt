package com.chat.video

import com.belrerel.chat.StandIns
import com.chat.base.config.WKConstants
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class VideoPlayCacheTest {
    private val video = ByteArray(50_000) { (it % 251).toByte() }
    private val missingHits = AtomicInteger()
    private lateinit var server: HttpServer
    private lateinit var base: String

    @Before
    fun setUp() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/v.mp4") { ex ->
            ex.sendResponseHeaders(200, video.size.toLong()); ex.responseBody.use { it.write(video) }
        }
        server.createContext("/missing.mp4") { ex ->
            missingHits.incrementAndGet(); ex.sendResponseHeaders(404, -1); ex.close()
        }
        server.start()
        base = "http://127.0.0.1:${server.address.port}"
    }

    @After
    fun tearDown() = server.stop(0)

    @Test
    fun prefetchCachesTheRemoteVideoAndPlayPrefersLocalThenCacheThenUrl() {
        val url = "$base/v.mp4"
        assertEquals(url, VideoPlayCache.resolvePlayUrl(null, url))
        VideoPlayCache.prefetch(url)
        val cached = File(VideoPlayCache.cacheFilePath(url))
        assertTrue(cached.path.startsWith(WKConstants.videoDir))
        StandIns.waitUntil { cached.exists() }
        assertTrue(video.contentEquals(cached.readBytes()))
        assertEquals(cached.absolutePath, VideoPlayCache.resolvePlayUrl("/nowhere/gone.mp4", url))

        val local = File.createTempFile("local", ".mp4").apply { writeBytes(byteArrayOf(1)) }
        assertEquals(local.absolutePath, VideoPlayCache.resolvePlayUrl(local.path, url))
        // an empty local file counts as absent
        local.writeBytes(ByteArray(0))
        assertEquals(cached.absolutePath, VideoPlayCache.resolvePlayUrl(local.path, url))
    }

    @Test
    fun failedPrefetchLeavesNoFileAndCanBeRetried() {
        val url = "$base/missing.mp4"
        VideoPlayCache.prefetch(url)
        VideoPlayCache.prefetch(url)
        // once the download has failed, a new call fetches again
        StandIns.waitUntil { VideoPlayCache.prefetch(url); missingHits.get() >= 2 }
        assertFalse(File(VideoPlayCache.cacheFilePath(url)).exists())
        assertEquals(url, VideoPlayCache.resolvePlayUrl(null, url))
    }
}
