package app.punch

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Shared network calls for the screens: GET/POST through [ApiClient] off the main thread,
 * one envelope parser, and one mapping from a failed envelope to the text a worker reads.
 */
class ApiGateway(private val api: ApiClient) {

    /**
     * Run a GET off the main thread and return the parsed envelope (the same
     * [parseResponse] logic [post] uses).
     */
    suspend fun fetch(path: String): ApiResult {
        val r = withContext(Dispatchers.IO) { api.request(path, "GET") }
        return parseResponse(r)
    }

    /**
     * Map an envelope + a caller-supplied fallback sentence to the message a worker
     * actually reads. Each call site keeps ownership of its own fallback wording.
     */
    fun errorMessage(result: ApiResult, fallback: String): String {
        // 1. The server's own stated message, unless it is empty, longer than 300 characters
        //    or English boilerplate starting with "The ". JSON null counts as no message.
        val serverMsg = result.json?.takeUnless { it.isNull("message") }?.optString("message", null)
            ?.takeIf { it.length in 1..300 && !it.startsWith("The ") }
        // A usable server message wins over both the error-code and status-code sentences. A
        // 301-character message, or one starting with "The ", is skipped.
        if (serverMsg != null) return serverMsg

        // 2. Machine-readable error codes that need a precise human sentence.
        when (result.error) {
            "employee_not_found" ->
                return "หาพนักงานคนนี้ในสาขาของเครื่องไม่เจอ (ลาออก/ย้ายสาขา?) — ตรวจในระบบหลังร้าน"
            "employee_not_resolved" ->
                return "หาพนักงานคนนี้ในสาขาของเครื่องไม่เจอ (ลาออก/ย้ายสาขา?) — ตรวจในระบบหลังร้าน"
            "kiosk_cannot_bind" ->
                return "เครื่องนี้จับคู่ไว้เป็น \u201Cจอลงเวลาหน้าร้าน\u201D จึงผูกกับพนักงานคนเดียวไม่ได้ — ต้องขอรหัสจับคู่ของแอปพนักงานจากระบบหลังร้านแล้วเชื่อมต่อใหม่"
            "pin_ambiguous" ->
                return "PIN นี้ซ้ำกับพนักงานคนอื่น — ให้หัวหน้าเปลี่ยน PIN ให้ไม่ซ้ำก่อน"
            "note_required" ->
                return "การปฏิเสธต้องระบุเหตุผลเสมอ"
            "not_found" ->
                return "ไม่พบใบนี้ในสาขาของเครื่อง (ถูกยกเลิก หรือเป็นของสาขาอื่น) — กดรีเฟรช"
            "forbidden" ->
                return "บัญชีที่ผูกกับเครื่องนี้ไม่มีสิทธิ์อนุมัติ — ให้ผู้ดูแลเพิ่มสิทธิ์ หรือผูกเครื่องกับบัญชีหัวหน้า"
            "insufficient_balance" ->
                return "วันลาคงเหลือไม่พอสำหรับใบนี้"
            "already_bound" ->
                return "เครื่องนี้ผูกกับพนักงานคนอื่นอยู่แล้ว — กด \u201Cเปลี่ยนผู้ใช้\u201D ก่อน"
            "invalid_pin" ->
                return "PIN ไม่ถูกต้อง — ลองใหม่ ถ้าลืมให้หัวหน้าตั้ง PIN ใหม่ให้"
            "no_permission" ->
                return "บัญชีที่ผูกกับเครื่องนี้ไม่มีสิทธิ์อนุมัติ — ให้ผู้ดูแลเพิ่มสิทธิ์ หรือผูกเครื่องกับบัญชีหัวหน้า"
            "day_locked" ->
                return "วันนั้นอยู่ในงวดเงินเดือนที่ปิดแล้ว แก้ไม่ได้"
            "not_bound" ->
                return "เครื่องนี้ยังไม่ได้ผูกกับพนักงาน — ใส่ PIN เพื่อผูกก่อน"
            "already_decided" ->
                return "ใบนี้ถูกตัดสินไปแล้วโดยคนอื่น — กดรีเฟรชเพื่อดูผลล่าสุด"
            "invalid_request" -> Unit // Fall through to the code/fallback rules below.
        }

        // 3. Generic sentence keyed to the status code (0 means no HTTP reply at all).
        return when (result.code) {
            // Code 0 means no HTTP reply, so the detail text comes from ApiClient.errorMessage(0)
            // rather than from the body.
            0 -> "$fallback — ต่อเซิร์ฟเวอร์ไม่ได้ (${api.errorMessage(0)}) ลองใหม่เมื่อเน็ตกลับมา"
            // 401, 403 and 429 drop the caller's fallback; these sentences stand alone.
            401 -> "การจับคู่เครื่องหมดอายุ — ไปที่ตั้งค่าแล้วเชื่อมต่อร้านใหม่"
            403 -> "บัญชีนี้ไม่มีสิทธิ์ทำรายการนี้ — ให้ผู้ดูแลระบบเพิ่มสิทธิ์ให้ก่อน"
            404 -> "$fallback — เซิร์ฟเวอร์ยังไม่มีเมนูนี้ (อัปเดตระบบหลังร้านก่อน)"
            409 -> "$fallback — มีคนอื่นทำรายการนี้ไปแล้ว กดรีเฟรชเพื่อดูสถานะล่าสุด"
            422 -> {
                // A real validation failure with no nicer message: show the server's own field error.
                val errs = result.json?.optJSONObject("errors")
                // Only the first key the iterator yields is used, and only the first entry of its
                // array. A missing or blank entry gives null.
                val first = errs?.keys()?.asSequence()?.firstOrNull()?.let { key ->
                    errs.optJSONArray(key)?.optString(0)?.takeIf { it.isNotBlank() }
                }
                // With no usable field error, the caller's fallback is shown with a generic
                // validation hint.
                first ?: "$fallback — ข้อมูลที่กรอกไม่ผ่านการตรวจ ตรวจแล้วส่งใหม่"
            }
            429 -> "ส่งคำขอถี่เกินไป รอสักครู่แล้วลองใหม่"
            in 500..599 -> "$fallback — เซิร์ฟเวอร์ขัดข้อง (${result.code}) แจ้งผู้ดูแลระบบพร้อมเวลาที่กด"
            else -> "$fallback (HTTP ${result.code})"
        }
    }

    /**
     * Run a POST off the main thread (a null body is sent as an empty JSON object) and
     * return the parsed response envelope.
     */
    suspend fun post(path: String, body: JSONObject?): ApiResult {
        // A null body is sent as "{}", so a POST always carries a JSON object.
        val jsonBody = (body ?: JSONObject()).toString()
        val r = withContext(Dispatchers.IO) { api.request(path, "POST", jsonBody) }
        return parseResponse(r)
    }

    companion object {
        /**
         * Envelope parse: the trimmed body is read as a JSON object when it starts with "{"
         * and as a JSON array when it starts with "["; anything that fails to parse reads as
         * null. The error code comes from the object's "error" field.
         */
        internal fun parseResponse(r: Response): ApiResult {
            // Trimming lets leading whitespace or newlines still match the "{" or "[" prefix
            // check.
            val trimmed = r.body.trim()
            // Only a body starting with "{" is parsed as an object; malformed JSON becomes null
            // instead of throwing, so callers still get the status code.
            val json = if (trimmed.startsWith("{")) runCatching { JSONObject(trimmed) }.getOrNull() else null
            val array = if (trimmed.startsWith("[")) runCatching { JSONArray(trimmed) }.getOrNull() else null
            // The error code is null whenever the body is not a JSON object, which sends
            // errorMessage straight to the status-code rules.
            return ApiResult(r.code, json, array, json?.optString("error", null))
        }
    }
}
