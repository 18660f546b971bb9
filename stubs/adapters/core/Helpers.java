// Adapter (not app code): the alias core.Helpers, handing each called member on to kotlin-stdlib /
// kotlinx-coroutines.
package core;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

public final class Helpers {
    private Helpers() {}

    @SafeVarargs
    public static <T> List<T> listOf(T... items) { return kotlin.collections.CollectionsKt.listOf(items); }

    public static boolean areEqual(Object a, Object b) { return kotlin.jvm.internal.Intrinsics.areEqual(a, b); }

    public static Object createFailure(Throwable exception) { return kotlin.ResultKt.createFailure(exception); }

    /** CharsKt.checkRadix for the radix the inlined toIntOrNull uses, 10. */
    public static int checkRadix() { return kotlin.text.CharsKt.checkRadix(10); }

    /** launch$default with mask 3: the context and start take their defaults. */
    public static Job launch(CoroutineScope scope, CoroutineContext context, Function2<? super CoroutineScope, ? super Continuation<? super Unit>, ?> block, int mask) {
        return kotlinx.coroutines.BuildersKt.launch(scope, context == null ? EmptyCoroutineContext.INSTANCE : context, CoroutineStart.DEFAULT, block);
    }
}
