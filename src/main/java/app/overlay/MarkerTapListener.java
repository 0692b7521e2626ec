/*
 * Gesture listener on an AdviceCardView2. A double tap finds the marker view under the finger and
 * removes that event from the service by its id. A long press closes the panel unless a shared
 * flag suppresses it.
 */
package app.overlay;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.example.smartdriver.overlay.OverlayService;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class MarkerTapListener extends GestureDetector.SimpleOnGestureListener {
    public final AdviceCardView2 card;
    public final OverlayService service;
    /**
     * This is held as a Ref.BooleanRef so the owner can change it after the listener is built.
     * While its element is true, long presses are ignored.
     */
    public final Ref.BooleanRef suppressLongPress;

    public MarkerTapListener(AdviceCardView2 adviceCardView2, OverlayService overlayService, Ref.BooleanRef booleanRef) {
        this.card = adviceCardView2;
        this.service = overlayService;
        this.suppressLongPress = booleanRef;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e) {
        Long valueOf;
        Intrinsics.checkNotNullParameter(e, "e");
        float mx = e.getX();
        float my = e.getY();
        AdviceCardView2 adviceCardView2 = this.card;
        adviceCardView2.getClass();
        // One Rect is reused for every hit test. getHitRect reports each child's rectangle in its
        // parent's coordinates, and the tap point is compared against it after truncation to int.
        Rect rect = new Rect();
        Iterable entries = adviceCardView2.viewsById.entrySet();
        Intrinsics.checkNotNullExpressionValue(entries, "<get-entries>(...)");
        Iterator iterator = entries.iterator();
        // Find the marker view under the tap
        Map.Entry markerId;
        // The scan runs in map iteration order and the first view whose rect contains the point
        // wins, so overlapping markers resolve to the earlier entry. For example, a tap at (40.7,
        // 12.2) is tested as (40, 12).
        while (true) {
            if (!iterator.hasNext()) {
                markerId = null;
                break;
            }
            Map.Entry entry = (Map.Entry) iterator.next();
            Intrinsics.checkNotNull(entry);
            ((View) entry.getValue()).getHitRect(rect);
            if (rect.contains((int) mx, (int) my)) {
                markerId = entry;
                break;
            }
        }
        valueOf = markerId != null ? (Long) markerId.getKey() : null;
        // A tap on no marker removes nothing but still returns true.
        if (valueOf != null) {
            long aid = valueOf.longValue();
            AtomicBoolean atomicBoolean = OverlayService.running;
            this.service.removeEvent(aid);
        }
        return true;
    }

    @Override
    public final void onLongPress(MotionEvent e) {
        Intrinsics.checkNotNullParameter(e, "e");
        if (!this.suppressLongPress.element) {
            AtomicBoolean atomicBoolean = OverlayService.running;
            this.service.removePanel();
        }
    }
}
