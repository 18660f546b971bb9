package app.punch;

import android.view.HapticFeedbackConstants;
import android.view.View;
import kotlin.jvm.internal.Intrinsics;

/**
 * One listener shared by several button styles; kind picks the branch, and only kind 2 adds haptic
 * feedback before running the action.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int kind;
    public final kotlin.jvm.functions.Function0 action;

    public ActionClickListener(kotlin.jvm.functions.Function0 action, int kind) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        // the ViewBuilders reads only make sure its static state is initialised
        switch (this.kind) {
            case 0:
                // Kind 0 skips the ViewBuilders read that every other kind performs.
                Intrinsics.checkNotNullParameter(this.action, "$action");
                this.action.invoke();
                return;
            case 1:
                int[] palette = ViewBuilders.palette;
                Intrinsics.checkNotNullParameter(this.action, "$onClick");
                this.action.invoke();
                return;
            case 2:
                int[] palette2 = ViewBuilders.palette;
                Intrinsics.checkNotNullParameter(this.action, "$onClick");
                // The clicked view is used only here; other kinds ignore it.
                view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                this.action.invoke();
                return;
            case 3:
                int[] palette3 = ViewBuilders.palette;
                Intrinsics.checkNotNullParameter(this.action, "$onClick");
                this.action.invoke();
                return;
            case 4:
                int[] palette4 = ViewBuilders.palette;
                Intrinsics.checkNotNullParameter(this.action, "$onClick");
                this.action.invoke();
                return;
            default:
                int[] palette5 = ViewBuilders.palette;
                Intrinsics.checkNotNullParameter(this.action, "$onClick");
                this.action.invoke();
                return;
        }
    }
}
