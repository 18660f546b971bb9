/*
 * Immutable holder for one HTTP-style response: a status code plus an optional JSON object, JSON
 * array and error text, with value equality over all four fields.
 */
package app.punch;


import org.json.JSONArray;
import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;

/** One API response — either a JSON object, a JSON array, or an error. */
public final class ApiResult {
    public final int code;
    public final JSONObject json;
    public final JSONArray array;
    public final String error;

    public ApiResult(int code, JSONObject json, JSONArray array, String error) {
        this.code = code;
        this.json = json;
        this.array = array;
        this.error = error;
    }

    /**
     * Only 2xx codes count as success: 200 and 299 pass, while 199 and 300 fail, so a 304 or a
     * code of 0 is not successful.
     */
    public final boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ApiResult)) {
            return false;
        }
        ApiResult other = (ApiResult) o;
        if (code != other.code) {
            return false;
        }
        if (!Intrinsics.areEqual(json, other.json)) {
            return false;
        }
        if (!Intrinsics.areEqual(array, other.array)) {
            return false;
        }
        if (!Intrinsics.areEqual(error, other.error)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Uses the usual 31-multiplier hash over the same four fields that equals compares, with
        // null fields adding 0, so equal results hash alike.
        int result = Integer.hashCode(code) * 31;
        result = (result + (json == null ? 0 : json.hashCode())) * 31;
        result = (result + (array == null ? 0 : array.hashCode())) * 31;
        return result + (error != null ? error.hashCode() : 0);
    }

    @Override
    public final String toString() {
        // The printed label is Res rather than the class name.
        return "Res(code=" + code + ", json=" + json + ", array=" + array + ", error=" + error + ")";
    }
}
