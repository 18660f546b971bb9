// Adapter (not app code): the alias strings.StringHelpers is kotlin.text.StringsKt.
package strings;

public final class StringHelpers {
    private StringHelpers() {}

    public static CharSequence trim(CharSequence s) { return kotlin.text.StringsKt.trim(s); }

    public static boolean isBlank(CharSequence s) { return kotlin.text.StringsKt.isBlank(s); }

    public static boolean contains(CharSequence s, CharSequence other) { return kotlin.text.StringsKt.contains(s, other, false); }
}
