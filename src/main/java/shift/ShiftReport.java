/*
 * Builds shift reports for a chosen period and shares them as either a semicolon-separated CSV or
 * a multi-page A4 PDF. Both exports draw on the same inputs: shifts from filterRecords, per-day
 * rows from buildRows, and a ShiftSummary from computeSummary, whose CRC32 check string covers the
 * listed shifts. PDF drawing passes its mutable state (current page, canvas, baseline y and page
 * number) through Kotlin Ref holders. This lets ensureSpace, startNewPage and drawFooterNotes swap
 * pages in the middle of any table. Every page is closed by drawFooterNotes, which stamps a QR
 * code of the buildSummaryText text, wrapped notes and the page number before finishing the page.
 * Finished files go to an exports folder in the cache directory and are handed to a share chooser
 * through a FileProvider URI.
 */
package shift;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;

import androidx.core.content.FileProvider;

import app.costs.CostStoreHelper;
import app.shift.ShiftMetaUtils;

import com.example.smartdriver.R;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Ref.FloatRef;
import kotlin.jvm.internal.Ref.IntRef;
import kotlin.jvm.internal.Ref.ObjectRef;
import kotlin.ranges.RangesKt;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;
import math.MathUtils;
import settings.AppSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;

/**
 * Holds only static helpers; being abstract, it cannot be instantiated directly.
 */
public abstract class ShiftReport {

    // A4 page size in PostScript points
    private static final int W = 595;
    private static final int H = 842;
    /**
     * Serves as both the left margin and the right inset: exportPdf uses W - MARGIN_X = 555 as its
     * right edge, which gives a text width of 515 points.
     */
    private static final float MARGIN_X = 40f;
    /**
     * Baseline of the first line on each new page; startNewPage resets y to this value.
     */
    private static final float MARGIN_Y = 56f;

    /**
     * Report period choices, each a string resource paired with a day count in the form the period
     * parameters below accept. A count of 0 becomes a cutoff of 0 through daysAgoMillis, so no
     * shift is dropped by time.
     */
    public static final List<Pair> periods = Arrays.asList(
            new Pair(R.string.period_month, 28),
            new Pair(R.string.period_week, 7),
            new Pair(R.string.period_three_months, 90),
            new Pair(R.string.period_year, 365),
            new Pair(R.string.period_all, 0));

    /**
     * Returns the cutoff num days before now in epoch milliseconds, or 0 for num <= 0. The long
     * cast keeps the product from overflowing int: 365 days is 31,536,000,000 ms, beyond int
     * range. For num = 7 the offset is 604,800,000 ms.
     */
    public static long daysAgoMillis(int num, long now) {
        return num <= 0 ? 0L : now - (long) num * 24L * 60L * 60L * 1_000L;
    }

    public static String fileName(String ext) {
        // Locale.US keeps the date digits ASCII whatever the device locale. Two exports of the
        // same type on the same day get the same name, so the later one replaces the earlier file
        // in the exports folder.
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        return "RouteBook-turnos-" + date + "." + ext;
    }

    /**
     * The authority must match a FileProvider declared as the package name plus ".fileprovider",
     * and that provider's path configuration must cover the file; otherwise getUriForFile throws
     * IllegalArgumentException.
     */
    public static void shareFile(Context ctx, File file, String mime) {
        Uri uri = FileProvider.getUriForFile(
                ctx,
                ctx.getPackageName() + ".fileprovider",
                file);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mime);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, ctx.getString(R.string.report_subject));
        // Without this grant, the app picked in the chooser could not open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        ctx.startActivity(Intent.createChooser(
                intent,
                ctx.getString(R.string.report_share)));
    }

    /**
     * Quotes a field only when it holds the ';' separator or a double quote, and doubles any inner
     * quotes. So a"b becomes "a""b", while text without either character passes through unchanged.
     */
    public static String quoteCsv(String s) {
        if (!StringsKt.contains(s, ';', false) && !StringsKt.contains(s, '"', false)) {
            return s;
        }
        return "\"" + StringsKt.replace(
                s, "\"", "\"\"", false) + "\"";
    }

    /**
     * Restores LEFT alignment afterwards because the same Paint objects are shared with
     * left-aligned drawText calls elsewhere in the report.
     */
    public static void drawRightText(Canvas canvas, String text, float rightX, float y, Paint paint) {
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(text, rightX, y, paint);
        paint.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * Greedy word wrap: each word joins the current line while the measured candidate still fits
     * width; otherwise the line is emitted and the word starts a new one. A word wider than width
     * is never split and takes a line of its own, extending past width. Empty text yields an empty
     * list, because the lone empty word never makes current non-empty.
     */
    public static ArrayList<String> wrapText(String text, Paint paint, float width) {
        ArrayList<String> lines = new ArrayList<>();
        StringBuilder current = new StringBuilder();

        // Splits on single spaces only, so consecutive spaces produce empty words, which survive
        // as extra spaces inside a line.
        for (String word : StringsKt.split(text, new char[]{' '}, false, 0)) {
            String candidate = current.length() == 0
                    ? word
                    : current + " " + word;

            if (paint.measureText(candidate) <= width) {
                current = new StringBuilder(candidate);
                continue;
            }

            // Guards the first word of the text: if that word alone is too wide, there is no
            // earlier line to emit.
            if (current.length() > 0) {
                lines.add(current.toString());
            }

            current = new StringBuilder(word);
        }

        // Flushes the last line, which the loop only ever holds in current.
        if (current.length() > 0) {
            lines.add(current.toString());
        }

        return lines;
    }

    /**
     * Finishes the open page by drawing the QR code, its label, the wrapped notes and the page
     * number, then calling doc.finishPage. When pageRef is empty (before the first page, or right
     * after a finish) it returns without drawing. That lets startNewPage call it unconditionally.
     */
    public static void drawFooterNotes(ObjectRef pageRef, float right, String summaryText, Context ctx, Paint smallPaint, IntRef pageNum, PdfDocument doc, ObjectRef canvasRef) {
        PdfDocument.Page page = (PdfDocument.Page) pageRef.element;
        if (page == null) return;
        Canvas canvas = page.getCanvas();

        // QR code of the summary: size=80, left of the right edge
        final float QR_SIZE = 80f;
        final float qrLeft = right - QR_SIZE;
        // With H = 842 the code spans y 696 to 776, its label sits at 786 and the page number at
        // 818. exportPdf's BOTTOM_Y of 672 keeps body text above this block.
        final float qrTop = H - 146f;

        boolean[][] matrix = ShiftMetaUtils.encodeMatrix(summaryText);
        // A null matrix skips the code and its white background, but the label below is still
        // drawn.
        if (matrix != null) {
            // four empty cells of quiet zone on each side
            float cell = QR_SIZE / (matrix.length + 8);
            // White background
            Paint bg = new Paint();
            bg.setColor(Color.WHITE);
            canvas.drawRect(qrLeft, qrTop, qrLeft + QR_SIZE, qrTop + QR_SIZE, bg);
            // Black cells
            Paint qrPaint = new Paint();
            qrPaint.setColor(Color.BLACK);
            qrPaint.setStyle(Paint.Style.FILL);
            // Cell (r, c) is placed at offset (index + 4) cells, past the four-cell quiet zone.
            // For example, a 21-row matrix gets cells of 80 / 29 ≈ 2.76 points, so the first drawn
            // cell starts about 11 points inside the square.
            for (int r = 0; r < matrix.length; r++) {
                boolean[] row = matrix[r];
                for (int c = 0; c < row.length; c++) {
                    if (row[c]) {
                        float cx = (c + 4) * cell + qrLeft;
                        float cy = (r + 4) * cell + qrTop;
                        // Each square is drawn half a point larger than a cell, so neighbouring
                        // dark cells overlap instead of leaving thin gaps between them.
                        canvas.drawRect(cx, cy, cx + cell + 0.5f, cy + cell + 0.5f, qrPaint);
                    }
                }
            }
        }
        String qrLabel = ctx.getString(R.string.shifts_qr_label);
        drawRightText(canvas, qrLabel, right, qrTop + QR_SIZE + 10f, smallPaint);

        // Notes start at y 702, beside the QR code rather than below it, and step down 10 points
        // per wrapped line.
        float noteY = H - 140f;
        String notesText = ctx.getString(R.string.pdf_notes);
        // Notes stop 14 points short of the QR code; with right = 555 this gives 475 - 40 - 14 =
        // 421 points of width.
        float footerMaxWidth = qrLeft - MARGIN_X - 14f;
        ArrayList<String> noteLines = wrapText(notesText, smallPaint, footerMaxWidth);
        for (String noteLine : noteLines) {
            canvas.drawText(noteLine, MARGIN_X, noteY, smallPaint);
            noteY += 10f;
        }
        // Prints the number this page was started with, since startNewPage increments only after
        // the finish.
        String pageLabel = ctx.getString(R.string.pdf_page, pageNum.element);
        drawRightText(canvas, pageLabel, right, H - 24f, smallPaint);

        // Order matters: drawing must happen before finishPage. Clearing both refs afterwards is
        // what makes the next ensureSpace open a fresh page instead of drawing on a finished one.
        doc.finishPage(page);
        pageRef.element = null;
        canvasRef.element = null;
    }

    /**
     * Draws the daily table's column headings and the rule beneath them. The x positions and
     * widths must match the day rows in exportPdf: day at 40 with width 78, start at 122 and end
     * at 160 with width 34, right edges at 262, 330, 380, 468 and right. It first reserves 34
     * points, more than its own 17-point advance, so a heading is not left at a page bottom with
     * no room for a 12-point row under it.
     */
    public static void drawWorkHeader(ObjectRef canvasRef, Context ctx, FloatRef yRef, Paint headerPaint, float right, float lineEnd, Paint footerPaint, float bottom, IntRef pageNum, PdfDocument doc, ObjectRef pageRef, String pageTitle, String summaryText) {
        ensureSpace(canvasRef, yRef, bottom, pageNum, doc, pageRef, pageTitle, footerPaint, lineEnd, summaryText, ctx, 34f);
        Canvas c1 = (Canvas) canvasRef.element;
        String dayLabel = ctx.getString(R.string.pdf_col_day);
        drawEllipsizedText(c1, dayLabel, MARGIN_X, yRef.element, 78f, headerPaint);
        Canvas c2 = (Canvas) canvasRef.element;
        String startLabel = ctx.getString(R.string.pdf_col_start);
        drawEllipsizedText(c2, startLabel, 122f, yRef.element, 34f, headerPaint);
        Canvas c3 = (Canvas) canvasRef.element;
        String endLabel = ctx.getString(R.string.pdf_col_end);
        drawEllipsizedText(c3, endLabel, 160f, yRef.element, 34f, headerPaint);
        Canvas c4 = (Canvas) canvasRef.element;
        String workedLabel = ctx.getString(R.string.pdf_col_worked);
        drawRightText(c4, workedLabel, 262f, yRef.element, headerPaint);
        Canvas c5 = (Canvas) canvasRef.element;
        String pausedLabel = ctx.getString(R.string.pdf_col_paused);
        drawRightText(c5, pausedLabel, 330f, yRef.element, headerPaint);
        Canvas c6 = (Canvas) canvasRef.element;
        String restLabel = ctx.getString(R.string.pdf_col_rest);
        drawRightText(c6, restLabel, 380f, yRef.element, headerPaint);
        Canvas c7 = (Canvas) canvasRef.element;
        String unclassifiedLabel = ctx.getString(R.string.pdf_col_unclassified);
        drawRightText(c7, unclassifiedLabel, 468f, yRef.element, headerPaint);
        Canvas c8 = (Canvas) canvasRef.element;
        String max24Label = ctx.getString(R.string.pdf_col_max24);
        drawRightText(c8, max24Label, right, yRef.element, headerPaint);
        // Moves 5 points down to the rule, then 12 more to the baseline of the first row.
        yRef.element += 5f;
        Canvas c9 = (Canvas) canvasRef.element;
        c9.drawLine(MARGIN_X, yRef.element, lineEnd, yRef.element, footerPaint);
        yRef.element += 12f;
    }

    /**
     * Builds the multi-line text encoded in the footer QR code. Profile lines appear only for
     * non-blank fields, and the unclassified and days-over lines only when positive, so the line
     * count varies. The title, period, shift count, totals, integrity check and fixed last line
     * are always present.
     */
    public static String buildSummaryText(Context ctx, DriverProfile prof, ShiftSummary sm) {
        DateFormat fmt = android.text.format.DateFormat.getMediumDateFormat(ctx);
        StringBuilder sb = new StringBuilder();

        sb.append(ctx.getString(R.string.pdf_title)).append('\n');

        if (!StringsKt.isBlank(prof.name)) {
            sb.append(ctx.getString(R.string.profile_name)).append(": ")
                    .append(prof.name).append('\n');
        }

        if (!StringsKt.isBlank(prof.cmtvde)) {
            sb.append(ctx.getString(R.string.profile_cmtvde)).append(": ")
                    .append(prof.cmtvde).append('\n');
        }

        if (!StringsKt.isBlank(prof.operatorName)) {
            sb.append(ctx.getString(R.string.profile_operator)).append(": ")
                    .append(prof.operatorName).append('\n');
        }

        sb.append(ctx.getString(
                        R.string.pdf_period,
                        fmt.format(new Date(sm.startedAt)),
                        fmt.format(new Date(sm.endsAt))))
                .append('\n');

        sb.append(ctx.getString(R.string.pdf_shifts_count)).append(": ")
                .append(sm.shifts).append('\n');

        sb.append(ctx.getString(R.string.pdf_total_worked)).append(": ")
                .append(CostStoreHelper.formatDuration(ctx, sm.workMs)).append('\n');

        sb.append(ctx.getString(R.string.pdf_total_paused)).append(": ")
                .append(CostStoreHelper.formatDuration(ctx, sm.breakMs)).append('\n');

        if (sm.unclassifiedMs > 0L) {
            sb.append(ctx.getString(R.string.pdf_total_unclassified)).append(": ")
                    .append(CostStoreHelper.formatDuration(ctx, sm.unclassifiedMs)).append('\n');
        }

        if (sm.daysOverLimit > 0) {
            sb.append(ctx.getString(R.string.pdf_days_over)).append(": ")
                    .append(sm.daysOverLimit).append('\n');
        }

        sb.append(ctx.getString(R.string.pdf_integrity)).append(": ")
                .append(sm.check).append('\n');

        sb.append("routebook.example");

        return sb.toString();
    }

    /**
     * Writes three semicolon-separated blocks split by blank lines: summary key/value pairs, one
     * row per day from buildRows, and one row per shift from filterRecords. Durations are whole
     * minutes by integer division, so 119,999 ms becomes 1. The text is encoded as UTF-8, written
     * to the cache exports folder and shared as text/csv.
     */
    public static void exportCsv(Context ctx, int period) {
        DriverProfile prof = AppSettings.getProfile(ctx);
        Map<Long, ShiftEntry> entries = ShiftMetaUtils.loadEntries(ctx);

        DateFormat datetimeFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);

        StringBuilder sb = new StringBuilder();

        // -- Block 1: Summary --
        List<Shift> shifts = filterRecords(ctx, period);
        // computeSummary calls buildRows and reads the clock on its own, separately from the
        // buildRows call for Block 2 further down.
        ShiftSummary sm = computeSummary(
                ctx, shifts, entries, period);

        sb.append(ctx.getString(R.string.profile_name)).append(';')
                .append(quoteCsv(prof.name)).append('\n');

        sb.append(ctx.getString(R.string.profile_cmtvde)).append(';')
                .append(quoteCsv(prof.cmtvde)).append('\n');

        sb.append(ctx.getString(R.string.profile_operator)).append(';')
                .append(quoteCsv(prof.operatorName)).append('\n');

        // Uses the fixed yyyy-MM-dd HH:mm pattern here, while the PDF and QR text use the device's
        // medium date format.
        sb.append(ctx.getString(R.string.pdf_period_label)).append(';')
                .append(datetimeFmt.format(new Date(sm.startedAt)))
                .append(" / ")
                .append(datetimeFmt.format(new Date(sm.endsAt)))
                .append('\n');

        sb.append(ctx.getString(R.string.pdf_shifts_count)).append(';')
                .append(sm.shifts).append('\n');

        sb.append(ctx.getString(R.string.total_worked_minutes)).append(';')
                .append(sm.workMs / (60 * 1_000L)).append('\n');

        sb.append(ctx.getString(R.string.total_paused_minutes)).append(';')
                .append(sm.breakMs / (60 * 1_000L)).append('\n');

        sb.append(ctx.getString(R.string.total_unclassified_minutes)).append(';')
                .append(sm.unclassifiedMs / (60 * 1_000L)).append('\n');

        sb.append(ctx.getString(R.string.pdf_days_over)).append(';')
                .append(sm.daysOverLimit).append('\n');

        sb.append(ctx.getString(R.string.pdf_integrity)).append(';')
                .append(sm.check).append("\n\n");

        // -- Block 2: Daily summary table --
        List<String> dayHeaders = Arrays.asList(
                ctx.getString(R.string.pdf_col_day),
                ctx.getString(R.string.pdf_col_start),
                ctx.getString(R.string.pdf_col_end),
                ctx.getString(R.string.col_worked_minutes),
                ctx.getString(R.string.col_paused_minutes),
                ctx.getString(R.string.pdf_col_rest),
                ctx.getString(R.string.pdf_col_unclassified),
                ctx.getString(R.string.pdf_col_max24)
        );

        sb.append(String.join(";", dayHeaders)).append('\n');

        DateFormat dayFmt = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        DateFormat tmFmt = new SimpleDateFormat("HH:mm", Locale.US);

        List<DayRow> rows = buildRows(ctx, period);

        // Start and end cells stay empty on a day that has only unclassified time, because
        // firstStart and lastEnd come from work segments alone.
        for (DayRow r : rows) {
            sb.append(dayFmt.format(new Date(r.dayStart))).append(';')
                    .append(r.firstStart != null ? tmFmt.format(new Date(r.firstStart)) : "")
                    .append(';')
                    .append(r.lastEnd != null ? tmFmt.format(new Date(r.lastEnd)) : "")
                    .append(';')
                    .append(r.workMs / (60 * 1_000L)).append(';')
                    .append(r.breakMs / (60 * 1_000L)).append(';')
                    .append(r.missingBreakMs() / (60 * 1_000L)).append(';')
                    .append(r.unclassifiedMs / (60 * 1_000L)).append(';')
                    .append(r.maxRolling24hMs / (60 * 1_000L)).append('\n');
        }

        sb.append('\n');

        // -- Block 3: Detailed shifts --
        List<String> shiftHeaders = Arrays.asList(
                ctx.getString(R.string.table_day),
                ctx.getString(R.string.pdf_col_shift_end),
                ctx.getString(R.string.col_worked_minutes),
                ctx.getString(R.string.col_paused_minutes),
                ctx.getString(R.string.col_stops),
                ctx.getString(R.string.pdf_col_vehicle),
                ctx.getString(R.string.pdf_col_km)
        );

        sb.append(String.join(";", shiftHeaders)).append('\n');

        for (Shift s : shifts) {
            // Shift metadata is keyed by the shift's start time; a shift with no stored entry gets
            // empty vehicle and km cells.
            ShiftEntry e = entries.get(s.from);
            Long distance = e != null ? e.distance() : null;

            sb.append(datetimeFmt.format(new Date(s.from))).append(';')
                    .append(datetimeFmt.format(new Date(s.to))).append(';')
                    .append(s.workMs / (60 * 1_000L)).append(';')
                    .append(s.breakMs / (60 * 1_000L)).append(';')
                    .append(s.shortStops).append(';')
                    .append(quoteCsv(e != null && e.vehicle != null ? e.vehicle : ""))
                    .append(';')
                    .append(distance != null ? distance.toString() : "")
                    .append('\n');
        }

        // The same cache subfolder is used by exportPdf and must be reachable through the
        // FileProvider for shareFile to build its URI.
        File dir = new File(ctx.getCacheDir(), "exports");
        dir.mkdirs();

        File file = new File(dir, fileName("csv"));
        ShiftMetaUtils.writeBytes(file, sb.toString().getBytes(StandardCharsets.UTF_8));
        shareFile(ctx, file, "text/csv");
    }

    /**
     * Produces one DayRow per calendar day, from the start day's midnight up to now. For each day
     * it sums work and unclassified durations over what segmentsBetween returns for [d, next),
     * takes break time from the merged segments clipped to the day, and counts short stops. It
     * also finds the first work start, the last work end and the largest value the rolling
     * function yields. Days with neither work nor unclassified time are left out.
     */
    public static List buildRows(Context context, int period) {
        long now = System.currentTimeMillis();
        ArrayList<TimeSegment> s = ShiftTracker.collectWorkTimes(context, now);
        Calendar cal = Calendar.getInstance();
        long min = daysAgoMillis(period, now);
        // For all history, the start is the earliest segment start, or now when there are no
        // segments.
        if (period <= 0) {
            Long first = null;
            for (TimeSegment seg : s) {
                if (first == null || first.compareTo(seg.from) > 0) first = seg.from;
            }
            min = first != null ? first : now;
        }
        // Calendar fields 11 to 14 are HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND, so firstDay is
        // the local midnight of the start day; a cutoff at 15:42 rounds back to 00:00 that day.
        cal.setTimeInMillis(min);
        cal.set(11, 0);
        cal.set(12, 0);
        cal.set(13, 0);
        cal.set(14, 0);
        long firstDay = cal.getTimeInMillis();
        CalendarDayMapper nextDay = new CalendarDayMapper(cal, 1);
        // Returns an empty list when the first day's midnight is not before now.
        if (now <= firstDay) return EmptyList.INSTANCE;
        ArrayList<DayRow> out = new ArrayList<>();
        // d steps through successive boundaries produced by nextDay. The last slice is cut at now,
        // so today's row covers only time already elapsed.
        for (long d = ((Number) new CalendarDayMapper(cal, 0).invoke(firstDay)).longValue(); d < now; d = ((Number) nextDay.invoke(d)).longValue()) {
            long next = Math.min(((Number) nextDay.invoke(d)).longValue(), now);
            ArrayList<TimeSegment> ss = MathUtils.segmentsBetween(s, d, next);
            long w = 0;
            List<TimeSegment> workSegs = new ArrayList<>();
            for (TimeSegment seg : ss) if (seg.state == SegmentKind.WORK) workSegs.add(seg);
            for (TimeSegment seg : (workSegs).toArray(new TimeSegment[0])) w += seg.getDuration();
            long u = 0;
            List<TimeSegment> unclassSegs = new ArrayList<>();
            for (TimeSegment seg : ss) if (seg.state == SegmentKind.UNCLASSIFIED) unclassSegs.add(seg);
            for (TimeSegment seg : (unclassSegs).toArray(new TimeSegment[0])) u += seg.getDuration();
            // A day with only break time gets no row.
            if (w > 0 || u > 0) {
                long b = 0;
                ArrayList<TimeSegment> mergedAll = MathUtils.mergedSegments(s, false);
                List<TimeSegment> filteredBreaks = new ArrayList<>();
                // Break time comes from the merged list of all segments rather than from ss. Any
                // merged segment overlapping [d, next) adds its clipped length, so one running
                // 23:00 to 01:00 adds an hour to each of the two days it spans.
                for (TimeSegment seg : (mergedAll).toArray(new TimeSegment[0]))
                    if (!(seg.to <= d || seg.from >= next)) filteredBreaks.add(seg);
                for (TimeSegment seg : (filteredBreaks).toArray(new TimeSegment[0]))
                    b += RangesKt.coerceAtLeast(Math.min(seg.to, next) - Math.max(seg.from, d), 0L);
                List<TimeSegment> ds = new ArrayList<>();
                for (TimeSegment seg : ss) if (seg.state == SegmentKind.WORK) ds.add(seg);
                int ns = MathUtils.countShortStops(ss);
                // first and last stay null when the day has no work segment; the exporters print
                // empty cells for them.
                Long first = null;
                for (TimeSegment seg : ds) {
                    if (first == null || first.compareTo(seg.from) > 0) first = seg.from;
                }
                Long last = null;
                for (TimeSegment seg : ds) {
                    if (last == null || last.compareTo(seg.to) < 0) last = seg.to;
                }
                // Largest rolling 24 h work total over the work segments of this day
                Sequence workInRange = SequencesKt.filter(CollectionsKt.asSequence(s), new WorkSegmentEndFilter(d, next));
                ShiftListFunction rollingWork = new ShiftListFunction(0, s);
                Iterator iterator = workInRange.iterator();
                Comparable max = null;
                while (iterator.hasNext()) {
                    Comparable value = (Comparable) rollingWork.invoke(iterator.next());
                    if (max == null || max.compareTo(value) < 0) max = value;
                }
                Long maxWork = (Long) max;
                // Falls back to zero when no segment passes the filter.
                long m24 = maxWork != null ? maxWork : 0L;
                out.add(new DayRow(d, w, b, u, ns, first, last, m24));
            }
        }
        return out;
    }

    /**
     * Draws text left-aligned, shortening it with a trailing ellipsis when it is wider than
     * maxWidth. The kept prefix is what breakText fits into maxWidth minus the ellipsis width
     * (clamped at 0), with trailing spaces trimmed. With maxWidth 34 and an ellipsis 8 points
     * wide, the prefix must fit 26 points. When the ellipsis alone is wider than maxWidth, no
     * characters are kept and only the ellipsis is drawn.
     */
    public static void drawEllipsizedText(Canvas canvas, String text, float x, float y, float maxWidth, Paint paint) {
        paint.setTextAlign(Paint.Align.LEFT);
        float width = paint.measureText(text);
        if (width <= maxWidth) {
            canvas.drawText(text, x, y, paint);
            return;
        }
        String ellipsis = "\u2026";
        float ellipsisWidth = paint.measureText(ellipsis);
        float target = RangesKt.coerceAtLeast(maxWidth - ellipsisWidth, 0f);
        int chars = paint.breakText(text, true, target, null);
        if (chars < 0) chars = 0;
        String out = StringsKt.trimEnd((CharSequence) StringsKt.take(text, chars)).toString() + ellipsis;
        canvas.drawText(out, x, y, paint);
    }

    /**
     * Draws one line at the left margin after ensureSpace, then moves y down by lineHeight. The
     * canvas is read only after ensureSpace because that call may have replaced the page.
     */
    public static void drawTextLine(ObjectRef canvasRef, FloatRef yRef, float bottom, IntRef pageNum, PdfDocument doc, ObjectRef pageRef, String pageTitle, Paint footerPaint, float right, String summaryText, Context ctx, String text, Paint paint, float lineHeight) {
        ensureSpace(canvasRef, yRef, bottom, pageNum, doc, pageRef, pageTitle, footerPaint, right, summaryText, ctx, lineHeight);
        Canvas c = (Canvas) canvasRef.element;
        c.drawText(text, MARGIN_X, yRef.element, paint);
        yRef.element += lineHeight;
    }

    /**
     * Starts a page when none is open (first call, or after drawFooterNotes cleared the refs) or
     * when the next line would pass bottom. With y = 660, lineHeight 14 and bottom 672, the test
     * gives 674 > 672, so a new page begins. After a break, y is already at the new page's top
     * before the caller draws.
     */
    public static void ensureSpace(ObjectRef canvasRef, FloatRef yRef, float bottom, IntRef pageNum, PdfDocument doc, ObjectRef pageRef, String pageTitle, Paint footerPaint, float right, String summaryText, Context ctx, float lineHeight) {
        if (canvasRef.element == null || yRef.element + lineHeight > bottom) {
            startNewPage(pageNum, doc, pageRef, canvasRef, yRef, pageTitle, footerPaint, right, summaryText, ctx);
        }
    }

    /**
     * Folds every shift into one CRC32 in list order, so the check depends on the order from
     * filterRecords as well as the values. Each shift contributes
     * from|to|workMinutes|breakMinutes|shortStops|vehicle|distance in UTF-8, with a missing
     * vehicle or distance as empty text. A shift with 3 short stops and no entry therefore ends in
     * "|3||". Minutes are truncated, so changes under a minute leave the check unchanged.
     */
    public static ShiftSummary computeSummary(Context ctx, List<Shift> shifts, Map<Long, ShiftEntry> entries, int period) {
        CRC32 crc = new CRC32();
        for (Shift s : shifts) {
            ShiftEntry e = entries.get(s.from);
            String vehicle = e != null ? e.vehicle : null;
            String distance = null;
            if (e != null) {
                Long d = e.distance();
                if (d != null) {
                    distance = d.toString();
                }
            }
            // A limit of -1 tells joinToString never to truncate, so the "..." marker is not used.
            byte[] bytes = CollectionsKt.joinToString(Arrays.asList(
                            s.from, s.to, s.workMs / (60 * 1_000L), s.breakMs / (60 * 1_000L), s.shortStops,
                            vehicle == null ? "" : vehicle, distance == null ? "" : distance),
                    "|", "", "", -1, "...", null).getBytes(StandardCharsets.UTF_8);
            crc.update(bytes);
        }
        long now = System.currentTimeMillis();
        List<DayRow> rows = buildRows(ctx, period);
        long from;
        // For all history, the period starts at the first row's midnight, or at now when there are
        // no rows; otherwise it is the plain cutoff, not rounded to midnight.
        if (period <= 0) {
            DayRow first = CollectionsKt.firstOrNull(rows);
            from = first != null ? first.dayStart : now;
        } else {
            from = daysAgoMillis(period, now);
        }
        int count = 0;
        for (int i = 0; i < shifts.size(); i++) count++;
        // Worked and paused totals are summed from the shifts. Unclassified time exists only per
        // day, so it is summed from the rows.
        long worked = 0;
        for (Shift s : shifts) worked += s.workMs;
        long paused = 0;
        for (Shift s : shifts) paused += s.breakMs;
        long unclassified = 0;
        for (DayRow row : rows) unclassified += row.unclassifiedMs;
        int daysOver = 0;
        if (!rows.isEmpty()) {
            // Applies the same 36,000,000 ms test that exportPdf uses to colour a day's rolling
            // maximum, so the count matches the highlighted cells.
            for (DayRow row : rows) {
                // more than 10 hours
                if (row.maxRolling24hMs > 36000000L) daysOver++;
            }
        }
        // %08X pads the value to eight uppercase hex digits, so a CRC of 0x1A2B prints as
        // 00001A2B.
        String check = String.format(Locale.US, "%08X", Long.valueOf(crc.getValue()));
        return new ShiftSummary(from, now, count, worked, paused, unclassified, daysOver, check);
    }

    /**
     * Draws the header row of the detailed shift table. Its positions must
     * match the shift rows in exportPdf: widths 95 and 40, right edges at 245, 318 and 375,
     * vehicle at 390 with width 105, and km at right.
     */
    public static void drawShiftHeader(ObjectRef canvasRef, Context ctx, FloatRef yRef, Paint headerPaint, float right, float lineEnd, Paint footerPaint, float bottom, IntRef pageNum, PdfDocument doc, ObjectRef pageRef, String pageTitle, String summaryText) {
        // Reserves 34 points for the same reason as drawWorkHeader: room for the heading's
        // 17-point advance plus at least one 12-point row.
        ensureSpace(canvasRef, yRef, bottom, pageNum, doc, pageRef, pageTitle, footerPaint, lineEnd, summaryText, ctx, 34f);

        Canvas c1 = (Canvas) canvasRef.element;
        String day = ctx.getString(R.string.table_day);
        drawEllipsizedText(c1, day, MARGIN_X, yRef.element, 95f, headerPaint);

        Canvas c2 = (Canvas) canvasRef.element;
        String toLabel = ctx.getString(R.string.pdf_col_shift_end);
        // The end column starts at 140, directly after the 95-point day cell that begins at the
        // margin.
        drawEllipsizedText(c2, toLabel, 140f, yRef.element, 40f, headerPaint);

        Canvas c3 = (Canvas) canvasRef.element;
        String workLabel = ctx.getString(R.string.pdf_col_worked);
        drawRightText(c3, workLabel, 245f, yRef.element, headerPaint);

        Canvas c4 = (Canvas) canvasRef.element;
        String pauseLabel = ctx.getString(R.string.pdf_col_paused);
        drawRightText(c4, pauseLabel, 318f, yRef.element, headerPaint);

        Canvas c5 = (Canvas) canvasRef.element;
        String stopsLabel = ctx.getString(R.string.pdf_col_stops);
        drawRightText(c5, stopsLabel, 375f, yRef.element, headerPaint);

        Canvas c6 = (Canvas) canvasRef.element;
        String vehicleLabel = ctx.getString(R.string.pdf_col_vehicle);
        drawEllipsizedText(c6, vehicleLabel, 390f, yRef.element, 105f, headerPaint);

        Canvas c7 = (Canvas) canvasRef.element;
        String kmLabel = ctx.getString(R.string.pdf_col_km);
        drawRightText(c7, kmLabel, right, yRef.element, headerPaint);

        yRef.element += 5f;

        Canvas c8 = (Canvas) canvasRef.element;
        c8.drawLine(MARGIN_X, yRef.element, lineEnd, yRef.element, footerPaint);
        yRef.element += 12f;
    }

    /**
     * Closes the open page, if any, then opens the next one at A4 size. IntRef starts at 0, so the
     * first call creates page 1. Only later pages get the running title in footerPaint, because
     * exportPdf draws its own larger title on page 1. Afterwards y is 56 on page 1 and 76 on later
     * pages.
     */
    public static void startNewPage(IntRef pageNum, PdfDocument doc, ObjectRef pageRef, ObjectRef canvasRef, FloatRef yRef, String pageTitle, Paint footerPaint, float right, String summaryText, Context ctx) {
        // Draw footer on current page before starting new one
        drawFooterNotes(pageRef, right, summaryText, ctx,
                footerPaint, pageNum, doc, canvasRef);

        pageNum.element++;
        PdfDocument.PageInfo pi = new PdfDocument.PageInfo.Builder(W, H, pageNum.element).create();
        PdfDocument.Page p = doc.startPage(pi);
        pageRef.element = p;
        canvasRef.element = p.getCanvas();
        yRef.element = MARGIN_Y; // top margin

        if (pageNum.element > 1) {
            p.getCanvas().drawText(pageTitle, MARGIN_X, yRef.element, footerPaint);
            yRef.element += 20f;
        }
    }

    /**
     * Builds the PDF top to bottom: title and period, driver lines, summary pairs, the daily
     * table, the shift table and a wrapped note. It then finishes the last page, writes the file
     * and shares it. Almost every line goes through ensureSpace, so a page may end between any two
     * lines. The table loops compare pageNum before and after ensureSpace and redraw their column
     * header when it changed.
     */
    public static void exportPdf(Context ctx, int period) {
        DriverProfile prof = AppSettings.getProfile(ctx);
        Map<Long, ShiftEntry> entries = ShiftMetaUtils.loadEntries(ctx);
        List<Shift> shifts = filterRecords(ctx, period);
        List<DayRow> days = buildRows(ctx, period);
        ShiftSummary sum = computeSummary(ctx, shifts, entries, period);

        DateFormat dateFmt = android.text.format.DateFormat.getMediumDateFormat(ctx);
        DateFormat tmFmt = android.text.format.DateFormat.getTimeFormat(ctx);

        String summaryText = buildSummaryText(ctx, prof, sum);

        PdfDocument doc = new PdfDocument();

        Paint bold = new Paint();
        bold.setTextSize(16f);
        bold.setTypeface(Typeface.DEFAULT_BOLD);

        Paint subtitle = new Paint();
        subtitle.setTextSize(12f);
        subtitle.setTypeface(Typeface.DEFAULT_BOLD);

        Paint body = new Paint();
        body.setTextSize(9f);
        body.setTypeface(Typeface.DEFAULT_BOLD);

        Paint daySmall = new Paint();
        daySmall.setTextSize(9f);

        Paint bodySmall = new Paint();
        bodySmall.setTextSize(10f);

        // colored draws the rest and unclassified cells when their value is positive, and the
        // max-24 h cell when it is over the limit.
        Paint colored = new Paint();
        colored.setTextSize(9f);
        colored.setColor(-5036514);
        colored.setTypeface(Typeface.DEFAULT_BOLD);

        Paint footer = new Paint();
        footer.setTextSize(8f);
        footer.setColor(-11184811);

        // Body text must stay above y 672, leaving the band below for drawFooterNotes, whose QR
        // code starts at 696.
        final float BOTTOM_Y = H - 170f;

        ObjectRef pageRef = new ObjectRef();
        ObjectRef canvasRef = new ObjectRef();
        FloatRef yRef = new FloatRef();
        // These holders carry the page state shared by all helpers; they start empty with pageNum
        // at 0 until startNewPage runs.
        IntRef pageNum = new IntRef();

        final float RIGHT = W - MARGIN_X;

        String pageTitle = ctx.getString(R.string.pdf_title);
        // Running title for pages after the first: the title alone, or the title and driver name
        // joined by an em dash when a name is set.
        String headerLine = String.join(" \u2014 ",
                CollectionsKt.listOfNotNull(
                        pageTitle,
                        StringsKt.isBlank(prof.name) ? null : prof.name));

        startNewPage(pageNum, doc, pageRef, canvasRef, yRef, headerLine, footer, RIGHT, summaryText, ctx);

        // No ensureSpace is needed here because startNewPage has just opened page 1 at y 56.
        Canvas canvas1 = (Canvas) canvasRef.element;
        canvas1.drawText(ctx.getString(R.string.pdf_title), MARGIN_X, yRef.element, bold);
        yRef.element += 20f;

        Canvas canvas2 = (Canvas) canvasRef.element;
        canvas2.drawText(
                ctx.getString(
                        R.string.pdf_period,
                        dateFmt.format(new Date(sum.startedAt)),
                        dateFmt.format(new Date(sum.endsAt))),
                MARGIN_X, yRef.element, footer);
        yRef.element += 22f;

        // An empty profile prints one placeholder line. Otherwise each non-blank field gets a
        // line, and the passenger line, chosen by prof.independent, is always added last.
        if (prof.isEmpty()) {
            String nameStr = ctx.getString(R.string.pdf_driver_header);
            drawTextLine(canvasRef, yRef, BOTTOM_Y, pageNum, doc, pageRef, headerLine, footer, RIGHT, summaryText, ctx, nameStr, bodySmall, 16f);
        } else {
            String nameLine = !StringsKt.isBlank(prof.name)
                    ? ctx.getString(R.string.profile_name) + ": " + prof.name : null;
            String nifLine = !StringsKt.isBlank(prof.nif)
                    ? ctx.getString(R.string.profile_nif) + ": " + prof.nif : null;
            String cmtvdeLine = !StringsKt.isBlank(prof.cmtvde)
                    ? ctx.getString(R.string.profile_cmtvde) + ": " + prof.cmtvde : null;
            String operatorLine = null;
            if (!StringsKt.isBlank(prof.operatorName)) {
                // The licence is added in parentheses after the operator name only when it is
                // non-blank.
                String detail = StringsKt.isBlank(prof.operatorLicence) ? null : prof.operatorLicence;
                operatorLine = ctx.getString(R.string.profile_operator) + ": " + prof.operatorName
                        + (detail != null ? " (" + detail + ")" : "");
            }
            for (String line : CollectionsKt.listOfNotNull(
                    nameLine,
                    nifLine,
                    cmtvdeLine,
                    operatorLine,
                    ctx.getString(prof.independent ? R.string.pdf_driver_line_passenger : R.string.pdf_driver_line_no_passenger)
            )) {
                drawTextLine(canvasRef, yRef, BOTTOM_Y, pageNum, doc, pageRef, headerLine, footer, RIGHT, summaryText, ctx, line, bodySmall, 14f);
            }
        }

        yRef.element += 8f;
        String summaryTitle = ctx.getString(R.string.pdf_summary);
        drawTextLine(canvasRef, yRef, BOTTOM_Y, pageNum, doc, pageRef, headerLine, footer, RIGHT, summaryText, ctx, summaryTitle, subtitle, 18f);

        List<Pair> summaryItems = Arrays.asList(
                new Pair(ctx.getString(R.string.pdf_shifts_count), String.valueOf(sum.shifts)),
                new Pair(ctx.getString(R.string.pdf_total_worked), CostStoreHelper.formatDuration(ctx, sum.workMs)),
                new Pair(ctx.getString(R.string.pdf_total_paused), CostStoreHelper.formatDuration(ctx, sum.breakMs)),
                new Pair(ctx.getString(R.string.pdf_total_unclassified), CostStoreHelper.formatDuration(ctx, sum.unclassifiedMs)),
                new Pair(ctx.getString(R.string.pdf_days_over), String.valueOf(sum.daysOverLimit)),
                new Pair(ctx.getString(R.string.pdf_integrity), sum.check)
        );

        // Labels are drawn at the left margin and values right-aligned at x = 300, 13 points per
        // pair, each pair checked for space first.
        for (Pair item : summaryItems) {
            String label = (String) item.getFirst();
            String value = (String) item.getSecond();
            ensureSpace(canvasRef, yRef, BOTTOM_Y, pageNum, doc, pageRef, headerLine, footer, RIGHT, summaryText, ctx, 13f);

            Canvas lc = (Canvas) canvasRef.element;
            lc.drawText(label, MARGIN_X, yRef.element, bodySmall);

            Canvas vc = (Canvas) canvasRef.element;
            drawRightText(vc, value, 300f, yRef.element, bodySmall);

            yRef.element += 13f;
        }

        yRef.element += 10f;
        String workHeaderTitle = ctx.getString(R.string.pdf_work_days);
        drawTextLine(canvasRef, yRef, BOTTOM_Y, pageNum, doc, pageRef, headerLine, footer, RIGHT, summaryText, ctx, workHeaderTitle, subtitle, 18f);
        drawWorkHeader(canvasRef, ctx, yRef, body, RIGHT, RIGHT, footer, BOTTOM_Y, pageNum, doc, pageRef, headerLine, summaryText);

        // The empty-state line comes after the column header, so the header is printed even when
        // there are no day rows.
        if (days.isEmpty()) {
            String empty = ctx.getString(R.string.pdf_no_records);
            drawTextLine(canvasRef, yRef, BOTTOM_Y, pageNum, doc, pageRef, headerLine, footer, RIGHT, summaryText, ctx, empty, bodySmall, 14f);
        }

        for (DayRow workDay : days) {
            DayRow d = workDay;
            int beforePage = pageNum.element;
            ensureSpace(canvasRef, yRef, BOTTOM_Y, pageNum, doc, pageRef, headerLine, footer, RIGHT, summaryText, ctx, 12f);

            // ensureSpace opened a new page, so the column header is redrawn before the row. The
            // header's own 34-point check does not break again because y is now near the top.
            if (pageNum.element != beforePage) {
                drawWorkHeader(canvasRef, ctx, yRef, body, RIGHT, RIGHT, footer, BOTTOM_Y, pageNum, doc, pageRef, headerLine, summaryText);
            }

            Canvas dayCanvas = (Canvas) canvasRef.element;
            String dayStr = dateFmt.format(new Date(d.dayStart));
            drawEllipsizedText(dayCanvas, dayStr, MARGIN_X, yRef.element, 78f, daySmall);

            Canvas startCanvas = (Canvas) canvasRef.element;
            String startStr = d.firstStart != null ? tmFmt.format(new Date(d.firstStart)) : "";
            drawEllipsizedText(startCanvas, startStr, 122f, yRef.element, 34f, daySmall);

            Canvas endCanvas = (Canvas) canvasRef.element;
            String endStr = d.lastEnd != null ? tmFmt.format(new Date(d.lastEnd)) : "";
            drawEllipsizedText(endCanvas, endStr, 160f, yRef.element, 34f, daySmall);

            Canvas workCanvas = (Canvas) canvasRef.element;
            drawRightText(workCanvas, CostStoreHelper.formatDuration(ctx, d.workMs), 262f, yRef.element, daySmall);

            Canvas pauseCanvas = (Canvas) canvasRef.element;
            drawRightText(pauseCanvas, CostStoreHelper.formatDuration(ctx, d.breakMs), 330f, yRef.element, daySmall);

            Canvas restCanvas = (Canvas) canvasRef.element;
            // Any positive missingBreakMs value switches the rest cell to the coloured paint.
            Paint restP = d.missingBreakMs() > 0L ? colored : daySmall;
            drawRightText(restCanvas, CostStoreHelper.formatDuration(ctx, d.missingBreakMs()), 380f, yRef.element, restP);

            Canvas uncCanvas = (Canvas) canvasRef.element;
            Paint uncP = d.unclassifiedMs > 0L ? colored : daySmall;
            drawRightText(uncCanvas, CostStoreHelper.formatDuration(ctx, d.unclassifiedMs), 468f, yRef.element, uncP);

            Canvas max24Canvas = (Canvas) canvasRef.element;
            // more than 10 hours
            Paint p24 = d.maxRolling24hMs > 36000000L ? colored : daySmall;
            drawRightText(max24Canvas, CostStoreHelper.formatDuration(ctx, d.maxRolling24hMs), RIGHT, yRef.element, p24);

            yRef.element += 12f;
        }

        yRef.element += 14f;
        String shiftHeaderTitle = ctx.getString(R.string.pdf_detailed_shifts);
        drawTextLine(
                canvasRef,
                yRef,
                BOTTOM_Y,
                pageNum,
                doc,
                pageRef,
                headerLine,
                footer,
                RIGHT,
                summaryText,
                ctx,
                shiftHeaderTitle,
                subtitle,
                18f
        );

        drawShiftHeader(
                canvasRef,
                ctx,
                yRef,
                body,
                RIGHT,
                RIGHT,
                footer,
                BOTTOM_Y,
                pageNum,
                doc,
                pageRef,
                headerLine,
                summaryText
        );

        if (shifts.isEmpty()) {
            String noShifts = ctx.getString(R.string.pdf_no_records);
            drawTextLine(
                    canvasRef,
                    yRef,
                    BOTTOM_Y,
                    pageNum,
                    doc,
                    pageRef,
                    headerLine,
                    footer,
                    RIGHT,
                    summaryText,
                    ctx,
                    noShifts,
                    bodySmall,
                    14f
            );
        }

        // Uses the same page-break detection as the daily loop, redrawing the shift column header
        // on each new page.
        for (Shift shift : shifts) {
            ShiftEntry rec = entries.get(shift.from);
            int beforePage = pageNum.element;

            ensureSpace(
                    canvasRef,
                    yRef,
                    BOTTOM_Y,
                    pageNum,
                    doc,
                    pageRef,
                    headerLine,
                    footer,
                    RIGHT,
                    summaryText,
                    ctx,
                    12f
            );

            if (pageNum.element != beforePage) {
                drawShiftHeader(
                        canvasRef,
                        ctx,
                        yRef,
                        body,
                        RIGHT,
                        RIGHT,
                        footer,
                        BOTTOM_Y,
                        pageNum,
                        doc,
                        pageRef,
                        headerLine,
                        summaryText
                );
            }

            Canvas startCanvas = (Canvas) canvasRef.element;
            // Start day and time share one 95-point cell, separated by two spaces, so long date
            // formats get shortened with an ellipsis.
            String startDay = dateFmt.format(new Date(shift.from));
            String startTime = tmFmt.format(new Date(shift.from));
            drawEllipsizedText(
                    startCanvas,
                    startDay + "  " + startTime,
                    MARGIN_X,
                    yRef.element,
                    95f,
                    daySmall
            );

            Canvas endCanvas = (Canvas) canvasRef.element;
            String endTime = tmFmt.format(new Date(shift.to));
            drawEllipsizedText(
                    endCanvas,
                    endTime,
                    140f,
                    yRef.element,
                    40f,
                    daySmall
            );

            Canvas workCanvas = (Canvas) canvasRef.element;
            drawRightText(
                    workCanvas,
                    CostStoreHelper.formatDuration(ctx, shift.workMs),
                    245f,
                    yRef.element,
                    daySmall
            );

            Canvas pauseCanvas = (Canvas) canvasRef.element;
            drawRightText(
                    pauseCanvas,
                    CostStoreHelper.formatDuration(ctx, shift.breakMs),
                    318f,
                    yRef.element,
                    daySmall
            );

            Canvas stopsCanvas = (Canvas) canvasRef.element;
            drawRightText(
                    stopsCanvas,
                    String.valueOf(shift.shortStops),
                    375f,
                    yRef.element,
                    daySmall
            );

            Canvas vehicleCanvas = (Canvas) canvasRef.element;
            drawEllipsizedText(
                    vehicleCanvas,
                    rec != null && rec.vehicle != null ? rec.vehicle : "",
                    390f,
                    yRef.element,
                    105f,
                    daySmall
            );

            Canvas distanceCanvas = (Canvas) canvasRef.element;
            Long d2 = (rec != null) ? rec.distance() : null;
            drawRightText(
                    distanceCanvas,
                    d2 != null ? d2.toString() : "",
                    RIGHT,
                    yRef.element,
                    daySmall
            );

            yRef.element += 12f;
        }

        yRef.element += 14f;
        String noteTitle = ctx.getString(R.string.pdf_note_title);
        drawTextLine(
                canvasRef,
                yRef,
                BOTTOM_Y,
                pageNum,
                doc,
                pageRef,
                headerLine,
                footer,
                RIGHT,
                summaryText,
                ctx,
                noteTitle,
                subtitle,
                18f
        );

        String text = ctx.getString(R.string.pdf_note);
        // The note wraps to the full 515-point text width in the small footer paint, 11 points per
        // line.
        for (String line : wrapText(text, footer, RIGHT - MARGIN_X)) {
            drawTextLine(
                    canvasRef,
                    yRef,
                    BOTTOM_Y,
                    pageNum,
                    doc,
                    pageRef,
                    headerLine,
                    footer,
                    RIGHT,
                    summaryText,
                    ctx,
                    line,
                    footer,
                    11f
            );
        }

        // Finishes the last page; PdfDocument.writeTo throws IllegalStateException while a page is
        // still open.
        drawFooterNotes(pageRef, RIGHT, summaryText, ctx, footer, pageNum, doc, canvasRef);

        File dir = new File(ctx.getCacheDir(), "exports");
        dir.mkdirs();

        File file = new File(dir, fileName("pdf"));
        // close runs in finally, so the document's native resources are released whether or not
        // writing succeeds. An IOException leaves as an unchecked rethrow, and the share step is
        // skipped.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            doc.writeTo(fos);
        } catch (IOException e) {
            throw sneakyThrow(e);
        } finally {
            doc.close();
        }

        shareFile(ctx, file, "application/pdf");
    }

    /**
     * Keeps shifts that end at or after the cutoff, so a shift that started before the cutoff but
     * ended inside the period is included; with period <= 0 the cutoff is 0. The result is sorted
     * with SortComparator(1), and computeSummary's checksum depends on that order.
     */
    public static List<Shift> filterRecords(Context context, int period) {
        long min = daysAgoMillis(period, System.currentTimeMillis());
        List<Shift> shifts = MathUtils.toShifts(ShiftTracker.collectWorkTimesNow(context));
        Iterable candidates = shifts;
        List<Shift> filtered = new ArrayList<>();
        for (Object obj : candidates) if (((Shift) obj).to >= min) filtered.add((Shift) obj);
        return CollectionsKt.sortedWith(filtered, new SortComparator(1));
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so the original exception is thrown
        // unchanged. Callers write throw sneakyThrow(e) only so the compiler sees the statement
        // end.
        throw (T) thrown;
    }

}
