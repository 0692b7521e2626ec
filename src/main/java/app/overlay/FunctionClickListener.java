/*
 * Adapts a Kotlin Function0 to a View click listener. Each actionType branch invokes the same
 * action once.
 */
package app.overlay;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import android.view.View;

public final class FunctionClickListener implements View.OnClickListener {
    public final int actionType;
    public final Lambda action;

    public FunctionClickListener(Function0 action, int actionType) {
        this.actionType = actionType;
        // The cast requires the function to be a Lambda subclass. Any other Function0
        // implementation throws ClassCastException here.
        this.action = (Lambda) action;
    }

    @Override
    public void onClick(View v) {
        switch (actionType) {
            case 0:
                ((Function0) action).invoke();
                break;
            case 1:
                ((Function0) action).invoke();
                break;
            default:
                ((Function0) action).invoke();
                break;
        }
    }
}
