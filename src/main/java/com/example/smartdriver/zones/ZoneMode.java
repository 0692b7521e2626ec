package com.example.smartdriver.zones;

import kotlin.text.StringsKt;

import java.util.Locale;

/**
 * Which end of an offer a no-go zone blocks. Pure logic, no Android deps.
 *
 *   both (default): rides starting OR ending in the zone are blocked.
 *   dropoff:        only rides ENDING in the zone are blocked. Rides starting there OK.
 *   pickup:         only rides STARTING in the zone are blocked. Rides ending there OK.
 *
 * A missing or unknown mode is treated as both.
 */
public final class ZoneMode {
    public static final ZoneMode INSTANCE = new ZoneMode();

    private ZoneMode() {}

    public static final String BOTH = "both";
    public static final String PICKUP = "pickup";
    public static final String DROPOFF = "dropoff";

    /**
     * Unknown, blank or null modes normalize to BOTH and block both ends. Only an explicit dropoff
     * turns pickup blocking off, and vice versa.
     */
    public final boolean blocksPickup(String mode) {
        return !DROPOFF.equals(normalize(mode));
    }
    public final boolean blocksDropoff(String mode) {
        return !PICKUP.equals(normalize(mode));
    }

    public static String normalize(String mode) {
        // Locale.ROOT keeps the match independent of the device locale, so "PICKUP" lower-cases to
        // pickup everywhere.
        String m = mode == null ? "" : StringsKt.trim((CharSequence) mode).toString().toLowerCase(Locale.ROOT);
        if (DROPOFF.equals(m)) return DROPOFF;
        if (PICKUP.equals(m)) return PICKUP;
        return BOTH;
    }
}
