/*
 * Abstract ConstraintLayout base that also takes on the NestedScrollingParent3 contract, with a
 * public constant set to zero in a static initializer.
 */
package app.base;

import androidx.core.view.NestedScrollingParent3;

import androidx.constraintlayout.widget.ConstraintLayout;

public abstract class BaseConstraintView extends ConstraintLayout implements NestedScrollingParent3 {
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    protected BaseConstraintView() {
        super(null, null);
    }
}
