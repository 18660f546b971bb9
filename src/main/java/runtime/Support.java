package runtime;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's own font loading.
 */
public final class Support {
    private Support() {}

    /** The bold face for headings; null until initFonts has run. */
    public static Typeface boldTypeface;

    public static void initFonts(Context context) {
        if (boldTypeface == null) boldTypeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
    }
}
