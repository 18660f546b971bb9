package ui;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleOwnerKt;

import app.punch.EmployeeBindRepository;
import app.punch.PunchAlertJob;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * The app's own "switch user" runner: launches PunchAlertJob (the server unbinds the employee
 * first; a dialog explains a failure) in the activity's lifecycleScope, and runs onDone only when
 * the unbind succeeded.
 */
public final class ActionRunner {
    private ActionRunner() {}

    public static void run(AppCompatActivity ctx, EmployeeBindRepository repo, Function0<?> onDone) {
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(ctx), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, c) -> new PunchAlertJob(repo, ctx, () -> {
                    onDone.invoke();
                    return Unit.INSTANCE;
                }).invoke(c));
    }
}
