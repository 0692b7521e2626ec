/*
 * Gesture listener whose double tap removes the service's market card and then runs an optional
 * callback. It always reports the double tap as handled.
 */
package app.overlay;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.example.smartdriver.overlay.OverlayService;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
    public final OverlayService service;
    public final Function0 callback;

    public DoubleTapListener(OverlayService overlayService, Function0 callback0) {
        this.service = overlayService;
        this.callback = callback0;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e) {
        Intrinsics.checkNotNullParameter(e, "e");
        AtomicBoolean atomicBoolean = OverlayService.running;
        this.service.removeMarketCard();
        Function0 callback0 = this.callback;
        // With a null callback only the card is removed.
        if (callback0 != null) {
            callback0.invoke();
        }
        return true;
    }
}
