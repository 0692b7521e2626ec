/*
 * No-argument action with two behaviours chosen by the action code. Code 0 removes every
 * MarketItem from the service's event list, and any other code removes the market card. Both
 * return Unit.
 */
package app.overlay;

import com.example.smartdriver.overlay.OverlayService;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ItemCleanupAction extends Lambda implements Function0 {
    public final int action;
    public final OverlayService service;

    public ItemCleanupAction(OverlayService overlayService, int i) {
        super(0);
        this.action = i;
        this.service = overlayService;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        OverlayService overlayService = this.service;
        switch (this.action) {
            case 0:
                ArrayList events = overlayService.events;
                // Matching items are collected into a separate list first, so the removals below
                // do not run while events is being iterated.
                ArrayList marketItems = new ArrayList();
                for (Object element : events) {
                    if (element instanceof MarketItem) {
                        marketItems.add(element);
                    }
                }
                for (MarketItem mi : (ArrayList<MarketItem>) marketItems) {
                    overlayService.removeEvent(mi.marketId);
                }
                return unit;
            // OverlayMenuController uses code 1 for the cancel button on its break-reminder card.
            default:
                AtomicBoolean atomicBoolean = OverlayService.running;
                overlayService.removeMarketCard();
                return unit;
        }
    }
}
