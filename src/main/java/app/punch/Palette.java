/*
 * Holds the app's fixed colours as packed ARGB ints and maps each strong status colour to a pale
 * background tint.
 */
package app.punch;

import android.graphics.Color;

public abstract class Palette {
    public static final int pageBackground = Color.rgb(243, 244, 246);
    /**
     * -1 is 0xFFFFFFFF, which is fully opaque white; textOnAccent uses the same value.
     */
    public static final int white = -1;
    public static final int surface = Color.rgb(244, 245, 247);
    public static final int divider = Color.rgb(229, 231, 235);
    public static final int border = Color.rgb(203, 208, 216);
    public static final int textPrimary = Color.rgb(17, 24, 39);
    public static final int textSecondary = Color.rgb(75, 85, 99);
    public static final int textMuted = Color.rgb(107, 114, 128);
    public static final int textOnAccent = -1;
    public static final int accent = Color.rgb(224, 67, 0);
    public static final int accentBright = Color.rgb(242, 73, 0);
    public static final int accentDark = Color.rgb(184, 58, 0);
    public static final int warning = Color.rgb(180, 83, 9);
    public static final int success = Color.rgb(21, 128, 61);
    public static final int danger = Color.rgb(220, 38, 38);
    public static final int info = Color.rgb(29, 78, 216);
    public static final int accentSoft = Color.rgb(255, 241, 232);
    public static final int successSoft = Color.rgb(232, 247, 237);
    public static final int warningSoft = Color.rgb(255, 246, 229);
    public static final int dangerSoft = Color.rgb(254, 236, 236);
    public static final int infoSoft = Color.rgb(235, 241, 255);
    public static final int neutralSoft = Color.rgb(241, 243, 246);
    /**
     * Uses the same RGB as textPrimary at alpha 150 of 255, giving a translucent dark overlay.
     */
    public static final int scrim = Color.argb(150, 17, 24, 39);

    public static int softBackgroundFor(int color) {
        // Compares by int value, so any colour equal to a listed one matches. All three accent
        // shades map to accentSoft, and anything not listed, such as textMuted, gets neutralSoft.
        return color == success ? successSoft : color == warning ? warningSoft : color == danger ? dangerSoft : color == accent ? accentSoft : color == accentBright ? accentSoft : color == accentDark ? accentSoft : color == info ? infoSoft : neutralSoft;
    }
}
