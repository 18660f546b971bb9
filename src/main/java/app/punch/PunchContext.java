package app.punch;

import app.onboarding.DisconnectAction;
import app.onboarding.PermissionRequestHandler;
import app.onboarding.ProviderFactory;

public final class PunchContext {
    public final androidx.appcompat.app.AppCompatActivity activity;
    public final AppConfig config;
    public final ApiClient api;
    public final kotlin.jvm.functions.Function0 onPunch;

    /**
     * Only four references are kept, and onPunch receives the disconnect argument.
     */
    public PunchContext(androidx.appcompat.app.AppCompatActivity activity, AppConfig config, PunchClock clock, ApiClient api2, PunchSyncer queue, PunchHistory history, RejectionStore rejections, DisconnectAction disconnect, ProviderFactory openCamera, PermissionRequestHandler requestCameraIfNeeded, PermissionRequestHandler requestCamera) {
        w1.a_2.p(activity, "activity");
        w1.a_2.p(config, "config");
        w1.a_2.p(clock, "clock");
        w1.a_2.p(api2, "api");
        w1.a_2.p(queue, "queue");
        w1.a_2.p(history, "history");
        w1.a_2.p(rejections, "rejections");
        this.activity = activity;
        this.config = config;
        this.api = api2;
        this.onPunch = disconnect;
    }
}
