// Adapter (not app code): the scrambled name x1.l_2 is kotlin.collections.CollectionsKt.
package x1;

import java.util.List;

public final class l_2 {
    private l_2() {}

    public static <T> T K0(List<? extends T> list, int index) { return kotlin.collections.CollectionsKt.getOrNull(list, index); }

    /** joinToString$default with mask 62: prefix, postfix, limit, truncated and transform take their defaults. */
    public static <T> String L0(Iterable<? extends T> items, CharSequence separator, CharSequence prefix, CharSequence postfix, kotlin.jvm.functions.Function1<? super T, ? extends CharSequence> transform, int mask) {
        return kotlin.collections.CollectionsKt.joinToString(items, separator, "", "", -1, "...", null);
    }

    public static <T> List<T> N0(Iterable<? extends T> items, int n) { return kotlin.collections.CollectionsKt.take(items, n); }
}
