/*
 * Checks the overlay position screen and that OverlayService uses the position it saves. Touches
 * are dispatched to the activity's root layout, and the preview card's translation is compared
 * with the activity's maximum translations. On release, the position is stored as percentages in
 * SmartDriverSettings; the service then turns those percentages into window layout coordinates.
 */
package com.example.smartdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.example.smartdriver.overlay.OverlayService;
import com.example.smartdriver.overlay.OverlayTestKit;
import com.example.smartdriver.overlay.OverlayView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class OverlayPositionActivityTest {

    private static void touch(OverlayPositionActivity activity, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Each call builds one MotionEvent whose down time and event time are both the current
        // uptime.
        activity.rootLayout.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void draggingThePreviewCardSavesWhereTheOverlayCardGoes() {
        OverlayPositionActivity activity = Robolectric.buildActivity(OverlayPositionActivity.class).setup().get();
        // Idling lets the layout pass finish, so the card's size and start position are known
        // before reading them.
        ShadowLooper.idleMainLooper();
        OverlayView card = activity.cardView;
        // Unsaved, the card starts at 50 % across and 6 % down.
        assertEquals(activity.getMaxTranslationX() / 2f, card.getTranslationX(), 1f);
        assertEquals(activity.getMaxTranslationY() * 0.06f, card.getTranslationY(), 1f);

        // Grabbed by its corner and dragged past the bottom right: it stops at the edges.
        touch(activity, MotionEvent.ACTION_DOWN, card.getTranslationX() + 5, card.getTranslationY() + 5);
        touch(activity, MotionEvent.ACTION_MOVE, 5000, 5000);
        // A move to (5000, 5000) is clamped, so the translation equals the maxima exactly.
        assertEquals(activity.getMaxTranslationX(), card.getTranslationX(), 0f);
        assertEquals(activity.getMaxTranslationY(), card.getTranslationY(), 0f);
        // A touch beside the card brings its centre under the finger.
        touch(activity, MotionEvent.ACTION_DOWN, card.getWidth() / 2f, activity.getMaxTranslationY() / 4f + card.getHeight() / 2f);
        assertEquals(0f, card.getTranslationX(), 0f);
        touch(activity, MotionEvent.ACTION_UP, 0, 0);
        SharedPreferences prefs = activity.getSharedPreferences("SmartDriverSettings", 0);
        // On release the translations are saved as percentages of the maxima: 0 across and 25
        // down, as traced above.
        assertEquals(0, prefs.getInt("overlay_x_position_percent", -1));
        assertEquals(25, prefs.getInt("overlay_y_position_percent", -1));

        activity.findViewById(R.id.overlayPositionSave).performClick();
        assertTrue(activity.isFinishing());

        // The overlay's card takes the saved place: left edge, a quarter of the free height down.
        ServiceController<OverlayService> overlay = Robolectric.buildService(OverlayService.class).create();
        OverlayService service = overlay.get();
        // Showing a good Bolt offer makes the service lay out its card with the saved position.
        service.onStartCommand(OverlayTestKit.offerIntent(service, OverlayTestKit.goodOffer(), "bolt"), 0, 1);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) service.primaryView.getLayoutParams();
        // freeH is the display height minus the card's measured height; for example, a freeH of
        // 1600 px at 25 % gives lp.y 400.
        int freeH = service.getResources().getDisplayMetrics().heightPixels - service.primaryView.getMeasuredHeight();
        assertEquals(0, lp.x);
        assertEquals(freeH / 4, lp.y);
        // Destroying the service removes its views before the test ends.
        overlay.destroy();
    }
}
