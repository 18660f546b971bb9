/*
 * Immutable record of three counts (accepted, rejected, remaining) and an online flag, with
 * value-based equals, hashCode and toString.
 */
package app.punch;

public final class FlushResult {
    public final boolean online;
    public final int accepted;
    public final int rejected;
    public final int remaining;

    /**
     * The argument order puts online last, unlike the field order, so callers pass the three
     * counts first.
     */
    public FlushResult(int accepted, int rejected, int remaining, boolean online) {
        this.online = online;
        this.accepted = accepted;
        this.rejected = rejected;
        this.remaining = remaining;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FlushResult)) {
            return false;
        }
        FlushResult flushResult = (FlushResult) other;
        return this.online == flushResult.online && this.accepted == flushResult.accepted && this.rejected == flushResult.rejected && this.remaining == flushResult.remaining;
    }

    @Override
    public final int hashCode() {
        // Uses the usual 31-multiplier fold in the order online, accepted, rejected, remaining.
        // For example, online=false (hash 1237) with counts 1, 0, 0 gives ((1237*31+1)*31+0)*31+0
        // = 36852428.
        return (((((Boolean.hashCode(this.online) * 31) + Integer.hashCode(this.accepted)) * 31) + Integer.hashCode(this.rejected)) * 31) + Integer.hashCode(this.remaining);
    }

    @Override
    public final String toString() {
        return "FlushResult(online=" + this.online + ", accepted=" + this.accepted + ", rejected=" + this.rejected + ", remaining=" + this.remaining + ')';
    }
}
