package app.punch;

import org.json.JSONException;

/**
 * Resume state for PunchSyncer.syncPunches; mutex and spilled hold values saved across a suspension.
 */
public final class JsonParseContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object spilled;
    public kotlinx.coroutines.sync.Mutex mutex;
    public Object result;
    public int label;
    public final PunchSyncer owner;

    public JsonParseContinuation(PunchSyncer punchSyncer, kotlin.coroutines.Continuation completion) {
        super(completion);
        this.owner = punchSyncer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // mark the continuation as resumed before re-entering the suspend function
        this.label |= Integer.MIN_VALUE;
        return this.owner.syncPunches(this);
    }
}
