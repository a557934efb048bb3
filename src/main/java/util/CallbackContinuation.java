package util;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import async.Resumable;
import async.ResumableImpl;

import kotlin.Unit;

import functions.Invokable;

import internal.RuntimeSupport;

/**
 * A callback that resumes a continuation with the result of an OkHttp {@link Call}.
 * Supports cancellation by cancelling the call.
 */
public final class CallbackContinuation implements Callback, Invokable {
    public final Call call;
    public final Resumable continuation;

    public CallbackContinuation(Call call, ResumableImpl continuation) {
        this.call = call;
        this.continuation = continuation;
    }

    @Override
    public final void onFailure(Call call, IOException exception) {
        // Don't bother resuming if the request has been cancelled.
        if (call.isCanceled()) return;
        continuation.resumeWith(RuntimeSupport.createFailure(exception));
    }

    @Override
    public final void onResponse(Call call, Response response) {
        // The response is handed over unclosed, so whoever receives it owns its body.
        continuation.resumeWith(response);
    }

    @Override
    public final Object invoke(Object throwable) {
        // The argument is ignored. Any exception from cancel is swallowed so the cancellation
        // handler itself never throws.
        try {
            call.cancel();
        } catch (Throwable ex) {
            // Ignore cancellation failures.
        }
        return Unit.INSTANCE;
    }
}
