/*
 * Dispatches clicks on onboarding buttons by action. Action 0 opens the QR scanner through the
 * activity's scan launcher, 1 interprets the typed pairing input, 2 starts the staff binding
 * coroutine, and any other action shows the about dialog. The pairing branch reads the code, host
 * and name fields. It then chooses between URI handling, code-based pairing in a coroutine, and
 * direct device pairing.
 */
package app.onboarding;

import android.view.View;

import com.zunhr.MainActivity;

import java.util.Arrays;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class MainButtonListener implements View.OnClickListener {

    public final int action;
    public final MainActivity activity;

    public MainButtonListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0:
                MainActivity activity = this.activity;
                com.journeyapps.barcodescanner.ScanOptions opts = new com.journeyapps.barcodescanner.ScanOptions();
                // Prompt, beep and orientation settings are placed in the options' extra map
                // rather than set through dedicated methods.
                java.util.Map extras = opts.getMoreExtras();
                extras.put("PROMPT_MESSAGE", "\u0e2a\u0e41\u0e01\u0e19 QR \u0e08\u0e32\u0e01\u0e2b\u0e19\u0e49\u0e32\u0e2d\u0e38\u0e1b\u0e01\u0e23\u0e13\u0e4c\u0e41\u0e25\u0e30\u0e41\u0e2d\u0e1b\u0e43\u0e19\u0e23\u0e30\u0e1a\u0e1a\u0e2b\u0e25\u0e31\u0e07\u0e23\u0e49\u0e32\u0e19"); // สแกน QR จากหน้าอุปกรณ์และแอปในระบบหลังร้าน
                // Only QR codes are requested, so other barcode formats are not decoded.
                opts.setDesiredBarcodeFormats(Arrays.asList(new String[]{"QR_CODE"}));
                extras.put("BEEP_ENABLED", Boolean.TRUE);
                extras.put("SCAN_ORIENTATION_LOCKED", Boolean.FALSE);
                // The scan result comes back through this launcher's ActivityResultHandler
                // callback, not here.
                activity.scanResultLauncher.launch(opts);
                break;
            case 1:
                activity = this.activity;
                // ตีความสิ่งที่กรอกในช่องรหัสจับคู่:
                //  - URI zunpos:// / zunhr:// / http... → handlePairingUri
                //  - โค้ด 6 อักษร → จับคู่จากโค้ด (central = โฮสต์ถ้ามี, ไม่งั้นค่าที่บันทึก)
                //  - โค้ด 8-10 อักษร และมีโฮสต์ → pairDevice พร้อมชื่อเครื่อง
                //  - นอกนั้น → แจ้งให้กรอกรหัสจับคู่
                String pairingRaw = StringsKt.trim(activity.pairingCodeInput.getText().toString()).toString();
                String pairingUpper = pairingRaw.toUpperCase(java.util.Locale.US);
                // Spaces and hyphens are removed after upper-casing. Example: "ab-12 cd" becomes
                // AB12CD, which is six characters and takes the six-character branch.
                String pairingCode = java.util.regex.Pattern.compile("[\\s-]").matcher(pairingUpper).replaceAll("");
                String pairingHost = StringsKt.trim(activity.hostInput.getText().toString()).toString();
                // The URI test uses the raw trimmed text and ignores case, so input starting with
                // http, https included, goes to URI handling before any length check.
                if (StringsKt.startsWith(pairingRaw, "zunpos://", true) || StringsKt.startsWith(pairingRaw, "zunhr://", true) || StringsKt.startsWith(pairingRaw, "http", true)) {
                    activity.handlePairingUri(pairingRaw);
                } else if (pairingCode.length() == 6) {
                    // A blank host field falls back to the saved central URL.
                    String centralUrl = StringsKt.isBlank(pairingHost) ? activity.getPrefs().getCentralUrl() : pairingHost;
                    MainActivity activity2 = activity;
                    activity2.setPairingBusy(true);
                    BuildersKt.launch(androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(activity2), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, c) -> PairingCodeCoroutineKt.PairingCodeCoroutine(activity2, pairingCode, centralUrl, c));
                } else if (pairingCode.length() >= 8 && pairingCode.length() < 11 && !StringsKt.isBlank(pairingHost)) {
                    // Unlike the six-character path, pairDevice is called directly rather than
                    // launched in a coroutine. It receives the normalised code and the untrimmed
                    // device name.
                    activity.pairDevice(pairingHost, pairingCode, activity.pairingNameInput.getText().toString());
                } else {
                    activity.showToast("\u0e01\u0e23\u0e2d\u0e01\u0e23\u0e2b\u0e31\u0e2a\u0e08\u0e31\u0e1a\u0e04\u0e39\u0e48\u0e08\u0e32\u0e01\u0e2b\u0e19\u0e49\u0e32 \u0e2d\u0e38\u0e1b\u0e01\u0e23\u0e13\u0e4c \u0e2b\u0e23\u0e37\u0e2d\u0e2a\u0e41\u0e01\u0e19 QR"); // กรอกรหัสจับคู่จากหน้าอุปกรณ์
                }
                break;
            case 2:
                activity = this.activity;
                MainActivity activity3 = activity;
                // The staff binding task runs in the lifecycle scope and takes only the activity
                // as input.
                BuildersKt.launch(androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(activity3), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, c) -> StaffBindingTaskKt.StaffBindingTask(activity3, c));
                break;
            default:
                this.activity.showAboutDialog();
                break;
        }
    }
}
