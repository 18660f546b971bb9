/*
 * Click handler for a PIN entry form. It reads and trims the typed PIN and, if it is shorter than
 * six characters, shows a warning in the hint and stops. Otherwise it disables the button, shows
 * the progress bar and launches a PinBindJob with the trimmed PIN and the same views in the
 * activity's lifecycle scope.
 */
package app.punch;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class PinSubmitListener implements View.OnClickListener {
    public final EditText pin;
    public final TextView hint;
    public final TextView button;
    public final ProgressBar progress;
    public final PunchScreenBinding screen;

    public PinSubmitListener(EditText pin, TextView hint, TextView button, ProgressBar progress, PunchScreenBinding screen) {
        this.pin = pin;
        this.hint = hint;
        this.button = button;
        this.progress = progress;
        this.screen = screen;
    }

    @Override
    public final void onClick(View view) {
        EditText pin = this.pin;
        Intrinsics.checkNotNullParameter(pin, "$pin");
        TextView label = this.hint;
        Intrinsics.checkNotNullParameter(label, "$hint");
        TextView button = this.button;
        Intrinsics.checkNotNullParameter(button, "$button");
        ProgressBar progressBar = this.progress;
        Intrinsics.checkNotNullParameter(progressBar, "$progress");
        PunchScreenBinding screen = this.screen;
        Intrinsics.checkNotNullParameter(screen, "this$0");
        String typedPin = StringsKt.trim(pin.getText().toString()).toString();
        // Only the length is checked here, so a longer or non-digit entry still reaches the job.
        if (typedPin.length() < 6) {
            label.setText("ใส่ PIN ให้ครบ 6 หลักก่อน");
            label.setTextColor(Palette.warning);
            return;
        }
        // Resets the hint colour so that a warning colour from an earlier short entry does not
        // linger.
        label.setTextColor(Palette.textSecondary);
        // The button is disabled before the launch, so a second tap cannot start another job while
        // this one runs.
        button.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        // The job runs in the activity's lifecycleScope, so it is cancelled when the activity is
        // destroyed.
        BuildersKt.launch(androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(screen.activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, c) -> new PinBindJob(screen, typedPin, button, progressBar, pin, label).run(c));
    }
}
