/*
 * Adapts a Kotlin no-argument function to a view click. onClick null-checks the stored action and
 * invokes it, and only kind 2 plays a virtual-key haptic tap first. Kinds 0, 1, 3 and 4, and any
 * other value, behave the same apart from the parameter name used in the null-check message.
 */
package app.punch;

import android.view.HapticFeedbackConstants;
import android.view.View;
import kotlin.jvm.internal.Intrinsics;

public final class ActionClickListener implements View.OnClickListener {
    public final int kind;
    public final kotlin.jvm.functions.Function0 action;

    public ActionClickListener(kotlin.jvm.functions.Function0 action, int kind) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                // checkNotNullParameter throws if action is null; the name string only shapes the
                // error message.
                Intrinsics.checkNotNullParameter(this.action, "$action");
                this.action.invoke();
                return;
            case 1:
                Intrinsics.checkNotNullParameter(this.action, "$onClick");
                this.action.invoke();
                return;
            case 2:
                Intrinsics.checkNotNullParameter(this.action, "$onClick");
                // The haptic tap runs before the action, so it is felt even if the action throws
                // or takes a long time.
                view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                this.action.invoke();
                return;
            case 3:
                Intrinsics.checkNotNullParameter(this.action, "$onClick");
                this.action.invoke();
                return;
            case 4:
                Intrinsics.checkNotNullParameter(this.action, "$onClick");
                this.action.invoke();
                return;
            default:
                Intrinsics.checkNotNullParameter(this.action, "$onClick");
                this.action.invoke();
                return;
        }
    }
}
