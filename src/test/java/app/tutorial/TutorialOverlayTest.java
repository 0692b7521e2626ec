/*
 * One Robolectric test of TutorialOverlay on a bare activity: three steps anchored on two plain
 * views, with the overlay laid over the whole decor view. It checks that each step's highlight
 * covers its anchor and that a tap away from the button moves to the next step. It also checks
 * that the button ends the tutorial early, removing the overlay and setting the TUTORIAL_DONE flag
 * through PrefsFlagAction.
 */
package app.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.lifecycle.PrefsFlagAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The overlay's own steps (MainActivityTest walks the whole tutorial from the main screen). */
@RunWith(RobolectricTestRunner.class)
public class TutorialOverlayTest {

    /**
     * Gives the anchor's rectangle in the overlay's own coordinates by subtracting the two window
     * positions. The highlight is only checked to contain it, so padding around the anchor still
     * passes.
     */
    private static RectF boundsIn(View anchor, View overlay) {
        int[] a = new int[2];
        int[] o = new int[2];
        anchor.getLocationInWindow(a);
        overlay.getLocationInWindow(o);
        return new RectF(a[0] - o[0], a[1] - o[1], a[0] - o[0] + anchor.getWidth(), a[1] - o[1] + anchor.getHeight());
    }

    /**
     * Sends a lone ACTION_UP with no down before it, then idles 300 ms, as after goToStep, so the
     * step change settles before the next assertion.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    @Test
    public void eachStepHighlightsItsAnchorAndSkipEndsTheTutorial() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout content = new LinearLayout(host);
        content.setOrientation(LinearLayout.VERTICAL);
        View first = new View(host);
        View second = new View(host);
        // Fixed sizes give both anchors nonzero bounds at different places, so the highlight check
        // can tell the steps apart.
        content.addView(first, new LinearLayout.LayoutParams(200, 100));
        content.addView(second, new LinearLayout.LayoutParams(300, 150));
        host.setContentView(content);
        SharedPreferences prefs = host.getSharedPreferences("SmartDriverPrefs", 0);
        TutorialOverlay overlay = new TutorialOverlay(host,
                new ArrayList<>(Arrays.asList(new Step(first, "one"), new Step(second, "two"), new Step(first, "three"))),
                new PrefsFlagAction(prefs, 1));
        ViewGroup decor = (ViewGroup) host.getWindow().getDecorView();
        decor.addView(overlay, new ViewGroup.LayoutParams(-1, -1));
        overlay.goToStep(0);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(overlay.stepReady);
        assertTrue(overlay.highlightRect.contains(boundsIn(first, overlay)));

        // x = 1 at a third of the height lies away from the button, so the tap advances to step 1
        // instead of skipping.
        tap(overlay, 1f, overlay.getHeight() / 3f);
        assertEquals(1, overlay.currentStep);
        assertTrue(overlay.highlightRect.contains(boundsIn(second, overlay)));

        // Drawing once into a bitmap gives buttonRect its place before the tap aims at its centre.
        overlay.draw(new Canvas(Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888)));
        tap(overlay, overlay.buttonRect.centerX(), overlay.buttonRect.centerY());
        // Pressing the button on step 1 of 3 ends the tutorial instead of moving on to step 2.
        assertTrue(overlay.dismissed);
        assertNull(overlay.getParent());
        assertTrue(prefs.getBoolean(PrefsFlagAction.TUTORIAL_DONE, false));
    }
}
