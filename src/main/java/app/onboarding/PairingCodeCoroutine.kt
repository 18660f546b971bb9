package app.onboarding

import app.punch.UiHelpers
import com.zunhr.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Resolves a pairing code into (server_url, token), then pairs the device
 * under the name typed into the pairing field.
 */
suspend fun MainActivity.PairingCodeCoroutine(code: String, host: String) {
    val body = JSONObject().put("code", code).toString()
    val result = withContext(Dispatchers.IO) { anchor.resolvePairingCode(host, body) }
    // Cleared before any early return, so every outcome ends the busy state.
    setPairingBusy(false)

    if (!result.isSuccessful) {
        showToast("รหัสไม่ถูกต้อง หมดอายุ หรือเชื่อมต่อเซิร์ฟเวอร์ไม่ได้")
        return
    }

    val json = runCatching { JSONObject(result.body) }.getOrNull()
    if (json == null) {
        showToast("เซิร์ฟเวอร์ตอบกลับไม่ถูกรูปแบบ")
        return
    }

    // The pairing call uses this host from the response, not the parameter. JSON null reads as
    // blank.
    val host = UiHelpers.stringOrNull(json, "server_url").orEmpty()
    val token = UiHelpers.stringOrNull(json, "token").orEmpty()

    if (host.isBlank() || token.isBlank()) {
        showToast("ข้อมูลร้านไม่สมบูรณ์ กรุณาขอรหัสใหม่")
        return
    }

    // The name is read from the field after the request completes.
    pairDevice(host, token, pairingNameInput.text.toString())
}
