package app.approval;

import coroutines.ContinuationFrame;
import suspension.Resumable;

public final class ReloadContinuation extends ContinuationFrame {
    public final ApprovalsScreen owner;
    public ApprovalsScreen cachedOwner;
    public int step;
    public boolean flag;
    public int label;
    public Object result;

    public ReloadContinuation(ApprovalsScreen approvalsScreen, Resumable completion) {
        super(completion);
        owner = approvalsScreen;
    }

    /**
     * Sets the sign bit, then re-enters loadTeamToday with false and this frame so it continues
     * from the saved label.
     */
    @Override
    public Object resumeFrame(Object outcome) {
        result = outcome;
        label |= Integer.MIN_VALUE;
        return owner.loadTeamToday(false, this);
    }
}
