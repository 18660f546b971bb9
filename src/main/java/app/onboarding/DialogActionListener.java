/*
 * Handles positive-button clicks from two dialogs. Action 0 hands a file to the system package
 * installer, and any other action saves the URL typed into an EditText as the central URL
 * preference. payload holds the File or the EditText respectively.
 */
package app.onboarding;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.zunhr.MainActivity;

import java.io.File;

import app.punch.AppConfig;
import kotlin.ResultKt;
import kotlin.text.StringsKt;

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
                // The authority must match a FileProvider declared as the package name plus
                // .fileprovider, or getUriForFile fails.
                Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                // NEW_TASK together with the read grant lets the installer open the content Uri.
                // Any failure to start it is caught, so the click does not crash.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    activity.startActivity(intent);
                } catch (Throwable th) {
                    ResultKt.createFailure(th);
                }
                break;
            default:
                MainActivity activity2 = this.activity;
                android.widget.EditText editText = (android.widget.EditText) payload;
                AppConfig prefs = activity2.getPrefs();
                String url = editText.getText().toString();
                // When the input is blank, the default central URL is stored instead.
                if (StringsKt.isBlank(url)) {
                    url = "https://central.example";
                }
                prefs.prefs.edit().putString("central_url", StringsKt.trimEnd(StringsKt.trim(url).toString(), '/')).apply();
                break;
        }
    }
}
