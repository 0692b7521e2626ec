package com.example.smartdriver.zones;

import kotlin.text.StringsKt;

/**
 * Combines the per-end zone resolution from ZoneChecker into a single ZoneHit.
 * Pure logic, no Android dependencies. Blank names count as null:
 *
 *   - null + null  → null  (neither end blocked)
 *   - X     + null → hit("X", PICKUP)
 *   - null  + Y    → hit("Y", DROPOFF)
 *   - X == Y       → hit("X", BOTH)         (one merged label, single place)
 *   - X != Y       → hit("X · Y", BOTH)    (two names joined)
 */
public final class ZoneHits {
    public static final ZoneHits INSTANCE = new ZoneHits();

    private ZoneHits() {}

    /**
     * "both", "pickup" and "dropoff" here are the same values as the ZoneMode constants, so
     * changing one means changing the other.
     */
    public final ZoneHit combine(String zoneForRecol, String zoneForDest) {
        String a = (zoneForRecol == null || StringsKt.isBlank(zoneForRecol)) ? null : zoneForRecol;
        String b = (zoneForDest == null || StringsKt.isBlank(zoneForDest)) ? null : zoneForDest;
        if (a != null && b != null) {
            if (a.equals(b)) return new ZoneHit(a, "both");
            // Different names are joined pickup first, then destination.
            return new ZoneHit(a + " · " + b, "both");
        }
        if (a != null) return new ZoneHit(a, "pickup");
        if (b != null) return new ZoneHit(b, "dropoff");
        return null;
    }
}
