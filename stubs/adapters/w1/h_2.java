// Adapter (not app code): w1.h_2.a is kotlin.Unit.INSTANCE.
package w1;

public final class h_2 {
    private h_2() {}

    public static final kotlin.Unit a = kotlin.Unit.INSTANCE;
}
