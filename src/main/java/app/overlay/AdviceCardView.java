/*
 * Builds a rounded card with a diagonal gradient background from one MarketWatch.Advice. The card
 * shows a headline, a body sentence, a price line, an optional cost-floor line, an optional raise
 * suggestion and an optional action button, in that order. The constructor makes every choice from
 * the advice's kind and its nullable fields. Each text row goes through createTextLine, which
 * applies its flag bits and then calls buildTextView. dpToPx converts every size against the
 * current display density, and blendColor derives the gradient shades from accentColor.
 */
package app.overlay;

import kotlin.jvm.functions.Function0;
import kotlin.ranges.RangesKt;
import shift.ActionClickListener3;

import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.smartdriver.R;
import com.example.smartdriver.history.MarketWatch;
import com.example.smartdriver.utils.CurrencyPref;

import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public final class AdviceCardView extends LinearLayout {

    public static final int accentColor = Color.parseColor("#6BB8E8");
    public static final int textColor = Color.parseColor("#0A2233");
    public static final int subtextColor = Color.parseColor("#16374D");

    public AdviceCardView(
        ContextWrapper context,
        MarketWatch.Advice advice,
        Function0 onAction,
        int flags
    ) {
        super(context);
        // Bit 4 of flags drops the callback, so the apply button further down is never added, even
        // when a suggested price exists.
        onAction = (flags & 4) != 0 ? null : onAction;

        setOrientation(LinearLayout.VERTICAL);
        // Padding is 14dp left and right and 12dp top and bottom. Because dpToPx truncates, the
        // pixel sizes can differ by one from the exact scaled value.
        setPadding(dpToPx(14f), dpToPx(12f), dpToPx(14f), dpToPx(12f));

        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.RECTANGLE);
        bg.setCornerRadius(dpToPx(10f));
        bg.setOrientation(GradientDrawable.Orientation.TL_BR);
        // Three stops run from the top-left to the bottom-right corner: 65% toward white at 0, 18%
        // toward white at 0.38, and 18% toward black at 1.0. This gives a light corner fading to a
        // slightly darker corner.
        bg.setColors(
                new int[]{
                        blendColor(accentColor, Color.WHITE, 0.65f),
                        blendColor(accentColor, Color.WHITE, 0.18f),
                        blendColor(accentColor, Color.BLACK, 0.18f)
                },
                new float[]{0.0f, 0.38f, 1.0f}
        );
        setBackground(bg);

        String symbol = CurrencyPref.INSTANCE.symbol(context);
        // Any kind other than BELOW takes the "above" path for the headline, body and price
        // strings below.
        boolean isBelow = advice.getKind() == MarketWatch.Kind.BELOW;

        String headline = context.getString(isBelow
                ? R.string.overlay_market_headline_below
                : R.string.overlay_market_headline_above);

        // Flag 16 forces the top padding to 0, so the headline sits flush under the card padding.
        addView(createTextLine(this, headline, 18.0f, textColor, true, 0.0f, 16));

        // Below a threshold, the body reports offers and the below-minimum value. Above it, a
        // separate string is used when a baseline per hour exists.
        String testimonial;
        if (isBelow) {
            testimonial = getContext().getString(
                    R.string.overlay_market_body_below,
                    advice.getOffers(),
                    advice.getBelowMinimum()
            );
        } else if (advice.getBaselinePerHour() != null) {
            testimonial = getContext().getString(R.string.overlay_market_body_above_baseline, advice.getOffers());
        } else {
            testimonial = getContext().getString(R.string.overlay_market_body_above, advice.getOffers());
        }

        addView(createTextLine(this, testimonial, 15.0f, textColor, false, 4.0f, 8));

        int targetPrice = isBelow ? R.string.overlay_market_prices_below : R.string.overlay_market_prices_above;

        // Below the threshold, the second price is the minimum per hour. Otherwise it is the good
        // per hour, and both are shown next to the typical per hour.
        double goodPrice = isBelow ? advice.getMinimumPerHour() : advice.getGoodPerHour();

        String priceLine = context.getString(
                targetPrice,
                formatPrice(advice.getTypicalPerHour(), symbol),
                formatPrice(goodPrice, symbol)
        );

        addView(createTextLine(this, priceLine, 15.0f, subtextColor, false, 2.0f, 8));

        // The cost-floor line needs both the flag and a non-null floor value. It is bold with 8dp
        // of top spacing.
        if (advice.getBelowCostFloor() && advice.getCostFloorPerHour() != null) {
            String floorLine = context.getString(
                    R.string.overlay_market_cost_floor,
                    formatPrice(advice.getCostFloorPerHour(), symbol)
            );
            addView(buildTextView(floorLine, 15.0f, textColor, true, 8.0f));
        }

        Double refused = advice.getRefusedPerHourIfApplied();
        if (refused != null) {
            double refusedRow = refused;
            Double raiseTo = advice.getSuggestedPoorHour();
            if (raiseTo != null) {
                double raiseRow = raiseTo;
                // A raise hint needs both a refused count and a suggested price, and the refused
                // count must be at least 1. The count is printed with "%.0f", so 2.6 shows as "3".
                if (refusedRow >= 1.0) {
                    String raiseLine = context.getString(
                            R.string.overlay_market_raise,
                            formatPrice(raiseRow, symbol),
                            String.format(
                                    Locale.getDefault(),
                                    "%.0f",
                                    Arrays.copyOf(new Object[]{refusedRow}, 1)
                            )
                    );
                    addView(createTextLine(this, raiseLine, 14.0f, subtextColor, false, 8.0f, 8));
                }
            }
        }

        // The button also requires a non-null callback, which bit 4 of flags may have removed.
        Double ratingThreshold = advice.getSuggestedPoorHour();
        if (onAction != null && ratingThreshold != null) {
            double ratingThresholdValue = ratingThreshold;
            // The time argument is now plus 7,200,000 ms, which is two hours. It is formatted with
            // the device's 12- or 24-hour setting, so a button made at 14:10 shows 16:10.
            String btnText = context.getString(
                    R.string.overlay_market_apply,
                    formatPrice(ratingThresholdValue, symbol),
                    DateFormat.getTimeFormat(getContext())
                            .format(new Date(System.currentTimeMillis() + 7200000L))
            );

            TextView btn = new TextView(getContext());
            btn.setText(btnText);
            btn.setTextSize(16f);
            btn.setTextColor(Color.WHITE);
            btn.setGravity(Gravity.CENTER);
            btn.setPadding(dpToPx(12f), dpToPx(10f), dpToPx(12f), dpToPx(10f));

            GradientDrawable btnBg = new GradientDrawable();
            btnBg.setCornerRadius(dpToPx(8f));
            btnBg.setColor(Color.parseColor("#0A2233"));
            btn.setBackground(btnBg);

            btn.setClickable(true);
            btn.setOnClickListener(new ActionClickListener3(onAction, 2));

            LayoutParams btnParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
            );
            // A 10dp top margin separates the full-width button from the last text row.
            btnParams.topMargin = dpToPx(10f);
            btn.setLayoutParams(btnParams);

            addView(btn);
        }
    }

    /**
     * Converts dp to pixels with the display density and truncates toward zero. For example, 14dp
     * at density 2.625 is 36.75, which becomes 36px.
     */
    public final int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()
        );
    }

    public final TextView buildTextView(
            String text,
            float textSizeSp,
            int color,
            boolean bold,
            float topMarginDp
    ) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setTextSize(textSizeSp);
        tv.setTextColor(color);
        if (bold) {
            tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
        }
        // The spacing is applied as top padding inside the TextView, not as a layout margin. A
        // value of 0 or less leaves the default padding.
        if (topMarginDp > 0.0f) {
            tv.setPadding(0, dpToPx(topMarginDp), 0, 0);
        }
        return tv;
    }

    /**
     * Interpolates each RGB channel linearly after clamping t to 0..1, and returns an opaque
     * colour because alpha is dropped. For example, accent red 107 blended toward white at 0.65
     * gives 107 + 148 × 0.65 = 203.2, which becomes 203.
     */
    public static int blendColor(int colorA, int colorB, float t) {
        float clamped = RangesKt.coerceIn(t, 0.0f, 1.0f);

        int r = (int) (Color.red(colorA) + (Color.red(colorB) - Color.red(colorA)) * clamped);
        int g = (int) (Color.green(colorA) + (Color.green(colorB) - Color.green(colorA)) * clamped);
        int b = (int) (Color.blue(colorA) + (Color.blue(colorB) - Color.blue(colorA)) * clamped);

        return Color.rgb(r, g, b);
    }

    /**
     * Formats with two decimals and the default locale, so 12.5 with "$" becomes "12.50 $" or
     * "12,50 $" depending on the locale's decimal separator.
     */
    public static String formatPrice(double amount, String currencySymbol) {
        return String.format(
                Locale.getDefault(),
                "%.2f %s",
                Arrays.copyOf(new Object[]{amount, currencySymbol}, 2)
        );
    }

    // Flag bit 8 resets bold to false, bit 16 resets the top padding to 0
    public static TextView createTextLine(AdviceCardView card, String text, float textSizeSp, int color, boolean bold, float topMarginDp, int flags) {
        bold = (flags & 8) != 0 ? false : bold;
        topMarginDp = (flags & 16) != 0 ? 0.0f : topMarginDp;
        return card.buildTextView(text, textSizeSp, color, bold, topMarginDp);
    }
}
