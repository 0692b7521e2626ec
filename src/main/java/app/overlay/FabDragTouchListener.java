/*
 * Moves a floating overlay window with the finger and keeps drag state in Ref holders, so it
 * survives between touch events. The variant chosen at construction picks one of three behaviours.
 * Variant 0 clamps the window to the screen, removes the service menu when a drag starts and saves
 * the final position as percentages. Variant 1 only moves the window. Any other value also cancels
 * the service's pending card hide and restores full opacity.
 */
package app.overlay;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewManager;
import android.view.WindowManager;

import com.example.smartdriver.overlay.OverlayService;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.RangesKt;

import java.util.concurrent.atomic.AtomicBoolean;

public final class FabDragTouchListener implements View.OnTouchListener {
    public final GestureDetector gestureDetector;
    public final WindowManager.LayoutParams params;
    public final OverlayService service;
    /**
     * Set once the finger passes touchSlop; reset on every ACTION_DOWN.
     */
    public final Ref.BooleanRef dragState;
    /**
     * Raw screen coordinates of the last ACTION_DOWN; each delta is measured from here, not from
     * the previous move.
     */
    public final Ref.FloatRef startX;
    public final Ref.FloatRef startY;
    /**
     * Window position at ACTION_DOWN, to which the total finger delta is added.
     */
    public final Ref.IntRef startWinX;
    public final Ref.IntRef startWinY;
    /**
     * Pixel distance the finger must exceed on either axis before a drag starts.
     */
    public final int touchSlop;
    /**
     * 0, 1 or any other value selects the branch in onTouch.
     */
    public final int variant;

    public FabDragTouchListener(GestureDetector gestureDetector, Ref.FloatRef startX, Ref.FloatRef startY, Ref.IntRef startWinX, WindowManager.LayoutParams layoutParams, Ref.IntRef startWinY, Ref.BooleanRef dragState, int touchSlop, OverlayService service, int variant) {
        this.variant = variant;
        this.gestureDetector = gestureDetector;
        this.startX = startX;
        this.startY = startY;
        this.startWinX = startWinX;
        this.params = layoutParams;
        this.startWinY = startWinY;
        this.dragState = dragState;
        this.touchSlop = touchSlop;
        this.service = service;
    }

    /**
     * Variant 0 consumes DOWN, MOVE, UP and CANCEL and returns false for any other action; the
     * other two variants consume only DOWN and MOVE.
     */
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        Ref.BooleanRef dragging = this.dragState;
        int slop = this.touchSlop;
        WindowManager.LayoutParams layoutParams = this.params;
        switch (this.variant) {
            case 0: {
                AtomicBoolean atomicBoolean = OverlayService.running;
                Intrinsics.checkNotNullParameter(this.service, "this$0");
                // Fed before any branch so the detector sees the whole event stream, including the
                // down that starts a drag, and can still report taps.
                this.gestureDetector.onTouchEvent(motionEvent);
                int action = motionEvent.getAction();
                // Action 0 is ACTION_DOWN: snapshot the finger and window positions and clear the
                // drag flag.
                if (action == 0) {
                    Ref.FloatRef xRef = this.startX;
                    xRef.element = motionEvent.getRawX();
                    Ref.FloatRef yRef = this.startY;
                    yRef.element = motionEvent.getRawY();
                    Ref.IntRef winXRef = this.startWinX;
                    winXRef.element = layoutParams.x;
                    Ref.IntRef winYRef = this.startWinY;
                    winYRef.element = layoutParams.y;
                    dragging.element = false;
                } else if (action != 1 && action != 3) {
                    if (action != 2) {
                        return false;
                    }
                    float dx = motionEvent.getRawX() - this.startX.element;
                    float dy = motionEvent.getRawY() - this.startY.element;
                    // Example with slop 8: a 5 px wiggle stays a tap, while a 9 px move on either
                    // axis starts the drag, and the menu is removed once, at that crossing.
                    if (!dragging.element && (Math.abs(dx) > slop || Math.abs(dy) > slop)) {
                        dragging.element = true;
                        this.service.removeMenu();
                    }
                    if (dragging.element) {
                        // Computed from the start snapshot rather than step by step, so int
                        // truncation does not pile up over many moves.
                        layoutParams.x = this.startWinX.element + ((int) dx);
                        layoutParams.y = this.startWinY.element + ((int) dy);
                        // Clamping adjusts layoutParams before the window manager sees them.
                        this.service.clampToScreen(layoutParams);
                        // Any exception is swallowed, including the one raised below when
                        // windowManager is unset, which leaves only layoutParams changed.
                        try {
                            ViewManager windowManager = this.service.windowManager;
                            if (windowManager == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("windowManager");
                                throw null;
                            }
                            windowManager.updateViewLayout(view, layoutParams);
                        } catch (Exception ignored) {
                        }
                    }
                } else if (dragging.element) {
                    // Drag finished: persist the position as a percentage of the free screen area
                    OverlayService overlayService = this.service;
                    int fabSize = overlayService.fabSizePx;
                    int screenWidth = overlayService.getResources().getDisplayMetrics().widthPixels;
                    int screenHeight = overlayService.getResources().getDisplayMetrics().heightPixels;
                    // Each maximum is floored at 1 so that a FAB as large as the screen cannot
                    // cause a division by zero.
                    int maxX = screenWidth - fabSize;
                    if (maxX < 1) {
                        maxX = 1;
                    }
                    int maxY = screenHeight - fabSize;
                    if (maxY < 1) {
                        maxY = 1;
                    }
                    // Example: width 1080 and FAB 120 give maxX 960, so x 480 saves 50%; a
                    // position past the edge is held within 0 to 100.
                    int xPercent = RangesKt.coerceIn((int) ((float) layoutParams.x / maxX * 100.0f), 0, 100);
                    int yPercent = RangesKt.coerceIn((int) ((float) layoutParams.y / maxY * 100.0f), 0, 100);
                    // Mode 0 is private, and apply writes asynchronously.
                    overlayService.getSharedPreferences("smartdriver_work_prefs", 0).edit()
                            .putInt("fabXPercent", RangesKt.coerceIn(xPercent, 0, 100))
                            .putInt("fabYPercent", RangesKt.coerceIn(yPercent, 0, 100)).apply();
                    // Cleared so a later UP or CANCEL saves only after a new drag.
                    dragging.element = false;
                }
                return true;
            }
            // Variant 1 tracks the same way but does no clamping, menu removal or saving; UP and
            // CANCEL return false and leave the flag set until the next down.
            case 1: {
                AtomicBoolean atomicBoolean = OverlayService.running;
                Intrinsics.checkNotNullParameter(this.service, "this$0");
                this.gestureDetector.onTouchEvent(motionEvent);
                int action = motionEvent.getAction();
                if (action == 0) {
                    Ref.FloatRef xRef = this.startX;
                    xRef.element = motionEvent.getRawX();
                    Ref.FloatRef yRef = this.startY;
                    yRef.element = motionEvent.getRawY();
                    Ref.IntRef winXRef = this.startWinX;
                    winXRef.element = layoutParams.x;
                    Ref.IntRef winYRef = this.startWinY;
                    winYRef.element = layoutParams.y;
                    dragging.element = false;
                } else if (action == 2) {
                    float dx = motionEvent.getRawX() - this.startX.element;
                    float dy = motionEvent.getRawY() - this.startY.element;
                    if (!dragging.element && (Math.abs(dx) > slop || Math.abs(dy) > slop)) {
                        dragging.element = true;
                    }
                    if (dragging.element) {
                        layoutParams.x = this.startWinX.element + ((int) dx);
                        layoutParams.y = this.startWinY.element + ((int) dy);
                        try {
                            ViewManager windowManager = this.service.windowManager;
                            if (windowManager == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("windowManager");
                                throw null;
                            }
                            windowManager.updateViewLayout(view, layoutParams);
                        } catch (Exception ignored) {
                        }
                    }
                } else {
                    return false;
                }
                return true;
            }
            // Any other variant moves like variant 1 and does extra work once, when the drag
            // starts.
            default: {
                AtomicBoolean atomicBoolean = OverlayService.running;
                Intrinsics.checkNotNullParameter(this.service, "this$0");
                this.gestureDetector.onTouchEvent(motionEvent);
                int action = motionEvent.getAction();
                if (action == 0) {
                    Ref.FloatRef xRef = this.startX;
                    xRef.element = motionEvent.getRawX();
                    Ref.FloatRef yRef = this.startY;
                    yRef.element = motionEvent.getRawY();
                    Ref.IntRef winXRef = this.startWinX;
                    winXRef.element = layoutParams.x;
                    Ref.IntRef winYRef = this.startWinY;
                    winYRef.element = layoutParams.y;
                    dragging.element = false;
                } else if (action == 2) {
                    float dx = motionEvent.getRawX() - this.startX.element;
                    float dy = motionEvent.getRawY() - this.startY.element;
                    if (!dragging.element && (Math.abs(dx) > slop || Math.abs(dy) > slop)) {
                        dragging.element = true;
                        // Dragging cancels the pending auto-hide and makes the card fully visible
                        OverlayService overlayService = this.service;
                        OverlayTask pendingHideTask = overlayService.marketCardHideTask;
                        if (pendingHideTask != null) {
                            overlayService.handler.removeCallbacks(pendingHideTask);
                        }
                        // Cleared even when no task was pending, so the service field shows no
                        // hide scheduled.
                        this.service.marketCardHideTask = null;
                        view.setAlpha(1.0f);
                    }
                    if (dragging.element) {
                        layoutParams.x = this.startWinX.element + ((int) dx);
                        layoutParams.y = this.startWinY.element + ((int) dy);
                        try {
                            ViewManager windowManager = this.service.windowManager;
                            if (windowManager == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("windowManager");
                                throw null;
                            }
                            windowManager.updateViewLayout(view, layoutParams);
                        } catch (Exception ignored) {
                        }
                    }
                } else {
                    return false;
                }
                return true;
            }
        }
    }
}
