package app.punch;

/**
 * Resume state for ApiGateway.post; the sign bit set on label marks a resumption rather than a
 * fresh call.
 */
public final class ApiCallContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public ApiGateway gateway;
    public Object result;
    public int label;
    public final ApiGateway owner;

    public ApiCallContinuation(ApiGateway apiGateway, kotlin.coroutines.Continuation completion) {
        super(completion);
        this.owner = apiGateway;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // mark the continuation as resumed before re-entering the suspend function
        this.label |= Integer.MIN_VALUE;
        return this.owner.post(null, null, this);
    }
}
