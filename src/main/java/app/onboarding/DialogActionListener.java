package app.onboarding;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.zunhr.MainActivity;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

import app.punch.AppConfig;

/**
 * Action 0 opens a downloaded APK through the FileProvider. Any other action saves the central URL
 * typed into the dialog.
 */
public final class DialogActionListener implements DialogInterface.OnClickListener {

    public final int action;
    public final MainActivity activity;
    public final Object payload;

    public DialogActionListener(MainActivity activity, Object payload, int action) {
        this.action = action;
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0:
                MainActivity activity = this.activity;
                File file = (File) payload;
                r.i_2 strategy = FileProvider.b(activity, activity.getPackageName() + ".fileprovider");
                String path;
                try {
                    // The canonical path resolves ".." and links before it is matched against the
                    // provider roots.
                    path = file.getCanonicalPath();
                } catch (IOException e) {
                    throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
                }
                Map.Entry bestRoot = null;
                for (Map.Entry entry : (Set<Map.Entry>) strategy.b.entrySet()) {
                    String path2 = ((File) entry.getValue()).getPath();
                    // The longest matching root wins. For /data/files/apk/a.apk, the root
                    // /data/files/apk beats /data/files. The match is a plain string prefix.
                    if (path.startsWith(path2) && (bestRoot == null || path2.length() > ((File) bestRoot.getValue()).getPath().length())) {
                        bestRoot = entry;
                    }
                }
                if (bestRoot == null) {
                    throw new IllegalArgumentException("Failed to find configured root that contains " + path);
                }
                String path3 = ((File) bestRoot.getValue()).getPath();
                // The root and its separator are cut off. Root /data/files with path
                // /data/files/apk/a.apk leaves apk/a.apk.
                if (path3.endsWith("/")) {
                    path = path.substring(path3.length());
                } else {
                    path = path.substring(path3.length() + 1);
                }
                // The root name is fully encoded, while the path keeps "/" as separators.
                String encodedPath = Uri.encode((String) bestRoot.getKey()) + '/' + Uri.encode(path, "/");
                Uri uri = new Uri.Builder().scheme("content").authority(strategy.a).encodedPath(encodedPath).build();
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                intent.setFlags(268435457);
                try {
                    activity.startActivity(intent);
                } catch (Throwable th) {
                    // A failure to start the installer is swallowed, so the user sees nothing.
                    w1.a_2.y(th);
                }
                break;
            default:
                MainActivity activity2 = this.activity;
                android.widget.EditText editText = (android.widget.EditText) payload;
                AppConfig prefs = activity2.getPrefs();
                String obj = editText.getText().toString();
                // When L0 holds for the input, the default central URL is stored instead.
                if (m2.d_2.L0(obj)) {
                    obj = "https://central.example";
                }
                // apply() writes in the background, so the new value may not be on disk yet when
                // this returns.
                prefs.preferences.edit().putString("central_url", m2.d_2.S0(m2.d_2.R0(obj).toString(), '/')).apply();
                break;
        }
    }
}
