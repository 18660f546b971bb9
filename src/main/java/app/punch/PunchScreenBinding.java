package app.punch;

/**
 * Unlike the other three arguments, onDone is not passed to the check, so this constructor accepts
 * null for it.
 */
public final class PunchScreenBinding {
    public final androidx.appcompat.app.AppCompatActivity activity;
    public final AppConfig config;
    public final EmployeeBindRepository binding;
    public final kotlin.jvm.functions.Function0 onDone;

    public PunchScreenBinding(androidx.appcompat.app.AppCompatActivity activity, AppConfig config, EmployeeBindRepository binding, kotlin.jvm.functions.Function0 onDone) {
        w1.a_2.p(activity, "activity");
        w1.a_2.p(config, "config");
        w1.a_2.p(binding, "binding");
        this.activity = activity;
        this.config = config;
        this.binding = binding;
        this.onDone = onDone;
    }
}
