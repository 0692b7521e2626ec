/*
 * Holds a shared empty SegmentSource constant and one mutable static slot.
 */
package app.coroutines;

import common.SegmentSource;

public abstract class CoroutineSingletons {
    public static final SegmentSource EMPTY = new SegmentSource(null, null, null, 2);
    public static SegmentSource current;
}
