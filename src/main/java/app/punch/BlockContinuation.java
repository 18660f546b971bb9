package app.punch;

import coroutines.ContinuationFrame;
import suspension.Resumable;

// Continuation frame for ApiGateway.fetch.
public final class BlockContinuation extends ContinuationFrame {
    public ApiGateway pendingBlock;
    public final ApiGateway block;
    public Object result;
    public int label;

    public BlockContinuation(ApiGateway block, Resumable completion) {
        super(completion);
        this.block = block;
    }

    @Override
    public final Object resumeFrame(Object outcome) {
        this.result = outcome;
        // The sign bit marks this frame as a resumption, so fetch continues from the saved label
        // instead of starting over.
        this.label |= Integer.MIN_VALUE;
        return block.fetch(null, this);
    }
}
