package com.example.smartdriver.utils

/**
 * Pure, Android-free decision logic that turns the per-platform popup rectangles into a
 * [Plan] of crops.
 *
 * Invalid, heavily-overlapping or trivial windows yield an empty plan.
 *
 * All rectangles are left/top/right/bottom.
 */
object DriverWindowPlan {

    /** Two or more valid windows that overlap by more than this fraction ⇒ unreliable ⇒ empty plan. */
    private const val MAX_OVERLAP_RATIO = 0.15f
    /** A window covering ≥ this fraction of BOTH dimensions looks like "no overlay" ⇒ skip crop. */
    private const val FULL_SCREEN_RATIO = 0.90f
    /** Ignore tiny detections smaller than this many px on either edge. */
    const val MIN_CROP_PX = 100

    /**
     * Coordinates are in the same pixel space as screenW/screenH passed to build.
     */
    data class Window(val platform: String, val left: Int, val top: Int, val right: Int, val bottom: Int) {
        /**
         * An inverted edge pair yields 0 rather than a negative size, so area is never negative.
         */
        val width: Int get() = (right - left).coerceAtLeast(0)
        val height: Int get() = (bottom - top).coerceAtLeast(0)
        /**
         * The product is computed in Long so large sizes cannot overflow Int.
         */
        val area: Long get() = width.toLong() * height.toLong()
    }

    /** Resulting crop plan. `crops.isEmpty()` ⇒ no usable crop. */
    data class Plan(val crops: List<Window>, val splitOverlay: Boolean)

    private val EMPTY = Plan(emptyList(), false)

    private fun Window.clampToScreen(screenW: Int, screenH: Int): Window {
        val l = left.coerceIn(0, screenW)
        val t = top.coerceIn(0, screenH)
        /**
         * The right and bottom edges are clamped against the already-clamped left and top, so the
         * result is never inverted. With screenW 1080, left 1200 gives l = r = 1080, width 0.
         */
        val r = right.coerceIn(l, screenW)
        val b = bottom.coerceIn(t, screenH)
        return Window(platform, l, t, r, b)
    }

    /**
     * On a 1080×2400 screen, width must be ≥ 972 and height must be ≥ 2160.
     */
    private fun Window.coversScreen(screenW: Int, screenH: Int): Boolean =
        width >= screenW * FULL_SCREEN_RATIO && height >= screenH * FULL_SCREEN_RATIO

    /** Overlap area ÷ area of the SMALLER window. */
    fun overlapRatio(a: Window, b: Window): Float {
        val l = maxOf(a.left, b.left)
        val t = maxOf(a.top, b.top)
        val r = minOf(a.right, b.right)
        val btm = minOf(a.bottom, b.bottom)
        // Rectangles that only touch along an edge do not overlap.
        if (r <= l || btm <= t) return 0f
        val inter = (r - l).toLong() * (btm - t).toLong()
        val minArea = minOf(a.area, b.area)
        if (minArea <= 0L) return 0f
        // A small window fully inside a larger one gives 1.0.
        return (inter.toDouble() / minArea).toFloat()
    }

    private fun hasUnreliableOverlap(windows: List<Window>): Boolean {
        for (i in windows.indices) for (j in i + 1 until windows.size) {
            // The comparison is strict: a ratio of exactly 0.15 is still accepted.
            if (overlapRatio(windows[i], windows[j]) > MAX_OVERLAP_RATIO) return true
        }
        return false
    }

    fun build(windows: List<Window>, screenW: Int, screenH: Int): Plan {
        if (screenW <= 0 || screenH <= 0) return EMPTY

        // The size filter applies to the on-screen part after clamping.
        val clean = windows.map { it.clampToScreen(screenW, screenH) }
            .filter { it.width >= MIN_CROP_PX && it.height >= MIN_CROP_PX }
        if (clean.isEmpty()) return EMPTY
        // Unreliable / overlapping detections ⇒ empty plan.
        if (hasUnreliableOverlap(clean)) return EMPTY
        // A single window covering the whole screen looks like "no overlay" ⇒ empty plan.
        if (clean.size == 1 && clean.first().coversScreen(screenW, screenH)) return EMPTY

        // All valid windows are kept; the overlay is split when both uber and bolt are present.
        val platforms = clean.map { it.platform }.toSet()
        // Platform names must match exactly, in lowercase.
        val splitOverlay = platforms.size > 1 && "uber" in platforms && "bolt" in platforms
        // Crops keep input order and clamped coordinates, including windows of other platforms.
        return Plan(clean, splitOverlay)
    }
}
