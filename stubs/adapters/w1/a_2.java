// Adapter (not app code): the scrambled name w1.a_2 of the decompiled files, handing each called
// member on to the real kotlin-stdlib / kotlinx-coroutines function named in LIBMAP.md.
package w1;

import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

public final class a_2 {
    private a_2() {}

    public static void p(Object value, String name) { kotlin.jvm.internal.Intrinsics.checkNotNullParameter(value, name); }

    public static void o(Object value, String expression) { kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(value, expression); }

    public static boolean d(Object a, Object b) { return kotlin.jvm.internal.Intrinsics.areEqual(a, b); }

    public static Object y(Throwable exception) { return kotlin.ResultKt.createFailure(exception); }

    public static void x0(Object result) { kotlin.ResultKt.throwOnFailure(result); }

    /** launch$default with mask 3: the context and start take their defaults. */
    public static Job S(CoroutineScope scope, CoroutineContext context, Function2<? super CoroutineScope, ? super Continuation<? super Unit>, ?> block, int mask) {
        return kotlinx.coroutines.BuildersKt.launch(scope, context == null ? EmptyCoroutineContext.INSTANCE : context, CoroutineStart.DEFAULT, block);
    }

    @SafeVarargs
    public static <T> List<T> U(T... items) { return kotlin.collections.CollectionsKt.listOf(items); }

    @SafeVarargs
    public static <T> Set<T> s0(T... items) { return kotlin.collections.SetsKt.setOf(items); }

    public static <T> int I(List<? extends T> list) { return kotlin.collections.CollectionsKt.getLastIndex(list); }

    /** systemProp$default with mask 12: minValue and maxValue take their defaults. */
    public static int w0(String name, int defaultValue, int minValue, int maxValue, int mask) {
        return kotlinx.coroutines.internal.SystemPropsKt.systemProp(name, defaultValue, (mask & 4) != 0 ? 1 : minValue, (mask & 8) != 0 ? Integer.MAX_VALUE : maxValue);
    }
}
