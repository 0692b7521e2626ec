/*
 * Draws a horizontal slider with two draggable thumbs, mau and bom, over 0 to maxValue, colouring
 * the track red below mau, amber between them and green above bom. onSizeChanged fixes the track
 * ends and centre line, valueToX maps values onto that span, and moveThumb maps a touch x back to
 * a value snapped to step. onTouchEvent records in dragTarget which thumb a gesture drags, and
 * onDraw reads it to place each value label. setRange sets values from code, while onValuesChanged
 * fires only for drags.
 */
package com.example.smartdriver.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.example.smartdriver.R;
import com.example.smartdriver.utils.CurrencyPref;

import java.util.Arrays;
import java.util.Locale;

import kotlin.jvm.functions.Function2;
import kotlin.ranges.RangesKt;

public final class ThresholdRangeSlider extends View {
    /**
     * trackStart, trackEnd and trackY are pixel positions set in onSizeChanged; they stay 0 until
     * the first layout.
     */
    public float trackStart;
    public float trackEnd;
    public float trackY;
    // 0 = none, 1 = mau thumb, 2 = bom thumb
    public int dragTarget;
    /**
     * Called with (mau, bom) after every touch-driven thumb movement; setRange does not call it.
     */
    public Function2 onValuesChanged;
    public final float density = getResources().getDisplayMetrics().density;
    public float maxValue = 3.0F;
    public float step = 0.05F;
    public int decimals = 2;
    public String unit = "/km";
    public float minGap = 0.05F;
    public float scale = 1.0F;
    /**
     * setRange and moveThumb keep bom at least minGap above mau unless that would pass maxValue.
     */
    public float mau = 0.7F;
    public float bom = 1.2F;
    public final int colorRed = Color.parseColor("#F44336");
    public final int colorAmber = Color.parseColor("#FFC107");
    public final int colorGreen = Color.parseColor("#4CAF50");
    public final int accentColor;
    public final Paint trackPaint;
    public final Paint thumbPaint;
    public final Paint thumbStrokePaint;
    public final Paint thumbFillPaint;
    public final Paint labelBackgroundPaint;
    public final Paint labelPaint;
    public final Paint contextHintPaint;
    public final float trackWidth;
    public final float thumbRadius;
    public final float labelHeight;
    public final float labelGap;
    public final float labelOffset;
    public final String currencySymbol;

    public ThresholdRangeSlider(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.accentColor = ContextCompat.getColor(context, R.color.primary);
        Paint track = new Paint(1);
        track.setStrokeCap(Paint.Cap.ROUND);
        this.trackPaint = track;
        Paint thumb = new Paint(1);
        thumb.setColor(-1);
        Paint.Style fill = Paint.Style.FILL;
        thumb.setStyle(fill);
        this.thumbPaint = thumb;
        Paint thumbStroke = new Paint(1);
        thumbStroke.setStyle(Paint.Style.STROKE);
        this.thumbStrokePaint = thumbStroke;
        Paint thumbFill = new Paint(1);
        thumbFill.setStyle(fill);
        thumbFill.setColor(this.accentColor);
        this.thumbFillPaint = thumbFill;
        Paint labelBackground = new Paint(1);
        labelBackground.setStyle(fill);
        this.labelBackgroundPaint = labelBackground;
        Paint label = new Paint(1);
        label.setColor(-1);
        label.setTextAlign(Paint.Align.CENTER);
        Typeface defaultTypeface = Typeface.DEFAULT_BOLD;
        Typeface labelTypeface;
        try {
            labelTypeface = ResourcesCompat.getFont(getContext(), R.font.poppins_bold);
            if (labelTypeface == null) {
                labelTypeface = defaultTypeface;
            }
        } catch (Exception e) {
            labelTypeface = defaultTypeface;
        }
        label.setTypeface(labelTypeface);
        this.labelPaint = label;
        Paint hint = new Paint(1);
        try {
            Typeface hintTypeface = ResourcesCompat.getFont(getContext(), R.font.cairo_semibold);
            if (hintTypeface != null) {
                // defaultTypeface is reused here, so the hint text falls back to the same bold
                // default when this font is unavailable.
                defaultTypeface = hintTypeface;
            }
        } catch (Exception ignored) {
        }
        hint.setTypeface(defaultTypeface);
        this.contextHintPaint = hint;
        // Sizes are dp converted to pixels; labelOffset equals the track width and spaces the
        // labels off the thumb edge.
        this.trackWidth = 6.0F * this.density;
        this.thumbRadius = 11.0F * this.density;
        this.labelHeight = 26.0F * this.density;
        this.labelGap = 5.0F * this.density;
        this.labelOffset = this.trackWidth;
        float textSize = 12.0F * this.density;
        this.labelPaint.setTextSize(textSize);
        this.contextHintPaint.setTextSize(textSize);
        this.currencySymbol = CurrencyPref.INSTANCE.symbol(context);
    }

    /**
     * Stored mau and bom are not re-clamped to the new maxValue; only a redraw is requested.
     */
    public final void configure(float maxValue, float step, int decimals, String unit, float minGap, float scale) {
        this.maxValue = maxValue;
        this.step = step;
        this.decimals = decimals;
        this.unit = unit;
        this.minGap = minGap;
        this.scale = scale;
        invalidate();
    }

    /**
     * Draws a pill-shaped value bubble with a triangle pointing at anchorY, above or below that
     * point. Half width is the larger of half the text plus 12dp and 26dp; at density 2, a 60px
     * text gives max(24 + 30, 52) = 54, so a 108px pill.
     */
    public final void drawLabel(Canvas c, float cx, float anchorY, boolean above, int bgColor, String text) {
        Paint paint = this.labelBackgroundPaint;
        paint.setColor(bgColor);
        Paint textPaint = this.labelPaint;
        float halfTextWidth = textPaint.measureText(text) / 2.0F;
        float rectHalfW = Math.max(12.0F * this.density + halfTextWidth, 26.0F * this.density);

        float labelH = this.labelHeight;
        float arrowSize = this.labelGap;
        float rectTop;
        float rectBottom;
        if (above) {
            rectBottom = anchorY - arrowSize;
            rectTop = rectBottom - labelH;
        } else {
            rectTop = anchorY + arrowSize;
            rectBottom = rectTop + labelH;
        }

        float rectLeft = cx - rectHalfW;
        float rectRight = cx + rectHalfW;

        float screenLeft = (float) this.getPaddingLeft();
        float screenRight = (float) (this.getWidth() - this.getPaddingRight());

        // Keep the label inside the padded view bounds
        if (rectLeft < screenLeft) {
            rectRight += screenLeft - rectLeft;
            rectLeft = screenLeft;
        }

        if (rectRight > screenRight) {
            rectLeft -= rectRight - screenRight;
            rectRight = screenRight;
        }

        float corner = labelH / 2.0F;
        c.drawRoundRect(new RectF(rectLeft, rectTop, rectRight, rectBottom), corner, corner, paint);

        // arrow pointing to thumb
        Path arrow = new Path();
        // The arrow stays at cx even when the pill has slid, so it still points at the thumb; its
        // base is twice labelGap and it spans exactly the gap.
        if (above) {
            arrow.moveTo(cx - arrowSize, rectBottom);
            arrow.lineTo(cx + arrowSize, rectBottom);
            arrow.lineTo(cx, rectBottom + arrowSize);
        } else {
            arrow.moveTo(cx - arrowSize, rectTop);
            arrow.lineTo(cx + arrowSize, rectTop);
            arrow.lineTo(cx, rectTop - arrowSize);
        }
        arrow.close();
        c.drawPath(arrow, paint);

        float centerX = (rectLeft + rectRight) / 2.0F;
        float centerY = (rectTop + rectBottom) / 2.0F;
        // Ascent is negative, so subtracting the mean of ascent and descent moves the baseline
        // down and centres the glyphs in the pill.
        float baseline = centerY - (textPaint.getFontMetrics().ascent + textPaint.getFontMetrics().descent) / 2.0F;
        c.drawText(text, centerX, baseline, textPaint);
    }

    public final void drawThumb(Canvas c, float cx) {
        // Outer circle
        c.drawCircle(cx, this.trackY, this.thumbRadius, this.thumbPaint);
        // Accent ring
        this.thumbStrokePaint.setStrokeWidth(2.0F * this.density);
        this.thumbStrokePaint.setColor(this.accentColor);
        // A stroke is centred on its path, so a radius 1dp smaller puts the 2dp ring's outer edge
        // on the white disc's edge.
        c.drawCircle(cx, this.trackY, this.thumbRadius - 1.0F * this.density, this.thumbStrokePaint);
        // Center dot
        c.drawCircle(cx, this.trackY, 2.5F * this.density, this.thumbFillPaint);
    }

    /**
     * With decimals 2, scale 1 and value 0.7 the number part is 0.70, written with the default
     * locale's decimal separator between the symbol and unit.
     */
    public final String formatValue(float value) {
        return this.currencySymbol +
                " " +
                String.format(Locale.getDefault(), "%." + this.decimals + "f",
                        Arrays.copyOf(new Object[]{Float.valueOf(value * this.scale)}, 1))
                + " " + this.unit;
    }

    /**
     * Clamps both values into 0..maxValue, then raises bom to mau + minGap, capped at maxValue, if
     * it sits too close; with maxValue 3 and minGap 0.05, setRange(1.0, 0.9) stores mau 1.0 and
     * bom 1.05.
     */
    public final void setRange(float mau, float bom) {
        this.mau = RangesKt.coerceIn(mau, 0.0F, this.maxValue);
        float clampedBom = this.bom = RangesKt.coerceIn(bom, 0.0F, this.maxValue);
        float lowestBom = this.mau + this.minGap;
        if (clampedBom < lowestBom) {
            float max = this.maxValue;
            this.bom = lowestBom > max ? max : lowestBom;
        }
        invalidate();
    }

    /**
     * Converts x to a clamped fraction of the track, scales it to 0..maxValue and rounds to whole
     * steps: with the track from 100 to 500px and maxValue 3, x = 300 gives 0.5, then 1.5 / 0.05 =
     * 30 steps, so the value is 30 × 0.05.
     */
    public final void moveThumb(float x) {
        float start = this.trackStart;
        float normalized = RangesKt.coerceIn((x - start) / (this.trackEnd - start), 0.0F, 1.0F);
        float steps = ((this.maxValue - 0.0F) * normalized + 0.0F) / this.step;
        // NaN comes from 0/0, for example a zero-length track with x at trackStart.
        if (Float.isNaN(steps)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        float rawValue = Math.round(steps) * this.step;

        int target = this.dragTarget;
        if (target == 1) {
            // Kotlin's coerceIn throws if bom - minGap is below 0.
            this.mau = RangesKt.coerceIn(rawValue, 0.0F, this.bom - this.minGap);
        } else if (target == 2) {
            // Capping the lower bound at maxValue keeps it no greater than the upper bound; with
            // dragTarget 0 neither value changes, but the listener still runs.
            this.bom = RangesKt.coerceIn(rawValue, Math.min(this.mau + this.minGap, this.maxValue), this.maxValue);
        }

        Function2 listener = this.onValuesChanged;
        if (listener != null) listener.invoke(this.mau, this.bom);
        invalidate();
    }

    /**
     * With maxValue 3 and the track from 100 to 500px, value 0.75 gives fraction 0.25 and x = 200.
     */
    public final float valueToX(float value) {
        float fraction = RangesKt.coerceIn((value - 0.0F) / (this.maxValue - 0.0F), 0.0F, 1.0F);
        float start = this.trackStart;
        return (this.trackEnd - start) * fraction + start;
    }

    public final float getBom() {
        return this.bom;
    }

    public final float getMau() {
        return this.mau;
    }

    public final Function2 getOnValuesChanged() {
        return this.onValuesChanged;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        float mauX = this.valueToX(this.mau);
        float bomX = this.valueToX(this.bom);

        // The segments meet at the thumb positions, so each colour covers the scale below, between
        // or above the two values.
        Paint track = this.trackPaint;
        track.setStrokeWidth(this.trackWidth);
        int red = this.colorRed;
        track.setColor(red);
        canvas.drawLine(this.trackStart, this.trackY, mauX, this.trackY, track);
        track.setColor(this.colorAmber);
        canvas.drawLine(mauX, this.trackY, bomX, this.trackY, track);
        int green = this.colorGreen;
        track.setColor(green);
        canvas.drawLine(bomX, this.trackY, this.trackEnd, this.trackY, track);

        Paint hint = this.contextHintPaint;
        float textY = this.trackY - (hint.getFontMetrics().ascent + hint.getFontMetrics().descent) / 2.0F;
        hint.setTextAlign(Paint.Align.RIGHT);
        hint.setColor(red);
        // The side words sit 6dp outside the thumb radius at each end, vertically centred on the
        // track with the same ascent/descent offset as the labels.
        canvas.drawText("Mau", this.trackStart - this.thumbRadius - 6.0F * this.density, textY, hint);
        hint.setTextAlign(Paint.Align.LEFT);
        hint.setColor(green);
        canvas.drawText("Bom", 6.0F * this.density + (this.trackEnd + this.thumbRadius), textY, hint);

        boolean draggingMau = this.dragTarget == 1;
        boolean draggingBom = this.dragTarget == 2;
        float offset = this.labelOffset;

        // Labels of thumbs not being dragged go under the thumbs
        if (!draggingBom) {
            float anchorY = this.trackY - this.thumbRadius - offset;
            String text = this.formatValue(this.bom);
            this.drawLabel(canvas, bomX, anchorY, true, this.colorGreen, text);
        }

        if (!draggingMau) {
            float anchorY = this.trackY + this.thumbRadius + offset;
            String text = this.formatValue(this.mau);
            this.drawLabel(canvas, mauX, anchorY, false, this.colorRed, text);
        }

        this.drawThumb(canvas, mauX);
        // bom's thumb is drawn second, so it covers mau's where they overlap.
        this.drawThumb(canvas, bomX);

        // The dragged thumb's label is drawn last, above everything
        if (draggingMau) {
            float anchorY = this.trackY - this.thumbRadius - offset;
            String text = this.formatValue(this.mau);
            this.drawLabel(canvas, mauX, anchorY, true, this.colorRed, text);
        }

        if (draggingBom) {
            float anchorY = this.trackY - this.thumbRadius - offset;
            String text = this.formatValue(this.bom);
            this.drawLabel(canvas, bomX, anchorY, true, this.colorGreen, text);
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        float labelH = this.labelHeight;
        float gap = this.labelGap;
        float offset = this.labelOffset;
        // Height is the thumb plus one label stack (labelHeight + labelGap + labelOffset) on each
        // side plus 6dp; at density 2 that is 44 + 74 + 74 + 12 = 204px. Width is the spec size
        // whatever its mode.
        float totalHeight = this.thumbRadius * 2 + (labelH + gap + offset) + offset + gap + labelH;
        this.setMeasuredDimension(width, (int) (6.0F * this.density + totalHeight));
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        Paint hint = this.contextHintPaint;
        float maxLabelWidth = Math.max(hint.measureText("Mau"), hint.measureText("Bom"));
        // Reserves the wider side word plus 10dp at each end, then a thumb radius more, so an end
        // thumb clears its word, which lands 4dp inside the padding.
        float sideSpace = 10.0F * this.density + maxLabelWidth;
        float left = (float) this.getPaddingLeft() + sideSpace;
        float radius = this.thumbRadius;
        this.trackStart = left + radius;
        this.trackEnd = w - this.getPaddingRight() - sideSpace - radius;
        this.trackY = h / 2.0F;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // UP and CANCEL both reach the reset block below; MOVE drags only while a thumb is held;
        // other actions get default handling.
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_UP) {
                if (action == MotionEvent.ACTION_MOVE) {
                    if (this.dragTarget != 0) {
                        this.moveThumb(event.getX());
                        return true;
                    }
                    return super.onTouchEvent(event);
                }
                if (action != MotionEvent.ACTION_CANCEL) {
                    return super.onTouchEvent(event);
                }
            }
            // Ending the drag returns the label to its idle side on the next draw and lets the
            // parent intercept touches again.
            this.dragTarget = 0;
            ViewParent parent = this.getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(false);
            }
            return super.onTouchEvent(event);
        }
        ViewParent parent = this.getParent();
        // Keeps a scrolling parent from taking the gesture while a thumb is held.
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        // Grab the thumb nearest to the touch
        float mauX = this.valueToX(this.mau);
        float bomX = this.valueToX(this.bom);
        // Ties go to mau, so when both thumbs share a position a touch drags mau; the down event
        // itself already moves the chosen thumb.
        this.dragTarget = Math.abs(event.getX() - mauX) <= Math.abs(event.getX() - bomX) ? 1 : 2;
        this.moveThumb(event.getX());
        return true;
    }

    public final void setOnValuesChanged(Function2 onValuesChanged) {
        this.onValuesChanged = onValuesChanged;
    }
}
