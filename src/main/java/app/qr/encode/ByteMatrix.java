/*
 * Stores a grid of byte cells in row-major arrays, indexed by column x and row y, and renders it
 * as text for inspection.
 */
package app.qr.encode;

public final class ByteMatrix {

    public final byte[][] matrix;
    public final int width;
    public final int height;

    public ByteMatrix(int width, int height) {
        this.matrix = new byte[height][width];
        this.width = width;
        this.height = height;
    }

    public final byte get(int x, int y) {
        return matrix[y][x];
    }

    public final void set(int x, int y, int value) {
        // The int is narrowed to a byte, so values outside -128..127 wrap, e.g. 255 is stored as
        // -1.
        matrix[y][x] = (byte) value;
    }

    @Override
    public final String toString() {
        StringBuilder result = new StringBuilder(2 * width * height + 2);
        for (int y = 0; y < height; ++y) {
            byte[] arr = matrix[y];
            for (int x = 0; x < width; ++x) {
                // 0 and 1 print as " 0" and " 1", and any other value, such as -1, prints two
                // spaces, so a row [1, -1] renders " 1  " then a newline.
                switch (arr[x]) {
                    case 0:
                        result.append(" 0");
                        break;
                    case 1:
                        result.append(" 1");
                        break;
                    default:
                        result.append("  ");
                        break;
                }
            }
            result.append('\n');
        }
        return result.toString();
    }
}
