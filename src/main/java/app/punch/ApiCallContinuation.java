package app.punch;

/**
 * Resume state for ApiGateway.call; the sign bit set on label marks a resumption rather than a
 * fresh call.
 */
public final class ApiCallContinuation extends a2.c_2 {
    public ApiGateway gateway;
    public Object result;
    public int label;
    public final ApiGateway owner;

    public ApiCallContinuation(ApiGateway apiGateway, y1.e_2 completion) {
        super(completion);
        this.owner = apiGateway;
    }

    @Override
    public final Object i(Object obj) {
        this.result = obj;
        // mark the continuation as resumed before re-entering the suspend function
        this.label |= Integer.MIN_VALUE;
        return this.owner.call(null, null, this);
    }
}
