/*
 * Draws a fixed-height chart with one column per DayBucket, scaled against the largest daily
 * total, each column stacked bottom-up from poor, medium and good counts. It also draws a dashed
 * ceiling line labelled with that maximum and day-of-month labels underneath. setData swaps the
 * list and requests a redraw. onDraw and onTouchEvent both split the view width into equal slots
 * by list size, so a tap's x position picks the same bucket whose bar is drawn there.
 */
package com.example.smartdriver.history;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.example.smartdriver.R;

import java.util.Calendar;
import java.util.List;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.RangesKt;

/** Stacked-bar chart of daily totals, one bar per day. */
public final class DailyBarsView extends View {

    private final Paint fill  = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint label = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guide = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint scaleText = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final int colorGood;
    private final int colorMedium;
    private final int colorPoor;
    private final int colorEmpty;

    private List<HistoryStats.DayBucket> days = CollectionsKt.emptyList();
    /**
     * Reused on every draw to turn each bucket's dayStart millis into a day of month, using the
     * device's default time zone.
     */
    private final Calendar calendar = Calendar.getInstance();
    /**
     * Reused for every rounded rectangle, so no RectF is allocated per bar.
     */
    private final RectF rect = new RectF();

    /** Called when the driver taps a day — receives that day's bucket. Null = taps ignored. */
    private Function1<HistoryStats.DayBucket, Unit> onDayTap;

    public DailyBarsView(Context context) {
        this(context, null);
    }

    public DailyBarsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        label.setTextAlign(Paint.Align.CENTER);
        label.setTextSize(sp(10));
        label.setColor(ContextCompat.getColor(context, R.color.sd_on_surface_variant));

        colorGood   = ContextCompat.getColor(context, R.color.sd_grade_good);
        colorMedium = ContextCompat.getColor(context, R.color.sd_grade_medium);
        colorPoor   = ContextCompat.getColor(context, R.color.sd_grade_poor);
        colorEmpty  = ContextCompat.getColor(context, R.color.sd_outline_variant);

        guide.setStyle(Paint.Style.STROKE);
        guide.setStrokeWidth(dp(1));
        guide.setColor(ContextCompat.getColor(context, R.color.sd_outline_variant));
        guide.setPathEffect(new DashPathEffect(
                new float[]{dp(4), dp(4)}, 0));

        scaleText.setTextAlign(Paint.Align.LEFT);
        scaleText.setTextSize(sp(10));
        scaleText.setColor(ContextCompat.getColor(context, R.color.sd_on_surface_variant));
    }

    /**
     * Callers must pass an empty list rather than null, since onDraw and onTouchEvent both call
     * isEmpty on it.
     */
    public void setData(List<HistoryStats.DayBucket> data) {
        this.days = data;
        invalidate();
    }

    public Function1<HistoryStats.DayBucket, Unit> getOnDayTap() {
        return onDayTap;
    }

    public void setOnDayTap(Function1<HistoryStats.DayBucket, Unit> listener) {
        this.onDayTap = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Claiming ACTION_DOWN, but only when a listener is set, is what lets the later ACTION_UP
        // reach this view; MOVE and CANCEL return false.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return event.getAction() == MotionEvent.ACTION_DOWN && onDayTap != null;
        }
        Function1<HistoryStats.DayBucket, Unit> listener = onDayTap;
        if (listener == null || days.isEmpty()) {
            return false;
        }
        float width = getWidth();
        float step = width / days.size();
        // Example: width 700 px and 7 days give a step of 100; a release at x=350 picks index 3,
        // and x=700 gives 7, clamped to 6.
        int index = RangesKt.coerceIn((int) (event.getX() / step), 0, days.size() - 1);
        // Fires any OnClickListener and the accessibility click event before the tap callback
        // runs.
        performClick();
        listener.invoke(days.get(index));
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height is always 116dp whatever the parent allows; width takes the spec's size in every
        // mode.
        setMeasuredDimension(width, (int) dp(116));
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (days.isEmpty()) {
            return;
        }
        // The bottom 16dp holds day labels and the top 14dp leaves room for the scale number.
        float labelSpace = dp(16);
        float topPadding = dp(14);
        float bottom = getHeight() - labelSpace;
        float gap = dp(3);
        float step = getWidth() / (float) days.size();
        // Each bar fills its slot minus a 3dp gap but is never thinner than 2dp.
        float barWidth = RangesKt.coerceAtLeast(step - gap, dp(2));
        float radius = dp(2);

        int maxCount = 0;
        for (HistoryStats.DayBucket day : days) {
            int total = day.getTotal();
            if (total > maxCount) {
                maxCount = total;
            }
        }
        // Floors the scale at 1 so all-empty days cannot divide by zero; the ceiling label then
        // reads 1.
        int max = maxCount < 1 ? 1 : maxCount;
        float chartHeight = bottom - topPadding;

        // Dashed gridline with the maximum count at the chart ceiling.
        float topLine = bottom - chartHeight;
        canvas.drawLine(0, topLine, getWidth(), topLine, guide);
        // Left-aligned at x=0, with the baseline 3dp above the dashed line.
        canvas.drawText(String.valueOf(max), 0, topLine - dp(3), scaleText);

        for (int i = 0; i < days.size(); i++) {
            HistoryStats.DayBucket day = days.get(i);
            // Starts half a gap into the slot, so the gaps straddle slot boundaries.
            float left = i * step + gap / 2f;
            float right = left + barWidth;
            if (day.getTotal() == 0) {
                // A zero-total day still gets a 3dp stub in the empty colour, so the day stays
                // visible.
                rect.set(left, bottom - dp(3), right, bottom);
                fill.setColor(colorEmpty);
                canvas.drawRoundRect(rect, radius, radius, fill);
            } else {
                // Example: chartHeight 86dp, max 10, total 4 gives 34.4dp; tiny totals are lifted
                // to 3dp.
                float barHeight = RangesKt.coerceAtLeast(
                        chartHeight * day.getTotal() / max, dp(3));
                // Stack poor at the bottom, then medium, then good.
                float top = bottom;
                for (Object item : CollectionsKt.listOf(new Pair[]{
                        new Pair(day.getPoor(), colorPoor),
                        new Pair(day.getMedium(), colorMedium),
                        new Pair(day.getGood(), colorGood)})) {
                    Pair part = (Pair) item;
                    // Both Pair values are boxed ints, so they are unboxed through Number.
                    int count = ((Number) part.getFirst()).intValue();
                    int color = ((Number) part.getSecond()).intValue();
                    if (count <= 0) {
                        continue;
                    }
                    // Each segment takes its share of barHeight: poor 1, medium 1, good 2 out of
                    // total 4 with barHeight 40 gives 10, 10 and 20.
                    float segment = count * barHeight / day.getTotal();
                    float segmentTop = top - segment;
                    rect.set(left, segmentTop, right, top);
                    fill.setColor(color);
                    canvas.drawRoundRect(rect, radius, radius, fill);
                    top = segmentTop;
                }
            }
            // With more than 8 days, only even indexes are labelled (0, 2, 4…), so the numbers do
            // not crowd; with 8 or fewer, every day gets one.
            if (i % 2 == 0 || days.size() <= 8) {
                calendar.setTimeInMillis(day.getDayStart());
                // Centred under the bar, with the baseline 3dp above the view's bottom edge.
                canvas.drawText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)),
                        (left + right) / 2f, getHeight() - dp(3), label);
            }
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        // Unlike dp, this also follows the user's font-size setting.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }
}
