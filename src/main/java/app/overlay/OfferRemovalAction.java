/*
 * No-argument action that removes the given alert from the service's events by the alert's alertId
 * and returns Unit.
 */
package app.overlay;

import com.example.smartdriver.overlay.OverlayService;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class OfferRemovalAction extends Lambda implements Function0 {
    public final OverlayService service;
    public final AlertItem alert;

    public OfferRemovalAction(OverlayService overlayService, AlertItem alertItem) {
        super(0);
        this.service = overlayService;
        this.alert = alertItem;
    }

    @Override
    public final Object invoke() {
        // The id is read when the action runs, not when it is built.
        long j = this.alert.alertId;
        AtomicBoolean atomicBoolean = OverlayService.running;
        this.service.removeEvent(j);
        return Unit.INSTANCE;
    }
}
