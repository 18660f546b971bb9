/*
 * Handles clicks in settings dialogs, selected by action. Action 0 launches a coroutine to reset a
 * busy flag, 1 opens an editor for the central resolver URL, 2 asks for confirmation before
 * reconnecting, and any other action resets the session. Actions 1 and 2 chain further listeners.
 * The URL editor's save button uses DialogActionListener with action 1, and the confirmation's
 * positive button creates another instance with action 3, which reaches the default branch.
 */
package app.onboarding;

import android.content.DialogInterface;
import android.text.InputType;
import android.widget.TextView;

import com.zunhr.MainActivity;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import app.punch.UiHelpers;

public final class SettingsDialogListener implements DialogInterface.OnClickListener {

    public final int action;
    public final MainActivity activity;

    public SettingsDialogListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0:
                final MainActivity activity = this.activity;
                // The reset runs in the activity's lifecycle scope and is cancelled with it.
                BuildersKt.launch(androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, c) -> BusyFlagResetKt.resetBusyFlag(activity, c));
                break;
            case 1:
                MainActivity activity1 = this.activity;
                TextView input = UiHelpers.editText(activity1, "https://…", InputType.TYPE_TEXT_VARIATION_URI);
                // The field is prefilled with the current value, so saving without edits keeps
                // that value. A cleared field is stored as the default URL by the save listener.
                input.setText(activity1.getPrefs().getCentralUrl());
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity1);
                builder.setTitle("Central resolver");
                builder.setMessage("ใช้เฉพาะ self-host หรือระบบทดสอบ — ปกติไม่ต้องแตะ");
                builder.setView(input);
                // The same EditText instance goes to the save listener, which reads its text only
                // when the button is pressed.
                builder.setPositiveButton("บันทึก", new DialogActionListener(activity1, input, 1));
                builder.setNegativeButton("ยกเลิก", null);
                builder.show();
                break;
            case 2:
                final MainActivity activity3 = this.activity;
                // The queue size is read once, when the dialog is built. The message does not
                // change if punches are sent while the dialog is open.
                int pending = activity3.getSyncer().queueSize();
                androidx.appcompat.app.AlertDialog.Builder confirm = new androidx.appcompat.app.AlertDialog.Builder(activity3);
                confirm.setTitle("\u0e40\u0e0a\u0e37\u0e48\u0e2d\u0e21\u0e15\u0e48\u0e2d\u0e23\u0e49\u0e32\u0e19\u0e43\u0e2b\u0e21\u0e48?");
                // A non-zero count selects a warning message that includes the count, and zero
                // selects a shorter message.
                String message = pending > 0
                        ? ("\ud83d\udd34 \u0e22\u0e31\u0e07\u0e21\u0e35\u0e01\u0e32\u0e23\u0e15\u0e2d\u0e01\u0e1a\u0e31\u0e15\u0e23 " + pending + " \u0e23\u0e32\u0e22\u0e01\u0e32\u0e23\u0e17\u0e35\u0e48\u0e22\u0e31\u0e07\u0e44\u0e21\u0e48\u0e44\u0e14\u0e49\u0e2a\u0e48\u0e07 \u2014 \u0e16\u0e49\u0e32\u0e17\u0e33\u0e15\u0e48\u0e2d \u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25\u0e19\u0e35\u0e49\u0e08\u0e30\u0e2b\u0e32\u0e22\u0e16\u0e32\u0e27\u0e23\n\u0e15\u0e48\u0e2d\u0e40\u0e19\u0e47\u0e15\u0e41\u0e25\u0e49\u0e27\u0e23\u0e2d\u0e43\u0e2b\u0e49\u0e04\u0e34\u0e27\u0e27\u0e48\u0e32\u0e07\u0e01\u0e48\u0e2d\u0e19\u0e14\u0e35\u0e01\u0e27\u0e48\u0e32")
                        : "\u0e01\u0e32\u0e23\u0e08\u0e31\u0e1a\u0e04\u0e39\u0e48\u0e01\u0e31\u0e1a\u0e23\u0e49\u0e32\u0e19\u0e19\u0e35\u0e49\u0e08\u0e30\u0e16\u0e39\u0e01\u0e25\u0e49\u0e32\u0e07";
                confirm.setMessage(message);
                // Action 3 reaches the default branch, so confirming resets the session.
                confirm.setPositiveButton("เชื่อมต่อใหม่", new SettingsDialogListener(activity3, 3));
                confirm.setNegativeButton("ยกเลิก", null);
                confirm.show();
                break;
            default:
                MainActivity activity2 = this.activity;
                activity2.resetSession(null);
                break;
        }
    }
}
