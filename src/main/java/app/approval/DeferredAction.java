/*
 * Runs one of several deferred ApprovalsScreen actions, chosen by the step code fixed at
 * construction, so one class can be passed wherever a no-argument callback is needed. Depending on
 * the step, it re-renders the root, refreshes tab 0 or the current tab with force set, shows
 * account info, removes the overlay, or launches RefreshStateJob in the activity's lifecycle
 * scope.
 */
package app.approval;

import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import ui.ActionRunner;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class DeferredAction extends Lambda implements Function0 {
    public final int step;
    public final ApprovalsScreen owner;

    public DeferredAction(ApprovalsScreen approvalsScreen, int step) {
        super(0);
        this.step = step;
        owner = approvalsScreen;
    }

    public final void dispatch() {
        switch (step) {
            case 0: owner.renderRoot(); break;
            case 1: owner.refreshTab(0, true); break;
            case 2: owner.showAccountInfo(); break;
            case 3: owner.refreshTab(owner.tab, true); break;
            // The coroutine runs in the activity's lifecycle scope, so it is cancelled when that
            // lifecycle is destroyed.
            case 4: BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(owner.context), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, c) -> new RefreshStateJob(owner).run(c)); break;
            case 5: owner.renderRoot(); break;
            // Wraps step 5, a root re-render, in ActionRunner.run with the screen's context and
            // repository.
            case 6: ActionRunner.run(owner.context, owner.repository, new DeferredAction(owner, 5)); break;
            // Both forbidden flags are cleared before the current tab is refreshed, so the refresh
            // runs with them reset.
            case 7: owner.forbidden = false; owner.teamForbidden = false; owner.refreshTab(owner.tab, true); break;
            case 8: owner.removeOverlay(); break;
            case 9: owner.refreshTab(owner.tab, true); break;
            // Unknown step codes fall back to the same root re-render as steps 0 and 5.
            default: owner.renderRoot(); break;
        }
    }

    @Override
    public Object invoke() {
        dispatch();
        // Returns Unit so the step fits Function0's value-returning invoke.
        return Unit.INSTANCE;
    }
}
