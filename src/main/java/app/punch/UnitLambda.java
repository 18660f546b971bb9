package app.punch;

public final class UnitLambda extends g2.h_2 implements f2.a_2 {
    /**
     * Stateless, so one shared instance serves every caller. The arity argument is ignored.
     */
    public static final UnitLambda INSTANCE = new UnitLambda(1);

    public UnitLambda(int arity) {
        super(0);
    }

    @Override
    public final Object a() {
        return w1.h_2.a;
    }
}
