/*
 * Wraps one private SharedPreferences file that holds the device's pairing, host, store, employee
 * binding, clock anchor, punch queue and rejection data. Each getter reads one key and treats a
 * missing or whitespace-only value as absent, so it returns null or a fixed default. Writes go
 * through apply(), so a change is visible in memory at once and reaches disk asynchronously.
 * isConfigured and isBound are worked out from these same keys, so clearAllData and clearBinding
 * turn them back to false.
 */
package app.punch;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.zunhr.MainActivity;

import java.util.Date;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class AppConfig {
    /**
     * Kept public so helpers such as RejectionStore can read and write other keys in the same
     * file.
     */
    public final SharedPreferences prefs;

    public AppConfig(MainActivity context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // All settings live in the "zunhr_identity" file, opened in private mode.
        SharedPreferences sharedPreferences = context.getSharedPreferences("zunhr_identity", Context.MODE_PRIVATE);
        Intrinsics.checkNotNullExpressionValue(sharedPreferences, "getSharedPreferences(...)");
        this.prefs = sharedPreferences;
    }

    /**
     * Removes only the five employee keys. Because bound_employee_id is gone, isBound returns
     * false, while the token and host pairing stay in place.
     */
    public final void clearBinding() {
        this.prefs.edit().remove("bound_employee_id").remove("bound_employee_name").remove("bound_employee_code").remove("bound_employee_role").remove("bound_employee_photo").apply();
    }

    public final String getApiToken() {
        String value = this.prefs.getString("api_token", null);
        if (value == null || StringsKt.isBlank(value)) {
            return null;
        }
        return value;
    }

    public final String getBoundEmployeeName() {
        String value = this.prefs.getString("bound_employee_name", null);
        if (value == null || StringsKt.isBlank(value)) {
            return null;
        }
        return value;
    }

    public final String getBoundEmployeePhoto() {
        String value = this.prefs.getString("bound_employee_photo", null);
        if (value == null || StringsKt.isBlank(value)) {
            return null;
        }
        return value;
    }

    public final String getCentralUrl() {
        String value = this.prefs.getString("central_url", null);
        if (value == null || StringsKt.isBlank(value)) {
            value = null;
        }
        // When no non-blank value is stored, the built-in central address is returned.
        return value == null ? "https://central.example" : value;
    }

    public final String getDeviceName() {
        String value = this.prefs.getString("device_name", null);
        if (value == null || StringsKt.isBlank(value)) {
            value = null;
        }
        // A stored non-blank name wins; otherwise the device model from Build.MODEL is returned.
        if (value != null) {
            return value;
        }
        String MODEL = Build.MODEL;
        Intrinsics.checkNotNullExpressionValue(MODEL, "MODEL");
        return MODEL;
    }

    public final String getDeviceUuid() {
        String value = this.prefs.getString("device_uuid", null);
        if (value == null || StringsKt.isBlank(value)) {
            return null;
        }
        return value;
    }

    public final String getHost() {
        String value = this.prefs.getString("host", null);
        if (value == null || StringsKt.isBlank(value)) {
            value = null;
        }
        // Returns an empty string rather than null, so isConfigured can pass the result straight
        // to isBlank.
        return value == null ? "" : value;
    }

    public final String getStoreName() {
        String value = this.prefs.getString("store_name", null);
        if (value == null || StringsKt.isBlank(value)) {
            return null;
        }
        return value;
    }

    /**
     * An id of 0 or below counts as unbound, and that includes the default of 0 when the key is
     * missing.
     */
    public final boolean isBound() {
        return this.prefs.getLong("bound_employee_id", 0L) > 0;
    }

    public final boolean isConfigured() {
        String apiToken = getApiToken();
        // Configured only when both the token and the host are non-blank. The null check comes
        // first because getApiToken returns null for a blank token.
        return !(apiToken == null || StringsKt.isBlank(apiToken) || StringsKt.isBlank(getHost()));
    }

    public final void recordError(String source, String detail) {
        Intrinsics.checkNotNullParameter(detail, "detail");
        // Keeps only the latest error and overwrites the one before it. detail is cut to 180
        // characters, so a 500-character message stores its first 180; a null source prints as
        // "null".
        this.prefs.edit().putString("last_recoverable_error", new Date() + " · " + source + " · " + StringsKt.take(detail, 180)).apply();
    }

    public final void setHost(String v) {
        Intrinsics.checkNotNullParameter(v, "v");
        // Trims surrounding whitespace first, then any trailing slashes, so "  host:8080//  " is
        // stored as "host:8080".
        this.prefs.edit().putString("host", StringsKt.trimEnd(StringsKt.trim(v).toString(), '/')).apply();
    }

    public final void clearAllData() {
        // Removes the token, device id, store, queue, clock anchor, rejections, history, binding
        // and store coordinates, but keeps host, central_url, device_name and the last error.
        // isConfigured turns false because the token is gone.
        this.prefs.edit().remove("api_token").remove("device_uuid").remove("store_id").remove("store_name").remove("punch_queue").remove("clock_anchor_server_ms").remove("clock_anchor_elapsed_ms").remove("clock_anchor_boot_ms").remove("punch_rejections").remove("punch_rejections_seen_at").remove("punch_history").remove("bound_employee_id").remove("bound_employee_name").remove("bound_employee_code").remove("bound_employee_role").remove("bound_employee_photo").remove("store_latitude_bits").remove("store_longitude_bits").apply();
    }
}
