package app.punch;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.approval.ApprovalsScreen;

/**
 * The app's own small UI and JSON helpers.
 */
public final class UiHelpers {
    private UiHelpers() {}

    /** dp to px. */
    public static int dp(Context ctx, int value) {
        return Math.round(value * ctx.getResources().getDisplayMetrics().density);
    }

    /** A TextView with text, size in sp, colour and optional bold face. */
    public static TextView textView(Context ctx, String text, float sizeSp, int color, boolean bold) {
        TextView view = new TextView(ctx);
        view.setText(text);
        view.setTextSize(sizeSp);
        view.setTextColor(color);
        if (bold) {
            runtime.Support.initFonts(ctx);
            view.setTypeface(runtime.Support.boldTypeface);
        }
        return view;
    }

    /** A rounded drawable filled with a colour, with a 1dp stroke when one is given. */
    public static Drawable rounded(Context ctx, int fillColor, float radius, Integer strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fillColor);
        drawable.setCornerRadius(dp(ctx, (int) radius));
        if (strokeColor != null) {
            drawable.setStroke(dp(ctx, 1), strokeColor);
        }
        return drawable;
    }

    /** An icon tinted with a colour, sized to a square of sizeDp. */
    public static ImageView tintedIcon(Context ctx, int drawableRes, int tintColor, int sizeDp) {
        ImageView view = new ImageView(ctx);
        view.setImageResource(drawableRes);
        view.setColorFilter(tintColor);
        view.setMinimumWidth(dp(ctx, sizeDp));
        view.setMinimumHeight(dp(ctx, sizeDp));
        return view;
    }

    /** An EditText with a hint and an input type. */
    public static EditText editText(Context ctx, String hint, int inputType) {
        EditText view = new EditText(ctx);
        view.setHint(hint);
        view.setInputType(inputType);
        return view;
    }

    /** The JSON objects of an array; other entries are skipped. */
    public static List<JSONObject> jsonObjects(JSONArray array) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) list.add(item);
        }
        return list;
    }

    /** An optional string: null when absent, blank or the literal "null". */
    public static String stringOrNull(JSONObject obj, String key) {
        String value = obj.optString(key);
        return value.trim().isEmpty() || value.equals("null") ? null : value;
    }

    /** Shows content centred over a scrim on the screen's root; tapping the scrim closes it. */
    public static void showOverlay(ApprovalsScreen screen, View content) {
        screen.removeOverlay();
        FrameLayout overlay = new FrameLayout(screen.context);
        overlay.setBackgroundColor(Palette.scrim);
        overlay.setClickable(true);
        overlay.setOnClickListener(v -> screen.removeOverlay());
        content.setClickable(true);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER);
        params.setMargins(dp(screen.context, 16), dp(screen.context, 16), dp(screen.context, 16), dp(screen.context, 16));
        overlay.addView(content, params);
        screen.root.addView(overlay, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        screen.setOverlay(overlay);
    }
}
