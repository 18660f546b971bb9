/*
 * Robolectric tests that drive MainActivity against an HrStubServer started on a free port before
 * each test and stopped after it, covering PIN binding, the approvals list and its chips, the
 * detail sheets, approve and reject posts, the team tab with paging, the account dialog and
 * resume. Helpers seed preferences with configure and prefs, launch, then tap views by their
 * visible text or content description and poll screen text with waitFor until async loads settle.
 * What the app sent is proved from the stub's request log, whose entries start with the method and
 * path and also carry the body. Preferences are always written before launch, or between pause and
 * resume, the points where the screen is expected to read them.
 */
package com.zunhr

import android.content.DialogInterface
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.zunhr.TestSupport.configure
import com.zunhr.TestSupport.dialogText
import com.zunhr.TestSupport.find
import com.zunhr.TestSupport.idle
import com.zunhr.TestSupport.launch
import com.zunhr.TestSupport.prefs
import com.zunhr.TestSupport.screenText
import com.zunhr.TestSupport.type
import com.zunhr.TestSupport.waitFor
import hrstub.HrStubServer
import java.net.HttpURLConnection
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    /**
     * Not final because accountDialogShowsWhoAndSwitchUserUnbindsFirst replaces it mid-test;
     * tearDown stops whichever instance is current at the end.
     */
    private lateinit var server: HrStubServer
    /**
     * Heading text used as the marker that the PIN screen is showing.
     */
    private val pinScreen = "เครื่องนี้เป็นของใคร"
    /**
     * Marker text of the panel shown to an account without the right for a tab.
     */
    private val noRight = "บัญชีนี้ยังไม่มีสิทธิ์"

    @Before fun setUp() {
        // Port 0 lets the stub pick a free port; tests read the real address back through
        // baseUrl().
        server = HrStubServer().start(0)
    }

    @After fun tearDown() = server.stop()

    /** Device 101 as pairing and a PIN bind leave it. */
    private fun seedSupervisor() {
        // configure is given the stub, the supervisor token and employee id 101; later checks that
        // bound_employee_id reads 101 depend on this.
        configure(server, "dev-supervisor-101", 101)
        // commit writes synchronously, so these display fields are in place before launch reads
        // them.
        prefs().edit().putString("bound_employee_name", "สมชาย ใจดี").putString("bound_employee_code", "E0101")
            .putString("bound_employee_role", "หัวหน้าร้าน · หน้าร้าน").putString("store_name", "สาขาสยาม")
            .putLong("store_id", 7).putString("device_name", "เคาน์เตอร์ 1").commit()
    }

    /**
     * Returns only once the full list is on screen, so tests can tap rows straight away.
     */
    private fun supervisor(): MainActivity {
        seedSupervisor()
        return launch().also { listed(it) }
    }

    /**
     * Done when the total chip reads 7 and the loading text is gone; checking the chip alone could
     * pass while a reload is still in flight.
     */
    private fun listed(activity: MainActivity) = waitFor("approvals list") { has(activity, "ทั้งหมด 7") && !has(activity, "กำลังโหลด…") }

    /**
     * Substring match over the whole screen text, so a label also matches when it is part of a
     * longer line.
     */
    private fun has(activity: MainActivity, text: String) = screenText(activity).contains(text)

    /** Clicks the nearest view that handles clicks at or above the one showing the text. */
    private fun tap(activity: MainActivity, text: String) {
        // Fails with the full screen text so a missing or reworded label is easy to diagnose.
        var view: View? = find(activity.window.decorView, text) ?: throw AssertionError("no '$text' in:\n" + screenText(activity))
        // Labels usually sit inside a clickable row or button, so this walks up the parents to the
        // first view with a click listener; if none is found, view ends up null and the !! below
        // throws.
        while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
        view!!.performClick()
        // Lets posted UI work run before the next step reads the screen.
        idle()
    }

    private fun tapDescribed(activity: MainActivity, description: String) {
        // first throws if no view carries that description, for icon buttons that have no text.
        TestSupport.views(activity.window.decorView).first { it.contentDescription?.toString() == description }.performClick()
        idle()
    }

    /**
     * Takes the newest matching dialog, because the account dialog is opened several times in one
     * test and older copies stay in the shown list.
     */
    private fun dialogWith(text: String): AlertDialog =
        ShadowDialog.getShownDialogs().last { dialogText(it).contains(text) } as AlertDialog

    private fun press(dialog: AlertDialog, which: Int) {
        dialog.getButton(which).performClick()
        idle()
    }

    /**
     * Entries begin with the method and path, so a prefix selects one endpoint; a prefix that
     * includes the query string also pins the exact filter sent.
     */
    private fun received(prefix: String) = server.requests().filter { it.startsWith(prefix) }

    private fun bindByPin(activity: MainActivity, pin: String) {
        type(activity, "PIN 6 หลัก", pin)
        tap(activity, "ผูกเครื่องกับบัญชีของฉัน")
    }

    /**
     * Walks one bind attempt per case: a five-digit PIN refused before any request, a wrong PIN, a
     * PIN shared by several employees, then the supervisor's PIN that binds id 101.
     */
    @Test fun pinBindingWarnsMapsServerRefusalsAndShowsTheSupervisor() {
        configure(server, "dev-unbound-7")
        val activity = launch()
        waitFor("PIN screen") { has(activity, pinScreen) }
        bindByPin(activity, "24681")
        assertTrue(has(activity, "ใส่ PIN ให้ครบ 6 หลักก่อน"))
        // No bind request at all proves the length check runs before the network call.
        assertTrue(received("POST /api/hr/device/bind-employee").isEmpty())
        bindByPin(activity, "999999")
        waitFor("invalid PIN") { has(activity, "PIN ไม่ถูกต้อง — ลองใหม่ ถ้าลืมให้หัวหน้าตั้ง PIN ใหม่ให้") }
        bindByPin(activity, "112233")
        waitFor("ambiguous PIN") { has(activity, "PIN นี้ซ้ำกับพนักงานคนอื่น") }
        bindByPin(activity, "246810")
        waitFor("main content") { has(activity, "สมชาย ใจดี") && has(activity, "หัวหน้าร้าน · หน้าร้าน") }
        // The PIN screen must be gone, not merely covered by the main content.
        assertFalse(has(activity, pinScreen))
        assertEquals(101L, prefs().getLong("bound_employee_id", 0))
    }

    /**
     * The list shows every kind with per-kind chip counts (3 + 2 + 1 + 1 = 7) and their durations,
     * reasons and swap partners; the OT chip then narrows the list through a server query.
     */
    @Test fun approvalsListShowsEveryKindWithCountsAndAChipFilters() {
        val activity = supervisor()
        val text = screenText(activity)
        for (shown in listOf("ลา 3", "OT 2", "แก้เวลา 1", "สลับวันหยุด 1", "ลาพักร้อน", "(2 วัน)", "(2 ชม. 30 นาที)",
                "ขอแก้เวลาวันที่", "สุดา รักงาน", "⇄  วิชัย มั่นคง", "เหตุผล: ย้ายบ้าน")) {
            assertTrue("missing '$shown' in:\n$text", text.contains(shown))
        }
        // The badge view found for "7" must read exactly 7, and a content description repeats the
        // count for accessibility services.
        assertEquals("7", find(activity.window.decorView, "7")?.text.toString())
        assertTrue(TestSupport.views(activity.window.decorView).any { it.contentDescription == "รออนุมัติ (7)" })
        tap(activity, "OT 2")
        // Filtering is done by the server: the chip must send type=ot with status=pending, and the
        // wait also covers the reload finishing.
        waitFor("OT only") { received("GET /api/hr/approvals?type=ot&status=pending").isNotEmpty() && !has(activity, "กำลังโหลด…") }
        assertTrue(has(activity, "(1 ชม.)") && has(activity, "(2 ชม. 30 นาที)"))
        // Both OT rows stay and no row of any other kind survives the filter.
        assertFalse(has(activity, "ลาพักร้อน") || has(activity, "ขอแก้เวลาวันที่") || has(activity, "⇄"))
        // The total chip clears the filter and brings back the leave and swap rows.
        tap(activity, "ทั้งหมด 7")
        waitFor("all again") { has(activity, "ลาพักร้อน") && has(activity, "⇄") }
    }

    /**
     * Employee 102 has neither right, so both tabs show the panel; switching user must unbind on
     * the server once, and binding the supervisor's PIN then gives the list and team rows.
     */
    @Test fun anEmployeeWithoutRightsSeesThePanelOnBothTabsAndSwitchesToTheSupervisor() {
        configure(server, "dev-staff-102", 102)
        prefs().edit().putString("bound_employee_name", "สุดา รักงาน").commit()
        val activity = launch()
        waitFor("approvals panel") { has(activity, noRight) && has(activity, "อนุมัติใบลา/OT/แก้เวลาของสาขานี้") }
        // With no right the chip row is not built at all.
        assertFalse(has(activity, "ทั้งหมด"))
        tap(activity, "ทีมวันนี้")
        waitFor("team panel") { has(activity, noRight) && has(activity, "ดูสถานะการเข้างานของทีม") }
        tap(activity, "เปลี่ยนผู้ใช้เครื่องนี้")
        waitFor("PIN screen") { has(activity, pinScreen) }
        assertEquals(1, received("POST /api/hr/device/unbind-employee").size)
        bindByPin(activity, "246810")
        listed(activity)
        tap(activity, "ทีมวันนี้")
        waitFor("team rows") { has(activity, "รายคน") }
        assertFalse(has(activity, noRight))
    }

    /**
     * Opens one detail sheet per kind and checks the client-side guards: rejecting needs a note
     * and approving OT needs a minute count above zero.
     */
    @Test fun eachKindOpensItsDetailAndIncompleteDecisionsAreRefused() {
        val activity = supervisor()
        tap(activity, "ย้ายบ้าน")
        var text = screenText(activity)
        assertTrue(text, text.contains("สิทธิ์คงเหลือ") && text.contains("1.5 วัน") && text.contains("ลากิจ"))
        tap(activity, "ปฏิเสธ")
        assertTrue(has(activity, "ปฏิเสธต้องกรอกหมายเหตุ"))
        tapDescribed(activity, "ปิด")
        tap(activity, "ของเข้าสต็อกช้า")
        // The minutes field is prefilled with the requested 150, matching the (2 ชม. 30 นาที) row.
        val minutes = TestSupport.field(activity.window.decorView, "นาทีที่อนุมัติ")!!
        assertEquals("150", minutes.text.toString())
        assertTrue(has(activity, "ทำจริงตามการตอกบัตร"))
        // Zero minutes must be refused locally, not sent.
        minutes.setText("0")
        tap(activity, "อนุมัติ")
        assertTrue(has(activity, "อนุมัติ OT ต้องระบุจำนวนนาทีที่อนุมัติ"))
        tapDescribed(activity, "ปิด")
        tap(activity, "ลืมตอกบัตรเข้า")
        text = screenText(activity)
        assertTrue(text, text.contains("· เพิ่ม เข้างาน เวลา 08:58") && text.contains("· ยกเลิกการตอกเดิม 1 รายการ"))
        tapDescribed(activity, "ปิด")
        tap(activity, "ติดธุระที่ธนาคาร")
        text = screenText(activity)
        assertTrue(text, text.contains("ก่อน") && text.contains("หลัง") && text.contains("คู่สลับ\nวิชัย มั่นคง"))
        tapDescribed(activity, "ปิด")
        // This prefix also covers every decide path, so no decision of any kind left the app.
        assertTrue(received("POST /api/hr/approvals").isEmpty())
    }

    /**
     * Each accepted decision posts to its kind and id, shows a confirmation dialog and reloads, so
     * the total drops from 7 to 6 and then to 5.
     */
    @Test fun approveAndRejectArePostedAndTheListReloadsWithoutTheRequest() {
        val activity = supervisor()
        tap(activity, "ของเข้าสต็อกช้า")
        TestSupport.field(activity.window.decorView, "นาทีที่อนุมัติ")!!.setText("120")
        tap(activity, "อนุมัติ")
        waitFor("approved") { TestSupport.allDialogsText().contains("อนุมัติแล้ว") && has(activity, "ทั้งหมด 6") }
        assertFalse(has(activity, "ของเข้าสต็อกช้า"))
        val approve = received("POST /api/hr/approvals/ot/601/decide").single()
        // The body carries the edited 120 minutes as a JSON number, not the prefilled 150.
        assertTrue(approve, approve.contains("\"action\":\"approve\"") && approve.contains("\"approved_minutes\":120"))
        tap(activity, "ติดธุระที่ธนาคาร")
        // The note has spaces at both ends; the check below expects it trimmed in the posted JSON.
        type(activity, "เช่น อนุมัติ", "  วันนั้นคนไม่พอ ")
        tap(activity, "ปฏิเสธ")
        waitFor("rejected") { TestSupport.allDialogsText().contains("ปฏิเสธแล้ว") && has(activity, "ทั้งหมด 5") }
        val reject = received("POST /api/hr/approvals/swap/801/decide").single()
        assertTrue(reject, reject.contains("\"action\":\"reject\"") && reject.contains("\"note\":\"วันนั้นคนไม่พอ\""))
    }

    /**
     * Leave 502 is approved directly over HTTP before the app acts on it, so the app's own
     * approval meets an already-decided request; it must show the server's message and reload to
     * 6.
     */
    @Test fun aRequestDecidedElsewhereShowsItsMessageAndReloads() {
        val activity = supervisor()
        val conn = URL(server.baseUrl() + "/api/hr/approvals/leave/502/decide").openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        // The stub authorises by bearer token, so this decision is made as the same supervisor.
        conn.setRequestProperty("Authorization", "Bearer dev-supervisor-101")
        conn.outputStream.use { it.write("""{"action":"approve"}""".toByteArray()) }
        // 200 confirms the out-of-band decision took effect before the tap.
        assertEquals(200, conn.responseCode)
        tap(activity, "นัดหมอฟัน")
        tap(activity, "อนุมัติ")
        waitFor("already decided") { TestSupport.allDialogsText().contains("มีคนตัดสินใบนี้ไปแล้ว") && has(activity, "ทั้งหมด 6") }
        assertFalse(has(activity, "นัดหมอฟัน"))
    }

    /**
     * The first page shows 60 of 69 people with a marker that more remain; the more button asks
     * for offset 60 and disappears once all 69 are shown.
     */
    @Test fun teamTodayShowsSummaryAndRowsAndMoreLoadsTheRest() {
        val activity = supervisor()
        tap(activity, "ทีมวันนี้")
        waitFor("team") { has(activity, "แสดง 60 คน (ยังมีต่อ)") }
        val text = screenText(activity)
        for (shown in listOf("ภาพรวมวันนี้", "เข้างานแล้ว", "มาสาย", "ยังไม่มา/ขาด", "ยังไม่ตอกออก", "พนักงานทั้งหมด\n", "69",
                "ยังไม่ผ่านการคำนวณรอบวัน", "สุดา รักงาน\nมาสาย", "วิชัย มั่นคง\nยังไม่มา", "นภา แสงทอง\nลา", "G0004  ·  กะ 08:00–17:00",
                "E0105  ·  เข้า 05:55  ·  ออก 15:04  ·  ทำแล้ว 9 ชม. 9 นาที")) {
            assertTrue("missing '$shown' in:\n$text", text.contains(shown))
        }
        tap(activity, "ดูรายชื่อเพิ่ม")
        waitFor("all 69") { has(activity, "แสดง 69 คน") }
        assertFalse(has(activity, "ดูรายชื่อเพิ่ม"))
        // Offset 60 equals the first page size, so the second request starts right after the rows
        // already shown.
        assertTrue(received("GET /api/hr/team/today?limit=60&offset=60").isNotEmpty())
    }

    /**
     * The account dialog lists who is bound; its neutral button opens system settings; its
     * negative button unbinds, which must fail cleanly while the server is down and succeed once
     * it is back.
     */
    @Test fun accountDialogShowsWhoAndSwitchUserUnbindsFirst() {
        val activity = supervisor()
        tap(activity, "ทีมวันนี้")
        waitFor("team") { has(activity, "รายคน") }
        tap(activity, "สมชาย ใจดี")
        val text = dialogText(dialogWith("รหัสพนักงาน"))
        for (shown in listOf("รหัสพนักงาน: E0101", "หัวหน้าร้าน · หน้าร้าน", "สาขา: สาขาสยาม", "เครื่อง: เคาน์เตอร์ 1", "เวอร์ชัน 0.6.0 (15)")) {
            assertTrue("missing '$shown' in:\n$text", text.contains(shown))
        }
        press(dialogWith("รหัสพนักงาน"), DialogInterface.BUTTON_NEUTRAL)
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).nextStartedActivity.action)

        // With the stub stopped, the unbind call cannot reach any server.
        server.stop()
        tap(activity, "สมชาย ใจดี")
        press(dialogWith("รหัสพนักงาน"), DialogInterface.BUTTON_NEGATIVE)
        waitFor("unbind failed") { TestSupport.allDialogsText().contains("ยังเปลี่ยนผู้ใช้ไม่ได้") }
        // A failed unbind must leave the binding and the current screen unchanged.
        assertEquals(101L, prefs().getLong("bound_employee_id", 0))
        assertFalse(has(activity, pinScreen))

        // The new stub listens on another port, so host must be rewritten; its empty log also
        // makes the count of one below refer to this unbind alone.
        server = HrStubServer().start(0)
        prefs().edit().putString("host", server.baseUrl()).commit()
        tap(activity, "สมชาย ใจดี")
        press(dialogWith("รหัสพนักงาน"), DialogInterface.BUTTON_NEGATIVE)
        waitFor("PIN screen") { has(activity, pinScreen) }
        assertEquals(1, received("POST /api/hr/device/unbind-employee").size)
        // 0 is the getLong default used here, so it reads 0 once the binding has been cleared.
        assertEquals(0L, prefs().getLong("bound_employee_id", 0))
        // This PIN binds a supervisor with five pending items and no team right.
        bindByPin(activity, "975310")
        waitFor("the new user's list") { has(activity, "ประเสริฐ ทองดี") && has(activity, "ทั้งหมด 5") }
        tap(activity, "ทีมวันนี้")
        waitFor("no team right for the new user") { has(activity, noRight) && has(activity, "ดูสถานะการเข้างานของทีม") }
    }

    /**
     * Uses the controller to pause and resume by hand: refresh reloads only the current tab, a
     * resume keeps that tab while the binding on the server is unchanged, and a changed binding
     * leads to the PIN screen.
     */
    @Test fun refreshReloadsTheCurrentTabAndResumeRebuildsOnlyWhenTheServerBindingChanged() {
        seedSupervisor()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        listed(activity)
        tap(activity, "ทีมวันนี้")
        waitFor("team") { has(activity, "รายคน") }
        assertEquals(1, received("GET /api/hr/team/today").size)
        tapDescribed(activity, "โหลดใหม่")
        // Exactly two team requests means the refresh reloaded the team tab and nothing else
        // triggered a second load.
        waitFor("team reloaded") { received("GET /api/hr/team/today").size == 2 && has(activity, "รายคน") }

        controller.pause()
        // Changed only on the device; after resume the name from the server must replace it.
        prefs().edit().putString("bound_employee_name", "สมชาย ใจดีมาก").commit()
        controller.resume()
        waitFor("the server's name back") { !has(activity, "สมชาย ใจดีมาก") && has(activity, "สมชาย ใจดี") }
        // Still on the team tab, so the resume refreshed data without rebuilding the screen.
        assertTrue(has(activity, "รายคน"))
        controller.pause()
        // The token of an unbound device, so the server's answer no longer names a bound employee.
        prefs().edit().putString("api_token", "dev-unbound-7").commit()
        controller.resume()
        waitFor("PIN screen") { has(activity, pinScreen) }
    }

    /**
     * Decisions the server refuses show its reason in a dialog and leave the list as it was: leave
     * without enough balance, and 200 minutes against a 150-minute request.
     */
    @Test fun aDecisionTheServerRefusesShowsItsReasonAndKeepsTheRequest() {
        val activity = supervisor()
        tap(activity, "ย้ายบ้าน")
        tap(activity, "อนุมัติ")
        waitFor("no balance") { TestSupport.allDialogsText().contains("ยังตัดสินใบนี้ไม่ได้\nวันลาคงเหลือไม่พอสำหรับใบนี้") }
        tap(activity, "ของเข้าสต็อกช้า")
        TestSupport.field(activity.window.decorView, "นาทีที่อนุมัติ")!!.setText("200")
        tap(activity, "อนุมัติ")
        waitFor("too many minutes") { TestSupport.allDialogsText().contains("อนุมัติได้ไม่เกิน 150 นาทีที่ขอ") }
        // Count 7 and both rows remain, so neither refusal triggered a removal.
        assertTrue(has(activity, "ทั้งหมด 7") && has(activity, "ย้ายบ้าน") && has(activity, "ของเข้าสต็อกช้า"))
    }

    /**
     * This supervisor may decide only leave and OT, so only those chips and counts appear (3 + 2 =
     * 5) and the team tab shows its panel.
     */
    @Test fun aSupervisorWithSomeKindsSeesOnlyTheirChipsAndCounts() {
        configure(server, "dev-unbound-7")
        val activity = launch()
        waitFor("PIN screen") { has(activity, pinScreen) }
        bindByPin(activity, "975310")
        waitFor("list") { has(activity, "ทั้งหมด 5") && has(activity, "ลา 3") && has(activity, "OT 2") }
        assertFalse(has(activity, "แก้เวลา") || has(activity, "สลับวันหยุด") || has(activity, "ขอแก้เวลาวันที่"))
        tap(activity, "ทีมวันนี้")
        waitFor("team panel") { has(activity, "ดูสถานะการเข้างานของทีม") }
    }
}
