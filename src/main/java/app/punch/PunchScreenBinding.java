package app.punch;

import app.approval.DeferredAction;

/**
 * Unlike the other three arguments, onDone is not passed to the check, so this constructor accepts
 * null for it.
 */
public final class PunchScreenBinding {
    public final g.m_2 activity;
    public final AppConfig config;
    public final EmployeeBindRepository binding;
    public final f2.a_2 onDone;

    public PunchScreenBinding(g.m_2 activity, AppConfig config, EmployeeBindRepository binding, DeferredAction onDone) {
        w1.a_2.p(activity, "activity");
        w1.a_2.p(config, "config");
        w1.a_2.p(binding, "binding");
        this.activity = activity;
        this.config = config;
        this.binding = binding;
        this.onDone = onDone;
    }
}
