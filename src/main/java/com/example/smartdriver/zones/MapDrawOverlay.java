/*
 * Turns touches on a transparent view into drawing, erasing or map-gesture callbacks, and passes
 * all touches through when drawing is disabled. A single finger is tracked in DRAW mode and
 * produces stroke or erase callbacks. A second finger switches to GESTURE mode, ends any open
 * stroke, and reports incremental pan and zoom from the first two pointers. The last midpoint and
 * distance are shared between events so that each move reports only the change since the previous
 * one. Every callback is optional and null-checked before it is invoked.
 */
package com.example.smartdriver.zones;

import kotlin.Triple;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Tegne- / gestus-overlay ovenpå Google Maps.
 *
 * Træk med én finger tegner en streg (call [onStrokeStart]/[onStrokePoint]/[onStrokeEnd])
 * eller udfører viskelæder (call [onErase]) når [eraseMode] er sand.
 * To+ fingre panorerer og zoomer kortet (call [onMapPan]/[onMapZoom]).
 */
@SuppressLint("ClickableViewAccessibility")
public final class MapDrawOverlay extends View {

    /**
     * NONE ignores all moves until the next ACTION_DOWN. For example, after a pinch drops to one
     * finger, that finger draws nothing.
     */
    public enum Mode { NONE, DRAW, GESTURE }

    /**
     * The platform's scaled slop distance, in pixels, that a finger must travel before a non-erase
     * stroke begins. A tap that stays inside it never produces stroke callbacks.
     */
    private final float touchSlop;

    private Mode mode = Mode.NONE;
    private float startX, startY;
    /**
     * Set once a stroke has passed the slop, or set immediately in erase mode. Only a started
     * non-erase stroke gets a closing point and onStrokeEnd.
     */
    private boolean strokeStarted;
    private boolean drawingEnabled;
    private boolean eraseMode;

    /**
     * The midpoint and spread of pointers 0 and 1 from the previous gesture event. This is the
     * baseline that the next pan delta and zoom ratio are measured against.
     */
    private float lastMidX, lastMidY, lastDist;

    // ── Callbacks ──────────────────────────────────────────────────────────
    private Function2<Float, Float, Unit> onStrokePoint;    // (xPx, yPx)
    private Function0<Unit> onStrokeStart;
    private Function0<Unit> onStrokeEnd;
    private Function2<Float, Float, Unit> onErase;          // (xPx, yPx)
    private Function2<Float, Float, Unit>  onMapPan;          // (dxPx, dyPx)
    private Function1<Float, Unit>  onMapZoom;         // (scaleFactor)

    public MapDrawOverlay(final Context context) { this(context, null); }
    public MapDrawOverlay(final Context context, final AttributeSet attrs) { this(context, attrs, 0); }
    public MapDrawOverlay(
            final Context  context,
            final AttributeSet attrs,
            final int          defStyleAttr
    ) {
        super(context, attrs, defStyleAttr);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    // ─── Public getters and setters ─────────────────────────────────────────

    public Function2<Float, Float, Unit> getOnStrokePoint() { return this.onStrokePoint; }
    public void setOnStrokePoint(Function2<Float, Float, Unit> v) { this.onStrokePoint = v; }

    public Function0<Unit> getOnStrokeStart() { return this.onStrokeStart; }
    public void setOnStrokeStart(Function0<Unit> v) { this.onStrokeStart = v; }

    public Function0<Unit> getOnStrokeEnd() { return this.onStrokeEnd; }
    public void setOnStrokeEnd(Function0<Unit> v) { this.onStrokeEnd = v; }

    public Function2<Float, Float, Unit> getOnErase() { return this.onErase; }
    public void setOnErase(Function2<Float, Float, Unit> v) { this.onErase = v; }

    public Function2<Float, Float, Unit>  getOnMapPan() { return this.onMapPan; }
    public void setOnMapPan(Function2<Float, Float, Unit>  v) { this.onMapPan = v; }

    public Function1<Float, Unit>  getOnMapZoom() { return this.onMapZoom; }
    public void setOnMapZoom(Function1<Float, Unit>  v) { this.onMapZoom = v; }

    public boolean getDrawingEnabled() { return this.drawingEnabled; }
    public void setDrawingEnabled(boolean v) { this.drawingEnabled = v; }

    public boolean getEraseMode() { return this.eraseMode; }
    public void setEraseMode(boolean v) { this.eraseMode = v; }

    // ─── Touch-dispatch ─────────────────────────────────────────────────────

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false when drawing is off lets the touch reach the map beneath the view.
        if (!drawingEnabled) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = Mode.DRAW;
                startX = event.getX();
                startY = event.getY();
                strokeStarted = false;
                if (eraseMode) {
                    strokeStarted = true;
                    if (onErase != null) onErase.invoke( event.getX(), event.getY());
                }
                // Returning true claims the gesture, so later MOVE, POINTER and UP events are
                // delivered to this view.
                return true;

            case MotionEvent.ACTION_MOVE:
                // A second finger flips the mode to GESTURE, so a single-finger stroke never gets
                // extra pointers mixed into it.
                if (mode == Mode.DRAW && event.getPointerCount() == 1) {
                    if (eraseMode) {
                        if (onErase != null) {
                            onErase.invoke( event.getX(), event.getY());
                        }
                    } else if (!strokeStarted) {
                        float dist = (float) Math.hypot(event.getX() - startX, event.getY() - startY);
                        // The stroke starts only after the slop is crossed. Its first two points
                        // are the original touch-down spot and the current position, so the small
                        // initial movement is not lost.
                        if (dist >= touchSlop) {
                            strokeStarted = true;
                            if (onStrokeStart != null) onStrokeStart.invoke();
                            if (onStrokePoint != null)  onStrokePoint.invoke( startX,  startY);
                            if (onStrokePoint != null)  onStrokePoint.invoke( event.getX(), event.getY());
                        }
                    } else {
                        if (onStrokePoint != null) {
                            onStrokePoint.invoke( event.getX(), event.getY());
                        }
                    }
                } else if (mode == Mode.GESTURE && event.getPointerCount() >= 2) {
                    applyGesture(event);
                }
                return true;

            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() >= 2) {
                    // Ending the open stroke here keeps onStrokeStart and onStrokeEnd paired
                    // before control passes to pan and zoom.
                    if (mode == Mode.DRAW && strokeStarted && !eraseMode) {
                        if (onStrokeEnd != null) onStrokeEnd.invoke();
                    }
                    mode = Mode.GESTURE;
                    // The baseline is reset so the first gesture move does not jump by the
                    // distance the fingers moved before the second one landed.
                    initGesture(event);
                }
                return true;

            case MotionEvent.ACTION_POINTER_UP:
                // The pointer count still includes the finger being lifted, so a result of 1 means
                // one finger remains. The mode then drops to NONE rather than back to DRAW.
                if (event.getPointerCount() - 1 < 2 && mode == Mode.GESTURE) {
                    mode = Mode.NONE;
                } else if (mode == Mode.GESTURE && event.getActionIndex() < 2) {
                    // The remaining fingers at indices other and 2 become pointers 0 and 1 on the next event.
                    int other = event.getActionIndex() == 0 ? 1 : 0;
                    // Only needed when pointer 0 or 1 lifts. If a later finger lifts, pointers 0
                    // and 1 are unchanged and the baseline stays valid. For example, with three
                    // fingers and index 0 lifted, the baseline uses indices 1 and 2.
                    lastMidX = (event.getX(other) + event.getX(2)) / 2;
                    lastMidY = (event.getY(other) + event.getY(2)) / 2;
                    lastDist = (float) Math.hypot(event.getX(2) - event.getX(other), event.getY(2) - event.getY(other));
                }
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mode == Mode.DRAW && strokeStarted && !eraseMode) {
                    // The lift or cancel position is added as the final point before the stroke is
                    // closed.
                    if (onStrokePoint != null) onStrokePoint.invoke(event.getX(), event.getY());
                    if (onStrokeEnd != null) onStrokeEnd.invoke();
                }
                mode = Mode.NONE;
                // Cleared so the next ACTION_DOWN starts without a stale stroke flag.
                strokeStarted = false;
                return true;
        }
        return true;
    }

    private void initGesture(MotionEvent event) {
        Triple<Float, Float, Float> mad = this.midAndDist(event);
        lastMidX = ((Number) mad.getFirst()).floatValue();
        lastMidY = ((Number) mad.getSecond()).floatValue();
        lastDist = ((Number) mad.getThird()).floatValue();
    }

    private void applyGesture(MotionEvent event) {
        Triple<Float, Float, Float> mad = this.midAndDist(event);
        float midX = ((Number) mad.getFirst()).floatValue();
        float midY = ((Number) mad.getSecond()).floatValue();
        float dist= ((Number) mad.getThird()).floatValue();
        final float dx = midX - lastMidX;
        final float dy = midY - lastMidY;

        // Panorering
        if (dx != 0 || dy != 0) {
            if (onMapPan != null) onMapPan.invoke( dx, dy);
        }

        // Zoom
        if (lastDist > 0 && dist > 0) {
            // The ratio is the new spread divided by the previous spread. For example, fingers
            // moving from 200 px to 220 px apart give 1.1, a zoom in. Requiring lastDist > 0
            // avoids dividing by zero when the two pointers coincide.
            final float ratio = dist / lastDist;
            if (ratio != 1.0f) {
                if (this.onMapZoom != null) {
                    this.onMapZoom.invoke( ratio);
                }
            }
        }

        // The baseline is moved forward so the next call reports only the change since this event,
        // not the total since the gesture began.
        lastMidX = midX;
        lastMidY = midY;
        lastDist = dist;
    }

    /**
     * Reads only pointers 0 and 1, so the caller must have at least two pointers down. Any third
     * or later finger is ignored.
     */
    private final Triple<Float, Float, Float> midAndDist(MotionEvent event) {
        float x0 = event.getX(0);
        float y0 = event.getY(0);
        float x1 = event.getX(1);
        float y1 = event.getY(1);

        float midX = (x0 + x1) / 2;
        float midY = (y0 + y1) / 2;
        float dist= (float) Math.hypot(x1 - x0, y1 - y0);
        return new Triple<>(midX, midY, dist);
    }
}
