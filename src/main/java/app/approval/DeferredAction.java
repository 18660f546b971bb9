package app.approval;

import androidx.lifecycle.i0_2;

import core.Done;
import core.Helpers;
import functions.Action;
import jvmsupport.ArityLambda;
import ui.ActionRunner;

public final class DeferredAction extends ArityLambda implements Action {
    public final int step;
    public final ApprovalsScreen owner;

    public DeferredAction(ApprovalsScreen approvalsScreen, int step) {
        super(0);
        this.step = step;
        owner = approvalsScreen;
    }

    /**
     * Steps 0, 5 and any unknown value all re-render the root. Steps 3 and 9 force-reload the
     * current tab.
     */
    public final void dispatch() {
        switch (step) {
            case 0: owner.renderRoot(); break;
            case 1: owner.refreshTab(0, true); break;
            case 2: owner.showAccountInfo(); break;
            case 3: owner.refreshTab(owner.tab, true); break;
            case 4: Helpers.launch(i0_2.h(owner.context), null, new RefreshStateJob(owner, null), 3); break;
            case 5: owner.renderRoot(); break;
            // Step 6 routes step 5 through ActionRunner rather than rendering directly.
            case 6: ActionRunner.run(owner.context, owner.repository, new DeferredAction(owner, 5)); break;
            // Both forbidden flags are cleared before the forced reload of the current tab.
            case 7: owner.forbidden = false; owner.teamForbidden = false; owner.refreshTab(owner.tab, true); break;
            case 8: owner.removeOverlay(); break;
            case 9: owner.refreshTab(owner.tab, true); break;
            default: owner.renderRoot(); break;
        }
    }

    @Override
    public Object run() {
        dispatch();
        // Returns Done so the step fits Action's value-returning run.
        return Done.INSTANCE;
    }
}
