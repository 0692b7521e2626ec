package app.coordinator;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * A {@link ViewGroup.OnHierarchyChangeListener} which forwards hierarchy changes to the
 * layout's own listener and notifies the layout when a child is removed.
 */
public final class HierarchyChangeForwarder implements ViewGroup.OnHierarchyChangeListener {
    public final CoordinatorLayout layout;

    public HierarchyChangeForwarder(CoordinatorLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void onChildViewAdded(View parent, View child) {
        // The layout's own listener is optional, so the added event is forwarded only when one is
        // set.
        if (layout.s != null) {
            layout.s.onChildViewAdded(parent, child);
        }
    }

    @Override
    public final void onChildViewRemoved(View parent, View child) {
        // This runs before the removal is forwarded, so the layout reacts first whether or not a
        // listener exists.
        layout.p(2);

        if (layout.s != null) {
            layout.s.onChildViewRemoved(parent, child);
        }
    }
}
