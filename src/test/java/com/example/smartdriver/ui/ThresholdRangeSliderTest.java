/*
 * Exercises the slider that holds a bad value (mau) and a good value (bom). slider() lays the view
 * out at 1000 by 200 px so that valueToX gives real pixel positions. touch() sends one synthetic
 * MotionEvent at the x of a value through onTouchEvent. The tests expect setRange to clamp both
 * values into 0..3 and keep good at least 0.05 above bad, and expect a drag to move the nearer
 * thumb in 0.05 steps, reporting each change through setOnValuesChanged.
 */
package com.example.smartdriver.ui;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThresholdRangeSliderTest {

    private static ThresholdRangeSlider slider() {
        ThresholdRangeSlider slider = new ThresholdRangeSlider(RuntimeEnvironment.getApplication(), null);
        // A 1000 px width spreads the 0..3 range across real positions, and the 200 px height puts
        // y = 100 in touch() at the vertical middle.
        slider.layout(0, 0, 1000, 200);
        return slider;
    }

    private static void touch(ThresholdRangeSlider slider, int action, float value) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, x is the pixel of the wanted value, and the meta
        // state is 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, slider.valueToX(value), 100f, 0);
        slider.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void rangeIsClampedAndGoodStaysAboveBad() {
        ThresholdRangeSlider slider = slider();
        slider.setRange(-1f, 5f);
        // Out-of-range input is clamped to the ends: -1 becomes 0 and 5 becomes 3.
        assertEquals(0f, slider.getMau(), 1e-6);
        assertEquals(3f, slider.getBom(), 1e-6);
        slider.setRange(1.5f, 1.0f);
        assertEquals(1.5f, slider.getMau(), 1e-6);
        // When good is given below bad, it is raised to bad plus the 0.05 gap: 1.5 + 0.05 = 1.55.
        assertEquals(1.55f, slider.getBom(), 1e-6);
        slider.setRange(2.98f, 1.0f);
        // Here 2.98 + 0.05 = 3.03 is capped at the top of 3, leaving a gap of only 0.02.
        assertEquals(3f, slider.getBom(), 1e-6);
        // Good, held at the top less than the gap above bad, can still be dragged there.
        touch(slider, MotionEvent.ACTION_DOWN, 3f);
        assertEquals(3f, slider.getBom(), 1e-6);
    }

    @Test
    public void draggingMovesTheNearestThumbInStepsAndKeepsTheGap() {
        ThresholdRangeSlider slider = slider();
        slider.setRange(0.7f, 1.2f);
        List<Float> seen = new ArrayList<>();
        // The listener is a Kotlin function, so its values arrive as Object and need a cast, and
        // it must return Unit.INSTANCE.
        slider.setOnValuesChanged((mau, bom) -> {
            seen.add((Float) mau);
            seen.add((Float) bom);
            return Unit.INSTANCE;
        });
        touch(slider, MotionEvent.ACTION_DOWN, 0.62f);
        // A touch at 0.62 is nearer the bad thumb at 0.7 than the good one at 1.2, so bad moves
        // there and snaps to the 0.05 step 0.6.
        assertEquals(0.6f, slider.getMau(), 1e-4);
        touch(slider, MotionEvent.ACTION_MOVE, 2.5f);
        // Dragging bad past good stops it at 1.2 - 0.05 = 1.15, and good stays where it was.
        assertEquals(1.15f, slider.getMau(), 1e-4);
        assertEquals(1.2f, slider.getBom(), 1e-6);
        // The last pair the listener saw matches the clamped values, not the raw drag target.
        assertEquals(1.15f, seen.get(seen.size() - 2), 1e-4);
        assertEquals(1.2f, seen.get(seen.size() - 1), 1e-6);
        touch(slider, MotionEvent.ACTION_UP, 2.5f);

        touch(slider, MotionEvent.ACTION_DOWN, 1.3f);
        touch(slider, MotionEvent.ACTION_MOVE, 0f);
        // Good dragged toward 0 stops at bad 1.15 + 0.05 = 1.2.
        assertEquals(1.2f, slider.getBom(), 1e-4);
        touch(slider, MotionEvent.ACTION_MOVE, 9f);
        assertEquals(3f, slider.getBom(), 1e-4);
    }
}
