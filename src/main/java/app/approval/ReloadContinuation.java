/*
 * Suspension frame for ApprovalsScreen.loadTeamToday. It stores the resumed outcome, sets the sign
 * bit of label to mark a resumption, and re-enters loadTeamToday with itself so execution
 * continues from the saved label.
 */
package app.approval;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ReloadContinuation extends ContinuationImpl {
    public final ApprovalsScreen owner;
    public ApprovalsScreen cachedOwner;
    public int step;
    public boolean flag;
    public int label;
    public Object result;

    public ReloadContinuation(ApprovalsScreen approvalsScreen, Continuation completion) {
        super(completion);
        owner = approvalsScreen;
    }

    @Override
    public Object invokeSuspend(Object outcome) {
        result = outcome;
        label |= Integer.MIN_VALUE;
        return owner.loadTeamToday(false, this);
    }
}
