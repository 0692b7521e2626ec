/*
 * Immutable earnings snapshot shown in the card's market section. It holds the hourly rate, an
 * optional rate per km, the offer count, and two hourly thresholds that pick the rate's colour.
 */
package app.overlay;

import kotlin.jvm.internal.Intrinsics;
import util.HashUtils;

public final class MarketSummary {
    public final double goodPerHour;
    public final double minimumPerHour;
    public final int offers;
    /**
     * Boxed so it may be null, in which case the card omits the per-km figure.
     */
    public final Double perKm;
    public final double perHour;

    public MarketSummary(double perHour, Double perKm, int offers, double minimumPerHour, double goodPerHour) {
        this.perHour = perHour;
        this.perKm = perKm;
        this.offers = offers;
        this.minimumPerHour = minimumPerHour;
        this.goodPerHour = goodPerHour;
    }

    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof MarketSummary)) {
            return false;
        }
        MarketSummary marketSummary = (MarketSummary) object;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==, and
        // all three double fields are compared this way.
        if (!(Double.compare(this.perHour, marketSummary.perHour) == 0)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.perKm, marketSummary.perKm)) {
            return false;
        }
        if (!(this.offers == marketSummary.offers)) {
            return false;
        }
        if (!(Double.compare(this.minimumPerHour, marketSummary.minimumPerHour) == 0)) {
            return false;
        }
        return Double.compare(this.goodPerHour, marketSummary.goodPerHour) == 0;
    }

    public final int hashCode() {
        double d = this.perHour;
        int intBits = Double.hashCode(d) * 31;
        Double d2 = this.perKm;
        // A null perKm contributes 0 here; the other fields are mixed in the same order that
        // equals checks them.
        return Double.hashCode(this.goodPerHour) + HashUtils.combineDouble(this.minimumPerHour, HashUtils.combine(this.offers, (intBits + (d2 == null ? 0 : d2.hashCode())) * 31, 31), 31);
    }

    public final String toString() {
        return "Market(perHour=" + this.perHour + ", perKm=" + this.perKm + ", offers=" + this.offers + ", minimumPerHour=" + this.minimumPerHour + ", goodPerHour=" + this.goodPerHour + ")";
    }
}
