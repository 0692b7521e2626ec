/*
 * Builds a card holding a bold title and a description below it, using the same padding and
 * diagonal gradient background as the advice card. The constructor builds and adds both text views
 * at once. dpToPx and blendColor supply the pixel sizes and the gradient shades.
 */
package app.overlay;

import kotlin.ranges.RangesKt;

import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class InfoCardView extends LinearLayout {

    public static final int accentColor = Color.parseColor("#6BB8E8");
    public static final int textColor = Color.parseColor("#0A2233");
    public static final int subtextColor = Color.parseColor("#16374D");

    public InfoCardView(ContextWrapper context, String title, String description) {
        super(context);

        setOrientation(LinearLayout.VERTICAL);
        // Padding is 14dp horizontally and 12dp vertically. At density 2 this is 28px and 24px.
        setPadding(dpToPx(14f), dpToPx(12f), dpToPx(14f), dpToPx(12f));

        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.RECTANGLE);
        bg.setCornerRadius(dpToPx(10f));
        bg.setOrientation(GradientDrawable.Orientation.TL_BR);
        // The gradient runs from the top-left to the bottom-right corner. Its stops are accent 65%
        // toward white at 0, 18% toward white at 0.38, and 18% toward black at 1.0.
        bg.setColors(
                new int[]{
                        blendColor(accentColor, Color.WHITE, 0.65f),
                        blendColor(accentColor, Color.WHITE, 0.18f),
                        blendColor(accentColor, Color.BLACK, 0.18f)
            },
            new float[]{0.0f, 0.38f, 1.0f});
        setBackground(bg);

        TextView tvTitle = new TextView(context);
        tvTitle.setText(title);
        // Sizes are given explicitly in sp, so they follow the user's font scale: 18sp for the
        // title and 15sp for the description.
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        tvTitle.setTextColor(textColor);
        tvTitle.setTypeface(tvTitle.getTypeface(), Typeface.BOLD);
        addView(tvTitle);

        TextView tvDescription = new TextView(context);
        tvDescription.setText(description);
        tvDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
        tvDescription.setTextColor(subtextColor);
        // A 4dp top padding separates the description from the title without using a layout
        // margin.
        tvDescription.setPadding(0, dpToPx(4f), 0, 0);
        addView(tvDescription);
    }

    /**
     * Converts dp to pixels with the display density and truncates, so 4dp at density 1.5 becomes
     * 6px.
     */
    public final int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()
        );
    }

    /**
     * Clamps t to 0..1 and interpolates each channel linearly, discarding alpha. For example,
     * accent blue 232 blended toward black at 0.18 gives 232 − 232 × 0.18 = 190.24, which becomes
     * 190.
     */
    public static int blendColor(int colorA, int colorB, float t) {
        float clamped = RangesKt.coerceIn(t, 0.0f, 1.0f);

        int r = (int) (Color.red(colorA) + (Color.red(colorB) - Color.red(colorA)) * clamped);
        int g = (int) (Color.green(colorA) + (Color.green(colorB) - Color.green(colorA)) * clamped);
        int b = (int) (Color.blue(colorA) + (Color.blue(colorB) - Color.blue(colorA)) * clamped);

        return Color.rgb(r, g, b);
    }
}
