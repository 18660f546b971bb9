// Adapter (not app code): m2.e_2.T0 is kotlin.text.StringsKt.take, written with its arguments
// the other way round.
package m2;

public final class e_2 {
    private e_2() {}

    public static String T0(int n, String s) { return kotlin.text.StringsKt.take(s, n); }
}
