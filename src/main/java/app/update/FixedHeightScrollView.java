/*
 * Scroll view whose height is capped at a fixed pixel value.
 */
package app.update;

import android.app.Activity;
import android.view.View;
import android.widget.ScrollView;

public final class FixedHeightScrollView extends ScrollView {
    public final int fixedHeight;

    public FixedHeightScrollView(Activity activity, int i) {
        super(activity);
        this.fixedHeight = i;
    }

    @Override
    public final void onMeasure(int i, int i2) {
        // Integer.MIN_VALUE is MeasureSpec.AT_MOST, so shorter content wraps and taller content
        // scrolls; the width spec passes through unchanged.
        super.onMeasure(i, View.MeasureSpec.makeMeasureSpec(this.fixedHeight, Integer.MIN_VALUE));
    }
}
