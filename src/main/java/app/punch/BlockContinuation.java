/*
 * Suspension frame that saves the outcome, flags label with its sign bit to mark a resumption, and
 * re-enters ApiGateway.fetch with itself so it continues from the saved step.
 */
package app.punch;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Continuation frame for ApiGateway.fetch.
public final class BlockContinuation extends ContinuationImpl {
    public ApiGateway pendingBlock;
    public final ApiGateway block;
    public Object result;
    public int label;

    public BlockContinuation(ApiGateway block, Continuation completion) {
        super(completion);
        this.block = block;
    }

    @Override
    public final Object invokeSuspend(Object outcome) {
        this.result = outcome;
        this.label |= Integer.MIN_VALUE;
        return block.fetch(null, this);
    }
}
