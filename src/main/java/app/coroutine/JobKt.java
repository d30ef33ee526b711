/*
 * Static helpers that find the job stored in a coroutine context under CoroutineResult.Key.KEY and
 * then check, cancel, join or observe it. A context with no job counts as active for isActive and
 * ensureActive, but requireJob throws for such a context.
 */
package app.coroutine;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import continuations.ContinuationImpl;
import coroutines.CoroutineContext;
import coroutines.internal.CoroutineSingletons;
import kotlin.Unit;

public final class JobKt {
    public static JobImpl newJob() {
        return new JobImpl(null);
    }

    public static final void cancelWithMessage(@NotNull CoroutineResult coroutineResult, @NotNull String message, @Nullable Throwable cause) {
        coroutineResult.cancel(CancellationFactory.create(message, cause));
    }

    @Nullable
    public static final Object joinAndAwait(@NotNull CoroutineResult coroutineResult, @NotNull ContinuationImpl continuationImpl) {
        // The job is cancelled with no cause before the join, so the join waits for the job to
        // finish cancelling.
        coroutineResult.cancel(null);
        Object join = coroutineResult.join(continuationImpl);
        // The suspension marker is passed back so that the caller suspends. Any other join result
        // is reported as Unit.
        return join == CoroutineSingletons.COROUTINE_SUSPENDED ? join : Unit.INSTANCE;
    }

    public static final void ensureActive(@NotNull CoroutineContext coroutineContext) {
        // When the context holds no job, this method does nothing.
        CoroutineResult coroutineResult = coroutineContext.get(CoroutineResult.Key.KEY);
        if (coroutineResult != null) {
            if (!coroutineResult.isActive()) {
                throw coroutineResult.getCancellationException();
            }
        }
    }

    @NotNull
    public static final CoroutineResult requireJob(@NotNull CoroutineContext coroutineContext) {
        CoroutineResult coroutineResult = coroutineContext.get(CoroutineResult.Key.KEY);
        if (coroutineResult != null) {
            return coroutineResult;
        }
        throw new IllegalStateException(("Current context doesn't contain Job in it: " + coroutineContext).toString());
    }

    /**
     * A CoroutineJob receives the callback directly. Other job types receive a function reference
     * to the callback's invoke(Throwable), along with the callback's context.
     */
    public static SyncApi invokeOnCompletionHandler(CoroutineResult coroutineResult, CompletionCallback completionCallback) {
        if (coroutineResult instanceof CoroutineJob) {
            return ((CoroutineJob) coroutineResult).invokeOnCompletion(true, completionCallback);
        }
        return coroutineResult.invokeOnCompletion(completionCallback.getContext(), true, new FunctionReferenceAdapter(1, completionCallback, CompletionCallback.class, "invoke", "invoke(Ljava/lang/Throwable;)V", 0));
    }

    public static final boolean isActive(@NotNull CoroutineContext coroutineContext) {
        CoroutineResult coroutineResult = coroutineContext.get(CoroutineResult.Key.KEY);
        return coroutineResult == null || coroutineResult.isActive();
    }
}
