package app.onboarding

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.journeyapps.barcodescanner.ScanOptions
import com.zunhr.MainActivity
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/** Joining by staff invite: camera permission first, then the invite scanner. */
suspend fun StaffBindingTask(activity: MainActivity) {
    if (PermissionRequestHandler(activity).request()) {
        ProviderFactory(activity).invoke()
    } else {
        activity.showErrorDialog("ต้องอนุญาตให้ใช้กล้องก่อน จึงจะสแกน QR เชิญได้")
    }
}

/** Asks for the camera permission when it is not granted yet; resumes with whether it is. */
class PermissionRequestHandler(private val activity: MainActivity) {
    suspend fun request(): Boolean {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) return true
        return suspendCancellableCoroutine { cont ->
            activity.permissionCallback = { granted -> cont.resume(granted) }
            activity.permissionLauncher.launch(arrayOf(Manifest.permission.CAMERA))
        }
    }
}

/** Opens the staff-invite scanner; its result goes to ActivityResultHandler action 1. */
class ProviderFactory(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        activity.inviteScanLauncher.launch(
            ScanOptions().setPrompt("สแกน QR เชิญจาก HR").setDesiredBarcodeFormats(ScanOptions.QR_CODE).setBeepEnabled(true)
        )
    }
}

/** Disconnects this device from its store: the session is reset to the pairing screen. */
class DisconnectAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() = activity.resetSession(null)
}
