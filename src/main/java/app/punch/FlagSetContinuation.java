package app.punch;

import java.util.Set;

/**
 * Resume state for PunchSyncer.removeFromQueue; ids and mutex are saved across each suspension.
 */
public final class FlagSetContinuation extends a2.c_2 {
    public Object spilled;
    public Set ids;
    public t2.e_2 mutex;
    public Object result;
    public int label;
    public final PunchSyncer owner;

    public FlagSetContinuation(PunchSyncer punchSyncer, y1.e_2 completion) {
        super(completion);
        this.owner = punchSyncer;
    }

    @Override
    public final Object i(Object obj) {
        this.result = obj;
        // mark the continuation as resumed before re-entering the suspend function
        this.label |= Integer.MIN_VALUE;
        return this.owner.removeFromQueue(null, this);
    }
}
