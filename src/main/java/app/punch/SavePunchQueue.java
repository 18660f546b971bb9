/*
 * Coroutine body that stores a JSON string under the punch_queue key of the syncer's shared
 * preferences and returns the Boolean result of commit.
 */
package app.punch;

import kotlin.ResultKt;
import kotlin.Unit;

public final class SavePunchQueue extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final PunchSyncer syncer;
    public final String queueJson;

    public SavePunchQueue(PunchSyncer punchSyncer, String queueJson, kotlin.coroutines.Continuation completion) {
        super(2, completion);
        this.syncer = punchSyncer;
        this.queueJson = queueJson;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation completion) {
        return new SavePunchQueue(this.syncer, this.queueJson, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((SavePunchQueue) create((kotlinx.coroutines.CoroutineScope) scope, (kotlin.coroutines.Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows if the coroutine was resumed with a failure, so nothing is written in that
        // case.
        ResultKt.throwOnFailure(result);
        // commit writes synchronously and returns whether the write succeeded, so the caller can
        // detect a failed save. It blocks the thread it runs on until the write completes.
        return this.syncer.getConfig().prefs.edit().putString("punch_queue", this.queueJson).commit();
    }
}
