/*
 * Provides a LinearLayout with helpers for building large tappable buttons and for deriving
 * colours. The constructor only creates the empty panel. Callers build buttons through makeButton
 * and add them to the panel themselves. Clicks run the supplied function through
 * FunctionClickListener.
 */
package app.overlay;

import kotlin.jvm.functions.Function0;
import kotlin.ranges.RangesKt;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ButtonPanelView extends LinearLayout {

    public static final int accentColor = Color.parseColor("#6BB8E8");
    public static final int textColor = Color.parseColor("#0A2233");
    public static final int subtextColor = Color.parseColor("#16374D");
    public static final int warningColor = Color.parseColor("#FFC107");
    public static final int dangerColor = Color.parseColor("#E05B4A");
    public static final int mutedColor = Color.parseColor("#5A7285");

    /**
     * Clamps t to 0..1 and interpolates each RGB channel, returning an opaque colour. For example,
     * t = 1.5 is clamped to 1 and returns colorB unchanged.
     */
    public static int blendColor(int colorA, int colorB, float t) {
        float clamped = RangesKt.coerceIn(t, 0.0f, 1.0f);

        int r = (int) (Color.red(colorA) + (Color.red(colorB) - Color.red(colorA)) * clamped);
        int g = (int) (Color.green(colorA) + (Color.green(colorB) - Color.green(colorA)) * clamped);
        int b = (int) (Color.blue(colorA) + (Color.blue(colorB) - Color.blue(colorA)) * clamped);

        return Color.rgb(r, g, b);
    }

    public ButtonPanelView(Context context) {
        super(context);
    }

    /**
     * Multiplies dp by the display density and truncates. For example, 12dp at density 3 is 36px.
     */
    public final int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()
        );
    }

    /**
     * Returns a full-width, bold, 16sp button with 12dp padding on every side and a rounded solid
     * background. The button is not added to this panel, so the caller must call addView.
     */
    public final TextView makeButton(String text, int bgColor, int textCol, Function0 onClick) {
        TextView btn = new TextView(getContext());
        btn.setText(text);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        btn.setTextColor(textCol);
        btn.setTypeface(btn.getTypeface(), Typeface.BOLD);
        btn.setGravity(Gravity.CENTER);
        btn.setPadding(dpToPx(12f), dpToPx(12f), dpToPx(12f), dpToPx(12f));

        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dpToPx(8f));
        bg.setColor(bgColor);
        btn.setBackground(bg);
        btn.setClickable(true);
        // With actionType 2, FunctionClickListener takes its default branch, which invokes onClick
        // once per tap.
        btn.setOnClickListener(new FunctionClickListener(onClick, 2));

        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );
        // The 10dp top margin spaces stacked buttons, including the first one from the top edge of
        // the panel.
        params.topMargin = dpToPx(10f);
        btn.setLayoutParams(params);
        
        return btn;
    }
}
