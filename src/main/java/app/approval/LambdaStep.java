/*
 * One-argument callback whose kind code decides what it does with arg: select a tab on an
 * ApprovalsScreen, render a collection element while guarding against self-reference, map a
 * Throwable through a copy function, or complete a CompletableJob.
 */
package app.approval;

import kotlin.Result.Failure;
import kotlin.Unit;
import kotlin.collections.AbstractCollection;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlinx.coroutines.CompletableJob;
import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;

public final class LambdaStep extends Lambda implements Function1 {
    public final int kind;
    public final Object arg;

    public LambdaStep(int kind, Object arg) {
        super(1);
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public Object invoke(Object value) {
        Unit done = Unit.INSTANCE;
        switch (kind) {
            case 0:
                int selected = ((Number) value).intValue();
                ApprovalsScreen approvalsScreen = (ApprovalsScreen) arg;
                // The tab index is stored before rendering so renderContent sees the new
                // selection; the refresh that follows is not forced.
                approvalsScreen.tab = selected;
                approvalsScreen.renderContent();
                approvalsScreen.refreshTab(selected, false);
                return done;
            case 1:
                // A collection that contains itself prints "(this Collection)" here instead of
                // recursing into its own toString.
                return value == ((AbstractCollection) arg) ? "(this Collection)" : String.valueOf(value);
            case 2:
                try {
                    Throwable mapped = (Throwable) ((Function1) arg).invoke((Throwable) value);
                    // The mapped throwable is kept only if its message matches the original
                    // message or equals the original's toString; otherwise the result is null.
                    if (Intrinsics.areEqual(((Throwable) value).getMessage(), mapped.getMessage()) || Intrinsics.areEqual(mapped.getMessage(), value.toString())) {
                        value = mapped;
                    } else {
                        value = null;
                    }
                } catch (Throwable failure) {
                    // If the mapper throws, the exception is caught and wrapped as a Failure,
                    // which the next check turns into null.
                    value = ResultKt.createFailure(failure);
                }
                if (value instanceof Failure) {
                    return null;
                }
                return (Throwable) value;
            default:
                ((CompletableJob) arg).complete();
                return done;
        }
    }
}
