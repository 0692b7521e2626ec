/*
 * Builds a vertical overlay card from optional shift, market and forecast sections, then one child
 * card per overlay item, then action buttons and a hint line. The constructor lays everything out
 * in one fixed order, so only the sections whose inputs are non-null appear, always top to bottom.
 * Clicks go through small Function0 objects back to the shared MarketWatchListener. When the card
 * is attached with autoRefresh set and a shift present, it schedules a ShiftRefreshTask, and
 * detaching cancels it.
 */
package app.overlay;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import app.costs.CostStoreHelper;
import com.example.smartdriver.R;
import com.example.smartdriver.history.TemporaryThreshold;
import com.example.smartdriver.utils.CurrencyPref;
import common.ShiftRefreshTask;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import shift.ActionClickListener;
import kotlin.NoWhenBranchMatchedException;
import kotlin.ranges.RangesKt;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public final class AdviceCardView2 extends LinearLayout {
    /**
     * Colours shared by every card; the four declared without initialisers are assigned in the
     * static block below.
     */
    public static final int accentColor;
    public static final int cardBackground;
    public static final int darkColor;
    public static final int dangerColor;
    /**
     * When false, onAttachedToWindow schedules no refresh.
     */
    public final boolean autoRefresh;
    /**
     * Set only when a shift is given; these stay null otherwise.
     */
    public TextView workTimeView;
    public TextView breakTimeView;
    public final long createdAt;
    /**
     * Refresh posted on attach, kept so that detach can remove it from the message queue.
     */
    public ShiftRefreshTask refreshTask;
    public final MarketWatchListener listener;
    public final ShiftState shift;
    /**
     * Maps each item's getId to its child view in insertion order; a repeated id replaces the
     * earlier map entry while both views stay in the layout.
     */
    public final LinkedHashMap viewsById;
    public static final int strokeColor = Color.parseColor("#33FFFFFF");
    public static final int mutedTextColor = Color.parseColor("#9AA0A8");
    /**
     * 19,800,000 ms is 5.5 h: the consecutive-time colour turns yellow from here and red from 6 h.
     */
    public static final long thresholdMs = 19800000;

    static {
        cardBackground = Color.parseColor("#F2202124");
        accentColor = Color.parseColor("#FFC107");
        dangerColor = Color.parseColor("#E05B4A");
        darkColor = Color.parseColor("#0A2233");
    }

    /**
     * items may hold only AlertItem or MarketItem; any other type throws NoWhenBranchMatchedException and aborts
     * construction.
     */
    public AdviceCardView2(ContextWrapper wrapper, MarketWatchListener listener, ShiftState shift, MarketSummary market, TemporaryThreshold.Active forecast, List<? extends OverlayItem> items, boolean autoRefresh) {
        super(wrapper);
        long consecutiveMs;
        this.listener = listener;
        this.autoRefresh = autoRefresh;
        viewsById = new LinkedHashMap();
        createdAt = System.currentTimeMillis();
        this.shift = shift;
        setOrientation(VERTICAL);
        // Every size is given in dp and converted, so spacing scales with screen density.
        int pad = dpToPx(8);
        setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius((float) dpToPx(14));
        bg.setColor(cardBackground);
        bg.setStroke(dpToPx(1), strokeColor);
        setBackground(bg);

        if (shift != null) {
            LinearLayout shiftRowLayout = new LinearLayout(getContext());
            shiftRowLayout.setOrientation(VERTICAL);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, giving full width and a height fitted
            // to the content.
            shiftRowLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            shiftRowLayout.setPadding(dpToPx(12), dpToPx(10), dpToPx(12), dpToPx(10));
            GradientDrawable dTime = new GradientDrawable();
            dTime.setCornerRadius((float) dpToPx(10));
            dTime.setColor(Color.parseColor("#1FFFFFFF"));
            shiftRowLayout.setBackground(dTime);

            TextView t0 = new TextView(shiftRowLayout.getContext());
            t0.setText(t0.getContext().getString(R.string.overlay_shift_header));
            // Unit 2 is scaled pixels, so the text follows the user's font size setting.
            t0.setTextSize(2, 12.0f);
            t0.setTextColor(mutedTextColor);
            shiftRowLayout.addView(t0);

            workTimeView = new TextView(shiftRowLayout.getContext());
            Context activityContext = workTimeView.getContext();
            Intrinsics.checkNotNullExpressionValue(activityContext, "getContext(...)");
            // Total work time uses CostStoreHelper's formatter, while the consecutive line below
            // uses this class's formatDuration.
            workTimeView.setText(CostStoreHelper.formatDuration(activityContext, shift.workMs));
            workTimeView.setTextSize(2, 26.0f);
            // -1 is opaque white; style 1 on the next line is bold.
            workTimeView.setTextColor(-1);
            workTimeView.setTypeface(workTimeView.getTypeface(), 1);
            shiftRowLayout.addView(workTimeView);
            consecutiveMs = shift.consecutiveMs;
            breakTimeView = new TextView(shiftRowLayout.getContext());
            breakTimeView.setText(formatDuration(consecutiveMs));
            breakTimeView.setTextSize(2, 15.0f);
            int consecutiveColorRes = R.color.accent_green;
            // Worked case: 5 h 45 min is 20,700,000 ms, which is at least 5.5 h but under 6 h, so
            // yellow; anything under 5.5 h stays green.
            if (consecutiveMs >= 6 * 3600000L) {
                consecutiveColorRes = R.color.accent_red;
            } else if (consecutiveMs >= thresholdMs) {
                consecutiveColorRes = R.color.accent_yellow;
            }
            breakTimeView.setTextColor(ContextCompat.getColor(getContext(), consecutiveColorRes));
            breakTimeView.setPadding(0, dpToPx(2), 0, 0);
            shiftRowLayout.addView(breakTimeView);
            long lastBreak = shift.lastBreakMs;
            // Zero or negative skips the last-break line entirely.
            if (lastBreak > 0) {
                Object[] objArr = {CostStoreHelper.formatDuration(shiftRowLayout.getContext(), lastBreak)};
                TextView tvBreakHint = new TextView(shiftRowLayout.getContext());
                tvBreakHint.setText(shiftRowLayout.getContext().getString(R.string.overlay_shift_last_break, objArr));
                tvBreakHint.setTextSize(2, 13.0f);
                tvBreakHint.setTextColor(mutedTextColor);
                tvBreakHint.setPadding(0, dpToPx(1), 0, 0);
                shiftRowLayout.addView(tvBreakHint);
            }
            addView(shiftRowLayout);
        }

        if (market != null) {
            LinearLayout summaryLayout = new LinearLayout(getContext());
            summaryLayout.setOrientation(VERTICAL);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
            lp.topMargin = dpToPx(6);
            summaryLayout.setLayoutParams(lp);
            summaryLayout.setPadding(dpToPx(12), dpToPx(10), dpToPx(12), dpToPx(10));
            GradientDrawable dSummary = new GradientDrawable();
            dSummary.setCornerRadius((float) dpToPx(10));
            dSummary.setColor(Color.parseColor("#1FFFFFFF"));
            summaryLayout.setBackground(dSummary);

            CurrencyPref currencyPref = CurrencyPref.INSTANCE;
            Context summaryContext = summaryLayout.getContext();
            Intrinsics.checkNotNullExpressionValue(summaryContext, "getContext(...)");
            String currencyCode = currencyPref.symbol(summaryContext);

            TextView tvSummaryHint = new TextView(summaryLayout.getContext());
            tvSummaryHint.setText(summaryLayout.getContext().getString(R.string.overlay_market_summary_hint));
            tvSummaryHint.setTextSize(2, 12.0f);
            tvSummaryHint.setTextColor(mutedTextColor);
            summaryLayout.addView(tvSummaryHint);

            LinearLayout row = new LinearLayout(summaryLayout.getContext());
            row.setOrientation(HORIZONTAL);
            row.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));

            TextView tvHour = new TextView(row.getContext());
            // %.2f uses the default locale, so the decimal separator follows the device; the
            // currency symbol fills the second placeholder.
            Object[] arr = {String.format(Locale.getDefault(), "%.2f", market.perHour), currencyCode};
            tvHour.setText(tvHour.getContext().getString(R.string.overlay_market_summary_per_hour, arr));
            tvHour.setTextSize(2, 22.0f);
            double perHour = market.perHour;
            int envColor = R.color.accent_green;
            // Example: with minimum 20 and good 30, a rate of 25 is yellow, 19.99 is red, and 30
            // or more is green.
            if (perHour < market.minimumPerHour) {
                envColor = R.color.accent_red;
            } else if (perHour < market.goodPerHour) {
                envColor = R.color.accent_yellow;
            }
            tvHour.setTextColor(ContextCompat.getColor(row.getContext(), envColor));
            tvHour.setTypeface(tvHour.getTypeface(), 1);
            row.addView(tvHour);

            // A null perKm leaves the hourly rate alone in the row.
            if (market.perKm != null) {
                Object[] arr2 = {String.format(Locale.getDefault(), "%.2f", market.perKm), currencyCode};
                TextView tvKm = new TextView(row.getContext());
                tvKm.setText(tvKm.getContext().getString(R.string.overlay_market_summary_per_km, arr2));
                tvKm.setTextSize(2, 22.0f);
                tvKm.setTextColor(-1);
                tvKm.setPadding(dpToPx(14), 0, 0, 0);
                row.addView(tvKm);
            }
            summaryLayout.addView(row);

            TextView tvOffers = new TextView(summaryLayout.getContext());
            // The offer count fills the first placeholder, and the minimum rate, already joined
            // with its currency symbol, fills the second.
            tvOffers.setText(tvOffers.getContext().getString(R.string.overlay_market_summary_offers, new Object[]{market.offers, String.format(Locale.getDefault(), "%.2f", market.minimumPerHour) + " " + currencyCode}));
            tvOffers.setTextSize(2, 12.0f);
            tvOffers.setTextColor(mutedTextColor);
            tvOffers.setPadding(0, dpToPx(4), 0, 0);
            summaryLayout.addView(tvOffers);
            addView(summaryLayout);
        }

        if (forecast != null) {
            LinearLayout forecastLayout = new LinearLayout(getContext());
            forecastLayout.setOrientation(LinearLayout.VERTICAL);
            forecastLayout.setPadding(dpToPx(12), dpToPx(10), dpToPx(12), dpToPx(10));
            int bgColor = Color.parseColor("#33FFC107");
            int borderColor = Color.parseColor("#66FFC107");
            GradientDrawable forecastBg = new GradientDrawable();
            forecastBg.setCornerRadius((float) dpToPx(10));
            forecastBg.setColor(bgColor);
            forecastBg.setStroke(dpToPx(1), borderColor);
            forecastLayout.setBackground(forecastBg);

            TextView tvForecast = new TextView(forecastLayout.getContext());
            String fmt = String.format(Locale.getDefault(), "%.2f %s", forecast.getPoorHour(), CurrencyPref.INSTANCE.symbol(tvForecast.getContext()));
            // until is taken as epoch milliseconds and shown in the device's 12- or 24-hour time
            // format.
            String timeStr = DateFormat.getTimeFormat(tvForecast.getContext()).format(new Date(forecast.getUntil()));
            tvForecast.setText(tvForecast.getContext().getString(R.string.overlay_advice_thr_forecast, fmt, timeStr));
            tvForecast.setTextSize(2, 13.0f);
            tvForecast.setTextColor(-1);
            forecastLayout.addView(tvForecast);

            TextView tvOpenThr = new TextView(forecastLayout.getContext());
            tvOpenThr.setText(tvOpenThr.getContext().getString(R.string.overlay_advice_btn_open_threshold));
            tvOpenThr.setTextSize(2, 14.0f);
            tvOpenThr.setTextColor(Color.parseColor("#FFD54F"));
            tvOpenThr.setPadding(0, dpToPx(6), 0, 0);
            tvOpenThr.setClickable(true);
            // Clicks on this line go to an ActionClickListener bound to this card.
            tvOpenThr.setOnClickListener(new ActionClickListener(this, 8));
            forecastLayout.addView(tvOpenThr);
            LinearLayout.LayoutParams forecastLp = new LinearLayout.LayoutParams(-1, -2);
            forecastLp.topMargin = dpToPx(6);
            forecastLayout.setLayoutParams(forecastLp);
            addView(forecastLayout);
        }

        // Items are added in list order below the optional sections, each with a 6 dp gap above
        // it.
        for (OverlayItem item : items) {
            View cardView;
            if (item instanceof AlertItem) {
                AlertItem alert = (AlertItem) item;
                cardView = new InfoCardView(wrapper, alert.title, alert.body);
            } else if (item instanceof MarketItem) {
                cardView = new AdviceCardView(wrapper, ((MarketItem) item).advice,
                        new AcceptAdviceAction(this, (MarketItem) item), 24);
            } else {
                throw new NoWhenBranchMatchedException();
            }
            LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(-1, -2);
            itemLp.topMargin = dpToPx(6);
            cardView.setLayoutParams(itemLp);
            viewsById.put(item.getId(), cardView);
            addView(cardView);
        }

        // The two buttons appear only with shift data: the primary uses accent on dark text, the
        // secondary danger on white.
        if (shift != null) {
            String ctaPrimary = wrapper.getString(R.string.overlay_advice_btn_cta_primary);
            Intrinsics.checkNotNullExpressionValue(ctaPrimary, "getString(...)");
            PrimaryButtonAction primaryAction = new PrimaryButtonAction(this);
            addView(createButton(ctaPrimary, accentColor, darkColor, primaryAction));
            String ctaSecondary = wrapper.getString(R.string.overlay_advice_btn_cta_secondary);
            Intrinsics.checkNotNullExpressionValue(ctaSecondary, "getString(...)");
            SecondaryButtonAction secondaryAction = new SecondaryButtonAction(this);
            addView(createButton(ctaSecondary, dangerColor, -1, secondaryAction));
        }

        // Chosen after the item loop because it depends on whether any item view was registered.
        int hintRes = viewsById.isEmpty() ? R.string.overlay_hint_empty : R.string.overlay_hint_idle;
        TextView tvHint = new TextView(wrapper);
        tvHint.setText(wrapper.getString(hintRes));
        tvHint.setTextSize(2, 11.0f);
        tvHint.setTextColor(mutedTextColor);
        // Gravity 17 is CENTER.
        tvHint.setGravity(17);
        tvHint.setPadding(dpToPx(4), dpToPx(8), dpToPx(4), dpToPx(2));
        addView(tvHint);
    }

    /**
     * Builds a full-width bold button with a rounded background and a 10 dp top gap;
     * FunctionClickListener wraps the callback so a click runs it. The caller must add the
     * returned view.
     */
    public final TextView createButton(String action, int bgColor, int textColor, Function0 callback) {
        TextView btn = new TextView(getContext());
        btn.setText(action);
        btn.setTextSize(2, 16.0f);
        btn.setTextColor(textColor);
        btn.setTypeface(btn.getTypeface(), 1);
        btn.setGravity(17);
        btn.setPadding(dpToPx(12), dpToPx(12), dpToPx(12), dpToPx(12));

        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius((float) dpToPx(8));
        bg.setColor(bgColor);
        btn.setBackground(bg);
        btn.setClickable(true);
        btn.setOnClickListener(new FunctionClickListener(callback, 0));

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
        lp.topMargin = dpToPx(10);
        btn.setLayoutParams(lp);
        return btn;
    }

    /**
     * Minutes are floored from durationMs, a negative one taken as 0. From 60 min on, hours and
     * remaining minutes are shown; e.g. 3,959,999 gives 65 min, shown as 1 and 5.
     */
    public final String formatDuration(long durationMs) {
        Context context = getContext();
        Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
        long minutes = (RangesKt.coerceAtLeast(durationMs, 0L) / 60000);
        long hours = minutes / 60;
        String timeStr = hours > 0
                ? context.getString(R.string.duration_hours_minutes, hours, minutes % 60)
                : context.getString(R.string.duration_minutes, minutes);
        Intrinsics.checkNotNullExpressionValue(timeStr, "getString(...)");
        // The minutes or hours text is then placed into the shift-duration template, so the result
        // also carries that template's wording.
        String duration = getContext().getString(R.string.overlay_shift_duration, timeStr);
        Intrinsics.checkNotNullExpressionValue(duration, "getString(...)");
        return duration;
    }

    /**
     * Converts dp to pixels with the current display density and truncates the result, e.g. 1 dp
     * at density 2.625 gives 2 px.
     */
    public final int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(1, dp, getResources().getDisplayMetrics());
    }

    /**
     * Posts one refresh 30 s after each attach, only when autoRefresh is set and shift is
     * non-null. The task is stored so onDetachedFromWindow can cancel it.
     */
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!autoRefresh) {
            return;
        }
        ShiftState originalShift = shift;
        if (originalShift == null) {
            return;
        }
        ShiftRefreshTask task = new ShiftRefreshTask(this, originalShift, 18, false);
        postDelayed(task, 30_000L);
        refreshTask = task;
    }

    /**
     * Removes any pending refresh and clears the field, so a later attach starts with a fresh
     * task.
     */
    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (refreshTask != null) {
            removeCallbacks(refreshTask);
        }
        refreshTask = null;
    }
}
