package app.punch;

import org.json.JSONException;

/**
 * Resume state for PunchSyncer.readQueue; mutex and spilled hold values saved across a suspension.
 */
public final class JsonParseContinuation extends a2.c_2 {
    public Object spilled;
    public t2.e_2 mutex;
    public Object result;
    public int label;
    public final PunchSyncer owner;

    public JsonParseContinuation(PunchSyncer punchSyncer, y1.e_2 completion) {
        super(completion);
        this.owner = punchSyncer;
    }

    @Override
    public final Object i(Object obj) throws JSONException {
        this.result = obj;
        // mark the continuation as resumed before re-entering the suspend function
        this.label |= Integer.MIN_VALUE;
        return this.owner.readQueue(this);
    }
}
