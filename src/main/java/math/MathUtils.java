package math;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import shift.SegmentKind;
import shift.Shift;
import shift.SortComparator;
import shift.TimeSegment;

/**
 * Reads the shift log (work_time.jsonl segments) as shifts, breaks and short stops, with the same
 * limits ShiftTracker keeps: a pause of more than 11 h (39600000 ms) or a lost stretch of more
 * than 30 min (1800000 ms) ends a shift, and only a rest of at least 15 min (900000 ms) counts as
 * a break; a shorter one inside work is a short stop.
 */
public abstract class MathUtils {

    /**
     * Sorted by start, with touching or overlapping segments of the same kind joined, e.g. two
     * WORK pieces 08:00–09:00 and 09:00–10:00 become one 08:00–10:00.
     */
    public static ArrayList<TimeSegment> merged(List<TimeSegment> segments) {
        ArrayList<TimeSegment> sorted = new ArrayList<>(segments);
        Collections.sort(sorted, new SortComparator(3));
        ArrayList<TimeSegment> out = new ArrayList<>();
        for (TimeSegment seg : sorted) {
            TimeSegment last = out.isEmpty() ? null : out.get(out.size() - 1);
            if (last != null && last.state == seg.state && seg.from <= last.to) {
                out.set(out.size() - 1, new TimeSegment(last.from, Math.max(last.to, seg.to), last.state));
            } else {
                out.add(seg);
            }
        }
        return out;
    }

    /** The parts of the segments that fall inside [from, to]; segments wholly outside are left out. */
    public static ArrayList<TimeSegment> segmentsBetween(List<TimeSegment> segments, long from, long to) {
        ArrayList<TimeSegment> out = new ArrayList<>();
        for (TimeSegment seg : segments) {
            if (seg.to > from && seg.from < to) {
                out.add(new TimeSegment(Math.max(seg.from, from), Math.min(seg.to, to), seg.state));
            }
        }
        return out;
    }

    /** True when the time between two work stretches ends the shift. */
    private static boolean endsShift(long restMs, long lostMs) {
        return restMs > 39600000L || lostMs > 1800000L;
    }

    /**
     * The breaks: rests of at least 15 min between two work stretches of one shift. With
     * openTail, a rest after the last work also counts, as the pause of a shift still running.
     */
    public static ArrayList<TimeSegment> mergedSegments(List<TimeSegment> segments, boolean openTail) {
        ArrayList<TimeSegment> all = merged(segments);
        ArrayList<TimeSegment> out = new ArrayList<>();
        boolean afterWork = false;
        for (int i = 0; i < all.size(); i++) {
            TimeSegment seg = all.get(i);
            if (seg.state == SegmentKind.WORK) {
                afterWork = true;
                continue;
            }
            if (!afterWork || seg.state != SegmentKind.REST || seg.getDuration() < 900000L
                    || endsShift(seg.getDuration(), 0L)) {
                continue;
            }
            boolean workFollows = false;
            for (int j = i + 1; j < all.size() && !workFollows; j++) {
                workFollows = all.get(j).state == SegmentKind.WORK;
            }
            if (workFollows || openTail) {
                out.add(seg);
            }
        }
        return out;
    }

    /** Stops shorter than 15 min between two stretches of work, e.g. a 5 min REST or lost gap. */
    public static int countShortStops(List<TimeSegment> segments) {
        ArrayList<TimeSegment> all = merged(segments);
        int stops = 0;
        for (int i = 1; i + 1 < all.size(); i++) {
            TimeSegment seg = all.get(i);
            if (seg.state != SegmentKind.WORK && seg.getDuration() < 900000L
                    && all.get(i - 1).state == SegmentKind.WORK && all.get(i + 1).state == SegmentKind.WORK) {
                stops++;
            }
        }
        return stops;
    }

    /**
     * The shifts in the log, newest first. A shift runs from the start of its first work stretch
     * to the end of its last; the rest and lost time (and time with no segment, taken as lost)
     * between two stretches decides whether the second one starts a new shift.
     */
    public static List<Shift> toShifts(List<TimeSegment> segments) {
        ArrayList<TimeSegment> all = merged(segments);
        ArrayList<Shift> shifts = new ArrayList<>();
        ArrayList<TimeSegment> current = new ArrayList<>();
        TimeSegment lastWork = null;
        long restMs = 0L;
        long lostMs = 0L;
        for (TimeSegment seg : all) {
            if (seg.state != SegmentKind.WORK) {
                if (seg.state == SegmentKind.REST) restMs += seg.getDuration();
                else lostMs += seg.getDuration();
                current.add(seg);
                continue;
            }
            if (lastWork != null) {
                long covered = 0L;
                for (TimeSegment gap : segmentsBetween(current, lastWork.to, seg.from)) covered += gap.getDuration();
                lostMs += Math.max(seg.from - lastWork.to - covered, 0L);
                if (endsShift(restMs, lostMs)) {
                    shifts.add(toShift(current, lastWork.to));
                    current.clear();
                }
            } else {
                current.clear();
            }
            current.add(seg);
            lastWork = seg;
            restMs = 0L;
            lostMs = 0L;
        }
        if (lastWork != null) {
            shifts.add(toShift(current, lastWork.to));
        }
        Collections.reverse(shifts);
        return shifts;
    }

    private static Shift toShift(List<TimeSegment> segments, long to) {
        ArrayList<TimeSegment> inShift = segmentsBetween(segments, Long.MIN_VALUE, to);
        long from = Long.MAX_VALUE;
        long workMs = 0L;
        for (TimeSegment seg : inShift) {
            if (seg.state == SegmentKind.WORK) {
                from = Math.min(from, seg.from);
                workMs += seg.getDuration();
            }
        }
        long breakMs = 0L;
        for (TimeSegment seg : mergedSegments(inShift, false)) breakMs += seg.getDuration();
        return new Shift(from, to, workMs, breakMs, countShortStops(inShift));
    }
}
