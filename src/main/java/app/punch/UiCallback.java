package app.punch;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import kotlin.Unit;

public final class UiCallback extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public final int kind;
    public final Object first;
    public final Object second;

    public UiCallback(Object button, int kind, Object progress) {
        super(1);
        this.kind = kind;
        this.first = button;
        this.second = progress;
    }

    /**
     * Kind 0 toggles busy state: busy disables the button and shows progress.
     * Other kinds remove a pending Runnable, and first and second are not views.
     */
    @Override
    public final Object invoke(Object p1) {
        boolean enabled = false;
        switch (this.kind) {
            case 0:
                boolean busy = ((Boolean) p1).booleanValue();
                TextView button = (TextView) this.first;
                if (!busy) {
                    enabled = true;
                }
                button.setEnabled(enabled);
                ((ProgressBar) this.second).setVisibility(busy ? View.VISIBLE : View.GONE);
                return Unit.INSTANCE;
            default:
                // HandlerContext keeps its handler private: disposing an invokeOnTimeout handle for the
                // same Runnable is its public handler.removeCallbacks.
                ((kotlinx.coroutines.android.HandlerContext) this.first).invokeOnTimeout(Long.MAX_VALUE, (Runnable) this.second, kotlin.coroutines.EmptyCoroutineContext.INSTANCE).dispose();
                return Unit.INSTANCE;
        }
    }
}
