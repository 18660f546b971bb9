/*
 * Groups an activity, the settings, an EmployeeBindRepository and an onDone callback into one
 * argument. The first three are null-checked; onDone is not, so it may be null.
 */
package app.punch;

import kotlin.jvm.internal.Intrinsics;

public final class PunchScreenBinding {
    public final androidx.appcompat.app.AppCompatActivity activity;
    public final AppConfig config;
    public final EmployeeBindRepository binding;
    public final kotlin.jvm.functions.Function0 onDone;

    public PunchScreenBinding(androidx.appcompat.app.AppCompatActivity activity, AppConfig config, EmployeeBindRepository binding, kotlin.jvm.functions.Function0 onDone) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(config, "config");
        Intrinsics.checkNotNullParameter(binding, "binding");
        this.activity = activity;
        this.config = config;
        this.binding = binding;
        this.onDone = onDone;
    }
}
