/*
 * Base for suspending lambdas run as continuations. The arity is fixed at 2, and toString shows
 * the lambda's rendered form until a completion is attached, then uses the continuation's own
 * text.
 */
package app.coroutines;

import kotlin.coroutines.Continuation;

import kotlin.jvm.internal.FunctionBase;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public abstract class LambdaContinuation extends ContinuationImpl implements FunctionBase {
    private final int arity;

    public LambdaContinuation(Continuation continuation) {
        super(continuation);
        this.arity = 2;
    }

    @Override
    public int getArity() {
        return this.arity;
    }

    @Override
    public String toString() {
        String renderLambdaToString;
        // No completion means this is the unbound lambda object rather than a running call.
        if (getCompletion() == null) {
            renderLambdaToString = Reflection.renderLambdaToString(this);
            Intrinsics.checkNotNullExpressionValue(renderLambdaToString, "renderLambdaToString(this)");
        } else {
            renderLambdaToString = super.toString();
        }
        return renderLambdaToString;
    }
}
