/*
 * Draws an eight-row by seven-column grid of hour bands against weekdays, colouring each cell from
 * a HistoryStats.Cell, and reports taps on cells that have data. setData stores the cells and two
 * thresholds, then invalidates so onDraw repaints. onDraw and onTouchEvent each rebuild the same
 * layout (42dp label column, 18dp header, 30dp rows, remaining width split into seven columns), so
 * a layout change must be made in both. onMeasure fixes the height to the header plus eight rows.
 */
package com.example.smartdriver.history

import androidx.core.content.ContextCompat
import com.example.smartdriver.R
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import java.text.DateFormatSymbols
import java.util.Locale

/** 8 hour-bands × 7 weekdays heat-grid of per-hour event rate; tap = callback. */
class HeatGridView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {

    private val fill = Paint(Paint.ANTI_ALIAS_FLAG)
    private val cellText = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER; textSize = sp(11f); color = ContextCompat.getColor(context, R.color.textPrimary) }
    private val headerText = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER; textSize = sp(11f); color = ContextCompat.getColor(context, R.color.textSecondary) }
    private val rowText = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.LEFT; textSize = sp(11f); color = ContextCompat.getColor(context, R.color.textSecondary) }

    private val colorGood = ContextCompat.getColor(context, R.color.scoreHigh)
    private val colorMedium = ContextCompat.getColor(context, R.color.scoreMedium)
    private val colorPoor = ContextCompat.getColor(context, R.color.scoreLow)
    private val colorNoData = ContextCompat.getColor(context, R.color.sparkLine)
    private val colorFewData = ContextCompat.getColor(context, R.color.prive)
    // The weekday header follows the device's formatting locale. Sunday-first ordering
    // (weekday = 1=Sunday..7=Saturday).
    private val weekdayLabels = run {
        // Labels are cut to three characters and a missing entry becomes an empty string, so the
        // list always holds seven items and weekdayLabels[d - 1] stays in range.
        val short = DateFormatSymbols.getInstance(Locale.getDefault()).shortWeekdays   // [SUNDAY=1 .. SATURDAY=7]
        (1..7).map { idx -> short.getOrNull(idx)?.take(3)?.replaceFirstChar { it.uppercase() } ?: "" }
    }

    /**
     * Looked up by band 0..7 and weekday 1..7; a pair with no matching cell is neither drawn nor
     * tappable.
     */
    private var cells: List<HistoryStats.Cell> = emptyList()
    private var goodThreshold = 0.0
    private var poorThreshold = 0.0
    var onCellTap: ((HistoryStats.Cell) -> Unit)? = null

    private val rect = RectF()
    private fun dp(v: Float) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, resources.displayMetrics)
    private fun sp(v: Float) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, v, resources.displayMetrics)

    fun setData(data: List<HistoryStats.Cell>, goodThreshold: Double, poorThreshold: Double) {
        this.cells = data; this.goodThreshold = goodThreshold; this.poorThreshold = poorThreshold; invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (cells.isEmpty()) return
        val labelW = dp(42f); val headerH = dp(18f); val gap = dp(2f)
        // Example: width 420px and labelW 126px (density 3) give 42px per weekday column.
        val cellW = (width - labelW) / 7f
        val cellH = dp(30f)

        // weekday headers
        for (d in 1..7) canvas.drawText(weekdayLabels[d - 1], labelW + (d - 0.5f) * cellW, headerH - dp(5f), headerText)

        for (b in 0 until 8) {
            val top = headerH + b * cellH
            canvas.drawText(HistoryStats.bandLabel(b), 0f, top + cellH / 2f + dp(4f), rowText)
            for (d in 1..7) {
                // Linear search for each of the 56 positions; with duplicate band/weekday pairs
                // the first one wins.
                val cell = cells.firstOrNull { it.band == b && it.weekday == d } ?: continue
                val left = labelW + (d - 1) * cellW
                rect.set(left + gap, top + gap, left + cellW - gap, top + cellH - gap)
                val rate = cell.typicalPerHour
                // Checked in order: no events, then low confidence; only confident cells get a
                // threshold colour and a printed rate.
                if (cell.count == 0) {
                    fill.color = colorNoData; canvas.drawRoundRect(rect, dp(4f), dp(4f), fill)
                } else if (!cell.confident) {
                    fill.color = colorFewData; canvas.drawRoundRect(rect, dp(4f), dp(4f), fill)
                } else {
                    fill.color = when {
                        // Confident cells must carry a non-null typicalPerHour or this throws;
                        // good is tested first, so with good 2.0 and poor 1.0 a rate of 1.5 is
                        // medium.
                        rate!! >= goodThreshold -> colorGood
                        rate <= poorThreshold -> colorPoor
                        else -> colorMedium
                    }
                    canvas.drawRoundRect(rect, dp(4f), dp(4f), fill)
                    canvas.drawText(String.format(Locale.getDefault(), "%.1f", rate), rect.centerX(), rect.centerY() + dp(4f), cellText)
                }
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = MeasureSpec.getSize(widthMeasureSpec)
        // 18dp + 8 × 30dp = 258dp, regardless of the height spec.
        val h = dp(18f) + 8 * dp(30f)
        setMeasuredDimension(w, h.toInt())
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Claiming ACTION_DOWN only when a listener exists is what lets the matching ACTION_UP
        // reach this method.
        if (event.action != MotionEvent.ACTION_UP) return event.action == MotionEvent.ACTION_DOWN && onCellTap != null
        val tap = onCellTap ?: return false
        val labelW = dp(42f); val headerH = dp(18f)
        val cellW = (width - labelW) / 7f; val cellH = dp(30f)
        if (event.x < labelW || event.y < headerH) return false
        // Truncation picks the column: x = labelW + 2.5 × cellW gives 2, i.e. weekday 3; a touch
        // at the far right edge yields 7 and is rejected below.
        val d = ((event.x - labelW) / cellW).toInt()      // 0..6
        val b = ((event.y - headerH) / cellH).toInt()     // 0..7
        if (d !in 0..6 || b !in 0..7) return false
        val cell = cells.firstOrNull { it.band == b && it.weekday == d + 1 } ?: return false
        // Empty cells are ignored, matching their blank drawing.
        if (cell.count == 0) return false
        // performClick runs before the callback so accessibility click handling sees the tap.
        performClick(); tap.invoke(cell); return true
    }

    /**
     * Reports the click as handled whatever the superclass returns.
     */
    override fun performClick(): Boolean { super.performClick(); return true }
}
