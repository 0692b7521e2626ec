/*
 * Continuation base that takes its coroutine context from the completion it wraps and lazily
 * routes itself through that context's interceptor. intercepted() builds and caches a
 * DispatchedContinuation the first time it is called, and releaseIntercepted() undoes that work
 * once the coroutine is done with it. Both methods share the intercepted field, so release is
 * meant to follow interception.
 */
package app.coroutines;

import coroutines.Continuation;
import coroutines.ContinuationInterceptor;
import coroutines.CoroutineContext;
import coroutines.Element;
import coroutines.Key;

import dispatch.DispatchedContinuation;
import dispatch.DispatchedSymbols;

import runtime.Intrinsics;

import scheduling.CancellableContinuationImpl;
import scheduling.CoroutineDispatcher;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public abstract class SuspendContinuation extends BaseContinuation {
    private final CoroutineContext context;
    private transient Continuation intercepted;

    public SuspendContinuation(Continuation continuation) {
        super(continuation);
        CoroutineContext context;
        if (continuation != null) {
            context = continuation.getContext();
        } else {
            // With a null completion the context stays null, and getContext later fails its
            // not-null check.
            context = null;
        }
        this.context = context;
    }

    @Override
    public CoroutineContext getContext() {
        CoroutineContext coroutineContext = this.context;
        Intrinsics.checkNotNull(coroutineContext);
        return coroutineContext;
    }

    public final Continuation intercepted() {
        Continuation continuation = this.intercepted;
        if (continuation == null) {
            ContinuationInterceptor continuationInterceptor = (ContinuationInterceptor) getContext().get(Key.INSTANCE);
            if (continuationInterceptor != null) {
                // The interceptor is cast to CoroutineDispatcher, so any other interceptor type
                // fails here with ClassCastException.
                continuation = new DispatchedContinuation((CoroutineDispatcher) continuationInterceptor, this);
            } else {
                // Without an interceptor the continuation resumes itself directly; the result is
                // cached either way, so the context lookup runs only once.
                continuation = this;
            }
            this.intercepted = continuation;
        }
        return continuation;
    }

    @Override
    public void releaseIntercepted() {
        Continuation continuation = this.intercepted;
        // Only a DispatchedContinuation built by intercepted() needs releasing; a continuation
        // never intercepted, or intercepted to itself, goes straight to the marker.
        if (!(continuation == null || continuation == this)) {
            Element element = getContext().get(Key.INSTANCE);
            Intrinsics.checkNotNull(element);
            ContinuationInterceptor continuationInterceptor = (ContinuationInterceptor) element;
            DispatchedContinuation dispatchedContinuation = (DispatchedContinuation) continuation;
            AtomicReferenceFieldUpdater updater;
            // wait while the reusable continuation is still claimed
            do {
                updater = DispatchedContinuation.reusableContinuationUpdater;
            } while (updater.get(dispatchedContinuation) == DispatchedSymbols.REUSABLE_CLAIMED);
            Object reusable = updater.get(dispatchedContinuation);
            CancellableContinuationImpl cancellableContinuation;
            // Once the slot is unclaimed, a reusable CancellableContinuationImpl left in it has
            // its child detached; any other value is ignored.
            if (reusable instanceof CancellableContinuationImpl) {
                cancellableContinuation = (CancellableContinuationImpl) reusable;
            } else {
                cancellableContinuation = null;
            }
            if (cancellableContinuation != null) {
                cancellableContinuation.detachChild();
            }
        }
        this.intercepted = ResumeMarker.INSTANCE;
    }
}
