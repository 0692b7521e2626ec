/*
 * Three-way metric choice stored in preferences as the strings "both", "hour" or "km". getPref
 * gives each constant's string, and Companion.fromPref maps a string back to its constant.
 */
package com.example.smartdriver.utils;

import kotlin.NoWhenBranchMatchedException;

public enum PriorityMetric {
    BOTH,
    HOUR,
    KM;

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public final PriorityMetric fromPref(String pref) {
            if (PriorityMetric.HOUR.getPref().equals(pref)) {
                return PriorityMetric.HOUR;
            }
            // Any string other than "hour" or "km", including null, falls back to BOTH.
            return PriorityMetric.KM.getPref().equals(pref) ? PriorityMetric.KM : PriorityMetric.BOTH;
        }
    }

    public final String getPref() {
        switch (this) {
            case BOTH:
                return "both";
            case HOUR:
                return "hour";
            case KM:
                return "km";
            default:
                throw new NoWhenBranchMatchedException();
        }
    }
}
