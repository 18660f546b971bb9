/*
 * Immutable result of PunchClock.currentReading: the time to use, whether it fell back to the
 * device clock, the reason for that, and how old the anchor is. Value equality covers all four
 * fields.
 */
package app.punch;

import kotlin.jvm.internal.Intrinsics;

public final class ClockReading {
    public final long epochMs;
    /**
     * True when epochMs is the device's own wall clock rather than a time derived from the anchor;
     * reason then names the cause and anchorAgeMs is -1.
     */
    public final boolean anchorLost;
    public final String reason;
    public final long anchorAgeMs;

    public ClockReading(long epochMs, boolean anchorLost, String reason, long anchorAgeMs) {
        this.epochMs = epochMs;
        this.anchorLost = anchorLost;
        this.reason = reason;
        this.anchorAgeMs = anchorAgeMs;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ClockReading)) {
            return false;
        }
        ClockReading reading = (ClockReading) other;
        long otherEpochMs = reading.epochMs;
        if (this.epochMs != otherEpochMs) {
            return false;
        }
        if (this.anchorLost != reading.anchorLost) {
            return false;
        }
        // reason may be null on both sides, and areEqual treats two nulls as equal.
        if (!Intrinsics.areEqual(this.reason, reading.reason)) {
            return false;
        }
        return this.anchorAgeMs == reading.anchorAgeMs;
    }

    @Override
    public final int hashCode() {
        int epochHash = Long.hashCode(this.epochMs) * 31;
        int flagHash = (Boolean.hashCode(this.anchorLost) + epochHash) * 31;
        String reason = this.reason;
        // Folds the fields in declaration order with factor 31; a null reason adds 0.
        return Long.hashCode(this.anchorAgeMs) + ((flagHash + (reason == null ? 0 : reason.hashCode())) * 31);
    }

    @Override
    public final String toString() {
        return "Reading(epochMs=" + this.epochMs + ", anchorLost=" + this.anchorLost + ", reason=" + this.reason + ", anchorAgeMs=" + this.anchorAgeMs + ")";
    }
}
