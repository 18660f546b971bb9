/*
 * Asks the host for the latest stable release and returns update details only when the reply has
 * ok true, a version_code above 15 and a non-blank download_url. Network errors, non-2xx status
 * and unparsable JSON all yield null.
 */
package app.onboarding

import app.punch.UpdateInfo
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

fun checkRelease(host: String): UpdateInfo? {
    var conn: HttpURLConnection? = null
    val body: String = try {
        val url = "${host.trimEnd('/')}/api/app-releases/latest" +
            "?app_key=hr_supervisor&platform=android&channel=stable" +
            "&architecture=universal&current_version_code=15"
        conn = URL(url).openConnection() as HttpURLConnection
        conn.connectTimeout = 5_000; conn.readTimeout = 10_000
        conn.setRequestProperty("Accept", "application/json")
        // A non-2xx status becomes an empty body, which the parse step turns into null.
        if (conn.responseCode in 200..299) {
            conn.inputStream.bufferedReader().use { it.readText() }
        } else ""
    } catch (_: Exception) {
        return null
    } finally {
        // Runs on every path, including the early return from the catch.
        conn?.disconnect()
    }
    return try {
        val obj = if (body.isBlank()) null else JSONObject(body)
        val versionCode = obj?.optInt("version_code") ?: 0
        val downloadUrl = obj?.optString("download_url").orEmpty()
        if (obj?.optBoolean("ok") == true && versionCode > 15 && downloadUrl.isNotBlank()) {
            UpdateInfo(
                obj.optString("version"),
                versionCode,
                downloadUrl,
                obj.optString("sha256").ifBlank { null },
                obj.optBoolean("mandatory"),
                obj.optString("release_notes").ifBlank { null },
            )
        } else null
    } catch (_: Exception) {
        null
    }
}
