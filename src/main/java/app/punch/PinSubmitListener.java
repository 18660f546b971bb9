package app.punch;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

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
        w1.a_2.p(pin, "$pin");
        TextView label = this.hint;
        w1.a_2.p(label, "$hint");
        TextView button = this.button;
        w1.a_2.p(button, "$button");
        ProgressBar progressBar = this.progress;
        w1.a_2.p(progressBar, "$progress");
        PunchScreenBinding screen = this.screen;
        w1.a_2.p(screen, "this$0");
        String pin2 = m2.d_2.R0(pin.getText().toString()).toString();
        // Only a minimum length is checked; longer input passes through to PinBindJob unchanged.
        if (pin2.length() < 6) {
            label.setText("ใส่ PIN ให้ครบ 6 หลักก่อน");
            label.setTextColor(Palette.warning);
            return;
        }
        // Resets the hint colour left over from an earlier short-PIN warning.
        label.setTextColor(Palette.textSecondary);
        // Disabling the button before the job starts keeps a second tap from launching another
        // bind.
        button.setEnabled(false);
        progressBar.setVisibility(0);
        w1.a_2.S(androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(screen.activity), null, (scope, c) -> new PinBindJob(screen, pin2, button, progressBar, pin, label).run(c), 3);
    }
}
