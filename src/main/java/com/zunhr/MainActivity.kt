/*
 * Runs the whole app in one activity: a clock strip on top and a container below it. The container
 * shows the pairing form or the approvals screen, chosen by whether the settings are configured.
 * The shared services are built lazily from one another and handed to the screens. Result
 * launchers registered at construction pass scan and permission results to ActivityResultHandler
 * with an action number. Pairing, invite adoption and link handling launch coroutines in
 * lifecycleScope, and resetSession clears the data and returns to pairing. Once the main screen
 * appears, it syncs punches, checks the binding and may offer a newer release once.
 */
package com.zunhr

import android.app.DownloadManager
import android.content.Context
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.approval.ApprovalsScreen
import app.onboarding.ActivateDeviceCoroutine
import app.onboarding.ActivityResultHandler
import app.onboarding.AdvancedToggleListener
import app.onboarding.ClockUpdateCoroutine
import app.onboarding.DialogActionListener
import app.onboarding.DisconnectAction
import app.onboarding.MainButtonListener
import app.onboarding.PermissionRequestHandler
import app.onboarding.ProviderFactory
import app.onboarding.SettingsDialogListener
import app.onboarding.api
import app.onboarding.checkRelease
import app.punch.ApiClient
import app.punch.AppConfig
import app.punch.HexByteFormatter
import app.punch.Palette
import app.punch.PunchClock
import app.punch.PunchContext
import app.punch.PunchHistory
import app.punch.PunchSyncer
import app.punch.RejectionStore
import app.punch.Response
import app.punch.Screen
import app.punch.UiCallback
import app.punch.UiHelpers
import app.punch.UpdateInfo
import com.journeyapps.barcodescanner.ScanContract
import com.zunhr.supervisor.R
import java.io.File
import java.net.URI
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * The launcher activity: the pairing screen while the device is not configured, the approvals
 * screen once it is.
 */
class MainActivity : AppCompatActivity() {

    /**
     * Each service is built on first use from the ones above it, so the first read of syncer also
     * builds the settings, clock, client and rejection store.
     */
    val prefs: AppConfig by lazy { AppConfig(this) }
    val clock: PunchClock by lazy { PunchClock(prefs.prefs) }
    val apiClient: ApiClient by lazy { ApiClient(prefs, clock) }
    val rejections: RejectionStore by lazy { RejectionStore(prefs) }
    val syncer: PunchSyncer by lazy { PunchSyncer(prefs, clock, apiClient, rejections) }
    /**
     * Anchor reads clock and clockLabel through the outer activity, so tick throws if it runs
     * before onCreate has set the lateinit clockLabel.
     */
    val anchor = Anchor()

    /**
     * PermissionRequestHandler sets this just before it launches the request, and the callback
     * resumes its coroutine; it holds one waiter at a time, and a later request replaces the
     * earlier callback.
     */
    @JvmField var permissionCallback: ((Boolean) -> Unit)? = null
    @JvmField var documentCallback: ((Uri?) -> Unit)? = null
    /**
     * The launchers are field initialisers because registerForActivityResult must run before the
     * activity starts. The number given to ActivityResultHandler selects the handling: 0 for this
     * scanner, 1 for the invite scanner that ProviderFactory opens, and 3 for permission results.
     */
    @JvmField val scanResultLauncher = registerForActivityResult(ScanContract(), ActivityResultHandler(this, 0)::onActivityResult)
    @JvmField val inviteScanLauncher = registerForActivityResult(ScanContract(), ActivityResultHandler(this, 1)::onActivityResult)
    @JvmField val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions(), ActivityResultHandler(this, 3)::onActivityResult)

    /**
     * These lateinit inputs exist only after showPairingScreen has run; reading them before that
     * throws.
     */
    lateinit var pairingCodeInput: EditText
    lateinit var hostInput: EditText
    lateinit var pairingNameInput: EditText
    /**
     * The button and spinner are nullable so that setPairingBusy does nothing when the pairing
     * form was never built.
     */
    private var pairButton: Button? = null
    private var pairProgress: ProgressBar? = null

    lateinit var clockLabel: TextView
    private lateinit var container: FrameLayout
    var screen: Screen? = null
    /**
     * showMainScreen checks this flag each time it builds the screen, and showUpdateDialog sets
     * it, so one activity instance offers a release at most once.
     */
    var updateDialogShown = false
    private var resumedBefore = false

    /**
     * Builds a vertical page with the clock label aligned to the end, then the container. It then
     * picks the first screen from prefs.isConfigured and starts the clock coroutine.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val page = LinearLayout(this)
        page.orientation = LinearLayout.VERTICAL
        clockLabel = UiHelpers.textView(this, "", 12f, Palette.textSecondary, false)
        clockLabel.gravity = Gravity.END
        clockLabel.setPadding(UiHelpers.dp(this, 12), UiHelpers.dp(this, 4), UiHelpers.dp(this, 12), UiHelpers.dp(this, 4))
        page.addView(clockLabel)
        container = FrameLayout(this)
        // A height of 0 with weight 1 makes the container fill whatever height the clock label
        // leaves.
        page.addView(container, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        setContentView(page)
        if (prefs.isConfigured) showMainScreen() else showPairingScreen()
        // The clock coroutine runs in lifecycleScope, so it is cancelled when the activity is
        // destroyed.
        lifecycleScope.launch { ClockUpdateCoroutine() }
    }

    override fun onResume() {
        super.onResume()
        // The first resume follows onCreate, whose main screen has just started a sync and the binding check.
        val firstResume = !resumedBefore
        resumedBefore = true
        // On the pairing screen, screen is null, so nothing refreshes or syncs. Example: create,
        // then the first resume refreshes the screen but skips the sync that showMainScreen
        // already started; coming back from another app is resume two, which calls syncWithServer.
        val current = screen ?: return
        current.onResume()
        if (!firstResume) syncWithServer()
    }

    /**
     * Clearing screen first makes onResume and syncWithServer ignore the old approvals screen. The
     * form is rebuilt from new views each time, with the device name prefilled from settings.
     */
    private fun showPairingScreen() {
        screen = null
        container.removeAllViews()
        val form = LinearLayout(this)
        form.orientation = LinearLayout.VERTICAL
        val pad = UiHelpers.dp(this, 20)
        form.setPadding(pad, pad, pad, pad)
        form.addView(UiHelpers.textView(this, "เชื่อมต่อเครื่องกับร้าน", 22f, Palette.textPrimary, true))
        form.addView(UiHelpers.textView(this, "กรอกรหัสจับคู่ 6 ตัวจากระบบหลังร้าน หรือสแกน QR", 14f, Palette.textSecondary, false))
        val code = UiHelpers.editText(this, "รหัสจับคู่", android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS)
        pairingCodeInput = code
        form.addView(code)
        val pair = button("จับคู่", MainButtonListener(this, 1))
        pairButton = pair
        form.addView(pair)
        val progress = ProgressBar(this)
        progress.visibility = View.GONE
        pairProgress = progress
        form.addView(progress)
        form.addView(button("สแกน QR", MainButtonListener(this, 0)))
        form.addView(button("เข้าใช้งานด้วยลิงก์เชิญพนักงาน", MainButtonListener(this, 2)))
        // The advanced section starts hidden and holds the host and device-name inputs;
        // AdvancedToggleListener receives both the section and the button that toggles it.
        val advanced = LinearLayout(this)
        advanced.orientation = LinearLayout.VERTICAL
        advanced.visibility = View.GONE
        val host = UiHelpers.editText(this, "โฮสต์ร้าน (https://…)", android.text.InputType.TYPE_TEXT_VARIATION_URI)
        hostInput = host
        advanced.addView(host)
        val name = UiHelpers.editText(this, "ชื่อเครื่อง", android.text.InputType.TYPE_CLASS_TEXT)
        name.setText(prefs.deviceName)
        pairingNameInput = name
        advanced.addView(name)
        // The click goes through SettingsDialogListener with no dialog and which 0; action 1
        // selects the resolver behaviour.
        advanced.addView(button("Central resolver", null).apply { setOnClickListener { SettingsDialogListener(this@MainActivity, 1).onClick(null, 0) } })
        val toggle = button("ตั้งค่าร้าน LAN / Self-host (ขั้นสูง)", null)
        toggle.setOnClickListener(AdvancedToggleListener(advanced, 0, toggle))
        form.addView(toggle)
        form.addView(advanced)
        form.addView(button("เกี่ยวกับแอป", MainButtonListener(this, 3)))
        val scroll = ScrollView(this)
        scroll.addView(form)
        container.addView(scroll)
    }

    /** Reconnect is in the menu, on the pairing screen and on the main screen alike. */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(Menu.NONE, MENU_RECONNECT, Menu.NONE, "เชื่อมต่อใหม่")
        return true
    }

    /**
     * Only the reconnect item is handled here, and any other id falls through to the default
     * handling. Reconnect reuses SettingsDialogListener with action 2 and no dialog.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != MENU_RECONNECT) return super.onOptionsItemSelected(item)
        SettingsDialogListener(this, 2).onClick(null, 0)
        return true
    }

    /**
     * A null listener leaves the button without a click handler, for callers that set their own
     * afterwards.
     */
    private fun button(label: String, listener: View.OnClickListener?): Button {
        val b = Button(this)
        b.text = label
        b.setOnClickListener(listener)
        return b
    }

    /**
     * The order matters. root is created and attached before renderRoot draws into it, and screen
     * is set before syncWithServer, which checks the binding only when screen is an
     * ApprovalsScreen. Each of the two permission slots gets its own PermissionRequestHandler.
     */
    fun showMainScreen() {
        container.removeAllViews()
        val approvals = ApprovalsScreen(
            PunchContext(this, prefs, clock, apiClient, syncer, PunchHistory(prefs), rejections, DisconnectAction(this),
                ProviderFactory(this), PermissionRequestHandler(this), PermissionRequestHandler(this))
        )
        approvals.root = FrameLayout(this)
        container.addView(approvals.root)
        screen = approvals
        approvals.renderRoot()
        syncWithServer()
        // The release check runs on the IO dispatcher against the saved host. The dialog opens
        // back on the main thread, only when a release came back and no update dialog has been
        // shown yet.
        lifecycleScope.launch {
            val info = withContext(Dispatchers.IO) { checkRelease(prefs.host) }
            if (info != null && !updateDialogShown) showUpdateDialog(info)
        }
    }

    /** Flushes the punch queue, and asks the server who this device is bound to before the screen refreshes. */
    private fun syncWithServer() {
        // Punches are flushed in their own coroutine whichever screen is showing.
        lifecycleScope.launch { syncer.syncPunches() }
        val approvals = screen as? ApprovalsScreen ?: return
        // After isBound returns, the screen refreshes only if it is still the one shown. If the
        // session was reset meanwhile, screen is null or another instance, and the old screen is
        // left alone.
        lifecycleScope.launch { approvals.repository.isBound(); if (screen === approvals) approvals.onResume() }
    }

    /**
     * Data is wiped before the form is rebuilt, so the form's device name is read from the cleared
     * settings. A null reason resets without a toast.
     */
    fun resetSession(reason: String?) {
        prefs.clearAllData()
        showPairingScreen()
        if (reason != null) showToast(reason)
    }

    fun setPairingBusy(busy: Boolean) {
        val pair = pairButton ?: return
        // UiCallback receives the button and spinner together with the busy flag.
        UiCallback(pair, 0, pairProgress).invoke(busy)
    }

    fun pairDevice(host: String, code: String, name: String) {
        // The form is marked busy before the coroutine starts. Note that the onboarding pairDevice
        // takes its arguments in a different order: code, activity, name, host.
        setPairingBusy(true)
        lifecycleScope.launch { app.onboarding.pairDevice(code, this@MainActivity, name, host) }
    }

    /**
     * A pairing link: `zunhr://pair?token=<token>&server=<url>` (also `zunpos://`), or
     * `http(s)://<server>/pair?token=<token>`, whose server is the link's own address unless a
     * `server` parameter names another.
     */
    fun handlePairingUri(raw: String) {
        val uri = Uri.parse(raw.trim())
        val token = uri.getQueryParameter("token")?.trim().orEmpty()
        // A blank server parameter counts as absent. The server then falls back to the link's own
        // lower-cased scheme and authority for http or https links, and to an empty string for
        // custom schemes.
        val server = uri.getQueryParameter("server")?.trim()?.ifBlank { null }
            ?: if (uri.scheme?.lowercase(Locale.US)?.startsWith("http") == true) extractHost(raw.trim()) else ""
        // Example: a custom-scheme link with a token but no server yields an empty server and the
        // error dialog; an https link with only a token pairs against its own host.
        if (token.isBlank() || server.isBlank()) {
            showErrorDialog("ลิงก์จับคู่ไม่ถูกต้อง — ขอ QR ใหม่จากระบบหลังร้าน")
            return
        }
        lifecycleScope.launch { ActivateDeviceCoroutine(token, server) }
    }

    /** Activates this device with a staff invite code at the invite's server (already saved as the host). */
    fun adoptDevice(inviteCode: String) {
        // The invite's server must already be saved as prefs.host, because it is read here at
        // launch time.
        lifecycleScope.launch { ActivateDeviceCoroutine(inviteCode, prefs.host) }
    }

    /** The server's own message when it gives one, otherwise a sentence for the status code. */
    fun errorMessageFor(code: Int, json: JSONObject?): String {
        // stringOrNull treats a blank message or the literal "null" as absent, so such a body
        // falls through to the status code.
        val message = json?.let { UiHelpers.stringOrNull(it, "message") }
        if (message != null) return message
        // Code 0 is what the client reports when no HTTP answer arrived. Example: (404, null)
        // gives the not-found sentence, while any non-blank server message wins over every code.
        return when (code) {
            0 -> "เชื่อมต่อเซิร์ฟเวอร์ไม่ได้ — ตรวจอินเทอร์เน็ตแล้วลองใหม่"
            404 -> "ไม่พบรหัสหรือลิงก์นี้ — ขอใหม่จาก HR"
            410 -> "ลิงก์นี้ถูกใช้ไปแล้วหรือหมดอายุ — ขอใหม่จาก HR"
            else -> "เชื่อมต่อไม่สำเร็จ (HTTP $code)"
        }
    }

    fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    fun showErrorDialog(message: String) {
        AlertDialog.Builder(this).setTitle("ทำรายการไม่สำเร็จ").setMessage(message).setPositiveButton("ตกลง", null).show()
    }

    fun showAboutDialog() {
        // A blank host is shown as a dash.
        val message = "เวอร์ชัน 0.6.0 (15)\nเครื่อง: ${prefs.deviceName} (${Build.MANUFACTURER} ${Build.MODEL})\nเซิร์ฟเวอร์: ${prefs.host.ifBlank { "-" }}"
        AlertDialog.Builder(this).setTitle(getString(R.string.app_name)).setMessage(message).setPositiveButton("ตกลง", null).show()
    }

    /** Offers a newer release once: install when its APK is already here and verified, else download. */
    private fun showUpdateDialog(info: UpdateInfo) {
        // The flag is set first, so a later main-screen check cannot open a second dialog.
        updateDialogShown = true
        // The file is named by version code in the app's external Downloads folder, so an APK
        // already downloaded for the same release is found again.
        val apk = File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update-${info.versionCode}.apk")
        // Install is offered only when the file exists, the release gives a checksum, and the
        // file's SHA-256 hex matches it ignoring case. A release without a checksum always goes to
        // download.
        val verified = apk.isFile && info.sha256 != null && sha256Hex(apk).equals(info.sha256, ignoreCase = true)
        val builder = AlertDialog.Builder(this)
            .setTitle("มีเวอร์ชันใหม่ ${info.version}")
            .setMessage(info.releaseNotes ?: "แนะนำให้อัปเดตแอป")
            .setNegativeButton("ภายหลัง", SettingsDialogListener(this, 0))
        if (verified) {
            builder.setPositiveButton("ติดตั้ง", DialogActionListener(this, apk, 0))
        } else {
            builder.setPositiveButton("ดาวน์โหลด") { _, _ -> downloadUpdate(info, apk) }
        }
        builder.show()
    }

    private fun downloadUpdate(info: UpdateInfo, apk: File) {
        apk.delete() // DownloadManager never overwrites: a stale or unverified APK would push the download to another name
        val request = DownloadManager.Request(Uri.parse(info.downloadUrl))
            .setTitle("${getString(R.string.app_name)} ${info.version}")
            .setDestinationUri(Uri.fromFile(apk))
        // A receiver keyed to this download id is registered for the completion broadcast. On API
        // 33 and up, the overload with an export flag is used.
        val id = (getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
        val filter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(app.punch.DownloadCompleteReceiver(id), filter, Context.RECEIVER_EXPORTED)
        } else {
            registerReceiver(app.punch.DownloadCompleteReceiver(id), filter)
        }
    }

    /**
     * Reads the whole file into memory, then formats each digest byte with
     * HexByteFormatter.BYTE_HEX and joins them with no separator.
     */
    private fun sha256Hex(file: File): String =
        MessageDigest.getInstance("SHA-256").digest(file.readBytes()).joinToString("") { HexByteFormatter.BYTE_HEX.format(it) }

    /** Unauthenticated calls that keep the server's clock anchor, and the clock label. */
    inner class Anchor {
        /**
         * Each call builds a fresh OnboardingApi aimed at the server passed in, not at the saved
         * host.
         */
        fun activate(serverUrl: String, body: String): Response = api { baseUrl = serverUrl }.post("/api/devices/activate", body)

        fun resolvePairingCode(host: String, body: String): Response = api { baseUrl = host }.post("/api/pairing/resolve", body)

        /**
         * The label always shows Bangkok time as 24-hour HH:mm:ss, whatever the device's time
         * zone.
         */
        private val clockFormat = SimpleDateFormat("HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("Asia/Bangkok") }

        fun tick() {
            val reading = clock.currentReading()
            // When the reading has lost its server anchor, a marker for device time is appended.
            clockLabel.text = clockFormat.format(Date(reading.epochMs)) + if (reading.anchorLost) " (เวลาเครื่อง)" else ""
        }
    }

    companion object {
        private const val MENU_RECONNECT = 1

        /** `scheme://authority` of a URL, lower-cased, usable as a base URL. */
        @JvmStatic
        fun extractHost(url: String): String {
            val trimmed = url.trim()
            val parsed = runCatching { URI(trimmed) }.getOrNull()
            if (parsed?.scheme == null || parsed.rawAuthority == null) return trimmed.trimEnd('/').lowercase(Locale.US)
            return "${parsed.scheme}://${parsed.rawAuthority}".lowercase(Locale.US)
        }
    }
}
