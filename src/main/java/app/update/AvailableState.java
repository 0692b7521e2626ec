/*
 * Update state carrying the newer release found by a check. Equality and hash come from that
 * release alone, so two states with equal ReleaseInfo contents compare equal.
 */
package app.update;

import kotlin.jvm.internal.Intrinsics;

public final class AvailableState extends UpdateState {
    public final ReleaseInfo release;

    public AvailableState(ReleaseInfo releaseInfo) {
        this.release = releaseInfo;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AvailableState)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.release, ((AvailableState) obj).release)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Matches equals, which compares only release.
        return this.release.hashCode();
    }

    @Override
    public final String toString() {
        return "Available(release=" + this.release + ")";
    }
}
