/*
 * A view that draws one rounded bar per DayBar handed to setData, scaled so the highest invoiced
 * value reaches a dashed grid line. That line is labeled with the rounded maximum and
 * currencySymbol. Each bar's color comes from its invoiced and kept amounts, and a fully
 * kept-positive day gets a paidColor overlay sized to its kept share. Day-of-month labels sit
 * under the bars. The height is fixed at 132dp, and a tap is mapped from its x position to a slot,
 * whose DayBar goes to onBarTap.
 */
package com.example.smartdriver.shifts;

import shift.DayBar;

import math.MathUtils;

import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import androidx.core.content.ContextCompat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import com.example.smartdriver.R;

public final class EarningsBarsView extends View {
   /**
    * Receives the tapped DayBar; while it is null, touches are not consumed at all.
    */
   public Function1 onBarTap;
   public final Paint fillPaint = new Paint(1);
   public final Paint centerTextPaint;
   public final Paint leftTextPaint;
   public final Paint gridPaint;
   public final int paidColor;
   public final int barColor;
   public final int emptyColor;
   public final int pendingColor;
   public final int negativeColor;
   /**
    * Starts as an empty list, for which onDraw draws nothing.
    */
   public List bars;
   public final Calendar calendar;
   /**
    * A single RectF is reset for every rounded rectangle, so drawing allocates none per bar.
    */
   public final RectF barRect;
   public String currencySymbol;

   public EarningsBarsView(Context context, AttributeSet attrs) {
      super(context, attrs);
      Paint centerPaint = new Paint(1);
      centerPaint.setTextAlign(Paint.Align.CENTER);
      // Unit 2 is sp, so the 10-size labels follow the font scale; dpToPx uses unit 1,
      // density-independent pixels.
      centerPaint.setTextSize(TypedValue.applyDimension(2, 10.0F, getResources().getDisplayMetrics()));
      centerPaint.setColor(ContextCompat.getColor(context, R.color.sd_text_tertiary));
      this.centerTextPaint = centerPaint;
      Paint leftPaint = new Paint(1);
      leftPaint.setTextAlign(Paint.Align.LEFT);
      leftPaint.setTextSize(TypedValue.applyDimension(2, 10.0F, getResources().getDisplayMetrics()));
      leftPaint.setColor(ContextCompat.getColor(context, R.color.sd_text_tertiary));
      this.leftTextPaint = leftPaint;
      Paint dashPaint = new Paint(1);
      dashPaint.setStyle(Paint.Style.STROKE);
      dashPaint.setStrokeWidth(dpToPx(1.0F));
      dashPaint.setColor(ContextCompat.getColor(context, R.color.earnings_grid));
      // The grid line is drawn as 4dp dashes separated by 4dp gaps.
      float[] intervals = {dpToPx(4.0F), dpToPx(4.0F)};
      dashPaint.setPathEffect(new DashPathEffect(intervals, 0.0F));
      this.gridPaint = dashPaint;
      this.paidColor = ContextCompat.getColor(context, R.color.sd_success);
      this.barColor = ContextCompat.getColor(context, R.color.sd_text_tertiary);
      this.emptyColor = ContextCompat.getColor(context, R.color.earnings_empty);
      this.pendingColor = ContextCompat.getColor(context, R.color.earnings_pending);
      this.negativeColor = ContextCompat.getColor(context, R.color.sd_danger);
      this.bars = EmptyList.INSTANCE;
      this.calendar = Calendar.getInstance();
      this.barRect = new RectF();
      this.currencySymbol = "";
   }

   public final float dpToPx(float dp) {
      return TypedValue.applyDimension(1, dp, this.getResources().getDisplayMetrics());
   }

   public final String getCurrencySymbol() {
      return this.currencySymbol;
   }

   public final Function1 getOnBarTap() {
      return this.onBarTap;
   }

   @Override
   public final void onDraw(Canvas canvas) {
      if (this.bars.isEmpty()) {
         return;
      }
      float bottomPadding = this.dpToPx(16.0F);
      float topPadding = this.dpToPx(14.0F);
      float baseline = (float)this.getHeight() - bottomPadding;
      float gap = this.dpToPx(3.0F);
      // Each bar gets an equal slot of the width and fills it minus the gap, never less than 2dp.
      // With a 300px width, 10 bars and density 1, the slot is 30px and the bar 27px, starting
      // 1.5px into its slot.
      float slotWidth = (float)this.getWidth() / (float)this.bars.size();
      float barWidth = RangesKt.coerceAtLeast(slotWidth - gap, this.dpToPx(2.0F));
      float radius = this.dpToPx(2.0F);
      float minBarHeight = this.dpToPx(3.0F);
      float maxBarHeight = baseline - topPadding;

      // The highest invoiced day sets the scale of all bars.
      Iterator maxIterator = this.bars.iterator();
      Double max;
      if (!maxIterator.hasNext()) {
         max = null;
      } else {
         double value = ((DayBar)maxIterator.next()).invoiced;
         while (maxIterator.hasNext()) {
            value = Math.max(value, ((DayBar)maxIterator.next()).invoiced);
         }
         max = value;
      }

      double maxInvoiced;
      if (max != null) {
         maxInvoiced = max;
      } else {
         maxInvoiced = 0.0;
      }

      // Nothing is drawn when no day invoiced more than zero, which also keeps the division by
      // maxInvoiced below off zero.
      if (maxInvoiced <= 0.0) {
         return;
      }

      // gridY works out to topPadding, the top a bar reaches at maxInvoiced.
      float gridY = baseline - maxBarHeight;
      canvas.drawLine(0.0F, gridY, (float)this.getWidth(), gridY, this.gridPaint);
      // The label is rounded to a whole number and trimmed so an empty currencySymbol leaves no
      // trailing space; 199.6 becomes 200 followed by the symbol.
      canvas.drawText(StringsKt.trim((CharSequence) (Math.round(maxInvoiced) + " " + this.currencySymbol)).toString(), 0.0F, gridY - this.dpToPx(3.0F), this.leftTextPaint);
      int index = 0;
      Iterator iterator = this.bars.iterator();

      while (iterator.hasNext()) {
         DayBar bar = (DayBar)iterator.next();
         float left = gap / 2.0F + (float)index * slotWidth;
         float right = left + barWidth;
         double invoiced = bar.invoiced;
         // Days with no positive invoiced amount get only a 3dp stub in emptyColor.
         if (invoiced <= 0.0) {
            this.barRect.set(left, baseline - minBarHeight, right, baseline);
            this.fillPaint.setColor(this.emptyColor);
            canvas.drawRoundRect(this.barRect, radius, radius, this.fillPaint);
         } else {
            // Height is proportional to invoiced: with maxBarHeight 100px, maxInvoiced 200 and
            // invoiced 50 the bar is 25px; tiny values are raised to the 3dp minimum.
            float barHeight = RangesKt.coerceAtLeast((float)(maxBarHeight * invoiced / maxInvoiced), minBarHeight);
            Double kept = bar.kept;
            // A kept amount of zero or less paints the whole bar in negativeColor, and a missing
            // one paints it in pendingColor.
            if (invoiced > 0.0 && kept != null && kept <= 0.0) {
               this.barRect.set(left, baseline - barHeight, right, baseline);
               this.fillPaint.setColor(this.negativeColor);
               canvas.drawRoundRect(this.barRect, radius, radius, this.fillPaint);
            } else if (kept == null) {
               this.barRect.set(left, baseline - barHeight, right, baseline);
               this.fillPaint.setColor(this.pendingColor);
               canvas.drawRoundRect(this.barRect, radius, radius, this.fillPaint);
            } else {
               // Both amounts are positive here, so the full bar goes down in barColor and the
               // kept share is then painted over it from the baseline.
               this.barRect.set(left, baseline - barHeight, right, baseline);
               this.fillPaint.setColor(this.barColor);
               canvas.drawRoundRect(this.barRect, radius, radius, this.fillPaint);
               // Kept share of the day drawn over the full bar.
               float keptHeight = RangesKt.coerceIn((float)(barHeight * (kept / invoiced)), 0.0F, barHeight);
               // Continuing the example, kept 20 of invoiced 50 gives 25 * 0.4 = 10px of
               // paidColor; coerceIn caps it at the full bar when kept exceeds invoiced.
               if (keptHeight > 0.0F) {
                  this.barRect.set(left, baseline - keptHeight, right, baseline);
                  this.fillPaint.setColor(this.paidColor);
                  canvas.drawRoundRect(this.barRect, radius, radius, this.fillPaint);
               }
            }
         }

         // With more than 8 bars only even slots get a date, so every other slot is left
         // unlabeled; field 5 is Calendar.DAY_OF_MONTH.
         if (index % 2 == 0 || this.bars.size() <= 8) {
            this.calendar.setTimeInMillis(bar.dayStart);
            canvas.drawText(String.valueOf(this.calendar.get(5)), (left + right) / 2.0F, (float)this.getHeight() - this.dpToPx(3.0F), this.centerTextPaint);
         }

         index++;
      }
   }

   @Override
   public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // Width follows the spec's size, and height is always 132dp whatever the spec allows.
      this.setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), (int)this.dpToPx(132.0F));
   }

   @Override
   public final boolean onTouchEvent(MotionEvent event) {
      // Action 1 is ACTION_UP and 0 is ACTION_DOWN. A down is claimed only when a listener is set,
      // which is what lets the matching up arrive; other actions return false.
      if (event.getAction() != 1) {
         return event.getAction() == 0 && this.onBarTap != null;
      }
      Function1 listener = this.onBarTap;
      if (listener == null) {
         return false;
      } else if (this.bars.isEmpty()) {
         return false;
      } else {
         float slotWidth = (float)this.getWidth() / (float)this.bars.size();
         // The x position picks a slot and is clamped into the list, so touches at or past the
         // right edge hit the last bar; with 30px slots, x = 95 gives index 3.
         int index = RangesKt.coerceIn((int)(event.getX() / slotWidth), 0, this.bars.size() - 1);
         // The standard click handling, including the accessibility event, runs before the tap
         // callback.
         super.performClick();
         listener.invoke(this.bars.get(index));
         return true;
      }
   }

   @Override
   public final boolean performClick() {
      super.performClick();
      return true;
   }

   public final void setCurrencySymbol(String currencySymbol) {
      this.currencySymbol = currencySymbol;
   }

   /**
    * The given list is stored as is and a redraw is requested; passing an empty list clears the
    * chart.
    */
   public final void setData(List<DayBar> data) {
      this.bars = data;
      this.invalidate();
   }

   public final void setOnBarTap(Function1 onBarTap) {
      this.onBarTap = onBarTap;
   }
}
