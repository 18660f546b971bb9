/*
 * Sends an approve or reject decision for one approval step of a request, and reports the result
 * through the screen model. It first shows a centered overlay with a spinner and a label on the
 * model, then posts the decision and removes the overlay. On success or on certain failures, it
 * clears the cached approvals, force-refreshes tab 0 and shows a message. Other failures only show
 * a message.
 */
package app.approval

import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar


import app.punch.Palette
import app.punch.UiHelpers
import app.punch.ViewBuilders

import org.json.JSONObject

class ApprovalDecisionJob(
    private val model: ApprovalsScreen,
    private val action: String,
    private val note: String,
    private val approvedMinutes: Int?,
    private val requestId: String,
    private val approvalId: Long,
) {
    suspend fun run() {
        // Any action other than "approve" gets the rejection wording, both here and in the success
        // messages below.
        val inFlightMessage = if (action == "approve") "กำลังอนุมัติ…" else "กำลังบันทึกการปฏิเสธ…"
        val activity = model.context
        val layout = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(UiHelpers.dp(activity, 30), UiHelpers.dp(activity, 26), UiHelpers.dp(activity, 30), UiHelpers.dp(activity, 26))
            background = UiHelpers.rounded(activity, Palette.white, 16f, Palette.divider)
        }
        val spinner = ProgressBar(activity)
        layout.addView(spinner)
        val lbl = UiHelpers.textView(activity, inFlightMessage, 15f, Palette.textPrimary, false).apply { gravity = Gravity.CENTER }
        layout.addView(lbl, ViewBuilders.createTopMarginParams(activity, 10))
        UiHelpers.showOverlay(model, layout)
        // approved_minutes is sent only when it is set; for example, 90 adds "approved_minutes":
        // 90, and null leaves the key out.
        val body = JSONObject().put("action", action).put("note", note).apply { approvedMinutes?.let { put("approved_minutes", it) } }
        val res = model.api.post("/api/hr/approvals/$requestId/$approvalId/decide", body)
        // The overlay is removed before the result is checked, so it closes on every response
        // branch.
        model.removeOverlay()
        if (res.isSuccessful) {
            // Clearing the cached list before the forced refresh of tab 0 makes the decided item
            // reload from the server instead of staying stale.
            model.approvals = null
            model.refreshTab(0, force = true)
            model.showMessage(
                if (action == "approve") "อนุมัติแล้ว" else "ปฏิเสธแล้ว",
                if (action == "approve") "ระบบคำนวณชั่วโมง/โควตาของวันที่เกี่ยวข้องให้ใหม่แล้ว" else "พนักงานจะเห็นเหตุผลที่คุณเขียนในแอปของเขา"
            )
        } else {
            val code = res.code
            val error = res.error
            when {
                // A 409 status or an already_decided error both mean someone else decided first,
                // so the list is refreshed just as on success.
                code == 409 || error == "already_decided" -> {
                    model.approvals = null
                    model.refreshTab(0, force = true)
                    model.showMessage(
                        "มีคนตัดสินใบนี้ไปแล้ว",
                        "หัวหน้าอีกคนตัดสินใบนี้ก่อนหน้าคุณ — รายการถูกรีเฟรชให้แล้ว ดูผลล่าสุดได้ในกล่องรออนุมัติ"
                    )
                }
                // There is no refresh here, so the request stays on screen for the user to add a
                // note and retry.
                error == "note_required" -> model.showMessage(
                    "ต้องระบุเหตุผล",
                    "การปฏิเสธต้องบอกเหตุผลเสมอ — พิมพ์ในช่องหมายเหตุแล้วกดใหม่"
                )
                else -> {
                    // A 404 also refreshes, because the item may no longer be visible. Any other
                    // failure leaves the list untouched and shows the server error or the fallback
                    // text.
                    if (code == 404) {
                        model.approvals = null
                        model.refreshTab(0, force = true)
                        model.showMessage("ไม่พบใบนี้แล้ว", model.api.errorMessage(res, "ใบนี้อาจถูกยกเลิกหรือเป็นของสาขาอื่น"))
                    } else model.showMessage("ยังตัดสินใบนี้ไม่ได้", model.api.errorMessage(res, "บันทึกผลการอนุมัติไม่สำเร็จ"))
                }
            }
        }
    }
}
