/*
 * Runs the whole MainActivity under Robolectric against HrStubServer and small extra HTTP peers.
 * It covers uploading the punch queue, anchoring the clock from the X-Server-Time header, the
 * update dialog with its download and install, and the header photo. Each test writes prefs first,
 * often through configure, and starts the activity. It then uses settled or waitFor to let IO
 * coroutines and the main looper finish before checking prefs, server.requests(), dialogs and
 * views. Peers made by peer are kept in peers so tearDown stops them along with the server.
 */
package com.zunhr

import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import app.punch.DownloadCompleteReceiver
import app.punch.ThumbnailHolder
import com.sun.net.httpserver.HttpServer
import com.zunhr.TestSupport.click
import com.zunhr.TestSupport.configure
import com.zunhr.TestSupport.dialogText
import com.zunhr.TestSupport.prefs
import com.zunhr.TestSupport.screenText
import com.zunhr.TestSupport.type
import com.zunhr.TestSupport.waitFor
import hrstub.HrStubServer
import java.io.File
import java.net.URL
import java.time.Duration
import java.time.OffsetDateTime
import kotlinx.coroutines.job
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** Jobs 15-18: punch queue sync, the server clock, the app update, the supervisor photo. */
@RunWith(RobolectricTestRunner::class)
class SyncClockUpdateTest {
    private lateinit var server: HrStubServer
    private val peers = ArrayList<HttpServer>()

    @Before fun setUp() {
        // A fresh server on a free port for each test.
        server = HrStubServer().start(0)
        // The thumbnail memory cache lives outside the activity, so it is cleared to make each
        // photo test start empty.
        ThumbnailHolder.CACHE.evictAll()
    }

    @After fun tearDown() {
        server.stop()
        peers.forEach { it.stop(0) }
    }

    private fun start(): ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()

    /** Waits until every coroutine of the activity but its clock's is done (syncs, loads, the release check). */
    private fun settled(activity: MainActivity) =
        waitFor("app work done") { activity.lifecycleScope.coroutineContext.job.children.count() <= 1 }

    private fun resume(controller: ActivityController<MainActivity>) {
        // Pausing and then resuming runs the activity's resume work again, which the tests use to
        // trigger another sync.
        controller.pause().resume()
        settled(controller.get())
    }

    /** An HTTP peer answering every call with what [answer] gives for its path. */
    private fun peer(answer: (String) -> Pair<Int, String>): HttpServer = TestSupport.peer { ex ->
        ex.requestBody.readBytes()
        // Only the path is passed, without any query.
        val (code, text) = answer(ex.requestURI.path)
        // Every answer carries the fixed server time NOON_BANGKOK, which the clock test expects as
        // its anchor.
        ex.responseHeaders.set("X-Server-Time", NOON_BANGKOK.toString())
        // An empty text sends headers with no body (length -1) and closes the exchange.
        if (text.isEmpty()) ex.sendResponseHeaders(code, -1).also { ex.close() } else TestSupport.reply(ex, code, text)
    }.also { peers.add(it) }

    private fun url(peer: HttpServer) = "http://127.0.0.1:${peer.address.port}"

    private fun punch(uuid: String, vararg fields: Pair<String, Any>): JSONObject {
        // punched_at is set to now; the extra fields are added afterwards and can replace these.
        val p = JSONObject().put("client_uuid", uuid).put("direction", "in").put("punched_at", OffsetDateTime.now().toString())
        fields.forEach { (k, v) -> p.put(k, v) }
        return p
    }

    private fun queue(vararg punches: JSONObject) = prefs().edit().putString("punch_queue", JSONArray(punches.toList()).toString()).commit()

    private fun queued(): JSONArray = JSONArray(prefs().getString("punch_queue", null) ?: "[]")

    private fun rejections(): JSONArray = JSONArray(prefs().getString("punch_rejections", null) ?: "[]")

    /**
     * Each logged request is read as method, path and body; the JSON after the second space is the
     * posted body.
     */
    private fun batches(): List<JSONArray> = server.requests().filter { it.startsWith("POST /api/hr/punch/batch ") }
        .map { JSONObject(it.substringAfter(" ").substringAfter(" ")).getJSONArray("punches") }

    private fun reconnectWarning(activity: MainActivity): String {
        // Clicks the menu item with id 1 and returns the text of the dialog it opens. It dismisses
        // that dialog so the next lookup finds a new one.
        shadowOf(activity).clickMenuItem(1)
        return dialogText(TestSupport.latestDialog()).also { TestSupport.latestDialog()!!.dismiss() }
    }

    @Test fun queuedPunchesAreSentWhenTheServerIsReachableAndTheQueueDrains() {
        configure(server, "dev-supervisor-101", 101)
        // Port 1 on loopback is not reachable here, so the first sync leaves both punches queued.
        prefs().edit().putString("host", "http://127.0.0.1:1").commit()
        // u-ok carries the current uptime as _queued_elapsed_ms and u-bad a fixed
        // _punched_epoch_ms; both carry a _who name.
        queue(
            punch("u-ok", "employee_id" to 102, "_who" to "สุดา", "_queued_elapsed_ms" to SystemClock.elapsedRealtime()),
            punch("u-bad", "pin" to "000000", "_who" to "ใครก็ไม่รู้", "_punched_epoch_ms" to 1_700_000_000_000L),
        )
        val controller = start()
        val activity = controller.get()
        settled(activity)
        assertEquals(2, queued().length())
        // The dialog reports the two punches still queued.
        assertTrue(reconnectWarning(activity).contains("ยังมีการตอกบัตร 2 รายการ"))

        prefs().edit().putString("host", server.baseUrl()).commit()
        // With the host now reachable, the resume sends the queue.
        resume(controller)
        assertEquals(0, queued().length())
        val sent = server.punchesReceived()
        assertEquals(2, sent.length())
        // The local _who and _queued fields are left out of what is sent.
        assertFalse(sent.toString(), sent.toString().contains("_who") || sent.toString().contains("_queued"))
        // u-ok, queued with an uptime, is sent with offline false; u-bad, with only an epoch time,
        // is sent with offline true.
        assertEquals(false, sent.getJSONObject(0).get("offline"))
        assertEquals(true, sent.getJSONObject(1).get("offline"))
        val recorded = rejections()
        assertEquals(1, recorded.length())
        val bad = recorded.getJSONObject(0)
        // HrStubServer answered u-bad with invalid_pin. The record takes who and direction from
        // the queued punch and punched_at from _punched_epoch_ms.
        assertEquals(listOf("u-bad", "invalid_pin", "ใครก็ไม่รู้", "in"), listOf("uuid", "reason", "who", "direction").map { bad.getString(it) })
        assertEquals(1_700_000_000_000L, bad.getLong("punched_at"))
        assertTrue(bad.getString("message").contains("PIN"))
        // With a rejection recorded and the queue empty, the dialog shows its other warning
        // instead of a queue count.
        assertTrue(reconnectWarning(activity).contains("การจับคู่กับร้านนี้จะถูกล้าง"))

        // A punch sent again after a lost answer is a duplicate: it leaves the queue, nothing is recorded.
        queue(punch("u-ok", "employee_id" to 102))
        resume(controller)
        assertEquals(0, queued().length())
        // The duplicate did reach the server, making three punches received.
        assertEquals(3, server.punchesReceived().length())
        assertEquals(1, rejections().length())
    }

    @Test fun theQueueIsSentInBatchesOfAtMostFiftyAndUnderTheSizeCap() {
        configure(server, "dev-supervisor-101", 101)
        // Each 800 000-character note makes a punch large enough to fill a batch by size.
        val big = "x".repeat(800_000)
        val punches = listOf(punch("big-1", "employee_id" to 101, "note" to big), punch("big-2", "employee_id" to 101, "note" to big)) +
            (1..60).map { punch("s-$it", "employee_id" to 102) }
        queue(*punches.toTypedArray())
        // Created only, not resumed: the main screen showing is enough to send the queue.
        settled(Robolectric.buildActivity(MainActivity::class.java).create().get())
        assertEquals(0, queued().length())
        // 62 punches go as 1, 50 and 11. big-1 and big-2 cannot share a batch under the size cap,
        // so big-1 goes alone. big-2 leads the next batch with 49 small punches, and the 50-punch
        // limit leaves 11 for the last.
        assertEquals(listOf(1, 50, 11), batches().map { it.length() })
        assertEquals("big-2", batches()[1].getJSONObject(0).getString("client_uuid"))
    }

    @Test fun serverTimeAnchorsTheClockLabelWhichTicksAndMarksALostAnchor() {
        // Every call, whatever the path, gets 200 with the X-Server-Time header, so pointing the
        // host here anchors the clock at NOON_BANGKOK.
        val peer = peer { 200 to "{}" }
        configure(server, "dev-supervisor-101", 101)
        prefs().edit().putString("host", url(peer)).commit()
        val activity = start().get()
        settled(activity)
        assertEquals(NOON_BANGKOK, prefs().getLong("clock_anchor_server_ms", 0))
        // The label shows the server's time plus the uptime since the anchor, as of its last tick (at most a second ago).
        fun anchored(agoMs: Long) = java.time.Instant.ofEpochMilli(NOON_BANGKOK + SystemClock.elapsedRealtime() - agoMs - prefs().getLong("clock_anchor_elapsed_ms", -1))
            .atZone(java.time.ZoneId.of("Asia/Bangkok")).format(java.time.format.DateTimeFormatter.ofPattern("HH:mm:ss"))
        val looper = shadowOf(Looper.getMainLooper())
        // After 3 s and then 2 s more, the label ticks once a second and may lag the exact
        // anchored time by up to 999 ms, so either reading passes.
        for (step in listOf(3L, 2L)) {
            looper.idleFor(Duration.ofSeconds(step))
            val label = activity.clockLabel.text.toString()
            assertTrue("$label at ${anchored(0)}", label == anchored(0) || label == anchored(999))
        }
        // A few seconds after noon, the label reads 12:00:0x.
        assertTrue(activity.clockLabel.text.startsWith("12:00:0"))
        // The device's uptime moves two minutes while its wall clock does not: a clock jump.
        looper.idleFor(Duration.ofMinutes(2))
        // The lost anchor is marked by a device-time suffix on the label.
        assertTrue(activity.clockLabel.text.toString(), activity.clockLabel.text.endsWith("(เวลาเครื่อง)"))
    }

    /**
     * Update dialogs are picked out by their new-version text for 0.7.0.
     */
    private fun updateDialogs(): List<AlertDialog> =
        ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().filter { dialogText(it).contains("มีเวอร์ชันใหม่ 0.7.0") }

    /**
     * Where the APK goes: under the app's external Downloads directory.
     */
    private fun apkFile(): File = File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update-17.apk")

    @Test fun updateDialogShowsOnceAndLaterWaitsFiveMinutesBeforeItMayShowAgain() {
        configure(server, "dev-supervisor-101", 101)
        val activity = start().get()
        waitFor("update dialog") { updateDialogs().isNotEmpty() }
        assertTrue(dialogText(updateDialogs()[0]).contains("แก้ปัญหาตอกบัตรค้างส่ง"))
        activity.showMainScreen()
        settled(activity)
        // showMainScreen runs the release check a second time, yet only one update dialog is
        // shown.
        assertEquals(2, server.requests().count { it.startsWith("GET /api/app-releases/latest") })
        assertEquals(1, updateDialogs().size)

        // The negative button dismisses the offer, and the flag stays set for five minutes: still
        // true at 299 s, false by 301 s.
        updateDialogs()[0].getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        TestSupport.idle()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(299))
        assertTrue(activity.updateDialogShown)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertFalse(activity.updateDialogShown)
        activity.showMainScreen()
        // After the wait, showing the main screen offers the update again.
        waitFor("update dialog again") { updateDialogs().size == 2 }
    }

    @Test fun downloadEnqueuesTheApkIntoTheAppFilesAndListensForItsCompletion() {
        configure(server, "dev-supervisor-101", 101)
        val activity = start().get()
        waitFor("update dialog") { updateDialogs().isNotEmpty() }
        val dialog = updateDialogs()[0]
        assertEquals("ดาวน์โหลด", dialog.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.idle()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // The registered DownloadCompleteReceivers for DOWNLOAD_COMPLETE; single() below needs
        // exactly one.
        fun receivers() = app.registeredReceivers.filter { it.intentFilter.hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE) }
            .map { it.broadcastReceiver }.filterIsInstance<DownloadCompleteReceiver>()
        val id = receivers().single().downloadId
        val downloads = shadowOf(activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        assertEquals(1, downloads.requestCount)
        val request = shadowOf(downloads.getRequest(id))
        // The request fetches the release APK from the server into apkFile().
        assertEquals(server.baseUrl() + "/downloads/hr-supervisor-0.7.0.apk", request.uri.toString())
        assertEquals(apkFile().absolutePath, request.destination.path)

        // A completion for another download id leaves the receiver registered; only its own id
        // unregisters it.
        activity.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1))
        TestSupport.idle()
        assertEquals(1, receivers().size)
        activity.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        TestSupport.idle()
        assertTrue(receivers().isEmpty())
    }

    @Test fun anApkInPlaceWithTheReleaseShaIsOfferedForInstallAndAWrongOneIsNot() {
        configure(server, "dev-supervisor-101", 101)
        val bytes = URL(server.baseUrl() + "/downloads/hr-supervisor-0.7.0.apk").readBytes()
        // All bytes but the last, so the file's hash differs from the release's.
        apkFile().writeBytes(bytes.copyOf(bytes.size - 1))
        start()
        waitFor("update dialog") { updateDialogs().isNotEmpty() }
        val download = updateDialogs()[0].getButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals("ดาวน์โหลด", download.text.toString())
        download.performClick()
        TestSupport.idle()
        // DownloadManager does not overwrite: the stale file must go, or the download lands under another name.
        assertFalse(apkFile().exists())

        // Now the exact bytes, so the file matches and the dialog offers install instead.
        apkFile().writeBytes(bytes)
        val activity = start().get()
        waitFor("second update dialog") { updateDialogs().size == 2 }
        val install = updateDialogs()[1].getButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals("ติดตั้ง", install.text.toString())
        install.performClick()
        TestSupport.idle()
        // Install opens the APK through the app's FileProvider content URI with a read grant.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("application/vnd.android.package-archive", started.type)
        assertEquals("content", started.data!!.scheme)
        assertEquals("com.zunhr.supervisor.fileprovider", started.data!!.authority)
        assertTrue(started.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertTrue(started.data!!.path!!.endsWith("/update-17.apk"))
        val app = RuntimeEnvironment.getApplication()
        val declared = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!
        assertTrue("the installer needs it", declared.contains(Manifest.permission.REQUEST_INSTALL_PACKAGES))
    }

    /** The header's photo circle: its initials label and its image. */
    private fun header(activity: MainActivity): Pair<TextView, ImageView> =
        TestSupport.views(activity.window.decorView).filterIsInstance<FrameLayout>()
            .first { it.childCount == 2 && it.getChildAt(0) is TextView && it.getChildAt(1) is ImageView }
            .let { it.getChildAt(0) as TextView to it.getChildAt(1) as ImageView }

    private fun photoRequests(id: Int) = server.requests().count { it.startsWith("GET /photos/$id.png") }

    @Test fun supervisorPhotoShowsCroppedToItsCircleSizeAndComesFromTheDiskCacheNextTime() {
        // A device not yet bound: binding it with the PIN loads the supervisor's name and photo.
        configure(server, "dev-unbound-7")
        val activity = start().get()
        type(activity, "PIN 6 หลัก", "246810")
        click(activity, "ผูกเครื่องกับบัญชีของฉัน")
        waitFor("photo") { screenText(activity).contains("สมชาย ใจดี") && header(activity).second.visibility == View.VISIBLE }
        val (initials, image) = header(activity)
        // The initials label shows the first letter of the name.
        assertEquals("ส", initials.text.toString())
        val bitmap = (image.drawable as BitmapDrawable).bitmap
        // The bitmap is square and as wide as the circle, so it was cropped and scaled to the
        // circle's size.
        assertEquals(bitmap.width, bitmap.height)
        assertEquals(initials.layoutParams.width, bitmap.width)
        // One network fetch, and one file written to the thumbs disk cache.
        assertEquals(1, photoRequests(101))
        assertEquals(1, File(activity.cacheDir, "thumbs").listFiles()!!.size)

        // With the memory cache cleared, the next activity must take the photo from disk, so the
        // request count stays at 1.
        ThumbnailHolder.CACHE.evictAll()
        val again = start().get()
        waitFor("photo again") { header(again).second.visibility == View.VISIBLE }
        assertTrue(header(again).second.drawable is BitmapDrawable)
        assertEquals(1, photoRequests(101))
    }

    @Test fun initialsShowWhileThereIsNoPhotoOrItFails() {
        configure(server, "dev-staff-102", 102)
        // A bound name without a photo URL shows initials and hides the image.
        prefs().edit().putString("bound_employee_name", "สุดา รักงาน").commit()
        val first = start().get()
        settled(first)
        assertEquals("ส", header(first).first.text.toString())
        assertEquals(View.GONE, header(first).second.visibility)

        // A photo URL that fails to load still leaves the initials showing.
        prefs().edit().putString("bound_employee_photo", server.baseUrl() + "/photos/102.png").commit()
        val failing = start().get()
        settled(failing)
        assertTrue(photoRequests(102) > 0)
        assertEquals(View.VISIBLE, header(failing).first.visibility)
        assertEquals(View.GONE, header(failing).second.visibility)
    }

    @Test fun theBindingCheckFillsInRoleAndPhotoAfterALinkAndDropsABindingTheServerNoLongerKnows() {
        val activity = start().get()
        // A pairing link carries the token and server; after pairing, the binding check fills in
        // role and photo.
        type(activity, "รหัสจับคู่", "zunhr://pair?token=act-7f3c9a2e51b84d06&server=" + server.baseUrl())
        click(activity, "จับคู่")
        waitFor("role and photo") { screenText(activity).contains("หัวหน้าร้าน · หน้าร้าน") && header(activity).second.visibility == View.VISIBLE }

        // Token dev-unbound-7 with a local binding to 101: the server does not know that binding,
        // so it is cleared and the PIN screen shows.
        configure(server, "dev-unbound-7", 101)
        val unbound = start().get()
        waitFor("PIN screen") { screenText(unbound).contains("เครื่องนี้เป็นของใคร") }
        assertEquals(0L, prefs().getLong("bound_employee_id", 0))
    }

    private companion object {
        /** 2024-01-01 12:00:00 in Bangkok. */
        const val NOON_BANGKOK = 1_704_085_200_000L
    }
}
