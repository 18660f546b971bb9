/*
 * Routes results from activity-result launchers back into the main activity. The integer action
 * fixed at construction selects the expected result type: a barcode scan for cases 0 to 2, a
 * permission map for case 3, and a document Uri otherwise. Case 1 turns a scanned invite link into
 * a base URL and code, refuses it while punches are still queued, then starts a coroutine that
 * shows employee info. Case 3 and the default read and clear a one-shot callback stored on the
 * activity before invoking it. commitContent separately passes keyboard-inserted content into the
 * view's content-receiving path.
 */
package app.onboarding;

import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.zunhr.MainActivity;

import java.util.List;
import java.util.NoSuchElementException;
import java.util.regex.Pattern;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * One instance serves one launcher. view must be a MainActivity for onActivityResult and a View
 * for commitContent, because each path casts it without checking.
 */
public final class ActivityResultHandler implements androidx.activity.result.ActivityResultCallback<Object> {

    public final int action;
    /**
     * Typed as KeyEvent.Callback because both activities and views implement it, so one field can
     * serve both casts below.
     */
    public final KeyEvent.Callback view;

    public ActivityResultHandler(KeyEvent.Callback view, int action) {
        this.action = action;
        this.view = view;
    }

    @Override
    public void onActivityResult(Object result) {
        switch (action) {
            case 0:
                MainActivity activity = (MainActivity) view;
                com.journeyapps.barcodescanner.ScanIntentResult scan = (com.journeyapps.barcodescanner.ScanIntentResult) result;
                // Null contents means nothing was scanned, and the activity is left untouched.
                if (scan.getContents() != null)
                    activity.handlePairingUri(scan.getContents());
                break;
            case 1:
                final MainActivity activity2 = (MainActivity) view;
                final com.journeyapps.barcodescanner.ScanIntentResult scan2 = (com.journeyapps.barcodescanner.ScanIntentResult) result;
                String contents = scan2.getContents();
                if (contents != null) {
                    java.lang.Object parseResult = null;
                    final kotlin.Pair link;
                    try {
                        // Whitespace around the QR payload is trimmed before parsing. Any error
                        // thrown is turned into a Result failure, which the next line maps to
                        // null, so unparseable text ends as "no link".
                        parseResult = android.net.Uri.parse(StringsKt.trim(contents).toString());
                    } catch (java.lang.Throwable th) {
                        parseResult = ResultKt.createFailure(th);
                    }
                    android.net.Uri parsed = (android.net.Uri) (parseResult instanceof kotlin.Result.Failure ? null : parseResult);
                    if (parsed != null) {
                        String scheme = parsed.getScheme();
                        // The scheme is lower-cased with a fixed locale so HTTPS or Http also
                        // match. The lowered form is reused when the base URL is rebuilt.
                        String lc = scheme != null ? scheme.toLowerCase(java.util.Locale.US) : null;
                        if (Intrinsics.areEqual(lc, "https") || Intrinsics.areEqual(lc, "http")) {
                            String auth = parsed.getEncodedAuthority();
                            // A blank authority is treated as missing, so the link is rejected.
                            if (auth != null && StringsKt.isBlank(auth)) auth = null;
                            final String host = auth;
                            if (host != null) {
                                List<String> segs = parsed.getPathSegments();
                                if (segs.size() >= 3 && Intrinsics.areEqual(segs.get(segs.size() - 3), "staff") && Intrinsics.areEqual(segs.get(segs.size() - 2), "join")) {

                                    // ลิงก์เชิญพนักงาน: <ฐาน>/staff/join/<code>
                                    if (segs.isEmpty()) {
                                        throw new NoSuchElementException("List is empty.");
                                    }
                                    final String code = segs.get(CollectionsKt.getLastIndex(segs));
                                    // The code must be 20 to 100 letters, digits, underscores or
                                    // hyphens. A shorter code or one with other characters yields
                                    // no link.
                                    Pattern regex = Pattern.compile("^[A-Za-z0-9_-]{20,100}$");
                                    if (regex.matcher(code).matches()) {
                                        final int take = segs.size() - 3;
                                        String joined = CollectionsKt.joinToString(CollectionsKt.take(segs, take >= 0 ? take : 0), "/", "", "", -1, "...", null);
                                        // Any query or fragment of the scanned link is dropped,
                                        // and the pair carries only the base URL and the invite
                                        // code.
                                        link = new kotlin.Pair(lc + "://" + host + (StringsKt.isBlank(joined) ? "" : "/" + joined), code);
                                    } else {
                                        link = null;
                                    }
                                } else {
                                    link = null;
                                }
                            } else {
                                link = null;
                            }
                        } else {
                            link = null;
                        }
                    } else {
                        link = null;
                    }
                    if (link == null) {
                        activity2.showErrorDialog("QR นี้ไม่ใช่ลิงก์เชิญเข้าแอปพนักงาน — ขอ QR เชิญจาก HR (ถ้าเป็น QR ที่จอตู้ ให้เข้าใช้งานก่อนแล้วสแกนจากปุ่มในหน้าวันนี้)");
                        return;
                    }
                    final String inviteBase = (String) link.getFirst();
                    final String inviteCode = (String) link.getSecond();
                    // An invite is refused while a configured device still has queued punches,
                    // since these belong to the current account. The count in the message is read
                    // again from the queue.
                    if (activity2.getPrefs().isConfigured() && activity2.getSyncer().queueSize() > 0) {
                        activity2.showErrorDialog("เครื่องนี้ยังมีการตอกบัตรค้างส่ง " + activity2.getSyncer().queueSize() + " รายการของบัญชีเดิม — ต่ออินเทอร์เน็ตให้ส่งให้ครบก่อน แล้วค่อยใช้ลิงก์เชิญ");
                        return;
                    }
                    // The employee info dialog runs in the activity's lifecycle scope, so it is
                    // cancelled if the activity is destroyed.
                    BuildersKt.launch(androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(activity2), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, c) -> EmployeeInfoDialogKt.showEmployeeInfo(activity2, inviteBase, inviteCode, c));

                }
                break;
            case 2:
                MainActivity activity3 = (MainActivity) view;
                com.journeyapps.barcodescanner.ScanIntentResult scan3 = (com.journeyapps.barcodescanner.ScanIntentResult) result;
                // ผลสแกนนี้ไม่ถูกใช้
                String ignored = scan3.getContents();
                break;
            case 3:
                final MainActivity activity4 = (MainActivity) view;
                java.util.Map map = (java.util.Map) result;
                kotlin.jvm.functions.Function1 pendingPermission = activity4.permissionCallback;
                // The callback is cleared before it is invoked, so each request is answered at
                // most once. A later result with no newly stored callback does nothing.
                activity4.permissionCallback = null;
                if (pendingPermission != null) {
                    java.util.Collection values = map.values();
                    boolean granted;
                    // Granted means at least one permission in the request was granted. An empty
                    // map counts as denied.
                    if (values.isEmpty()) {
                        granted = false;
                    } else {
                        java.util.Iterator it = values.iterator();
                        while (true) {
                            if (!it.hasNext()) {
                                granted = false;
                                break;
                            }
                            if (((Boolean) it.next()).booleanValue()) {
                                granted = true;
                                break;
                            }
                        }
                    }
                    pendingPermission.invoke(granted);
                }
                break;
            default:
                final MainActivity activity5 = (MainActivity) view;
                android.net.Uri uri = (android.net.Uri) result;
                kotlin.jvm.functions.Function1 pendingDocument = activity5.documentCallback;
                // The same one-shot pattern as the permission case applies here, and the Uri is
                // passed on as received, including null.
                activity5.documentCallback = null;
                if (pendingDocument != null) {
                    pendingDocument.invoke(uri);
                }
                break;
        }
    }

    /**
     * On API 25+ with the grant-read flag set, permission is requested first; if that fails, the method
     * returns false. It returns true only when the final insert call returns null.
     */
    public boolean commitContent(androidx.core.view.inputmethod.InputContentInfoCompat info, int flags, Bundle opts) {
        View view = (View) this.view;
        // Read access to the content Uri is requested before the view uses it, and only when the
        // input method set the grant flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && (flags & androidx.core.view.inputmethod.InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
            try {
                info.requestPermission();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                return false;
            }
            Parcelable parcelable = (Parcelable) info.unwrap();
            // The caller's extras are copied rather than changed, and the unwrapped content info
            // is added under the androidx key.
            Bundle bundle = opts == null ? new Bundle() : new Bundle(opts);
            bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", parcelable);
            opts = bundle;
        }
        ClipData clip = new ClipData(info.getDescription(), new ClipData.Item(info.getContentUri()));
        // The builder picks its implementation by API level; it is given the clip and the input-method source.
        androidx.core.view.ContentInfoCompat.Builder builder = new androidx.core.view.ContentInfoCompat.Builder(clip, androidx.core.view.ContentInfoCompat.SOURCE_INPUT_METHOD);
        builder.setLinkUri(info.getLinkUri());
        builder.setExtras(opts);
        // performReceiveContent returns the part of the payload the view did not consume, so null
        // means everything was accepted.
        return androidx.core.view.ViewCompat.performReceiveContent(view, builder.build()) == null;
    }
}
