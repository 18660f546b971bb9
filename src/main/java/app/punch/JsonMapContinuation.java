package app.punch;

import java.util.LinkedHashMap;

import org.json.JSONException;

/**
 * Resume state for PunchSyncer.drainQueue; the counts map and the three tallies are kept here so they
 * survive each suspension.
 */
public final class JsonMapContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public PunchSyncer syncer;
    public Object spilled;
    public LinkedHashMap counts;
    public int accepted;
    public int rejected;
    public int remaining;
    public Object result;
    public int label;
    public final PunchSyncer owner;

    public JsonMapContinuation(PunchSyncer punchSyncer, kotlin.coroutines.Continuation completion) {
        super(completion);
        this.owner = punchSyncer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // mark the continuation as resumed before re-entering the suspend function
        this.label |= Integer.MIN_VALUE;
        return this.owner.drainQueue(this);
    }
}
