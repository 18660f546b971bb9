/*
 * Asks the repository to unbind the current employee, runs onAccepted only when that succeeds, and
 * otherwise shows a dialog with the returned message or a fallback text when the message is null.
 */
package app.punch

import android.content.Context
import androidx.appcompat.app.AlertDialog

/**
 * ปลดผู้ใช้เดิมก่อนเปลี่ยนผู้ใช้: สำเร็จ → onAccepted; ไม่สำเร็จ → แจ้งด้วย dialog
 */
class PunchAlertJob(
  private val repository: EmployeeBindRepository,
  private val host: Context,
  private val onAccepted: () -> Unit, // เรียกเฉพาะเมื่อ unbind สำเร็จ
) {
  suspend operator fun invoke() {
    val r = repository.unbindEmployee()
    // The return keeps the failure dialog from also showing after a successful unbind.
    if (r.ok) { onAccepted(); return }
    AlertDialog.Builder(host)
      .setTitle("ยังเปลี่ยนผู้ใช้ไม่ได้")
      .setMessage(
        (r.message ?: "ต่อเซิร์ฟเวอร์ไม่ได้") + "\n\n" +
          "ต้องต่อเน็ตให้ได้ก่อน — ถ้าล้างเฉพาะในเครื่อง " +
          "เซิร์ฟเวอร์จะยังคิดว่าเครื่องนี้เป็นของคนเดิม " +
          "แล้วการตอกของคนใหม่จะไปเข้าชื่อคนเก่า"
      )
      .setPositiveButton("ตกลง", null)
      .show()
  }
}
