package settings;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import app.costs2.FixedPeriod;
import app.costs2.FuelType;
import app.costs2.VehicleRecord;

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

    /**
     * One entry of the vehicle list as CostStoreHelper.saveVehicles writes it. An unknown fuel or
     * period reads as the defaults of a new vehicle (diesel, monthly); an entry without an id gives
     * null and is dropped.
     */
    public static VehicleRecord parseVehicle(JSONObject obj) {
        String id = obj.optString("id", "");
        if (id.isEmpty()) {
            return null;
        }
        FuelType fuel = FuelType.DIESEL;
        for (FuelType type : FuelType.values()) {
            if (type.name().equals(obj.optString("fuel"))) {
                fuel = type;
            }
        }
        FixedPeriod period = "WEEK".equals(obj.optString("period")) ? FixedPeriod.WEEK : FixedPeriod.MONTH;
        return new VehicleRecord(id, obj.optString("name", ""), obj.optString("plate", ""), fuel,
                obj.optDouble("cons", 0.0d), obj.optDouble("price", 0.0d), obj.optDouble("fixed", 0.0d), period,
                obj.optDouble("extras", 0.0d), obj.has("insp") ? Long.valueOf(obj.optLong("insp")) : null);
    }
}
