package app.approval;

import coroutines.ContinuationFrame;
import suspension.Resumable;

public final class OwnerContinuation extends ContinuationFrame {
    public final ApprovalsScreen owner;
    public ApprovalsScreen cachedOwner;
    public int label;
    public Object result;

    public OwnerContinuation(ApprovalsScreen approvalsScreen, Resumable completion) {
        super(completion);
        owner = approvalsScreen;
    }

    /**
     * Sets the sign bit so loadRequests resumes from the saved label, then re-enters it with this
     * frame.
     */
    @Override
    public Object resumeFrame(Object outcome) {
        result = outcome;
        label |= Integer.MIN_VALUE;
        return ApprovalsScreen.loadRequests(owner, this);
    }
}
