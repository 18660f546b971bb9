/*
 * Robolectric tests of ApiClient: how a saved host becomes the base URL, and how transport
 * failures, which come back as code 0, are named by errorMessage.
 */
package com.zunhr

import com.zunhr.TestSupport.prefs
import java.net.InetAddress
import java.net.ServerSocket
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
    /**
     * The activity is launched once per test and its client reused, so each baseUrl call reads the
     * host the loop has just written.
     */
    private val api by lazy { TestSupport.launch().apiClient }

    /**
     * The cases show that trailing slashes are dropped, http stays for private IPs, localhost,
     * .local names and a host with an explicit port, and any other http host becomes https.
     */
    @Test fun baseUrlKeepsPlainHttpOnlyForLanHostsAndDropsTrailingSlashes() {
        mapOf(
            "https://hr.example.com/" to "https://hr.example.com",
            "http://hr.example.com/base//" to "https://hr.example.com/base",
            "http://hr.example.com:8080/" to "http://hr.example.com:8080",
            "http://192.168.1.20" to "http://192.168.1.20",
            "http://LocalHost/" to "http://LocalHost",
            "http://shop.LOCAL" to "http://shop.LOCAL",
            "http://192.168.1.local.example.com" to "https://192.168.1.local.example.com",
        ).forEach { (host, base) ->
            prefs().edit().putString("host", host).commit()
            assertEquals(host, base, api.baseUrl())
        }
    }

    /** Timeouts are read in RetryRequestLambdaTest ("หมดเวลารอ"); the rest are caused here. */
    @Test fun transportFailuresAreNamedByTheirCause() {
        fun failure(url: String): String {
            // Every transport failure returns code 0, and errorMessage(0) then names the cause of
            // the most recent failure.
            assertEquals(0, api.request(url, "GET", null, null).code)
            return api.errorMessage(0)
        }
        assertEquals("หาเซิร์ฟเวอร์ไม่เจอ (DNS)", failure("http://[fe80::1%nosuchif]:8080/x"))
        assertEquals("ต่อไม่ติด", failure("http://127.0.0.1:1/x"))
        // A peer that answers a TLS hello in plain text.
        val plain = ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))
        // The daemon peer reads the client hello, answers in plain HTTP and drains the rest, so
        // the handshake fails as SSL and not as a refused connection.
        thread(isDaemon = true) {
            runCatching { plain.accept().use { s ->
                s.getInputStream().read(ByteArray(8192)); s.getOutputStream().write("HTTP/1.1 200 OK\r\n\r\n".toByteArray())
                s.shutdownOutput(); s.getInputStream().readBytes()
            } }
        }
        plain.use { assertEquals("SSL", failure("https://127.0.0.1:${it.localPort}/x")) }
        assertEquals("HTTP 503", api.errorMessage(503))
        // A URL without a scheme fails before connecting; the fallback message is given, and the
        // exception name is saved to prefs as last_recoverable_error.
        assertEquals("เน็ตขัดข้อง", failure("hr.example.com/x"))
        assertEquals(true, prefs().getString("last_recoverable_error", "")!!.contains("MalformedURLException"))
    }
}
