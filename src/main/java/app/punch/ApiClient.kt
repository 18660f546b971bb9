package app.punch

import java.net.HttpURLConnection
import java.net.URL
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Thin HTTP client. Sends X-App-Version + X-App-Key on every call.
 *
 * Also exposes [lastError] so the caller can map a failed status 0 into a
 * user-facing reason (timeout / DNS / TLS / …); the raw cause goes to the error log.
 */
class ApiClient(val cfg: AppConfig, private val clock: PunchClock) {

    /** Simple class name + first 120 chars of the message. Set on any transport failure, cleared once a response arrives. */
    @Volatile var lastError: String? = null
        private set

    /** Configured host without trailing '/'; an http:// host that is not host:port, localhost, *.local or an IPv4 address is switched to https. */
    fun baseUrl(): String {
        // Trailing slashes are stripped so callers can append "/path" without doubling the slash.
        var b = cfg.host.trimEnd('/')
        if (!b.startsWith("http://")) return b
        val rest = b.substring("http://".length)
        val hostPart = rest.substringBefore('/')
        // Any colon in the host part, such as an explicit port, keeps plain http.
        val isHostPort = hostPart.indexOf(':') >= 0
        val isLocalOrIp = hostPart.equals("localhost", ignoreCase = true) ||
            hostPart.regionMatches(hostPart.length - 6, ".local", 0, 6, ignoreCase = true) ||
            Pattern.compile("^\\d{1,3}(\\.\\d{1,3}){3}$").matcher(hostPart).matches()
        if (!isHostPort && !isLocalOrIp) b = "https://$rest"
        return b
    }

    /** [path] on the active base with the configured token, off the main thread; retry and fallback order in [RetryRequestLambda]. */
    @Suppress("UNCHECKED_CAST")
    suspend fun request(path: String, method: String, body: String? = null): Response =
        withContext(Dispatchers.IO, RetryRequestLambda(this, path, method, body, null) as suspend CoroutineScope.() -> Response)

    fun request(url: String, method: String, token: String?, body: String?): Response {
        var conn: HttpURLConnection? = null
        try {
            conn = URL(url).openConnection() as HttpURLConnection
            conn.apply {
                requestMethod = method
                connectTimeout = 5000
                readTimeout = 10000
                setRequestProperty("Accept", "application/json")
                if (!token.isNullOrBlank()) setRequestProperty("Authorization", "Bearer $token")
                setRequestProperty("X-App-Version", "0.6.0")
                setRequestProperty("X-App-Key", "hr_supervisor")
                if (body != null) {
                    doOutput = true
                    setRequestProperty("Content-Type", "application/json")
                    outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
                }
            }
            // Reading responseCode sends the request, so connect and read failures land in the
            // catch with status 0.
            val code = conn.responseCode
            // Anchor the clock off the server's X-Server-Time header
            conn.getHeaderField("X-Server-Time")?.toLongOrNull()?.let { clock.saveAnchor(it) }
            // 4xx/5xx bodies come from errorStream, which may be null and then gives an empty
            // body.
            val stream = if (code >= 400) conn.errorStream else conn.inputStream
            // This is cleared once any status code arrives, so an HTTP error is not a transport
            // failure.
            lastError = null
            return Response(code, stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: "")
        } catch (e: Exception) {
            lastError = "${e.javaClass.simpleName}: ${e.message.orEmpty().take(120)}"
            cfg.recordError("net", lastError!!)
            runCatching { conn?.disconnect() }
            // Status 0 marks a transport failure, and errorMessage(0) then reads lastError.
            return Response(0, e.message ?: "network_error")
        }
    }

    /** User-facing reason for a transport failure. Kept short. */
    fun errorMessage(status: Int): String =
        if (status != 0) "HTTP $status" else {
            val e = lastError.orEmpty()
            when {
                // lastError starts with the exception's simple class name, so these prefixes pick
                // the cause.
                e.startsWith("SocketTimeout") -> "หมดเวลารอ"
                e.startsWith("UnknownHost")   -> "หาเซิร์ฟเวอร์ไม่เจอ (DNS)"
                e.startsWith("Connect") || e.startsWith("NoRouteToHost") -> "ต่อไม่ติด"
                e.contains("SSL") -> "SSL"
                else -> "เน็ตขัดข้อง"
            }
        }
}
