package app.approval;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class OwnerContinuation extends ContinuationImpl {
    public final ApprovalsScreen owner;
    public ApprovalsScreen cachedOwner;
    public int label;
    public Object result;

    public OwnerContinuation(ApprovalsScreen approvalsScreen, Continuation completion) {
        super(completion);
        owner = approvalsScreen;
    }

    /**
     * Sets the sign bit so loadApprovals resumes from the saved label, then re-enters it with this
     * frame.
     */
    @Override
    public Object invokeSuspend(Object outcome) {
        result = outcome;
        label |= Integer.MIN_VALUE;
        return owner.loadApprovals(this);
    }
}
