/*
 * Runnable that measures an overlay against the given bounds and chooses its window position. If
 * the platform's bounds changed or a reposition is forced, it places the view by the platform's
 * stored split percentages. Otherwise it keeps the current x and y, clamped so the view stays
 * inside. It then pushes the position to the window manager and lets the view check its dock.
 */
package app.overlay;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.WindowManager;

import com.example.smartdriver.overlay.OverlayService;
import com.example.smartdriver.overlay.OverlayView;

import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

/**
 * Positions an overlay inside a platform's movement bounds and records those bounds in
 * lastBoundsByPlatform for the next run.
 */
public final class OverlayPlacer implements Runnable {
    public final OverlayView target;
    public final Rect bounds;
    public final OverlayService service;
    public final String platform;
    /**
     * When true, the stored percentages are used even if the bounds equal the last recorded ones.
     */
    public final boolean forceReposition;

    public OverlayPlacer(OverlayView overlayView, Rect rect, OverlayService overlayService, String str, boolean z) {
        this.target = overlayView;
        this.bounds = rect;
        this.service = overlayService;
        this.platform = str;
        this.forceReposition = z;
    }

    @Override
    public final void run() {
        AtomicBoolean atomicBoolean = OverlayService.running;
        OverlayView target = this.target;
        Intrinsics.checkNotNullParameter(target, "$target");
        Rect bounds = this.bounds;
        OverlayService this$0 = this.service;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        String platform = this.platform;
        Intrinsics.checkNotNullParameter(platform, "$platform");
        target.setMovementBounds(bounds);
        // Integer.MIN_VALUE is MeasureSpec.AT_MOST, so the view sizes itself up to the bounds'
        // width and height.
        target.measure(View.MeasureSpec.makeMeasureSpec(bounds.width(), Integer.MIN_VALUE), View.MeasureSpec.makeMeasureSpec(bounds.height(), Integer.MIN_VALUE));
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        WindowManager.LayoutParams params = lp instanceof WindowManager.LayoutParams ? (WindowManager.LayoutParams) lp : null;
        // A view without WindowManager.LayoutParams is not moved, although its movement bounds
        // were already set above.
        if (params != null) {
            Position position;
            int left = bounds.left;
            int top = bounds.top;
            int right = bounds.right;
            int bottom = bounds.bottom;
            LinkedHashMap lastBounds = this$0.lastBoundsByPlatform;
            // Rect equality compares all four edges. A platform with no recorded bounds yields
            // null, which never equals the bounds, so a platform's first run uses the percentages.
            if (this.forceReposition || !Intrinsics.areEqual(lastBounds.get(platform), bounds)) {
                // Place the view by the stored percentages inside the new bounds
                Pair percents = this$0.getSplitPercents(platform);
                int xPercent = ((Number) percents.getFirst()).intValue();
                int yPercent = ((Number) percents.getSecond()).intValue();
                int viewWidth = target.getMeasuredWidth();
                int viewHeight = target.getMeasuredHeight();
                // right and bottom become the largest top-left coordinate that keeps the view
                // inside. A view larger than the bounds collapses that range to the left or top
                // edge.
                right -= viewWidth;
                if (right < left) {
                    right = left;
                }
                bottom -= viewHeight;
                if (bottom < top) {
                    bottom = top;
                }
                // For example, with left 100, right 1100 and view width 200, the range is 100 to
                // 900, and xPercent 50 gives 100 + 50*800/100 = 500. Percentages are clamped to 0
                // to 100 first, and the float result is truncated.
                position = new Position(left + ((int) ((RangesKt.coerceIn(xPercent, 0, 100) * (right - left)) / 100.0f)), top + ((int) ((RangesKt.coerceIn(yPercent, 0, 100) * (bottom - top)) / 100.0f)));
            } else {
                // Same bounds as before: keep the current position, clamped
                int currentX = params.x;
                int currentY = params.y;
                int viewWidth = target.getMeasuredWidth();
                int viewHeight = target.getMeasuredHeight();
                right -= viewWidth;
                if (right < left) {
                    right = left;
                }
                bottom -= viewHeight;
                if (bottom < top) {
                    bottom = top;
                }
                // For example, with a range of 100 to 900, a current x of 950 becomes 900 and a
                // current x of 400 stays put.
                position = new Position(RangesKt.coerceIn(currentX, left, right), RangesKt.coerceIn(currentY, top, bottom));
            }
            // A copy is stored so later changes to the caller's Rect do not alter the recorded
            // bounds.
            lastBounds.put(platform, new Rect(bounds));
            params.x = position.posX;
            params.y = position.posY;
            // Any exception from the layout update is swallowed, including the one thrown when
            // windowManager was never set. checkInitialDock runs either way.
            try {
                ViewManager windowManager = this$0.windowManager;
                if (windowManager == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("windowManager");
                    throw null;
                }
                windowManager.updateViewLayout(target, params);
            } catch (Exception unused) {
            }
            target.checkInitialDock();
        }
    }
}
