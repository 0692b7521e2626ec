package settings;

import android.content.Context;
import android.content.SharedPreferences;

import shift.DriverProfile;
import shift.ShiftResult;

/**
 * The driver's profile in "smartdriver_driver_prefs", and the daily goal arithmetic.
 */
public final class AppSettings {
    private AppSettings() {
    }

    /** Missing texts read as empty, a missing expiry or confirmation as null. */
    public static DriverProfile getProfile(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("smartdriver_driver_prefs", 0);
        return new DriverProfile(prefs.getString("name", ""), prefs.getString("nif", ""), prefs.getString("cmtvde", ""),
                prefs.contains("cmtvdeUntil") ? Long.valueOf(prefs.getLong("cmtvdeUntil", 0L)) : null,
                prefs.getBoolean("independent", false), prefs.getString("operatorName", ""),
                prefs.getString("operatorNif", ""), prefs.getString("operatorLicence", ""),
                prefs.contains("confirmedAt") ? Long.valueOf(prefs.getLong("confirmedAt", 0L)) : null);
    }

    /** A profile without a confirmation time keeps the stored one. */
    public static void saveProfile(Context context, DriverProfile profile) {
        SharedPreferences.Editor edit = context.getApplicationContext().getSharedPreferences("smartdriver_driver_prefs", 0).edit()
                .putString("name", profile.name)
                .putString("nif", profile.nif)
                .putString("cmtvde", profile.cmtvde)
                .putBoolean("independent", profile.independent)
                .putString("operatorName", profile.operatorName)
                .putString("operatorNif", profile.operatorNif)
                .putString("operatorLicence", profile.operatorLicence);
        if (profile.cmtvdeUntil != null) {
            edit.putLong("cmtvdeUntil", profile.cmtvdeUntil);
        } else {
            edit.remove("cmtvdeUntil");
        }
        if (profile.confirmedAt != null) {
            edit.putLong("confirmedAt", profile.confirmedAt);
        }
        edit.apply();
    }

    /**
     * The goal at the pace so far: earned over workedMs gives the rate, the rest of the target at
     * that rate gives the time still needed, set against what is left of the 10 h of work allowed
     * in a day (usedMs already worked). Null without worked time, earnings or a target.
     */
    public static ShiftResult calculateGoal(long workedMs, double earned, double target, long usedMs) {
        if (workedMs <= 0L || earned <= 0.0d || target <= 0.0d) {
            return null;
        }
        double perHour = earned / (workedMs / 3600000.0d);
        double remaining = Math.max(target - earned, 0.0d);
        long neededMs = (long) (remaining / perHour * 3600000.0d);
        long roomMs = Math.max(36000000L - usedMs, 0L);
        return new ShiftResult(perHour, remaining, neededMs, earned >= target, roomMs, neededMs > roomMs);
    }
}
