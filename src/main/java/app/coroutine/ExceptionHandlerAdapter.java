/*
 * Adapts an ErrorCallback to a three-argument callback: the first argument is cast to Throwable
 * and handed to the handler, and Unit is returned.
 */
package app.coroutine;

import app.sync.semaphore.ErrorCallback;
import app.ui.callbacks2.Function3;

import coroutines.CoroutineContext;
import kotlin.Unit;

public final class ExceptionHandlerAdapter implements Function3 {
    public final ErrorCallback handler;

    public ExceptionHandlerAdapter(ErrorCallback errorCallback) {
        this.handler = errorCallback;
    }

    @Override
    public final Object invoke(Object cause, Object value, Object context) {
        Throwable error = (Throwable) cause;
        CoroutineContext coroutineContext = (CoroutineContext) context;
        this.handler.invoke(error);
        return Unit.INSTANCE;
    }
}
