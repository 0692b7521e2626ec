/*
 * Function objects that turn one record into one line of JSON ending in a newline, for writing
 * line-delimited files. The kind field picks the shape: kind 0 passes a TimeSegment to
 * ShiftTracker.toJson, and any other kind builds a compact object from a ShiftEntry. The two
 * shared static instances are the ones handed to joinToString. Any exception escapes unchanged
 * through sneakyThrow.
 */
package shift;

import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.json.JSONObject;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public final class LineFormatter extends Lambda implements Function1 {
    public static final LineFormatter segmentLineFormatter = new LineFormatter(1, 0);
    public static final LineFormatter entryLineFormatter = new LineFormatter(1, 1);
    /**
     * Selects the branch in invoke: 0 formats a TimeSegment, and every other value formats a
     * ShiftEntry.
     */
    public final int kind;

    public LineFormatter(int arity, int kind) {
        super(arity);
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            switch (this.kind) {
                case 0:
                    TimeSegment t = (TimeSegment) obj;
                    Intrinsics.checkNotNullParameter(t, "it");
                    // Lê o campo só para garantir que o ShiftTracker está inicializado.
                    ScheduledThreadPoolExecutor scheduler = ShiftTracker.scheduler;
                    return ShiftTracker.toJson(t).concat("\n");
                default:
                    ShiftEntry entry = (ShiftEntry) obj;
                    Intrinsics.checkNotNullParameter(entry, "e");
                    StringBuilder builder = new StringBuilder();
                    JSONObject json = new JSONObject();
                    // Keys are short, and "s" is always written; every other key appears only when
                    // its value is set, so readers must treat a missing key as an absent value.
                    json.put("s", entry.shiftStart);
                    String v = entry.vehicle;
                    // A vehicle that is blank, such as "  ", is omitted entirely instead of being
                    // stored as an empty value.
                    if (!StringsKt.isBlank(v)) {
                        json.put("v", v);
                    }
                    Number k0 = entry.kmStart;
                    if (k0 != null) {
                        // kmStart and kmEnd are written as longs, so 12.7 becomes 12; bolt, uber
                        // and other stay doubles.
                        json.put("k0", k0.longValue());
                    }
                    Number k1 = entry.kmEnd;
                    if (k1 != null) {
                        json.put("k1", k1.longValue());
                    }
                    Number eb = entry.bolt;
                    if (eb != null) {
                        json.put("eb", eb.doubleValue());
                    }
                    Number eu = entry.uber;
                    if (eu != null) {
                        json.put("eu", eu.doubleValue());
                    }
                    Number eo = entry.other;
                    if (eo != null) {
                        json.put("eo", eo.doubleValue());
                    }
                    // Example: an entry with shiftStart 1000 and only uber 15.5 set yields
                    // {"s":1000,"eu":15.5} plus a newline, with keys in whatever order JSONObject
                    // produces.
                    return builder.append(json.toString()).append('\n').toString();
            }
        } catch (Throwable thrown) {
            // Rethrows the original throwable without wrapping, so callers see its real type,
            // checked exceptions included.
            throw sneakyThrow(thrown);
        }
    }

    // Relança a exceção tal como está, sem a embrulhar.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T lets a checked Throwable leave without being declared; the
        // RuntimeException return type exists only so callers can write throw.
        throw (T) thrown;
    }
}
