package app.punch;

import java.util.Set;

/**
 * Resume state for PunchSyncer.removeSent; ids and mutex are saved across each suspension.
 */
public final class FlagSetContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object spilled;
    public Set ids;
    public kotlinx.coroutines.sync.Mutex mutex;
    public Object result;
    public int label;
    public final PunchSyncer owner;

    public FlagSetContinuation(PunchSyncer punchSyncer, kotlin.coroutines.Continuation completion) {
        super(completion);
        this.owner = punchSyncer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // mark the continuation as resumed before re-entering the suspend function
        this.label |= Integer.MIN_VALUE;
        return this.owner.removeSent(null, this);
    }
}
