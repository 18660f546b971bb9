/*
 * Robolectric tests of the pairing flows MainActivity offers when no credentials are stored, run
 * against an HrStubServer whose address is saved as central_url before every test. They cover
 * six-character codes resolved at the central URL or a typed host, long tokens claimed directly,
 * pairing links that are typed, scanned or passed to handlePairingUri, staff invites scanned after
 * a camera permission prompt, the advanced LAN fields, the resolver dialog, the reconnect menu and
 * the about dialog. Answers the stub never gives come from short-lived peer servers built with
 * TestSupport.peer that reply with fixed JSON. Outcomes are read from toasts, dialogs, saved
 * preferences and the stub's request log.
 */
package com.zunhr

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import com.zunhr.TestSupport.click
import com.zunhr.TestSupport.configure
import com.zunhr.TestSupport.dialogText
import com.zunhr.TestSupport.latestDialog
import com.zunhr.TestSupport.launch
import com.zunhr.TestSupport.prefs
import com.zunhr.TestSupport.screenText
import com.zunhr.TestSupport.toast
import com.zunhr.TestSupport.type
import com.zunhr.TestSupport.waitFor
import hrstub.HrStubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PairingScreenTest {
    private lateinit var server: HrStubServer
    private val pinScreen = "เครื่องนี้เป็นของใคร"

    @Before fun setUp() {
        server = HrStubServer().start(0)
        // Six-character codes resolve at the stub by default; one test points central_url at an
        // unreachable port instead.
        prefs().edit().putString("central_url", server.baseUrl()).commit()
    }

    @After fun tearDown() = server.stop()

    /**
     * A claim may or may not bring a bound employee, so the PIN screen heading and the
     * supervisor's name both count as paired.
     */
    private fun paired(activity: MainActivity) = waitFor("main screen") { screenText(activity).contains(pinScreen) || screenText(activity).contains("สมชาย") }

    /**
     * The host field exists only after the LAN toggle is clicked, so the toggle must come first.
     */
    private fun showAdvanced(activity: MainActivity, host: String) {
        click(activity, "ตั้งค่าร้าน LAN")
        type(activity, "โฮสต์ร้าน", host)
    }

    @Test fun freshInstallShowsThePairingScreen() {
        // A fresh install has no token, so launch lands on pairing with the advanced fields
        // hidden.
        val text = screenText(launch())
        for (shown in listOf("รหัสจับคู่", "จับคู่", "สแกน QR", "เข้าใช้งานด้วยลิงก์เชิญพนักงาน", "ตั้งค่าร้าน LAN", "เกี่ยวกับแอป")) {
            assertTrue("missing '$shown' in:\n$text", text.contains(shown))
        }
        assertFalse(text.contains("โฮสต์ร้าน"))
    }

    @Test fun sixCharacterCodeIsResolvedAtTheCentralUrlThenClaimed() {
        val activity = launch()
        // Mixed case, a hyphen and a space are still accepted as a six-character code.
        type(activity, "รหัสจับคู่", "abc-1 23")
        click(activity, "จับคู่")
        paired(activity)
        // Without a typed host, the resolving central URL becomes the stored host.
        assertEquals(server.baseUrl(), prefs().getString("host", null))
        assertTrue(prefs().getString("api_token", "")!!.isNotBlank())
        assertEquals(7L, prefs().getLong("store_id", 0))
        // The claim must carry the token the resolve step returned, not the typed code.
        assertTrue(server.requests().any { it.startsWith("POST /api/devices/claim") && it.contains("SUPV7K2Q9M") })
    }

    @Test fun sixCharacterCodeUsesTheTypedHostAndAnUnknownCodeShowsItsToast() {
        // Nothing is expected to answer on port 1, so the resolve can only succeed through the
        // typed host.
        prefs().edit().putString("central_url", "http://127.0.0.1:1").commit()
        val activity = launch()
        showAdvanced(activity, server.baseUrl())
        type(activity, "รหัสจับคู่", "ZZZ999")
        click(activity, "จับคู่")
        waitFor("toast") { toast() != null }
        assertEquals("รหัสไม่ถูกต้อง หมดอายุ หรือเชื่อมต่อเซิร์ฟเวอร์ไม่ได้", toast())
        assertTrue(server.requests().any { it.startsWith("POST /api/pairing/resolve") })
        // A resolve answer without server_url must be refused with its own message.
        val peer = TestSupport.peer { TestSupport.reply(it, 200, """{"server_url":null,"token":"SUPV3H8W5T"}""") }
        try {
            // Cleared so the wait below cannot match the previous toast.
            ShadowToast.reset()
            type(activity, "โฮสต์ร้าน", "http://127.0.0.1:${peer.address.port}")
            click(activity, "จับคู่")
            waitFor("toast for a null server_url") { toast() != null }
            assertEquals("ข้อมูลร้านไม่สมบูรณ์ กรุณาขอรหัสใหม่", toast())
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            peer.stop(0)
        }
        // A later valid code on the stub still pairs, so the earlier failures left no stale state.
        type(activity, "โฮสต์ร้าน", server.baseUrl())
        type(activity, "รหัสจับคู่", "ABC123")
        click(activity, "จับคู่")
        paired(activity)
    }

    /**
     * A long token is claimed directly at the typed host; the device name is saved trimmed and a
     * device uuid is kept.
     */
    @Test fun tokenAndHostPairTheDeviceUnderTheTrimmedName() {
        val activity = launch()
        showAdvanced(activity, server.baseUrl())
        type(activity, "ชื่อเครื่อง", "  เคาน์เตอร์ 2  ")
        type(activity, "รหัสจับคู่", "supv3h8w5t")
        click(activity, "จับคู่")
        paired(activity)
        assertEquals("เคาน์เตอร์ 2", prefs().getString("device_name", null))
        assertEquals(7L, prefs().getLong("store_id", 0))
        assertTrue(prefs().getString("device_uuid", "")!!.isNotBlank())
        assertTrue(prefs().getString("api_token", "")!!.isNotBlank())
    }

    /**
     * Each refusal maps to its own toast: a token issued for another app, an unknown token (404),
     * an unreachable host, and a code too short to try. A token that has been claimed once is then
     * refused on a fresh install.
     */
    @Test fun eachClaimFailureShowsItsOwnToast() {
        val activity = launch()
        fun attempt(host: String, code: String): String? {
            // Reset before each try so the returned toast belongs to this attempt.
            ShadowToast.reset()
            type(activity, "โฮสต์ร้าน", host)
            type(activity, "รหัสจับคู่", code)
            click(activity, "จับคู่")
            waitFor("toast for $code") { toast() != null }
            return toast()
        }
        showAdvanced(activity, server.baseUrl())
        assertEquals("รหัสนี้ไม่ได้ออกให้แอป แอปหัวหน้า", attempt(server.baseUrl(), "KIOSK4X8PZ"))
        assertEquals("เชื่อมต่อไม่สำเร็จ (404)", attempt(server.baseUrl(), "NOSUCHTKN"))
        assertEquals("เชื่อมต่อเซิร์ฟเวอร์ไม่ได้", attempt("http://127.0.0.1:1", "SUPV3H8W5T"))
        assertEquals("กรอกรหัสจับคู่จากหน้า อุปกรณ์ หรือสแกน QR", attempt(server.baseUrl(), "1234"))
        type(activity, "รหัสจับคู่", "SUPV7K2Q9M")
        click(activity, "จับคู่")
        paired(activity)
        // Clearing all preferences makes the next launch a fresh install, while the stub still
        // remembers the earlier claim.
        prefs().edit().clear().commit()
        val again = launch()
        showAdvanced(again, server.baseUrl())
        type(again, "รหัสจับคู่", "SUPV7K2Q9M")
        ShadowToast.reset()
        click(again, "จับคู่")
        waitFor("toast") { toast() != null }
        assertEquals("รหัสหมดอายุหรือถูกใช้ไปแล้ว", toast())
    }

    /**
     * A typed app-scheme link with token and server parameters activates the device and stores the
     * bound employee's id and code.
     */
    @Test fun typedLinkActivatesAndStoresTheBoundEmployee() {
        val activity = launch()
        type(activity, "รหัสจับคู่", "zunhr://pair?token=act-7f3c9a2e51b84d06&server=" + server.baseUrl())
        click(activity, "จับคู่")
        waitFor("main screen") { screenText(activity).contains("สมชาย ใจดี") }
        assertEquals(101L, prefs().getLong("bound_employee_id", 0))
        assertEquals("E0101", prefs().getString("bound_employee_code", null))
    }

    /**
     * A scan that re-pairs to the same host replaces the bound employee (55 becomes 102) and drops
     * the stored store name, but keeps the punch queue.
     */
    @Test fun scannedLinkRePairingOnTheSameHostClearsBindingAndStoreName() {
        configure(server, "dev-unbound-7")
        prefs().edit().putString("store_name", "old store").putLong("bound_employee_id", 55).putString("punch_queue", "[]").commit()
        val activity = launch()
        // The scanner launcher is started directly and its result delivered through the shadow
        // with a SCAN_RESULT extra.
        activity.scanResultLauncher.launch(com.journeyapps.barcodescanner.ScanOptions())
        val started = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
            Intent().putExtra("SCAN_RESULT", server.baseUrl() + "/pair?token=inv_hT5yN1cV8bM2xK6qJ0wD"))
        waitFor("re-paired") { prefs().getLong("bound_employee_id", 0) == 102L }
        assertNull(prefs().getString("store_name", null))
        assertEquals("[]", prefs().getString("punch_queue", null))
    }

    /**
     * A link naming another host replaces the host and drops the old punch queue; a blank or null
     * api_token in the answer must end in an error dialog.
     */
    @Test fun linkToAnotherHostClearsTheOldCredentialsAndABlankTokenShowsTheErrorDialog() {
        prefs().edit().putString("api_token", "old").putString("host", "http://127.0.0.1:1").putString("punch_queue", "[{}]").commit()
        val activity = launch()
        // A second link scheme is accepted as well.
        activity.handlePairingUri("zunpos://pair?token=act-7f3c9a2e51b84d06&server=" + server.baseUrl())
        waitFor("activated") { prefs().getLong("bound_employee_id", 0) == 101L }
        assertNull(prefs().getString("punch_queue", null))
        assertEquals(server.baseUrl(), prefs().getString("host", null))

        // A var captured by the peer's lambda, so the second call can get a different answer from
        // the same peer.
        var answer = """{"api_token":""}"""
        val peer = TestSupport.peer { TestSupport.reply(it, 200, answer) }
        try {
            activity.handlePairingUri("http://127.0.0.1:${peer.address.port}/pair?token=anything")
            waitFor("error dialog") { TestSupport.allDialogsText().contains("ไม่ได้ให้สิทธิ์") }
            // Cleared so the second wait cannot match the first dialog.
            ShadowDialog.reset()
            answer = """{"api_token":null}"""
            activity.handlePairingUri("http://127.0.0.1:${peer.address.port}/pair?token=anything")
            waitFor("error dialog for a null token") { TestSupport.allDialogsText().contains("ไม่ได้ให้สิทธิ์") }
        } finally {
            peer.stop(0)
        }
    }

    /**
     * When an answer has null server_url and device_uuid, the called host and the stored uuid are
     * kept, for a claim and for a link alike.
     */
    @Test fun aClaimOrLinkAnswerWithNullServerUrlAndUuidKeepsTheCalledHostAndTheStoredUuid() {
        val peer = TestSupport.peer { TestSupport.reply(it, 200, """{"api_token":"t-peer","server_url":null,"device_uuid":null,"store_id":7}""") }
        val host = "http://127.0.0.1:${peer.address.port}"
        try {
            prefs().edit().putString("device_uuid", "u-kept").commit()
            val activity = launch()
            showAdvanced(activity, host)
            type(activity, "รหัสจับคู่", "SUPV3H8W5T")
            click(activity, "จับคู่")
            waitFor("claimed") { prefs().getString("api_token", null) == "t-peer" }
            assertEquals(listOf(host, "u-kept"), listOf(prefs().getString("host", null), prefs().getString("device_uuid", null)))
            // Reset so the wait below passes only after the link writes the token again.
            prefs().edit().putString("api_token", "old").commit()
            activity.handlePairingUri("$host/pair?token=anything")
            waitFor("activated") { prefs().getString("api_token", null) == "t-peer" }
            assertEquals(listOf(host, "u-kept"), listOf(prefs().getString("host", null), prefs().getString("device_uuid", null)))
        } finally {
            peer.stop(0)
        }
    }

    /**
     * The invite button first asks for the camera, then scans; the staff join link shows who will
     * be bound, and confirming activates the device with the invite token.
     */
    @Test fun staffInviteAsksForTheCameraThenShowsWhoAndAdopts() {
        val activity = launch()
        click(activity, "เข้าใช้งานด้วยลิงก์เชิญพนักงาน")
        val request = shadowOf(activity).lastRequestedPermission
        assertTrue(request.requestedPermissions.contains(Manifest.permission.CAMERA))
        // Granted on the application before the callback, so a permission check inside it sees the
        // camera allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        waitFor("scanner") { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val scanner = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(scanner.intent, Activity.RESULT_OK,
            Intent().putExtra("SCAN_RESULT", server.baseUrl() + "/staff/join/inv_Q7mK2pX9vR4tL8wZ3nB6"))
        waitFor("who dialog") { dialogText(latestDialog()).contains("สมชาย ใจดี") }
        latestDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("adopted") { prefs().getLong("bound_employee_id", 0) == 101L && screenText(activity).contains("สมชาย ใจดี") }
        assertTrue(server.requests().any { it.startsWith("POST /api/devices/activate") && it.contains("inv_Q7mK2pX9vR4tL8wZ3nB6") })
    }

    /**
     * A denied camera, a join link too short to be an invite, and a paired device with queued
     * punches each end in their own dialog.
     */
    @Test fun staffInviteRefusalsShowTheirErrorDialogs() {
        val activity = launch()
        click(activity, "เข้าใช้งานด้วยลิงก์เชิญพนักงาน")
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        waitFor("camera refused") { dialogText(latestDialog()).contains("อนุญาตให้ใช้กล้อง") }

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // Clicks the invite button, waits for the scanner to start and returns the given text as
        // its result.
        fun scan(contents: String) {
            click(activity, "เข้าใช้งานด้วยลิงก์เชิญพนักงาน")
            waitFor("scanner") { shadowOf(activity).peekNextStartedActivityForResult() != null }
            val scanner = shadowOf(activity).nextStartedActivityForResult
            shadowOf(activity).receiveResult(scanner.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", contents))
        }
        scan(server.baseUrl() + "/staff/join/short")
        assertTrue(dialogText(latestDialog()).contains("ไม่ใช่ลิงก์เชิญ"))

        // The device now counts as paired, and the two queued punches must be named in the
        // warning.
        configure(server, "dev-unbound-7")
        prefs().edit().putString("punch_queue", """[{"client_uuid":"a"},{"client_uuid":"b"}]""").commit()
        scan(server.baseUrl() + "/staff/join/inv_Q7mK2pX9vR4tL8wZ3nB6")
        assertTrue(dialogText(latestDialog()).contains("ค้างส่ง 2 รายการ"))
    }

    /**
     * The same control toggles the advanced section open and closed, and its label changes with
     * it.
     */
    @Test fun advancedToggleShowsAndHidesTheSelfHostFields() {
        val activity = launch()
        click(activity, "ตั้งค่าร้าน LAN")
        assertTrue(screenText(activity).contains("โฮสต์ร้าน"))
        assertTrue(screenText(activity).contains("ซ่อนการตั้งค่าขั้นสูง"))
        click(activity, "ซ่อนการตั้งค่าขั้นสูง")
        assertFalse(screenText(activity).contains("โฮสต์ร้าน"))
        assertTrue(screenText(activity).contains("ตั้งค่าร้าน LAN"))
    }

    /**
     * The resolver dialog is prefilled with the current central URL; saving trims the text and
     * stores the built-in default when it is left blank.
     */
    @Test fun centralUrlDialogShowsSavesTrimmedAndDefaultsWhenBlank() {
        val activity = launch()
        click(activity, "ตั้งค่าร้าน LAN")
        click(activity, "Central resolver")
        val dialog = latestDialog()!!
        val field = TestSupport.field(dialog.window!!.decorView, "https://")!!
        assertEquals(server.baseUrl(), field.text.toString())
        // Spaces at both ends and a trailing slash; the stored value keeps neither.
        field.setText("  https://resolver.test/base/  ")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.idle()
        assertEquals("https://resolver.test/base", prefs().getString("central_url", null))
        click(activity, "Central resolver")
        TestSupport.field(latestDialog()!!.window!!.decorView, "https://")!!.setText("")
        latestDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.idle()
        assertEquals("https://central.example", prefs().getString("central_url", null))
    }

    @Test fun reconnectWarnsWithQueuedPunchesThenClearsTheDevice() {
        // A device whose server is out of reach keeps its queue; reconnect is in the main screen's menu.
        prefs().edit().putString("api_token", "tok").putString("host", "http://127.0.0.1:1")
            .putString("punch_queue", """[{"client_uuid":"a"},{"client_uuid":"b"},{"client_uuid":"c"}]""").commit()
        val activity = launch()
        assertTrue(screenText(activity).contains(pinScreen))
        // Clicks the menu item with id 1, the reconnect item; the warning must count the three
        // queued punches.
        shadowOf(activity).clickMenuItem(1)
        assertTrue(dialogText(latestDialog()).contains("3 รายการที่ยังไม่ได้ส่ง"))
        latestDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.idle()
        // Confirming removes the token and the queue and returns to the pairing screen.
        assertNull(prefs().getString("api_token", null))
        assertNull(prefs().getString("punch_queue", null))
        assertTrue(screenText(activity).contains("รหัสจับคู่"))
        shadowOf(activity).clickMenuItem(1)
        // With nothing queued the dialog shows the plain clearing message instead.
        assertTrue(dialogText(latestDialog()).contains("การจับคู่กับร้านนี้จะถูกล้าง"))
    }

    @Test fun aboutShowsNameVersionAndDevice() {
        val activity = launch()
        click(activity, "เกี่ยวกับแอป")
        val text = dialogText(latestDialog())
        // The about dialog shows the app name, the version with its build number, and a device
        // line.
        assertTrue(text, text.contains("แอปหัวหน้า") && text.contains("0.6.0 (15)") && text.contains("เครื่อง:"))
    }
}
