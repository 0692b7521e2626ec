/*
 * Adapts the overlay's market watch callbacks to a single HelpToastAction: each of the four events
 * runs the same action, including advice acceptance, whose advice argument is ignored.
 */
package app.capture;

import com.example.smartdriver.history.MarketWatch;

public final class MarketWatchListener implements app.overlay.MarketWatchListener {
    public final HelpToastAction action;

    public MarketWatchListener(HelpToastAction action) {
        this.action = action;
    }

    @Override
    public final void onSecondaryAction() {
        action.invoke();
    }

    @Override
    public final void onPrimaryAction() {
        action.invoke();
    }

    @Override
    public final void onDismiss() {
        action.invoke();
    }

    @Override
    public final void onAdviceAccepted(MarketWatch.Advice advice) {
        action.invoke();
    }
}
