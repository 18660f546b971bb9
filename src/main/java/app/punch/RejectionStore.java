/*
 * Persists rejected punches as one JSON array string in the shared preferences, capped at the
 * newest 100 entries. loadRejections reads the array and repairs it if it is unreadable.
 * appendRejections is a read-modify-write: it loads the array, adds the new entries, trims the
 * result and writes the whole array back.
 */
package app.punch;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;

public final class RejectionStore {
    public final AppConfig config;

    public RejectionStore(AppConfig config) {
        Intrinsics.checkNotNullParameter(config, "config");
        this.config = config;
    }

    public final JSONArray loadRejections() {
        AppConfig appConfig = this.config;
        Object parsed = null;
        try {
            // A missing key parses as "[]", which gives an empty array.
            parsed = new JSONArray(appConfig.prefs.getString("punch_rejections", "[]"));
        } catch (Throwable th) {
            // Captures the parse exception as a Result failure instead of throwing it, so the
            // check below can branch on it.
            parsed = ResultKt.createFailure(th);
        }
        Throwable error = parsed instanceof Result.Failure ? ((Result.Failure) parsed).exception : null;
        if (error != null) {
            // Stored log could not be parsed: drop it and start over
            appConfig.recordError("rejection_log", "corrupt json dropped");
            appConfig.prefs.edit().remove("punch_rejections").apply();
            parsed = new JSONArray();
        }
        return (JSONArray) parsed;
    }

    public final void appendRejections(ArrayList entries) throws JSONException {
        // Empty input returns early without reading or rewriting storage.
        if (entries.isEmpty()) {
            return;
        }
        AppConfig appConfig = this.config;
        JSONArray rejections = loadRejections();
        Iterator it = entries.iterator();
        while (it.hasNext()) {
            Rejection rejection = (Rejection) it.next();
            rejections.put(new JSONObject().put("uuid", rejection.uuid).put("who", rejection.who).put("direction", rejection.direction).put("punched_at", rejection.punchedAt).put("reason", rejection.reason).put("recorded_at", rejection.recordedAt).put("message", rejection.message));
        }
        // Keep only the most recent 100 entries
        JSONArray trimmed = new JSONArray();
        // Example: 95 stored plus 10 new make 105, so start is 5 and indices 5 to 104 are copied,
        // which is 100 entries.
        int start = rejections.length() - 100;
        if (start < 0) {
            start = 0;
        }
        int length = rejections.length();
        while (start < length) {
            JSONObject item = rejections.optJSONObject(start);
            // Elements that are not JSON objects are skipped, so the saved array can hold fewer
            // than 100 entries.
            if (item != null) {
                trimmed.put(item);
            }
            start++;
        }
        appConfig.prefs.edit().putString("punch_rejections", trimmed.toString()).apply();
    }
}
