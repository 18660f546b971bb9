package app.punch;

import android.app.Activity;
import android.app.Application;

import java.util.Map;

/**
 * The kind selects the behaviour, and the target must match it. Kinds 0 and 1 need an f2.a_2. Any
 * other kind needs an androidx.lifecycle.p0_2, or the cast throws ClassCastException.
 */
public final class DispatchLambda extends g2.h_2 implements f2.a_2 {
    public final int kind; public final Object target;

    public DispatchLambda(int n, Object obj) {
        super(0);
        this.kind = n;
        this.target = obj;
    }

    @Override
    public final Object a() {
        w1.h_2 unit = w1.h_2.a;
        Object obj = this.target;
        // Kinds 0 and 1 forward to a wrapped callback; any other kind builds the saved-state view model
        switch (this.kind) { case 1: { ((f2.a_2) obj).a(); break; } case 0: { ((f2.a_2) obj).a(); break; } default: { androidx.lifecycle.p0_2 owner = (androidx.lifecycle.p0_2) obj; w1.a_2.p(owner, "<this>"); androidx.lifecycle.m0_2 factory = new androidx.lifecycle.m0_2(); androidx.lifecycle.o0_2 store = owner.b(); l0.b_2 extras = l0.a_2.b; if (owner instanceof androidx.lifecycle.i_2) { Activity activity = (b.k_2) (androidx.lifecycle.i_2) owner; extras = new l0.c_2(l0.a_2.b); Application application = activity.getApplication(); Map map = extras.a; if (application != null) { map.put(androidx.lifecycle.m0_2.a, activity.getApplication()); } map.put(androidx.lifecycle.i0_2.a, activity); map.put(androidx.lifecycle.i0_2.b, activity); if (activity.getIntent() != null && activity.getIntent().getExtras() != null) { map.put(androidx.lifecycle.i0_2.c, activity.getIntent().getExtras()); } } return (androidx.lifecycle.k0_2) new g.c_2(store, factory, extras).k(androidx.lifecycle.k0_2.class, "androidx.lifecycle.internal.SavedStateHandlesVM"); } }
        // Only kinds 0 and 1 reach this return. The default branch returns the view model instead,
        // so the result type depends on kind.
        return unit;
    }
}
