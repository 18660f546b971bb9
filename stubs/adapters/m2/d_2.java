// Adapter (not app code): the scrambled name m2.d_2 is kotlin.text.StringsKt.
package m2;

public final class d_2 {
    private d_2() {}

    public static CharSequence R0(CharSequence s) { return kotlin.text.StringsKt.trim(s); }

    public static boolean L0(CharSequence s) { return kotlin.text.StringsKt.isBlank(s); }

    public static boolean N0(String s, String prefix, boolean ignoreCase) { return kotlin.text.StringsKt.startsWith(s, prefix, ignoreCase); }

    public static String S0(String s, char c) { return kotlin.text.StringsKt.trimEnd(s, c); }
}
