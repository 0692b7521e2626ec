package com.example.smartdriver.utils;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * Cheap fingerprint of a frame.
 *
 * <p>Samples a coarse grid of pixels across a region and folds them into a
 * single int. Two identical frames hash identically.
 *
 * <p>Cost is about 256 pixel reads regardless of bitmap size.
 */
public final class FrameHash {
    public static final FrameHash INSTANCE = new FrameHash();

    private FrameHash() {}

    /** Number of grid cells sampled per axis (region → GRID_COLS*GRID_ROWS pixels). */
    private static final int GRID_COLS = 16;
    private static final int GRID_ROWS = 16;

    /** Hash the whole bitmap. */
    public final int sample(Bitmap bitmap) {
        return sample(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
    }

    /**
     * Hash a sub-region of {@code bitmap}.
     */
    public final int sample(Bitmap bitmap, Rect region) {
        // Region must lie inside the bitmap or getPixel throws; an empty region returns the seed
        // 17.
        int w = region.width();
        int h = region.height();
        // Steps are floored and never below 1, so a 40 px wide region uses step 2 and samples 20
        // columns, not 16.
        int xStep = Math.max(1, w / GRID_COLS);
        int yStep = Math.max(1, h / GRID_ROWS);

        int hash = 17;
        // Starting at half a step samples roughly the centre of each cell.
        int yStart = region.top + yStep / 2;
        for (int y = yStart; y < region.bottom; y += yStep) {
            int xStart = region.left + xStep / 2;
            for (int x = xStart; x < region.right; x += xStep) {
                int color = bitmap.getPixel(x, y);
                // Weighted brightness, coarsened so small pixel noise
                // doesn't perturb the hash.
                int q = ((color >> 16) & 0xFF) * 3
                      + ((color >> 8) & 0xFF) * 6
                      + (color & 0xFF);
                // q ranges from 0 to 2550; shifting by 6 gives buckets 0 to 39. Int overflow wraps
                // silently.
                hash = hash * 31 + (q >> 6);
            }
        }
        return hash;
    }
}
