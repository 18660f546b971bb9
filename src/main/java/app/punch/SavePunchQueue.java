package app.punch;

public final class SavePunchQueue extends a2.g_2 implements f2.p_2 {
    public final PunchSyncer syncer;
    public final String queueJson;

    public SavePunchQueue(PunchSyncer punchSyncer, String queueJson, y1.e_2 completion) {
        super(completion);
        this.syncer = punchSyncer;
        this.queueJson = queueJson;
    }

    @Override
    public final y1.e_2 a(Object obj, y1.e_2 completion) {
        return new SavePunchQueue(this.syncer, this.queueJson, completion);
    }

    @Override
    public final Object c(Object obj, Object obj2) {
        return ((SavePunchQueue) a((n2.v_2) obj, (y1.e_2) obj2)).i(w1.h_2.a);
    }

    @Override
    public final Object i(Object obj) {
        w1.a_2.x0(obj);
        // commit() writes synchronously and returns whether it succeeded; that Boolean becomes the
        // coroutine's result. The whole stored queue is replaced.
        return this.syncer.store.prefs.edit().putString("punch_queue", this.queueJson).commit();
    }
}
