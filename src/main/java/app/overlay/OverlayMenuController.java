/*
 * Handles a market-watch listener's callbacks by rebuilding the service's market card or panel.
 * Each of the two action callbacks first closes the panel and any card, then builds a gradient
 * card with a title, a body and two buttons and shows it through showMarketCard. Dismissal clears
 * the temporary threshold and reopens the panel. Accepting advice applies the advised hourly
 * thresholds, drops market items from the event list, marks the advice seen and reopens the panel.
 */
package app.overlay;

import app.referral.ReferralAction;

import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import com.example.smartdriver.R;
import com.example.smartdriver.history.MarketWatch;
import com.example.smartdriver.history.TemporaryThreshold;
import com.example.smartdriver.overlay.OverlayService;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class OverlayMenuController implements MarketWatchListener {
    public final OverlayService service;

    public OverlayMenuController(OverlayService overlayService) {
        this.service = overlayService;
    }

    @Override
    public final void onPrimaryAction() {
        AtomicBoolean atomicBoolean = OverlayService.running;
        OverlayService overlayService = this.service;
        overlayService.removePanel();
        overlayService.removeMarketCard();
        // Both buttons wrap this same ReferralAction (code 4) in a BooleanCallbackAction and
        // differ only in the second argument, 0 or 1.
        ReferralAction referralAction = new ReferralAction(overlayService, 4);
        ButtonPanelView v = new ButtonPanelView(overlayService);
        v.setOrientation(1);
        v.setPadding(v.dpToPx(14.0f), v.dpToPx(12.0f), v.dpToPx(14.0f), v.dpToPx(12.0f));
        GradientDrawable g = new GradientDrawable();
        // Shape 0 is GradientDrawable.RECTANGLE; together with the corner radius it gives a
        // rounded card.
        g.setShape(0);
        g.setCornerRadius(v.dpToPx(10.0f));
        g.setOrientation(GradientDrawable.Orientation.TL_BR);
        int accent = ButtonPanelView.accentColor;
        // This is a three-stop gradient from top-left to bottom-right. The first two stops blend
        // the accent with white (-1) by factors 0.65 and 0.18. The third blends it with opaque
        // black (-16777216) by 0.18. The stops sit at offsets 0, 0.38 and 1.
        g.setColors(new int[]{ButtonPanelView.blendColor(accent, -1, 0.65f), ButtonPanelView.blendColor(accent, -1, 0.18f), ButtonPanelView.blendColor(accent, -16777216, 0.18f)}, new float[]{0.0f, 0.38f, 1.0f});
        v.setBackground(g);
        TextView t = new TextView(overlayService);
        t.setText(overlayService.getString(R.string.overlay_shift_prompt_title));
        // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so text size follows the user's font scale;
        // typeface style 1 below is Typeface.BOLD.
        t.setTextSize(2, 18.0f);
        int textColor = ButtonPanelView.textColor;
        t.setTextColor(textColor);
        t.setTypeface(t.getTypeface(), 1);
        v.addView(t);
        TextView s = new TextView(overlayService);
        s.setText(overlayService.getString(R.string.overlay_shift_prompt_body));
        s.setTextSize(2, 14.0f);
        s.setTextColor(ButtonPanelView.subtextColor);
        // Only a top padding of 4 dp separates the body from the title.
        s.setPadding(0, v.dpToPx(4.0f), 0, 0);
        v.addView(s);
        String string = overlayService.getString(R.string.overlay_shift_btn_pause);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        // The pause button pairs the warning colour with the normal text colour. The end-shift
        // button below pairs the danger colour with white text (-1).
        v.addView(v.makeButton(string, ButtonPanelView.warningColor, textColor, new BooleanCallbackAction(referralAction, 0)));
        String string2 = overlayService.getString(R.string.shift_end_action);
        Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
        v.addView(v.makeButton(string2, ButtonPanelView.dangerColor, -1, new BooleanCallbackAction(referralAction, 1)));
        overlayService.showMarketCard(v, null);
    }

    @Override
    public final void onSecondaryAction() {
        AtomicBoolean atomicBoolean = OverlayService.running;
        OverlayService overlayService = this.service;
        overlayService.removePanel();
        overlayService.removeMarketCard();
        // The card is built like the one in onPrimaryAction but uses the break-reminder texts. Its
        // second button is a cancel that runs ItemCleanupAction code 1, which only removes the
        // market card.
        ReferralAction referralAction = new ReferralAction(overlayService, 4);
        ItemCleanupAction itemCleanupAction = new ItemCleanupAction(overlayService, 1);
        ButtonPanelView v = new ButtonPanelView(overlayService);
        v.setOrientation(1);
        v.setPadding(v.dpToPx(14.0f), v.dpToPx(12.0f), v.dpToPx(14.0f), v.dpToPx(12.0f));
        GradientDrawable g = new GradientDrawable();
        g.setShape(0);
        g.setCornerRadius(v.dpToPx(10.0f));
        g.setOrientation(GradientDrawable.Orientation.TL_BR);
        int accent = ButtonPanelView.accentColor;
        g.setColors(new int[]{ButtonPanelView.blendColor(accent, -1, 0.65f), ButtonPanelView.blendColor(accent, -1, 0.18f), ButtonPanelView.blendColor(accent, -16777216, 0.18f)}, new float[]{0.0f, 0.38f, 1.0f});
        v.setBackground(g);
        TextView t = new TextView(overlayService);
        t.setText(overlayService.getString(R.string.overlay_break_reminder_title));
        t.setTextSize(2, 18.0f);
        int textColor = ButtonPanelView.textColor;
        t.setTextColor(textColor);
        t.setTypeface(t.getTypeface(), 1);
        v.addView(t);
        TextView s = new TextView(overlayService);
        s.setText(overlayService.getString(R.string.overlay_break_reminder_body));
        s.setTextSize(2, 14.0f);
        s.setTextColor(ButtonPanelView.subtextColor);
        s.setPadding(0, v.dpToPx(4.0f), 0, 0);
        v.addView(s);
        String string = overlayService.getString(R.string.overlay_shift_btn_pause);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        v.addView(v.makeButton(string, ButtonPanelView.warningColor, textColor, new BooleanCallbackAction(referralAction, 0)));
        String string2 = overlayService.getString(R.string.cancel);
        Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
        v.addView(v.makeButton(string2, ButtonPanelView.mutedColor, -1, itemCleanupAction));
        overlayService.showMarketCard(v, null);
    }

    @Override
    public final void onDismiss() {
        AtomicBoolean atomicBoolean = OverlayService.running;
        OverlayService overlayService = this.service;
        overlayService.getClass();
        // Dismissal clears any threshold applied by onAdviceAccepted before the fab state is
        // refreshed and the panel reopens.
        TemporaryThreshold.INSTANCE.clear(overlayService);
        overlayService.updateFabState();
        overlayService.showPanel();
    }

    @Override
    public final void onAdviceAccepted(MarketWatch.Advice advice) {
        // Advice without a suggested poor hour is ignored completely: no threshold is applied,
        // nothing is removed and the panel is not shown.
        Double suggestedPoor = advice.getSuggestedPoorHour();
        if (suggestedPoor != null) {
            double poor = suggestedPoor.doubleValue();
            Double suggestedGood = advice.getSuggestedGoodHour();
            // A missing good-hour value falls back to the poor one. For example, poor 12.0 with no
            // good value applies 12.0 for both.
            double good = suggestedGood != null ? suggestedGood.doubleValue() : poor;
            TemporaryThreshold.INSTANCE.apply(this.service, poor, good);
            OverlayService overlayService = this.service;
            // Drop the market items from the event list
            ArrayList events = overlayService.events;
            // ItemTypeFilter matches only MarketItem, so other kinds of event stay in the list.
            CollectionsKt.removeAll(events, ItemTypeFilter.INSTANCE);
            MarketWatch.INSTANCE.markSeen(overlayService);
            overlayService.updateFabState();
            overlayService.showPanel();
        }
    }
}
