/*
 * Draws a round floating button whose outer glow pulses continuously. It also draws a ring, a drop
 * shadow, a filled disc, an optional bitmap icon clipped to the disc, and an optional small accent
 * dot. The constructor prepares every Paint and turns the icon drawable into a BitmapShader.
 * onSizeChanged fits that shader to the disc. A ValueAnimator writes progress and invalidates, and
 * onDraw reads progress to set the glow radius, the glow alpha and the accent size. The animator
 * starts on attach or when the view becomes visible, and stops on detach or when it is hidden.
 */
package app.overlay;

import androidx.core.content.ContextCompat;
import kotlin.ranges.RangesKt;

import android.animation.ValueAnimator;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import com.example.smartdriver.R;

public final class PulseIndicatorView extends View {

    public final float density;
    public final float baseOffsetDp;
    public final float maxOffsetDp;
    public final float shadowOffsetDp;

    /**
     * The fill circle has a radius of 32dp. At density 2 that is 64px.
     */
    public final float fillRadius;
    public final float outerRadius;
    public final int viewSizePx;

    public final int standbyColor;
    public final int activeColor;
    public int currentColor;

    public final Paint glowPaint;
    public final Paint ringPaint;
    public final Paint darkRingPaint;
    public final Paint shadowPaint;
    public final Paint fillPaint;
    public final Paint iconPaint;

    public final int iconTint;

    public final float accentRadiusDp;

    public final Paint accentFillPaint;

    public final Paint accentStrokePaint;

    public boolean showAccent;
    public boolean accentFrozen;

    public ValueAnimator animator;

    public float progress;
    public BitmapShader iconShader;
    public float iconWidth;
    public float iconHeight;

    public PulseIndicatorView(ContextWrapper context) {
        super(context);

        this.density = getResources().getDisplayMetrics().density;
        this.baseOffsetDp = 2f;
        this.maxOffsetDp = 11f;
        this.shadowOffsetDp = 2f;
        final float fillRadiusDp = 64f / 2f;
        this.fillRadius = fillRadiusDp * density;
        // The ring is drawn 2.6dp beyond the fill edge.
        this.outerRadius = this.fillRadius + 2.6f * density;
        // Room for pulse travel, glow width, blur radius and ring width on both sides of the fill circle
        this.viewSizePx = (int) ((11f * density + 3.5f * density + 4f * density + 2f * density) * 2f + 2f * this.fillRadius);
        this.standbyColor = ContextCompat.getColor(context, R.color.sd_success);
        this.activeColor = ContextCompat.getColor(context, R.color.sd_fab_active);
        // The view starts in the active colour, so a first call to setStandby(false) changes
        // nothing.
        this.currentColor = this.activeColor;
        Paint glow = new Paint(Paint.ANTI_ALIAS_FLAG);
        glow.setStyle(Paint.Style.STROKE);
        glow.setColor(this.activeColor);
        glow.setStrokeWidth(3.5f * this.density);
        glow.setMaskFilter(new BlurMaskFilter(4f * this.density, BlurMaskFilter.Blur.NORMAL));
        this.glowPaint = glow;

        Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
        ring.setStyle(Paint.Style.STROKE);
        ring.setColor(this.activeColor);
        ring.setStrokeWidth(2f * this.density);
        this.ringPaint = ring;

        Paint darkRing = new Paint(Paint.ANTI_ALIAS_FLAG);
        darkRing.setStyle(Paint.Style.STROKE);
        darkRing.setColor(Color.parseColor("#B3000000"));
        // The dark stroke is 2dp + 2 × 1.2dp = 4.4dp wide, against 2dp for the coloured ring. A
        // 1.2dp dark band therefore shows on each side of the coloured ring drawn over it.
        darkRing.setStrokeWidth(2f * this.density + 2f * (1.2f * this.density));
        this.darkRingPaint = darkRing;

        Paint shadow = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadow.setStyle(Paint.Style.FILL);
        shadow.setColor(Color.BLACK);
        // Alpha 70 out of 255 gives a shadow at roughly 27% opacity.
        shadow.setAlpha(70);
        shadow.setMaskFilter(new BlurMaskFilter(5f * this.density, BlurMaskFilter.Blur.NORMAL));
        this.shadowPaint = shadow;

        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        fill.setStyle(Paint.Style.FILL);
        fill.setColor(ContextCompat.getColor(context, R.color.sd_fab_fill));
        this.fillPaint = fill;

        this.iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.iconTint = ContextCompat.getColor(context, R.color.sd_warning);

        this.accentRadiusDp = 9f;
        Paint accentFill = new Paint(Paint.ANTI_ALIAS_FLAG);
        accentFill.setStyle(Paint.Style.FILL);
        accentFill.setColor(ContextCompat.getColor(context, R.color.sd_success));
        this.accentFillPaint = accentFill;
        Paint accentStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        accentStroke.setStyle(Paint.Style.STROKE);
        accentStroke.setColor(Color.parseColor("#B3000000"));
        accentStroke.setStrokeWidth(1.6f * this.density);
        this.accentStrokePaint = accentStroke;
        // A software layer is used because hardware-accelerated canvases do not apply
        // BlurMaskFilter, which the glow and shadow need.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        try {
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_overlay_fab);
            if (drawable != null) {
                Bitmap bitmap = null;
                // A BitmapDrawable supplies its bitmap directly. Other drawables, such as vectors,
                // are rasterised below.
                BitmapDrawable bd = (drawable instanceof BitmapDrawable) ? (BitmapDrawable) drawable : null;
                if (bd != null) {
                    bitmap = bd.getBitmap();
                }
                if (bitmap == null) {
                    // Drawables that report no intrinsic size, such as a size of -1, are rendered
                    // at 100×100.
                    int w = (drawable.getIntrinsicWidth() > 0) ? drawable.getIntrinsicWidth() : 100;

                    int h = (drawable.getIntrinsicHeight() > 0) ? drawable.getIntrinsicHeight() : 100;

                    try {
                        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bmp);
                        drawable.setBounds(0, 0, w, h);
                        drawable.draw(canvas);
                        bitmap = bmp;
                    } catch (Exception ignored) {
                    }
                }
                // If loading or rasterising fails, iconShader stays null and onDraw skips the
                // icon. The disc is still drawn.
                if (bitmap != null) {
                    iconWidth = bitmap.getWidth();
                    iconHeight = bitmap.getHeight();
                    iconShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                    iconPaint.setShader(iconShader);
                }
            }
        } catch (Exception ignored) {
        }
    }

    public final void startAnimation() {
        // The guard prevents a second animator when attach and a visibility change both call this
        // method.
        if (animator != null) return;
        ValueAnimator a = ValueAnimator.ofFloat(0f, 1f);
        // Progress goes from 0 to 1 over 1200ms and then back, so one full pulse takes 2.4
        // seconds.
        a.setDuration(1200L);
        a.setRepeatMode(ValueAnimator.REVERSE);
        a.setRepeatCount(ValueAnimator.INFINITE);
        a.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            invalidate();
        });
        a.start();
        animator = a;
    }

    public final int getViewSizePx() {
        return viewSizePx;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimation();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the field lets a later attach or visibility change start a fresh animator.
        if (animator != null) animator.cancel();
        animator = null;
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Any non-VISIBLE state, whether INVISIBLE or GONE, stops the pulse.
        if (visibility == VISIBLE) startAnimation();
        else {
            if (animator != null) animator.cancel();
            animator = null;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored and the view always takes its fixed square size. At
        // density 2 this is (22 + 7 + 8 + 4) × 2 + 128 = 210px.
        setMeasuredDimension(viewSizePx, viewSizePx);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float cx = w / 2f;
        float cy = h / 2f;
        // The icon is scaled to cover the fill diameter and centred. For example, with a 128px
        // diameter and a 100×50 icon, the scales are 1.28 and 2.56. The larger one, 2.56, gives
        // 256×128, which is then clipped by the circle drawn in onDraw.
        if (iconShader != null && iconWidth > 0 && iconHeight > 0) {
            float fillDiameter = fillRadius * 2f;
            float scaleX = fillDiameter / iconWidth;
            float scaleY = fillDiameter / iconHeight;
            float scale = Math.max(scaleX, scaleY);
            Matrix m = new Matrix();
            m.setScale(scale, scale);
            m.postTranslate(cx - iconWidth * scale / 2f, cy - iconHeight * scale / 2f);
            iconShader.setLocalMatrix(m);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;

        // The glow radius runs from fill + 2dp to fill + 11dp. At density 2 with a 64px fill, this
        // is 68px at progress 0 and 86px at progress 1.
        float diffDp = maxOffsetDp * density - baseOffsetDp * density;
        float animatedRadius = baseOffsetDp * density + progress * diffDp + fillRadius;

        // Alpha falls from 230 at progress 0 to 90 at progress 1, so the glow fades as it expands.
        // The clamp only matters outside the 0..1 range.
        int alpha = RangesKt.coerceIn((int) (230f - 140f * progress), 0, 255);
        glowPaint.setAlpha(alpha);
        canvas.drawCircle(cx, cy, animatedRadius, glowPaint);
        // The dark ring goes down first so the coloured ring sits in its middle.
        canvas.drawCircle(cx, cy, outerRadius, darkRingPaint);
        canvas.drawCircle(cx, cy, outerRadius, ringPaint);
        // The shadow is the fill circle shifted 2dp down and blurred, drawn before the fill so
        // only its lower edge shows.
        canvas.drawCircle(cx, cy + shadowOffsetDp * density, fillRadius, shadowPaint);
        canvas.drawCircle(cx, cy, fillRadius, fillPaint);
        if (iconShader != null) canvas.drawCircle(cx, cy, fillRadius, iconPaint);
        if (showAccent) {
            // The accent radius is half of 9dp, which is 9px at density 2. Unless frozen, it grows
            // with progress up to 1.4 times that size, or 12.6px.
            float accentFull = accentRadiusDp * density / 2f;
            float pulseAccent = accentFrozen ? accentFull : accentFull * (1f + 0.4f * progress);
            // 0.707 is about cos 45°, which puts the accent centre on the fill edge at the
            // upper-right diagonal.
            float offset = fillRadius * 0.707f;
            float acx = cx + offset;
            float acy = cy - offset;
            canvas.drawCircle(acx, acy, pulseAccent, accentFillPaint);
            canvas.drawCircle(acx, acy, pulseAccent, accentStrokePaint);
        }
    }

    /**
     * Only the glow and ring change colour, and the view redraws only when the colour actually
     * changes.
     */
    public void setStandby(boolean standby) {
        int newColor = standby ? standbyColor : activeColor;
        if (currentColor != newColor) {
            currentColor = newColor;
            glowPaint.setColor(newColor);
            ringPaint.setColor(newColor);
            invalidate();
        }
    }
}
