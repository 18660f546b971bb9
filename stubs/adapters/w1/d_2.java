// Adapter (not app code): w1.d_2 is kotlin.Result; exceptionOrNull-impl has no Java name, so its
// one line is written out.
package w1;

public final class d_2 {
    private d_2() {}

    public static Throwable a(Object result) { return result instanceof kotlin.Result.Failure ? ((kotlin.Result.Failure) result).exception : null; }
}
