/*
 * Immutable pair of millisecond times, start and lastSeen, compared and hashed by both values.
 */
package shift;

public final class OpenSession {

    public final long start;
    public final long lastSeen;

    public OpenSession(long start, long lastSeen) {
        this.start = start;
        this.lastSeen = lastSeen;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof OpenSession)) return false;
        OpenSession other = (OpenSession)o;
        if (start != other.start) return false;
        if (lastSeen != other.lastSeen) return false;
        return true;
    }

    public int hashCode() {
        // For start = 1 and lastSeen = 2 the hash is 1 * 31 + 2 = 33. Swapped, the values give 2 *
        // 31 + 1 = 63, so field order matters.
        int result = Long.hashCode(start);
        result = result * 31 + Long.hashCode(lastSeen);
        return result;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        // That same pair prints as Open(start=1, lastSeen=2).
        builder.append("Open(start=");
        builder.append(start);
        builder.append(", lastSeen=");
        builder.append(lastSeen);
        builder.append(")");
        return builder.toString();
    }

}
