/*
 * Base for suspending lambdas with restricted suspension. Construction rejects any completion
 * whose context is not EmptyCoroutineContext, getContext always returns that empty context, arity
 * is fixed at 2, and toString renders the lambda itself until a completion is attached.
 */
package app.coroutines;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlin.jvm.internal.FunctionBase;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.coroutines.jvm.internal.BaseContinuationImpl;

public abstract class RestrictedLambda extends BaseContinuationImpl implements FunctionBase {
    public final int arity;

    public RestrictedLambda(Continuation continuation) {
        super(continuation);
        // A null completion passes this check, so only a supplied completion carrying a non-empty
        // context throws IllegalArgumentException.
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
        return EmptyCoroutineContext.INSTANCE;
    }

    @Override
    public final String toString() {
        String renderLambdaToString;
        if (getCompletion() == null) {
            renderLambdaToString = Reflection.renderLambdaToString(this);
            Intrinsics.checkNotNullExpressionValue(renderLambdaToString, "renderLambdaToString(this)");
        } else {
            renderLambdaToString = super.toString();
        }
        return renderLambdaToString;
    }
}
