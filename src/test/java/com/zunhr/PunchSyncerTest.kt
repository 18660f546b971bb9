/*
 * Runs the activity's syncer against a local HTTP peer that records each posted batch of punches
 * and replies through the swappable answer lambda. Each test then checks the tally (accepted,
 * rejected, remaining, online), the queue left in prefs and the rejection log. setUp points the
 * host at the peer, so each test only sets answer and the queue before syncing.
 */
package com.zunhr

import com.zunhr.TestSupport.prefs
import java.util.Collections
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PunchSyncerTest {
    /**
     * Synchronized because the peer's handler adds to it from its own pool threads while the test
     * reads it.
     */
    private val batches: MutableList<JSONArray> = Collections.synchronizedList(ArrayList())
    /** The reply to a batch: status code and body. */
    @Volatile private var answer: (JSONArray) -> Pair<Int, String> = { 200 to rows(it) { "accepted" } }
    private val server = TestSupport.peer { ex ->
        val punches = JSONObject(ex.requestBody.readBytes().toString(Charsets.UTF_8)).getJSONArray("punches")
        batches.add(punches)
        answer(punches).let { (code, body) -> TestSupport.reply(ex, code, body) }
    }
    private lateinit var activity: MainActivity

    @Before fun setUp() {
        activity = TestSupport.launch()
        prefs().edit().putString("host", "http://127.0.0.1:${server.address.port}").putString("api_token", "t").commit()
    }

    @After fun tearDown() = server.stop(0)

    /**
     * Builds a results body with one row per punch; a null status leaves that punch without a row.
     */
    private fun rows(p: JSONArray, status: (String) -> String?) = JSONObject().put("results", JSONArray().apply {
        for (i in 0 until p.length()) p.getJSONObject(i).getString("client_uuid").let { u ->
            status(u)?.let { put(JSONObject().put("client_uuid", u).put("status", it).put("reason", "invalid_qr").put("message", "QR หมดอายุ")) }
        }
    }).toString()

    /**
     * Punch i gets client_uuid p<i> and a note of pads[i] x's, so the arguments set both the count
     * and the size of each punch.
     */
    private fun queue(vararg pads: Int) = prefs().edit().putString("punch_queue", JSONArray(pads.mapIndexed { i, pad ->
        JSONObject().put("client_uuid", "p$i").put("direction", "in").put("_who", "สมชาย").put("note", "x".repeat(pad))
    }).toString()).commit()

    private fun sync(): List<Any> = runBlocking { activity.syncer.syncPunches() }.let { listOf(it.accepted, it.rejected, it.remaining, it.online) }
    private fun sizes() = batches.map { it.length() }

    @Test fun eachRowStatusClearsRecordsOrKeepsItsPunch() {
        val status = mapOf("p0" to "accepted", "p1" to "duplicate", "p2" to "rejected", "p3" to "error")
        answer = { 200 to rows(it) { u -> status[u] } }
        queue(0, 0, 0, 0, 0)
        // p0 accepted and p1 duplicate both count as accepted, and p2 is rejected. p3 with error
        // and p4 with no row stay queued, giving 2, 1, 2.
        assertEquals(listOf(2, 1, 2, false), sync())
        // The two kept punches are posted again as a second batch, get the same answers, and stay
        // queued.
        assertEquals(listOf(5, 2), sizes())
        val left = JSONArray(prefs().getString("punch_queue", null))
        assertEquals(listOf("p3", "p4"), (0 until left.length()).map { left.getJSONObject(it).getString("client_uuid") })
        val rejected = activity.rejections.loadRejections().getJSONObject(0)
        assertEquals(listOf("p2", "สมชาย", "invalid_qr", "QR หมดอายุ"), listOf("uuid", "who", "reason", "message").map { rejected.getString(it) })
    }

    @Test fun aPoisonBatchIsDroppedButRetryableAnswersKeepTheQueue() {
        // The handler adds a batch before calling answer, so only the first batch sees a size of 1
        // and gets 422.
        answer = { if (batches.size == 1) 422 to "{}" else 200 to rows(it) { "ok" } }
        queue(*IntArray(60))
        // The first batch, 50 of the 60 punches, gets 422 and is dropped whole as rejected; the
        // remaining ten are accepted.
        assertEquals(listOf(10, 50, 0, true), sync())
        val log = activity.rejections.loadRejections()
        assertEquals(50, log.length())
        assertEquals("http_422", log.getJSONObject(49).getString("reason"))
        assertTrue(prefs().getString("last_recoverable_error", "")!!.contains("poison"))
        answer = { 422 to "{}" }
        // Punches without a client_uuid are still dropped on a 422.
        prefs().edit().putString("punch_queue", """[{"direction":"in"},{"direction":"out"}]""").commit()
        // The timeout makes a sync that never ends fail the test instead of hanging it.
        assertEquals(listOf(0, 2, 0, true), runBlocking { withTimeout(10_000) { activity.syncer.syncPunches() } }.let { listOf(it.accepted, it.rejected, it.remaining, it.online) })

        // Each of these answers, including a 200 whose body is not JSON or has no results, keeps
        // both punches queued and reports offline.
        for ((code, body) in listOf(408 to "{}", 425 to "{}", 429 to "{}", 401 to "{}", 403 to "{}", 500 to "{}", 200 to "<html>", 200 to "{}")) {
            answer = { code to body }
            queue(0, 0)
            assertEquals("$code $body", listOf(0, 0, 2, false), sync())
        }
        // An unreachable peer likewise keeps the queue.
        server.stop(0)
        assertEquals(listOf(0, 0, 2, false), sync())
    }
}
