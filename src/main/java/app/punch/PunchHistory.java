package app.punch;

import kotlin.jvm.internal.Intrinsics;

/**
 * Local punch history over the settings. No member is read yet; the screens only pass it along.
 */
public final class PunchHistory {
    public final AppConfig config;

    public PunchHistory(AppConfig config) {
        Intrinsics.checkNotNullParameter(config, "config");
        this.config = config;
    }
}
