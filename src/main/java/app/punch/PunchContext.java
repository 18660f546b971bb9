package app.punch;

import app.onboarding.DisconnectAction;
import app.onboarding.PermissionRequestHandler;
import app.onboarding.ProviderFactory;
import kotlin.jvm.internal.Intrinsics;

public final class PunchContext {
    public final androidx.appcompat.app.AppCompatActivity activity;
    public final AppConfig config;
    public final ApiClient api;
    public final kotlin.jvm.functions.Function0 onPunch;

    /**
     * Only four references are kept, and onPunch receives the disconnect argument.
     */
    public PunchContext(androidx.appcompat.app.AppCompatActivity activity, AppConfig config, PunchClock clock, ApiClient api2, PunchSyncer queue, PunchHistory history, RejectionStore rejections, DisconnectAction disconnect, ProviderFactory openCamera, PermissionRequestHandler requestCameraIfNeeded, PermissionRequestHandler requestCamera) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(config, "config");
        Intrinsics.checkNotNullParameter(clock, "clock");
        Intrinsics.checkNotNullParameter(api2, "api");
        Intrinsics.checkNotNullParameter(queue, "queue");
        Intrinsics.checkNotNullParameter(history, "history");
        Intrinsics.checkNotNullParameter(rejections, "rejections");
        this.activity = activity;
        this.config = config;
        this.api = api2;
        this.onPunch = disconnect;
    }
}
