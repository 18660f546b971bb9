package runtime;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The alias runtime.Support: Kotlin intrinsics the decompiled Java calls (handed on to
 * kotlin-stdlib), and the app's own font loading.
 */
public final class Support {
    private Support() {}

    /** The bold face for headings; null until initFonts has run. */
    public static Typeface boldTypeface;

    public static void initFonts(Context context) {
        if (boldTypeface == null) boldTypeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
    }

    public static void checkParam(Object value, String name) { kotlin.jvm.internal.Intrinsics.checkNotNullParameter(value, name); }

    public static void checkValue(Object value, String expression) { kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(value, expression); }

    public static boolean areEqual(Object a, Object b) { return kotlin.jvm.internal.Intrinsics.areEqual(a, b); }

    public static Object toFailure(Throwable exception) { return kotlin.ResultKt.createFailure(exception); }
}
