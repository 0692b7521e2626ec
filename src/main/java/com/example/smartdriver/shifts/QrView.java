/*
 * Draws a square grid of modules for a text payload. setPayload turns the string into a boolean
 * matrix through ShiftMetaUtils.encodeMatrix and requests a redraw. onDraw then paints a white
 * background and a black square for each true cell, inset by a margin of four cells.
 */
package com.example.smartdriver.shifts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.shift.ShiftMetaUtils;

public final class QrView extends View {
   /**
    * Null until a non-null payload is set; while null, only the white background is drawn.
    */
   public boolean[][] modules;
   public String payload;
   public final int margin;
   public final Paint backgroundPaint;
   public final Paint modulePaint;

   public QrView(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.margin = 4;
      Paint paint = new Paint(1);
      Paint.Style style = Paint.Style.FILL;
      paint.setStyle(style);
      paint.setColor(-1);
      this.backgroundPaint = paint;
      paint = new Paint(1);
      paint.setStyle(style);
      paint.setColor(-16777216);
      this.modulePaint = paint;
   }

   public final String getPayload() {
      return this.payload;
   }

   @Override
   public final void onDraw(Canvas canvas) {
      canvas.drawRect(0.0F, 0.0F, (float)this.getWidth(), (float)this.getHeight(), this.backgroundPaint);
      boolean[][] matrix = this.modules;
      if (matrix != null) {
         // Cells are sized from the shorter side: a side of 330px, a 25-row matrix and margin 4
         // give 330 / 33 = 10px cells, with the first cell at 40px.
         float side = (float)Math.min(this.getWidth(), this.getHeight());
         int margin = this.margin;
         // A quiet zone of `margin` modules surrounds the code.
         float cell = side / (float)(margin * 2 + matrix.length);
         int row = 0;

         for (boolean[] cells : matrix) {
            int column = 0;

            for (boolean dark : cells) {
               if (dark) {
                  float x = (float)(column + margin) * cell;
                  float y = (float)(row + margin) * cell;
                  // Each square extends half a pixel past its cell, so neighboring dark cells
                  // overlap instead of leaving fractional-pixel seams.
                  canvas.drawRect(x, y, x + cell + 0.5F, y + cell + 0.5F, this.modulePaint);
               }
               column++;
            }
            row++;
         }

      }
   }

   @Override
   public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // Height copies the width, so the view is always measured square.
      int size = View.MeasureSpec.getSize(widthMeasureSpec);
      this.setMeasuredDimension(size, size);
   }

   public final void setPayload(String payload) {
      this.payload = payload;
      boolean[][] matrix;
      if (payload != null) {
         matrix = ShiftMetaUtils.encodeMatrix(payload);
      } else {
         matrix = null;
      }

      this.modules = matrix;
      this.invalidate();
   }
}
