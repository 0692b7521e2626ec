/*
 * An immutable x/y pair of integers with value equality, a hash code and a readable string form.
 */
package app.overlay;

public final class Position {

    public final int posX;
    public final int posY;

    public Position(int posX, int posY) {
        this.posX = posX;
        this.posY = posY;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Position)) return false;
        Position otherPos = (Position) other;
        if (this.posX != otherPos.posX) return false;
        return this.posY == otherPos.posY;
    }

    @Override
    public int hashCode() {
        // Integer.hashCode is the value itself, so the hash is 31 × posX + posY. Position(2, 3)
        // hashes to 65.
        return ((Integer) this.posX).hashCode() * 31 + ((Integer) this.posY).hashCode();
    }

    @Override
    public String toString() {
        return "Position(x=" + this.posX + ", y=" + this.posY + ")";
    }
}
