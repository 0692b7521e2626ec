/*
 * Builds the overlay's pop-up menu as a vertical list of clickable text rows on a rounded dark
 * background. Each row wraps an OverlayMenuAction whose index picks what the row does. The boolean
 * passed to the constructor decides whether the fourth and last row is the fullscreen entry (index
 * 3) or a red close-all entry (index 4).
 */
package app.overlay;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.smartdriver.R;
import com.example.smartdriver.overlay.OverlayService;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import overlaycontrol.OverlayController;

public final class OverlayMenuView extends LinearLayout {
    public final OverlayController host;

    public OverlayMenuView(final OverlayService context, final OverlayController host, final boolean b) {
        super(context);
        this.host = host;
        // 1 is LinearLayout.VERTICAL, so rows stack top to bottom in the order they are added.
        this.setOrientation(1);
        this.setMinimumWidth(this.dpToPx(210.0f));
        final int dpToPx = this.dpToPx(8.0f);
        this.setPadding(dpToPx, dpToPx, dpToPx, dpToPx);
        final GradientDrawable background = new GradientDrawable();
        // Corner radius, stroke, width and padding are given in dp and converted with dpToPx, so
        // the menu keeps the same physical size across screen densities.
        background.setCornerRadius((float)this.dpToPx(14.0f));
        background.setColor(Color.parseColor("#F2202124"));
        background.setStroke(this.dpToPx(1.0f), Color.parseColor("#33FFFFFF"));
        this.setBackground(background);
        final String string = context.getString(R.string.menu_params);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        this.addView(this.createItem(string, false, new OverlayMenuAction(this, 0)));
        final String string2 = context.getString(R.string.menu_stats);
        Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
        this.addView(this.createItem(string2, false, new OverlayMenuAction(this, 1)));
        final String string3 = context.getString(R.string.menu_settings);
        Intrinsics.checkNotNullExpressionValue(string3, "getString(...)");
        this.addView(this.createItem(string3, false, new OverlayMenuAction(this, 2)));
        if (b) {
            final String string4 = context.getString(R.string.menu_fullscreen);
            Intrinsics.checkNotNullExpressionValue(string4, "getString(...)");
            this.addView(this.createItem(string4, false, new OverlayMenuAction(this, 3)));
        }
        else {
            final String string5 = context.getString(R.string.menu_close_all);
            Intrinsics.checkNotNullExpressionValue(string5, "getString(...)");
            this.addView(this.createItem(string5, true, new OverlayMenuAction(this, 4)));
        }
    }

    /**
     * Unit 1 in applyDimension is dp, and the float result is truncated, e.g. 1 dp at density 1.5
     * gives 1.5 and becomes 1 px.
     */
    public final int dpToPx(final float n) {
        return (int)TypedValue.applyDimension(1, n, this.getResources().getDisplayMetrics());
    }

    /**
     * The flag marks a destructive row: true paints the text #FF6E6E and false uses -1, which as
     * an ARGB int is opaque white. Clicks reach the callback through FunctionClickListener.
     */
    public final TextView createItem(final String text, final boolean b, final Function0 callback) {
        final TextView textView = new TextView(this.getContext());
        textView.setText(text);
        textView.setTextColor(b ? Color.parseColor("#FF6E6E") : -1);
        textView.setTextSize(16.0f);
        textView.setGravity(16);
        final int dpToPx = this.dpToPx(16.0f);
        final int dpToPx2 = this.dpToPx(12.0f);
        textView.setPadding(dpToPx, dpToPx2, dpToPx, dpToPx2);
        textView.setClickable(true);
        textView.setOnClickListener(new FunctionClickListener(callback, 1));
        return textView;
    }
}
