/*
 * Packs several no-argument callbacks for the zones activity into one Function0, selected by
 * index. Indexes 0, 2 and 3 return 28, 24 and 6 dp in pixels, using the activity's density. Index
 * 1 returns the raw display density. Indexes 4 and 5 clear the last touch point, and 5 also
 * refreshes the hint. Any other index redraws the zones unless drawing is active.
 */
package app.zones.ui;

import com.example.smartdriver.map.ZonesMapActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ZoneMapCallbacks extends Lambda implements Function0 {
    public final  int index;
    public final  ZonesMapActivity activity;

    public ZoneMapCallbacks(ZonesMapActivity zonesMapActivity, int i) {
        // Arity 0 matches the argument-free invoke below.
        super(0);
        this.index = i;
        this.activity = zonesMapActivity;
    }

    private final Unit resetLastPointAndHint() {
        ZonesMapActivity zonesMapActivity = this.activity;
        zonesMapActivity.lastPoint = null;
        zonesMapActivity.updateHint();
        return Unit.INSTANCE;
    }

    private final Float dp6() {
        int i = ZonesMapActivity.ZERO;
        // Example: at density 2.0 this returns 12.0.
        return Float.valueOf(this.activity.getDensity() * 6.0f);
    }

    private final Float displayDensity() {
        return Float.valueOf(this.activity.getResources().getDisplayMetrics().density);
    }

    private final Float dp28() {
        int i = ZonesMapActivity.ZERO;
        // Example: at density 3.0 this returns 84.0.
        return Float.valueOf(this.activity.getDensity() * 28.0f);
    }

    private final Float dp24() {
        int i = ZonesMapActivity.ZERO;
        return Float.valueOf(this.activity.getDensity() * 24.0f);
    }

    private final Unit redrawZonesIfIdle() {
        ZonesMapActivity zonesMapActivity = this.activity;
        if (!zonesMapActivity.drawing) {
            zonesMapActivity.drawZones();
        }
        return Unit.INSTANCE;
    }

    private final Unit clearLastPoint() {
        this.activity.lastPoint = null;
        return Unit.INSTANCE;
    }

    @Override
    public final Object invoke() {
        // Results are boxed as Float or Unit because invoke returns Object.
        switch (this.index) {
            case 0:
                return dp28();
            case 1:
                return displayDensity();
            case 2:
                return dp24();
            case 3:
                return dp6();
            case 4:
                return clearLastPoint();
            case 5:
                return resetLastPointAndHint();
            default:
                return redrawZonesIfIdle();
        }
    }
}
