// Adapter (not app code): the alias text.Strings is kotlin.text.StringsKt.
package text;

public final class Strings {
    private Strings() {}

    public static CharSequence trim(CharSequence s) { return kotlin.text.StringsKt.trim(s); }

    /** indexOf$default with mask 2: startIndex takes its default, 0. */
    public static int indexOf(CharSequence s, char c, boolean ignoreCase, int mask) { return kotlin.text.StringsKt.indexOf(s, c, 0, ignoreCase); }
}
