package app.coroutines;

import coroutines.Continuation;
import coroutines.CoroutineContext;
import coroutines.EmptyCoroutineContext;

import runtime.FunctionBase;
import runtime.Intrinsics;
import runtime.Reflection;
import runtime.RenderLambda;

/**
 * Lambda continuation restricted to EmptyCoroutineContext, with a fixed arity of 2.
 */
public abstract class RestrictedLambda extends BaseContinuation implements FunctionBase {
    public final int arity;

    public RestrictedLambda(Continuation continuation) {
        super(continuation);
        // A null completion is allowed; any completion carrying another context is rejected at
        // construction.
        if (continuation != null && continuation.getContext() != EmptyCoroutineContext.INSTANCE) {
            throw new IllegalArgumentException("Coroutines with restricted suspension must have EmptyCoroutineContext");
        }
        this.arity = 2;
    }

    @Override
    public final int getArity() {
        return this.arity;
    }

    @Override
    public final CoroutineContext getContext() {
        // Always the empty context, whatever the completion holds.
        return EmptyCoroutineContext.INSTANCE;
    }

    @Override
    public final String toString() {
        String renderLambdaToString;
        if (getCompletion() == null) {
            // Only dereferences the singleton; the returned class is discarded.
            Reflection.INSTANCE.getClass();
            renderLambdaToString = RenderLambda.renderLambdaToString(this);
            Intrinsics.checkNotNullExpressionValue(renderLambdaToString, "renderLambdaToString(this)");
        } else {
            renderLambdaToString = super.toString();
        }
        return renderLambdaToString;
    }
}
