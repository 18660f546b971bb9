/*
 * Stores a server-time anchor in preferences and projects the current time from it using the
 * monotonic elapsedRealtime counter, so changes to the device wall clock do not move the result.
 * Until saveAnchor has stored a positive server time, currentReading falls back to the device
 * clock and marks the reading as anchor-lost.
 */
package app.punch;

import android.content.SharedPreferences;
import android.os.SystemClock;
import kotlin.jvm.internal.Intrinsics;

public final class PunchClock {
    public final SharedPreferences prefs;

    public PunchClock(SharedPreferences prefs) {
        Intrinsics.checkNotNullParameter(prefs, "prefs");
        this.prefs = prefs;
    }

    // Derives the current time from the stored server anchor and the elapsed time since it was taken
    public final ClockReading currentReading() {
        SharedPreferences sharedPreferences = this.prefs;
        long serverMs = sharedPreferences.getLong("clock_anchor_server_ms", 0L);
        long anchorElapsedMs = sharedPreferences.getLong("clock_anchor_elapsed_ms", -1L);
        long anchorBootMs = sharedPreferences.getLong("clock_anchor_boot_ms", Long.MIN_VALUE);
        long elapsedRealtime = SystemClock.elapsedRealtime();
        if (serverMs > 0 && anchorElapsedMs >= 0) {
            // The elapsed counter restarts at boot, so a value below the stored one means the
            // device rebooted after the anchor was taken.
            if (elapsedRealtime < anchorElapsedMs) {
                return new ClockReading(System.currentTimeMillis(), true, "rebooted", -1L);
            } else if (anchorBootMs != Long.MIN_VALUE) {
                // Wall time minus elapsed time estimates the boot moment. A shift of more than 60
                // s from the stored estimate means the wall clock or the boot changed.
                if (Math.abs((System.currentTimeMillis() - SystemClock.elapsedRealtime()) - anchorBootMs) > 60000) {
                    return new ClockReading(System.currentTimeMillis(), true, "clock_or_boot_changed", -1L);
                }
            }
            long ageMs = elapsedRealtime - anchorElapsedMs;
            // Example: server 1,000,000, anchor elapsed 5,000 and current elapsed 8,000 give
            // epochMs 1,003,000 and age 3,000.
            return new ClockReading(serverMs + ageMs, false, null, ageMs);
        }
        return new ClockReading(System.currentTimeMillis(), true, "no_anchor", -1L);
    }

    public final void saveAnchor(long serverMs) {
        // Zero or negative server times are ignored, and any earlier anchor stays in place.
        if (serverMs <= 0) {
            return;
        }
        this.prefs.edit().putLong("clock_anchor_server_ms", serverMs).putLong("clock_anchor_elapsed_ms", SystemClock.elapsedRealtime()).putLong("clock_anchor_boot_ms", System.currentTimeMillis() - SystemClock.elapsedRealtime()).apply();
    }
}
