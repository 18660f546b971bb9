/*
 * A zero-argument callback that does nothing and returns Unit. INSTANCE is a shared copy, and the
 * arity argument is ignored.
 */
package app.punch;

import kotlin.Unit;

public final class UnitLambda extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public static final UnitLambda INSTANCE = new UnitLambda(1);

    public UnitLambda(int arity) {
        super(0);
    }

    @Override
    public final Object invoke() {
        return Unit.INSTANCE;
    }
}
