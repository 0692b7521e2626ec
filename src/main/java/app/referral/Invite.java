/*
 * Immutable value record for a referral: an invite code plus four integer counters, compared and
 * hashed over all five fields and printed in a Kotlin data-class style.
 */
package app.referral;

import kotlin.jvm.internal.Intrinsics;

import util.HashUtils;

public final class Invite {
    public final String code;
    public final int daysEarned;
    public final int rewardDays;
    public final int capLeft;
    public final int rewarded;

    /**
     * Parameter order puts rewarded second, ahead of daysEarned, unlike the field order, so
     * positional callers must follow this list.
     */
    public Invite(String code, int rewarded, int daysEarned, int rewardDays, int capLeft) {
        this.code = code;
        this.rewarded = rewarded;
        this.daysEarned = daysEarned;
        this.rewardDays = rewardDays;
        this.capLeft = capLeft;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Invite)) {
            return false;
        }
        Invite invite = (Invite) obj;
        // Intrinsics.areEqual treats two null codes as equal and otherwise defers to
        // String.equals.
        if (!Intrinsics.areEqual(this.code, invite.code)) {
            return false;
        }
        if (this.rewarded != invite.rewarded) {
            return false;
        }
        if (this.daysEarned != invite.daysEarned) {
            return false;
        }
        if (this.rewardDays != invite.rewardDays) {
            return false;
        }
        if (this.capLeft != invite.capLeft) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Folds in the same five fields that equals compares, so equal invites always produce
        // equal hashes.
        return Integer.hashCode(this.capLeft) + HashUtils.combine(this.rewardDays, HashUtils.combine(this.daysEarned, HashUtils.combine(this.rewarded, this.code.hashCode() * 31, 31), 31), 31);
    }

    public final String toString() {
        return "Invite(code=" + this.code + ", rewarded=" + this.rewarded + ", daysEarned=" + this.daysEarned
                + ", rewardDays=" + this.rewardDays + ", capLeft=" + this.capLeft + ")";
    }
}
