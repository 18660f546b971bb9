/*
 * Claims a device with a pairing token by posting a JSON claim to the default server on the IO
 * dispatcher. Back on the caller's context, it clears the pairing busy state, then either shows an
 * error toast or stores the returned credentials and opens the main screen. Each failure path
 * returns right after its toast, before any prefs are written.
 */
package app.onboarding

import app.punch.UiHelpers
import com.zunhr.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun pairDevice(pairingToken: String, activity: MainActivity, deviceName: String, defaultServerUrl: String) {
            val claim = JSONObject()
                .put("pairing_token", pairingToken)
                .put("platform", "android")
                .put("app_key", "hr_supervisor")
                .put("device_uuid", activity.prefs.deviceUuid)
                .put("name", deviceName)
                .put("app_version", "0.6.0")
            val resp = withContext(Dispatchers.IO) {
                activity.api { baseUrl = defaultServerUrl }.claimDevice(json(claim.toString()))
            }
            // Busy is cleared before any outcome check, so no early return below can skip it.
            activity.setPairingBusy(false)
            if (!resp.isSuccessful) {
                val msg = when (resp.code) {
                    410 -> "รหัสหมดอายุหรือถูกใช้ไปแล้ว"
                    422 -> "รหัสนี้ไม่ได้ออกให้แอป แอปหัวหน้า"
                    0 -> "เชื่อมต่อเซิร์ฟเวอร์ไม่ได้"
                    else -> "เชื่อมต่อไม่สำเร็จ (${resp.code})"
                }
                activity.showToast(msg)
                return
            }
            val body = runCatching { JSONObject(resp.body) }.getOrNull()
            if (body == null) { activity.showToast("เซิร์ฟเวอร์ตอบกลับไม่ถูกรูปแบบ"); return }
            // A missing, JSON null or blank api_token aborts before anything is saved, so stored
            // prefs stay as they were.
            val token = UiHelpers.stringOrNull(body, "api_token").orEmpty()
            if (token.isBlank()) { activity.showToast("เซิร์ฟเวอร์ไม่ได้ให้ token กลับมา"); return }
            val serverUrl = UiHelpers.stringOrNull(body, "server_url").orEmpty()

            // A blank or JSON null server_url keeps the URL the claim was sent to.
            activity.prefs.host = serverUrl.ifBlank { defaultServerUrl }
            activity.prefs.prefs.edit().putString("api_token", token).apply()
            val devUuid = UiHelpers.stringOrNull(body, "device_uuid").orEmpty()
            // A blank or JSON null device_uuid from the server keeps the locally stored one.
            activity.prefs.prefs.edit().putString("device_uuid", devUuid.ifBlank { activity.prefs.deviceUuid }).apply()
            // A missing store_id is stored as 0.
            val storeId = body.optLong("store_id", 0L)
            activity.prefs.prefs.edit().putLong("store_id", storeId).apply()
            // The name is trimmed here, though the claim sent it untrimmed.
            activity.prefs.prefs.edit().putString("device_name", deviceName.trim()).apply()
            activity.showMainScreen()
        }
