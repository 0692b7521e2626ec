/*
 * Draws a full-view dimming scrim with a rounded transparent cutout around the current step's
 * anchor view, plus a text bubble, a pointer glyph, a step counter and a skip button. goToStep
 * switches step, clears stepReady so only the scrim shows, asks the anchor to be brought on screen
 * and posts a DeferredTask holding this view for 250 ms later. updateLayout converts the anchor's
 * window position into overlay coordinates, lays out the step text and sets stepReady again. Taps
 * advance through steps and dismiss after the last one or on the skip button. The dismissed flag
 * stops further layout and makes dismiss run once.
 */
package app.tutorial;

import shift.DeferredTask;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import kotlin.jvm.functions.Function0;

import java.util.ArrayList;

import kotlin.ranges.RangesKt;

import kotlin.collections.CollectionsKt;
import com.example.smartdriver.R;

public final class TutorialOverlay extends View {
    public final Paint arrowPaint;
    public final Paint bubblePaint;
    public final Paint borderPaint;
    public final Paint buttonPaint;
    public final RectF buttonRect;
    public final Paint buttonTextPaint;
    public final Paint clearPaint;
    public final Paint counterPaint;
    public final float density;
    public final RectF highlightRect;
    public final Paint scrimPaint;
    /**
     * Step objects read by currentStep; it must hold at least one entry for get to succeed.
     */
    public final ArrayList steps;
    public final Function0 onDismiss;
    public final TextPaint textPaint;
    /**
     * True when the cutout's centre lies in the upper half of the view, which places the pointer
     * and bubble below it.
     */
    public boolean anchorBelow;
    public int currentStep;
    public boolean dismissed;
    public StaticLayout layout;
    /**
     * Gates the cutout, bubble, counter and button in onDraw and the tap handling in onTouchEvent.
     */
    public boolean stepReady;
    public static final int INITIAL_INDEX = 0;

    public TutorialOverlay(final Context context, final ArrayList steps, final Function0 onDismiss) {
        super(context);
        this.steps = steps;
        this.onDismiss = onDismiss;
        // Multiplies every dp size below to get pixels.
        this.density = getResources().getDisplayMetrics().density;
        this.highlightRect = new RectF();
        this.anchorBelow = true;
        Paint scrim = new Paint();
        scrim.setColor(Color.parseColor("#8A000000"));
        this.scrimPaint = scrim;
        Paint clear = new Paint(1);
        // Drawing with CLEAR makes covered pixels fully transparent, which is how the cutout is
        // punched out of the scrim.
        clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        this.clearPaint = clear;
        Paint border = new Paint(1);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(2.0f * this.density);
        border.setColor(Color.parseColor("#4CAF50"));
        this.borderPaint = border;
        Paint bubble = new Paint(1);
        bubble.setColor(Color.parseColor("#263238"));
        this.bubblePaint = bubble;
        TextPaint text = new TextPaint(1);
        text.setColor(-1);
        text.setTextSize(16.0f * this.density);
        this.textPaint = text;
        Paint arrow = new Paint(1);
        arrow.setTextSize(34.0f * this.density);
        arrow.setTextAlign(Paint.Align.CENTER);
        this.arrowPaint = arrow;
        Paint counter = new Paint(1);
        counter.setColor(Color.parseColor("#B3FFFFFF"));
        counter.setTextSize(13.0f * this.density);
        counter.setTextAlign(Paint.Align.CENTER);
        this.counterPaint = counter;
        Paint buttonText = new Paint(1);
        buttonText.setColor(-1);
        buttonText.setTextSize(15.0f * this.density);
        buttonText.setTextAlign(Paint.Align.CENTER);
        buttonText.setFakeBoldText(true);
        this.buttonTextPaint = buttonText;
        Paint button = new Paint(1);
        button.setColor(Color.parseColor("#33FFFFFF"));
        this.buttonPaint = button;
        this.buttonRect = new RectF();
        // Rendering into its own layer limits the CLEAR drawing in onDraw to this view's scrim
        // pixels, so the content beneath shows through the hole.
        this.setLayerType(2, null);
        this.setClickable(true);
    }

    public final void updateLayout() {
        if(this.dismissed) {
            return;
        }
        // currentStep must be a valid index into steps.
        View anchor = ((Step)this.steps.get(this.currentStep)).anchor;
        int[] anchorLocation = new int[2];
        int[] overlayLocation = new int[2];
        anchor.getLocationInWindow(anchorLocation);
        this.getLocationInWindow(overlayLocation);
        float density = this.density;
        float padding = 10.0f * density;
        // Subtracting the overlay's own window position gives overlay-local coordinates; e.g. an
        // anchor at window y 500 with the overlay at y 80 and density 2 gets a cutout top of 500 −
        // 80 − 20 = 400.
        float left = anchorLocation[0] - overlayLocation[0];
        RectF rect = this.highlightRect;
        rect.set(left - padding, ((float)(anchorLocation[1] - overlayLocation[1])) - padding, ((float)anchor.getWidth()) + (left + padding), ((float)(anchorLocation[1] - overlayLocation[1] + anchor.getHeight())) + padding);
        this.anchorBelow = rect.centerY() < ((float)this.getHeight()) / 2.0f;
        // Caps the text at 360dp of width minus 48dp; e.g. width 720 at density 2 gives 720 − 96 =
        // 624 px.
        int textWidth = (int)(Math.min(this.getWidth(), 360.0f * density) - 48.0f * density);
        // Before measurement the width is 0 and the result negative, so it is raised to 1 to give
        // StaticLayout a positive width.
        if(textWidth < 1) {
            textWidth = 1;
        }
        String text = ((Step)this.steps.get(this.currentStep)).text;
        this.layout = StaticLayout.Builder.obtain(text, 0, text.length(), this.textPaint, textWidth).setAlignment(Layout.Alignment.ALIGN_NORMAL).setLineSpacing(2.0f * density, 1.0f).build();
        this.stepReady = true;
        this.invalidate();
    }

    /**
     * The flag is set before removal and callback, so repeated taps call onDismiss only once.
     */
    public final void dismiss() {
        if(this.dismissed) {
            return;
        }
        this.dismissed = true;
        ViewParent parent = this.getParent();
        ViewGroup group = parent instanceof ViewGroup ? ((ViewGroup)parent) : null;
        if(group != null) {
            group.removeView(this);
        }
        this.onDismiss.invoke();
    }

    /**
     * Does no bounds check; callers pass the next index. Clearing stepReady leaves only the scrim
     * drawn until updateLayout runs again.
     */
    public final void goToStep(int index) {
        this.currentStep = index;
        this.stepReady = false;
        this.invalidate();
        View anchor = ((Step)this.steps.get(index)).anchor;
        anchor.requestRectangleOnScreen(new Rect(0, 0, anchor.getWidth(), anchor.getHeight()), false);
        this.postDelayed(new DeferredTask(this, 1), 250L);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // The scrim is drawn on every frame, so the screen stays dimmed even while a step is not
        // ready.
        canvas.drawRect(0.0f, 0.0f, ((float)this.getWidth()), ((float)this.getHeight()), this.scrimPaint);
        if(!this.stepReady) {
            return;
        }
        float density = this.density;
        float cornerRadius = 14.0f * density;
        RectF rect = this.highlightRect;
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, this.clearPaint);
        // The border is drawn after the clear pass so the cutout does not erase it.
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, this.borderPaint);
        StaticLayout textLayout = this.layout;
        if(textLayout == null) {
            return;
        }
        float padding = 16.0f * density;
        float bubbleWidth = ((float)textLayout.getWidth()) + padding * 2.0f;
        float bubbleHeight = ((float)textLayout.getHeight()) + padding * 2.0f;
        float preferredLeft = rect.centerX() - bubbleWidth / 2.0f;
        // Keeping maxLeft at least padding gives coerceIn a valid range even when the bubble is
        // wider than the view; e.g. width 720, bubble 688, padding 32 gives max(32, 0) = 32.
        float maxLeft = Math.max(padding, ((float)this.getWidth()) - bubbleWidth - padding);
        float bubbleLeft = RangesKt.coerceIn(preferredLeft, padding, maxLeft);
        float gap = 6.0f * density;
        float arrowSize = 40.0f * density;
        float arrowY;
        float bubbleTop;
        String arrow;
        if(this.anchorBelow) {
            // Below the cutout: the pointer baseline sits 0.8 of arrowSize under the gap edge, and
            // the bubble starts 8dp past the pointer's full height.
            float edge = rect.bottom + gap;
            arrowY = arrowSize * 0.8f + edge;
            bubbleTop = 8.0f * density + (edge + arrowSize);
            arrow = "\ud83d\udc46";
        }
        else {
            // Above the cutout the same offsets mirror upward; the bubble bottom ends arrowSize
            // plus 8dp above the gap edge.
            float edge = rect.top - gap;
            bubbleTop = edge - arrowSize - 8.0f * density - bubbleHeight;
            arrowY = edge - arrowSize * 0.2f;
            arrow = "\ud83d\udc47";
        }
        canvas.drawText(arrow, rect.centerX(), arrowY, this.arrowPaint);
        RectF bubbleRect = new RectF(bubbleLeft, bubbleTop, bubbleWidth + bubbleLeft, bubbleHeight + bubbleTop);
        float bubbleRadius = 12.0f * density;
        canvas.drawRoundRect(bubbleRect, bubbleRadius, bubbleRadius, this.bubblePaint);
        // The translation moves the layout's origin inside the bubble padding, and restore keeps
        // it from shifting the counter and button drawn after.
        canvas.save();
        canvas.translate(bubbleLeft + padding, bubbleTop + padding);
        textLayout.draw(canvas);
        canvas.restore();
        // The counter is one-based; step index 0 of 5 steps shows 1 and 5.
        String counterText = this.getContext().getString(R.string.tutorial_step_counter, new Object[]{this.currentStep + 1, this.steps.size()});
        canvas.drawText(counterText, ((float)this.getWidth()) / 2.0f, ((float)this.getHeight()) - 64.0f * density, this.counterPaint);
        String buttonText = this.getContext().getString(R.string.tutorial_skip);
        Paint labelPaint = this.buttonTextPaint;
        // arrowSize adds 40dp of horizontal room, 20dp on each side of the label.
        float buttonWidth = arrowSize + labelPaint.measureText(buttonText);
        float buttonHeight = 36.0f * density;
        // Recomputed each frame and also used by onTouchEvent for hit testing; the button spans
        // 52dp to 16dp above the bottom edge.
        this.buttonRect.set(((float)this.getWidth()) / 2.0f - buttonWidth / 2.0f, ((float)this.getHeight()) - 52.0f * density, ((float)this.getWidth()) / 2.0f + buttonWidth / 2.0f, ((float)this.getHeight()) - 52.0f * density + buttonHeight);
        canvas.drawRoundRect(this.buttonRect, buttonHeight / 2.0f, buttonHeight / 2.0f, this.buttonPaint);
        Paint.FontMetrics fontMetrics = labelPaint.getFontMetrics();
        // ascent is negative, so subtracting half of ascent plus descent centres the text; e.g.
        // ascent −14 and descent 4 put the baseline 5 px below centre.
        canvas.drawText(buttonText, this.buttonRect.centerX(), this.buttonRect.centerY() - (fontMetrics.ascent + fontMetrics.descent) / 2.0f, labelPaint);
    }

    @Override
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // A resize moves the anchor relative to the overlay, so a shown step is laid out again.
        if(this.stepReady) {
            this.updateLayout();
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Acts only on finger release (ACTION_UP); other actions just fall through.
        if(event.getActionMasked() == 1) {
            // Taps while the next step is still pending are consumed but do nothing.
            if(!this.stepReady) {
                return true;
            }
            if(this.buttonRect.contains(event.getX(), event.getY())) {
                this.dismiss();
            }
            else if(this.currentStep < CollectionsKt.getLastIndex(this.steps)) {
                this.goToStep(this.currentStep + 1);
            }
            else {
                this.dismiss();
            }
        }
        // Returning true consumes every event, so touches never reach views beneath the overlay.
        return true;
    }
}
