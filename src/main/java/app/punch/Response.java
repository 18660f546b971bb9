/*
 * Immutable HTTP-style result holding a status code and body text, with value equality.
 */
package app.punch;

import kotlin.jvm.internal.Intrinsics;

public final class Response {
    public final int code;
    public final String body;

    public Response(int code, String body) {
        this.code = code;
        this.body = body;
    }

    public final boolean isSuccessful() {
        int i = this.code;
        // Covers the 2xx range, from 200 up to but not including 300. For example, 204 passes,
        // while 300 fails and so does 0.
        return 200 <= i && i < 300;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Response)) {
            return false;
        }
        Response that = (Response) other;
        return this.code == that.code && Intrinsics.areEqual(this.body, that.body);
    }

    @Override
    public final int hashCode() {
        // Requires a non-null body, because body.hashCode() is called directly.
        return (Integer.hashCode(this.code) * 31) + this.body.hashCode();
    }

    @Override
    public final String toString() {
        return "Response(code=" + this.code + ", body=" + this.body + ')';
    }
}
