/*
 * Zero-argument callback handed to each market item's advice card. Invoking it reads the item's
 * advice and passes it to the owning card's listener through onAdviceAccepted, then returns
 * Kotlin's Unit.
 */
package app.overlay;

import com.example.smartdriver.history.MarketWatch;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class AcceptAdviceAction extends Lambda implements Function0 {
    public final AdviceCardView2 card;
    public final MarketItem item;

    public AcceptAdviceAction(AdviceCardView2 cardView, MarketItem marketItem) {
        super(0);
        card = cardView;
        item = marketItem;
    }

    @Override
    public final Object invoke() {
        MarketWatchListener company = card.listener;
        MarketWatch.Advice inner = this.item.advice;
        company.onAdviceAccepted(inner);
        return Unit.INSTANCE;
    }
}
