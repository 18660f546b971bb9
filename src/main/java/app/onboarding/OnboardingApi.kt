package app.onboarding

import app.punch.ApiClient
import app.punch.Response
import com.zunhr.MainActivity
import java.net.URLEncoder

/**
 * Unauthenticated calls made before the device holds a token: claiming a pairing token and
 * looking up a staff invite, sent to [baseUrl].
 */
class OnboardingApi(private val client: ApiClient) {
    var baseUrl: String = ""

    /** POSTs a JSON body to [path] on [baseUrl]. */
    fun post(path: String, body: String): Response = client.request("${baseUrl.trimEnd('/')}$path", "POST", null, body)

    fun claimDevice(body: String): Response = post("/api/devices/claim", body)

    fun staffLookup(code: String): Response =
        client.request("${baseUrl.trimEnd('/')}/api/staff/invites/${URLEncoder.encode(code, "UTF-8")}", "GET", null, null)
}

fun MainActivity.api(setup: OnboardingApi.() -> Unit): OnboardingApi = OnboardingApi(apiClient).apply(setup)

/** A JSON request body. */
fun json(body: String): String = body
