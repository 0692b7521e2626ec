/*
 * Builds, on demand, one of several objects tied to the accessibility service. Kind 0 gives an
 * OfferPipeline, 1 the PowerManager, 2 an AccessibilityExecutor, and any other value a map of
 * separate pipelines keyed "uber" and "bolt". Nothing is cached here: each invoke creates new
 * objects, so a caller that needs a single instance must keep the first result.
 */
package app.capture;

import android.os.PowerManager;

import com.example.smartdriver.SmartDriverAccessibilityService;
import com.example.smartdriver.utils.OfferPipeline;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ServiceLazyFactory extends Lambda implements Function0 {
    public final int kind;
    public final SmartDriverAccessibilityService service;

    public ServiceLazyFactory(SmartDriverAccessibilityService smartDriverAccessibilityService, int kind) {
        super(0);
        this.kind = kind;
        this.service = smartDriverAccessibilityService;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return new OfferPipeline(this.service);
            case 1: {
                Object systemService = this.service.getSystemService("power");
                // Yields null instead of failing when the "power" service is absent or is of
                // another type.
                return systemService instanceof PowerManager ? (PowerManager) systemService : null;
            }
            case 2:
                return new AccessibilityExecutor(this.service);
            default:
                // One pipeline per platform
                return MapsKt.mapOf(new Pair("uber", new OfferPipeline(this.service)), new Pair("bolt", new OfferPipeline(this.service)));
        }
    }
}
