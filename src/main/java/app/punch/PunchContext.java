/*
 * Bundles the activity, settings, API client and disconnect callback that punch screens use. The
 * Kotlin null checks throw before any field is set if activity, config, clock, api, queue, history
 * or rejections is null. disconnect and the three camera and permission handlers are not checked.
 */
package app.punch;

import app.onboarding.DisconnectAction;
import app.onboarding.PermissionRequestHandler;
import app.onboarding.ProviderFactory;
import kotlin.jvm.internal.Intrinsics;

public final class PunchContext {
    public final androidx.appcompat.app.AppCompatActivity activity;
    public final AppConfig config;
    public final ApiClient api;
    public final kotlin.jvm.functions.Function0 onDisconnect;

    /**
     * Only four references are kept, and onDisconnect holds the disconnect argument.
     */
    public PunchContext(androidx.appcompat.app.AppCompatActivity activity, AppConfig config, PunchClock clock, ApiClient api, PunchSyncer queue, PunchHistory history, RejectionStore rejections, DisconnectAction disconnect, ProviderFactory openCamera, PermissionRequestHandler requestCameraIfNeeded, PermissionRequestHandler requestCamera) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(config, "config");
        Intrinsics.checkNotNullParameter(clock, "clock");
        Intrinsics.checkNotNullParameter(api, "api");
        Intrinsics.checkNotNullParameter(queue, "queue");
        Intrinsics.checkNotNullParameter(history, "history");
        Intrinsics.checkNotNullParameter(rejections, "rejections");
        this.activity = activity;
        this.config = config;
        this.api = api;
        // disconnect is not null-checked, so onDisconnect may be null.
        this.onDisconnect = disconnect;
    }
}
