package app.punch;

/**
 * Local punch history over the settings. No member is read yet; the screens only pass it along.
 */
public final class PunchHistory {
    public final AppConfig config;

    public PunchHistory(AppConfig config) {
        w1.a_2.p(config, "config");
        this.config = config;
    }
}
