/*
 * Immutable value holding a platform label and four integer edges. Equality, hashing and the text
 * form are all built from the same five fields, so instances compare by content and can serve as
 * map keys or set members. The constructor rejects a null platform through a Kotlin null check.
 * The edges are stored as given, with no order enforced between left and right or between top and
 * bottom.
 */
package app.capture;

import kotlin.jvm.internal.Intrinsics;
import util.HashUtils;

public final class DriverWindowRegion {
    public final String platform;
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public DriverWindowRegion(String platform, int left, int top, int right, int bottom) {
        Intrinsics.checkNotNullParameter(platform, "platform");
        this.platform = platform;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DriverWindowRegion)) {
            return false;
        }
        DriverWindowRegion other = (DriverWindowRegion) obj;
        if (!Intrinsics.areEqual(this.platform, other.platform) || this.left != other.left || this.top != other.top || this.right != other.right || this.bottom != other.bottom) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Mixes in all five fields that equals compares, so two equal regions hash alike.
        return Integer.hashCode(this.bottom) + HashUtils.combine(this.right, HashUtils.combine(this.top, HashUtils.combine(this.left, this.platform.hashCode() * 31, 31), 31), 31);
    }

    @Override
    public final String toString() {
        // Gives text such as DriverWindowRegion(platform=uber, left=0, top=10, right=100,
        // bottom=200).
        StringBuilder sb = new StringBuilder("DriverWindowRegion(platform=");
        sb.append(this.platform);
        sb.append(", left=");
        sb.append(this.left);
        sb.append(", top=");
        sb.append(this.top);
        sb.append(", right=");
        sb.append(this.right);
        sb.append(", bottom=");
        sb.append(this.bottom);
        sb.append(")");
        return sb.toString();
    }
}
