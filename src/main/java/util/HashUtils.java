package util;

/**
 * The hashCode steps shared by the value classes: each folds one field into the running hash
 * as (acc + hash of the field) * factor, the way equals compares them, field by field.
 */
public final class HashUtils {
    private HashUtils() {
    }

    public static int combine(int value, int acc, int factor) {
        return (acc + Integer.hashCode(value)) * factor;
    }

    public static int combine(int acc, int factor, String value) {
        return (acc + value.hashCode()) * factor;
    }

    public static int combineLong(long value, int acc, int factor) {
        return (acc + Long.hashCode(value)) * factor;
    }

    public static int combineDouble(double value, int acc, int factor) {
        return (acc + Double.hashCode(value)) * factor;
    }
}
