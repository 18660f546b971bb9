/*
 * Coroutine body that sends one request through ApiClient and retries when the code is 0, which it
 * treats as no response. A GET whose last error starts with SocketTimeout is sent once more to the
 * same base. If the code is still 0 and the client's base URL differs from the configured host
 * without trailing slashes, the request goes to that host, unless the last error was a timeout.
 * The final Response is returned whatever its code.
 */
package app.punch;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class RetryRequestLambda extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final ApiClient client;
    public final String path;
    public final String method;
    public final String body;

    public RetryRequestLambda(ApiClient apiClient, String path, String method, String body, kotlin.coroutines.Continuation completion) {
        super(2, completion);
        this.client = apiClient;
        this.path = path;
        this.method = method;
        this.body = body;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation completion) {
        return new RetryRequestLambda(this.client, this.path, this.method, this.body, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((RetryRequestLambda) create((kotlinx.coroutines.CoroutineScope) scope, (kotlin.coroutines.Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // The token and both base URLs are read once, so every attempt uses the same values.
        String token = this.client.getCfg().getApiToken();
        String fallbackBase = StringsKt.trimEnd(this.client.getCfg().getHost(), '/');
        String base = this.client.baseUrl();
        Response response = this.client.request(base + this.path, this.method, token, this.body);
        // a GET that timed out is retried once against the same base
        if (response.code == 0 && Intrinsics.areEqual(this.method, "GET")) {
            String lastError = this.client.getLastError();
            // The match is case-sensitive, so the error text must begin exactly with
            // SocketTimeout.
            if (lastError != null && StringsKt.startsWith(lastError, "SocketTimeout", false)) {
                response = this.client.request(base + this.path, this.method, token, this.body);
            }
        }
        // otherwise fall back to the configured server unless the failure was a timeout
        if (response.code == 0 && !Intrinsics.areEqual(base, fallbackBase)) {
            String lastError = this.client.getLastError();
            // For example, with base A, host B/ and a ConnectException error, a third call goes to
            // B plus the path. With a SocketTimeoutException error there is no fallback, and the 0
            // response is returned.
            if (lastError == null || !StringsKt.startsWith(lastError, "SocketTimeout", false)) {
                response = this.client.request(fallbackBase + this.path, this.method, token, this.body);
            }
        }
        return response;
    }
}
