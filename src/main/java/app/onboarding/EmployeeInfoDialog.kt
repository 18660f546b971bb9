package app.onboarding

import androidx.appcompat.app.AlertDialog
import com.zunhr.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun showEmployeeInfo(activity: MainActivity, baseUrl: String, employeeCode: String) {
        val resp = withContext(Dispatchers.IO) {
            activity.api { this.baseUrl = baseUrl }.staffLookup(employeeCode)
        }
        // Parsed before the success check so the error dialog can use the server's JSON. It is
        // null when the body is not a JSON object.
        val body = runCatching { JSONObject(resp.body) }.getOrNull()
        if (!resp.isSuccessful || body == null) {
            activity.showErrorDialog(activity.errorMessageFor(resp.code, body))
            return
        }
        val emp = body.optJSONObject("employee")
        // A missing employee object or blank name falls back to a generic label.
        val name = emp?.optString("name").orEmpty().ifBlank { "พนักงาน" }
        // The literal "null" counts as absent, because org.json's optString returns "null" for a
        // JSON null.
        val code = emp?.optString("code").takeIf { !it.isNullOrBlank() && it != "null" }
        val storeName = body.optString("store_name").takeIf { it.isNotBlank() && it != "null" }
        // Flag a store transfer: the device is already configured and the link's host
        // differs from the stored one.
        val transfer = activity.prefs.isConfigured &&
            MainActivity.extractHost(activity.prefs.host) != MainActivity.extractHost(baseUrl)
        val message = buildString {
            append("ลิงก์นี้เป็นของ\n\n")
            append(name)
            if (code != null) append("  ($code)")
            if (storeName != null) append("\n$storeName")
            append("\n\nถ้าใช่คุณ กดเข้าใช้งาน — ลิงก์จะใช้ได้ครั้งเดียว และเครื่องนี้จะตอกบัตรในชื่อนี้")
            // Fall back to the stored host when no store name is saved.
            if (transfer) {
                val fromLabel = activity.prefs.storeName ?: MainActivity.extractHost(activity.prefs.host)
                append("\n\n⚠ เครื่องนี้เชื่อมต่อ $fromLabel อยู่ จะย้ายไปร้านในลิงก์ (${MainActivity.extractHost(baseUrl)})")
            }
            // Replacing the account on a bound device.
            if (activity.prefs.isConfigured && activity.prefs.isBound) {
                val oldName = activity.prefs.boundEmployeeName
                append("\n\n⚠ เครื่องนี้เข้าใช้งานเป็น ${oldName ?: "คนอื่น"} อยู่ จะเปลี่ยนเป็นคนในลิงก์")
            }
        }
        AlertDialog.Builder(activity)
            .setTitle(if (transfer) "ย้ายร้านและยืนยันตัวตน" else "ยืนยันตัวตน")
            .setMessage(message)
            .setPositiveButton(if (transfer) "ใช่ ย้ายร้านและเข้าใช้งาน" else "ใช่ เข้าใช้งาน") { _, _ ->
                // The link's address becomes the active host only once the employee confirms; the
                // device is then activated with the invite's code.
                activity.prefs.host = MainActivity.extractHost(baseUrl)
                activity.adoptDevice(employeeCode)
            }
            .setNegativeButton("ไม่ใช่ฉัน", null)
            .show()
    }
