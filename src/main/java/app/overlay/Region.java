/*
 * An immutable rectangle made of four integer edges, with value equality, a hash code and a
 * readable string form. No ordering between the edges is checked.
 */
package app.overlay;

public final class Region {

    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public Region(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Region)) return false;
        Region otherRegion = (Region) other;
        if (this.left != otherRegion.left) return false;
        if (this.top != otherRegion.top) return false;
        if (this.right != otherRegion.right) return false;
        return this.bottom == otherRegion.bottom;
    }

    @Override
    public int hashCode() {
        // This is the usual 31-multiplier chain over left, top, right and bottom. Region(1, 2, 3,
        // 4) gives ((1 × 31 + 2) × 31 + 3) × 31 + 4 = 31810.
        return ((((((Integer) this.left).hashCode() * 31) + ((Integer) this.top).hashCode()) * 31)
                + ((Integer) this.right).hashCode()) * 31
                + ((Integer) this.bottom).hashCode();
    }

    @Override
    public String toString() {
        // The output looks like "Region(left=1, top=2, right=3, bottom=4)", with the edges in
        // constructor order.
        return "Region(left=" + this.left
                + ", top=" + this.top
                + ", right=" + this.right
                + ", bottom=" + this.bottom + ")";
    }
}
