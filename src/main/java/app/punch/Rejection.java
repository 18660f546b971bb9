/*
 * Immutable record of one rejected punch: the punch uuid, who, direction, when it was punched, the
 * reason, when the rejection was recorded, and an optional message. RejectionStore writes these
 * fields as JSON objects under matching snake_case keys.
 */
package app.punch;

import kotlin.jvm.internal.Intrinsics;

public final class Rejection {
    public final String uuid;
    public final String who;
    public final String direction;
    public final long punchedAt;
    public final String reason;
    public final long recordedAt;
    public final String message;

    public Rejection(String uuid, String who, String direction, long punchedAt, String reason, long recordedAt, String message) {
        // Only reason is null-checked; the other reference fields are accepted as given.
        Intrinsics.checkNotNullParameter(reason, "reason");
        this.uuid = uuid;
        this.who = who;
        this.direction = direction;
        this.punchedAt = punchedAt;
        this.reason = reason;
        this.recordedAt = recordedAt;
        this.message = message;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Rejection)) {
            return false;
        }
        Rejection entry = (Rejection) other;
        String otherUuid = entry.uuid;
        // Compares all seven fields; areEqual treats two null strings as equal.
        if (!Intrinsics.areEqual(this.uuid, otherUuid)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.who, entry.who)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.direction, entry.direction)) {
            return false;
        }
        if (this.punchedAt != entry.punchedAt) {
            return false;
        }
        if (!Intrinsics.areEqual(this.reason, entry.reason)) {
            return false;
        }
        if (this.recordedAt != entry.recordedAt) {
            return false;
        }
        return Intrinsics.areEqual(this.message, entry.message);
    }

    @Override
    public final int hashCode() {
        String uuid = this.uuid;
        int headHash = (this.who.hashCode() + (uuid.hashCode() * 31)) * 31;
        String direction = this.direction;
        // Folds direction, punchedAt, reason, recordedAt and then message onto the uuid/who hash
        // with factor 31; a null direction or message adds 0.
        int bodyHash = (Long.hashCode(this.recordedAt) + ((this.reason.hashCode() + ((Long.hashCode(this.punchedAt) + ((headHash + (direction == null ? 0 : direction.hashCode())) * 31)) * 31)) * 31)) * 31;
        String message = this.message;
        return bodyHash + (message == null ? 0 : message.hashCode());
    }

    @Override
    public final String toString() {
        // The printed form starts with "Entry" rather than the class name.
        return "Entry(uuid=" + this.uuid + ", who=" + this.who + ", direction=" + this.direction + ", punchedAt=" + this.punchedAt
                + ", reason=" + this.reason + ", recordedAt=" + this.recordedAt + ", message=" + this.message + ")";
    }
}
