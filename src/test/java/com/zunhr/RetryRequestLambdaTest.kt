/*
 * Sends ApiClient.request through a local proxy that logs every request line, so each test checks
 * the order of tunnel and plain attempts in log. serve handles one connection: it reads the
 * request and, for a CONNECT, takes the next entry of tunnels to decide whether to stall or
 * refuse; it answers plain requests with 200. Sockets that serve leaves open are kept in open so
 * tearDown can close them.
 */
package com.zunhr

import app.punch.ApiClient
import com.zunhr.TestSupport.prefs
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.Collections
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.concurrent.thread
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The configured host http://hr.test is used as https://hr.test (active base) with http://hr.test
 * as the fallback; both reach an in-test proxy on 127.0.0.1 that logs each request line and,
 * for each https tunnel (CONNECT), either stalls (a read timeout) or refuses it (502).
 */
@RunWith(RobolectricTestRunner::class)
class RetryRequestLambdaTest {
    private val proxy = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))
    private val log: MutableList<String> = Collections.synchronizedList(ArrayList())
    /**
     * One entry per CONNECT, in arrival order; once the queue is empty, poll returns null, which
     * means refuse.
     */
    private val tunnels = ConcurrentLinkedQueue<String>()
    private val open = ConcurrentLinkedQueue<Socket>()
    private val props = listOf("http", "https")

    private lateinit var activity: MainActivity

    @Before fun setUp() {
        activity = TestSupport.launch()
        // The accept loop ends when proxy.close() in tearDown makes accept throw, which
        // runCatching absorbs.
        thread(isDaemon = true) { runCatching { while (true) { val s = proxy.accept(); thread(isDaemon = true) { serve(s) } } } }
        // The JVM's standard proxy properties send both http and https URL connections to the
        // proxy.
        for (p in props) { System.setProperty("$p.proxyHost", "127.0.0.1"); System.setProperty("$p.proxyPort", "${proxy.localPort}") }
        prefs().edit().putString("host", "http://hr.test/").putString("api_token", "tkn").commit()
    }

    @After fun tearDown() {
        for (p in props) { System.clearProperty("$p.proxyHost"); System.clearProperty("$p.proxyPort") }
        proxy.close(); open.forEach { it.close() }
    }

    private fun serve(s: Socket) {
        open.add(s)
        val input = s.getInputStream().bufferedReader()
        val line = input.readLine() ?: return
        log.add(line)
        var length = 0
        while (true) {
            val h = input.readLine()
            if (h.isNullOrEmpty()) break
            if (h.startsWith("Content-Length:", true)) length = h.substringAfter(':').trim().toInt()
        }
        repeat(length) { input.read() }
        // A stalled tunnel gets no reply and stays open, so the client waits until its read
        // timeout.
        if (line.startsWith("CONNECT") && tunnels.poll() == "stall") return
        val reply = if (line.startsWith("CONNECT")) "HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n"
        else "HTTP/1.1 200 OK\r\nContent-Length: 2\r\n"
        s.getOutputStream().write((reply + "Connection: close\r\n\r\n{}").toByteArray())
        s.close()
    }

    private val connect = "CONNECT hr.test:443 HTTP/1.1"

    @Test fun aRefusedActiveBaseFallsBackToTheConfiguredHostWithoutARetry() {
        // With nothing scripted, the tunnel is refused and the GET goes once to the plain http
        // host: one CONNECT, then one GET.
        assertEquals(200, runBlocking { activity.apiClient.request("/api/hr/me", "GET") }.code)
        assertEquals(listOf(connect, "GET http://hr.test/api/hr/me HTTP/1.1"), log)
    }

    /** About 10 s: ApiClient's read timeout, for a GET and a POST at once. */
    @Test fun aTimedOutGetIsRetriedOnceAndATimeoutNeverFallsBack() {
        // The POST's tunnel stalls and the GET's first tunnel stalls; the GET's single retry is
        // refused and falls back.
        tunnels.addAll(listOf("stall", "stall", "refuse"))
        val postApi = ApiClient(activity.prefs, activity.clock)
        val post = CoroutineScope(Dispatchers.IO).async { postApi.request("/api/hr/punch/batch", "POST", "{}") }
        // Waiting for the first log line makes sure the POST takes the first stall before the GET
        // starts.
        TestSupport.waitFor("the POST's tunnel") { log.size == 1 }
        val get = runBlocking { activity.apiClient.request("/api/hr/me", "GET") }
        // The POST timed out with code 0 and was neither retried nor sent to the fallback.
        assertEquals(0, runBlocking { post.await() }.code)
        assertEquals("หมดเวลารอ", postApi.errorMessage(0))
        assertEquals(200, get.code)
        assertEquals(listOf(connect, connect, connect, "GET http://hr.test/api/hr/me HTTP/1.1"), log)
    }
}
