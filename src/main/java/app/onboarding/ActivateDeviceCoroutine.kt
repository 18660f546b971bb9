package app.onboarding

import app.punch.UiHelpers
import com.zunhr.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Sends the token to serverUrl; on success stores the api_token and binding, then shows the main
 * screen, otherwise shows an error dialog.
 */
suspend fun MainActivity.ActivateDeviceCoroutine(token: String, serverUrl: String) {
    val body = JSONObject()
        .put("token", token)
        .put("app_key", "hr_supervisor")
        .apply { prefs.deviceUuid?.let { put("device_uuid", it) } }
        .put("device_name", prefs.deviceName)
        .put("app_version", "0.6.0")
        .toString()

    val result = withContext(Dispatchers.IO) { anchor.activate(serverUrl, body) }
    // A body that isn't JSON gives null, which routes to the error dialog even on a success
    // status.
    val json = runCatching { JSONObject(result.body) }.getOrNull()

    if (result.isSuccessful && json != null) {
        val apiToken = UiHelpers.stringOrNull(json, "api_token").orEmpty()
        // A bindable device MUST come with an api_token. Treat "200 but
        // no/blank/null token" as a failure.
        if (apiToken.isBlank()) {
            showErrorDialog("เซิร์ฟเวอร์ไม่ได้ให้สิทธิ์เข้าใช้งานกลับมา — แจ้ง HR")
            return
        }
        // The server may return a different URL; blank or JSON null keeps the one just called.
        val resolvedUrl = UiHelpers.stringOrNull(json, "server_url").orEmpty().ifBlank { serverUrl }

        // Re-pairing on the same host clears the stored binding and store name;
        // moving to another host resets the stored credentials.
        val secret = prefs
        if (secret.isConfigured) {
            // This compares against the stored host, so it must run before the host is overwritten
            // below.
            if (MainActivity.extractHost(secret.host) == MainActivity.extractHost(resolvedUrl)) {
                secret.clearBinding()
                secret.prefs.edit().putString("store_name", null).apply()
            } else {
                secret.clearAllData()
            }
        }
        secret.host = resolvedUrl.ifBlank { serverUrl }
        secret.prefs.edit().putString("api_token", apiToken).apply()

        // Keep the device UUID assigned by the server, falling back to the
        // stored one when it is blank or JSON null.
        val assignedUuid = UiHelpers.stringOrNull(json, "device_uuid").orEmpty().ifBlank { secret.deviceUuid }
        secret.prefs.edit().putString("device_uuid", assignedUuid).apply()
        // A missing store_id is stored as 0.
        secret.prefs.edit().putLong("store_id", json.optLong("store_id", 0)).apply()

        // The employee this token is bound to.
        json.optJSONObject("employee")?.let { emp ->
            secret.prefs.edit().putLong("bound_employee_id", emp.optLong("id", 0)).apply()
            // optString returns "null" for JSON null; both that and blank store null, which
            // removes the key.
            secret.prefs.edit().putString("bound_employee_name", emp.optString("name").takeIf { it.isNotBlank() && it != "null" }).apply()
            secret.prefs.edit().putString("bound_employee_code", emp.optString("code").takeIf { it.isNotBlank() && it != "null" }).apply()
        }

        // Mark the bootstrap timestamp as unset.
        secret.prefs.edit().putLong("bootstrap_at_elapsed", -1L).apply()

        showMainScreen()
    } else {
        showErrorDialog(errorMessageFor(result.code, json))
    }
}
