package common;

import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.costs.CostStoreHelper;
import app.overlay.AdviceCardView2;
import app.overlay.ShiftState;
import com.example.smartdriver.R;

/**
 * Ticks the panel's shift timers: the work and unbroken-work times grow by the time since the card
 * was built (unless the shift is paused), then the task runs again 30 s later. kind is the
 * caller's number for this refresh (18, the panel's timers).
 */
public final class ShiftRefreshTask implements Runnable {
    public final AdviceCardView2 card;
    public final ShiftState shift;
    public final int kind;
    public final boolean paused;

    public ShiftRefreshTask(AdviceCardView2 card, ShiftState shift, int kind, boolean paused) {
        this.card = card;
        this.shift = shift;
        this.kind = kind;
        this.paused = paused;
    }

    @Override
    public final void run() {
        long elapsed = paused ? 0L : Math.max(System.currentTimeMillis() - card.createdAt, 0L);
        TextView work = card.workTimeView;
        if (work != null) {
            work.setText(CostStoreHelper.formatDuration(card.getContext(), shift.workMs + elapsed));
        }
        TextView stretch = card.breakTimeView;
        if (stretch != null) {
            long consecutiveMs = shift.consecutiveMs + elapsed;
            stretch.setText(card.formatDuration(consecutiveMs));
            // The same bands as the card's first draw: red from 6 h, yellow from 5.5 h.
            int color = consecutiveMs >= 6 * 3600000L ? R.color.accent_red
                    : consecutiveMs >= AdviceCardView2.thresholdMs ? R.color.accent_yellow : R.color.accent_green;
            stretch.setTextColor(ContextCompat.getColor(card.getContext(), color));
        }
        card.postDelayed(this, 30_000L);
    }
}
