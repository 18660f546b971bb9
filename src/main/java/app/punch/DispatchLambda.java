package app.punch;

import kotlin.Unit;

/**
 * The kind selects the behaviour, and the target must match it. Kinds 0 and 1 need a Function0. Any
 * other kind needs an androidx.lifecycle.ViewModelStoreOwner, or the cast throws ClassCastException.
 */
public final class DispatchLambda extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final int kind; public final Object target;

    public DispatchLambda(int kind, Object target) {
        super(0);
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        Object obj = this.target;
        // Kinds 0 and 1 forward to a wrapped callback; any other kind builds the saved-state view model
        switch (this.kind) { case 1: { ((kotlin.jvm.functions.Function0) obj).invoke(); break; } case 0: { ((kotlin.jvm.functions.Function0) obj).invoke(); break; } default: { return androidx.lifecycle.SavedStateHandleSupport.getSavedStateHandlesVM((androidx.lifecycle.ViewModelStoreOwner) obj); } }
        // Only kinds 0 and 1 reach this return. The default branch returns the view model instead,
        // so the result type depends on kind.
        return unit;
    }
}
