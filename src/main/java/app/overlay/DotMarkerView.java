/*
 * Draws a red dot with a white outline at the centre of the view. The dot's size is fixed in
 * pixels and does not depend on the view size or the display density.
 */
package app.overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.example.smartdriver.overlay.OverlayService;

public final class DotMarkerView extends View {

    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG) {{
        setColor(Color.RED);
        setStyle(Paint.Style.FILL);
    }};

    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG) {{
        setColor(Color.WHITE);
        setStyle(Paint.Style.STROKE);
        setStrokeWidth(4f);
    }};

    public DotMarkerView(OverlayService context) {
        super(context);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The centre comes from the current width and height, so the dot stays centred after any
        // resize.
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;

        // The 4px stroke is centred on the 20px radius and reaches out to 22px. The view must
        // therefore be at least 44px square to avoid clipping the outline. The stroke is drawn
        // after the fill so it lies on top.
        float r = 20f;
        canvas.drawCircle(cx, cy, r, fillPaint);
        canvas.drawCircle(cx, cy, r, strokePaint);
    }
}
