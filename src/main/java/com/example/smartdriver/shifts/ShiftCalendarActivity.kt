/*
 * Shows one month as a grid of days, each tinted by how much work time falls on it. The calendar
 * field holds the month on screen; the previous and next buttons move it by one month and rebuild
 * everything through refreshCalendar. That method loads work blocks once and sums them per day
 * into a map keyed by each day's local-midnight millis. It then prints the month total and fills
 * the grid with a weekday header row, blank cells up to the first weekday, and one clickable cell
 * per day.
 */
package com.example.smartdriver.shifts

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.GridLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.example.smartdriver.R
import app.costs.CostStoreHelper
import shift.ActionClickListener3
import shift.DayDetailsBuilder
import shift.ShiftTracker
import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap
import java.util.Locale

class ShiftCalendarActivity : AppCompatActivity() {

    /**
     * Only its year and month matter here; refreshCalendar clones it before resetting day and time
     * fields, so the shown month changes only through the two buttons.
     */
    @JvmField val calendar: Calendar = Calendar.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shift_calendar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.calendar_title)

        findViewById<Button>(R.id.btn_prev_month).setOnClickListener {
            calendar.add(Calendar.MONTH, -1)
            refreshCalendar()
        }

        findViewById<Button>(R.id.btn_next_month).setOnClickListener {
            calendar.add(Calendar.MONTH, 1)
            refreshCalendar()
        }

        refreshCalendar()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressedDispatcher.onBackPressed()
        return true
    }

    fun refreshCalendar() {
        val sdf = SimpleDateFormat("LLLL yyyy", Locale.getDefault())
        findViewById<TextView>(R.id.tv_month_title)
            .text = sdf.format(calendar.time).replaceFirstChar { it.uppercase() }

        // The range runs from midnight on day 1 to midnight on day 1 of the next month. The loop
        // below steps one calendar day at a time, so a day of 23 or 25 hours still gets its own
        // bounds.
        val monthStart = calendar.clone() as Calendar
        monthStart.set(Calendar.DAY_OF_MONTH, 1)
        monthStart.set(Calendar.HOUR_OF_DAY, 0)
        monthStart.set(Calendar.MINUTE, 0)
        monthStart.set(Calendar.SECOND, 0)
        monthStart.set(Calendar.MILLISECOND, 0)
        val monthEnd = monthStart.clone() as Calendar
        monthEnd.add(Calendar.MONTH, 1)

        val allBlocks = ShiftTracker.collectWorkTimesNow(this)
        val dailyTotals = HashMap<Long, Long>()
        val cursor = monthStart.clone() as Calendar
        while (cursor.before(monthEnd)) {
            val dayStart = cursor.timeInMillis
            val dayEnd = (cursor.clone() as Calendar).apply {
                add(Calendar.DAY_OF_MONTH, 1)
            }.timeInMillis
            val total = CostStoreHelper.sumWorkTime(allBlocks, dayStart, dayEnd)
            // Days with no work get no entry, so their cells get no background and the lighter
            // text colour.
            if (total > 0L) dailyTotals[dayStart] = total
            cursor.add(Calendar.DAY_OF_MONTH, 1)
        }

        val totalMillis = dailyTotals.values.sum()
        // For example, 9,000,000 ms gives 150 minutes and 2 hours, so the hours-and-minutes text
        // gets 2 and 30; under an hour, only minutes are shown.
        val totalMinutes = totalMillis.coerceAtLeast(0L) / 60000L
        val totalHours = totalMinutes / 60L
        val timeText = if (totalHours > 0) getString(R.string.shift_calendar_time_hm, totalHours, totalMinutes % 60L) else getString(R.string.shift_calendar_time_min, totalMinutes)
        findViewById<TextView>(R.id.tv_period_summary).text = getString(R.string.shift_calendar_period_summary, timeText)

        val grid = findViewById<GridLayout>(R.id.gl_calendar_grid)
        grid.removeAllViews()

        val symbols = DateFormatSymbols.getInstance(Locale.getDefault())
        val shortDayNames = symbols.shortWeekdays
        val firstDayOfWeek = Calendar.getInstance().firstDayOfWeek

        for (index in 0 until 7) {
            // Rotates the header to start at the locale's first weekday, since shortWeekdays is
            // indexed 1 to 7 from Sunday; with Monday (2) first, index 6 gives ((2-1+6)%7)+1 = 1,
            // Sunday.
            val dayIndex = ((firstDayOfWeek - 1 + index) % 7) + 1
            val name = shortDayNames.getOrNull(dayIndex)?.take(3) ?: ""
            grid.addView(createDayCell(name, null, dimmed = true))
        }

        val gridCursor = calendar.clone() as Calendar
        gridCursor.set(Calendar.DAY_OF_MONTH, 1)
        gridCursor.set(Calendar.HOUR_OF_DAY, 0)
        gridCursor.set(Calendar.MINUTE, 0)
        gridCursor.set(Calendar.SECOND, 0)
        gridCursor.set(Calendar.MILLISECOND, 0)
        val dayOfWeek = gridCursor.get(Calendar.DAY_OF_WEEK)
        // Counts the blank cells before day 1: a month starting on Wednesday (4) with Monday (2)
        // first gives (4-2+7)%7 = 2 blanks.
        val leading = (dayOfWeek - firstDayOfWeek + 7) % 7
        for (index in 0 until leading) grid.addView(createDayCell("", null))

        val daysInMonth = gridCursor.getActualMaximum(Calendar.DAY_OF_MONTH)
        for (day in 1..daysInMonth) {
            // This cursor is reset the same way as the summing loop's cursor, so its millis match
            // the dailyTotals keys.
            val dayStart = gridCursor.timeInMillis
            grid.addView(createDayCell(day.toString(), dailyTotals[dayStart], onClick = DayDetailsBuilder(this, dayStart)))
            gridCursor.add(Calendar.DAY_OF_MONTH, 1)
        }
    }

    fun createDayCell(text: String, workedMillis: Long?, dimmed: Boolean = false, onClick: (() -> Any?)? = null): TextView {
        val size = dpToPx(40)
        return TextView(this).apply {
            this.text = text
            gravity = Gravity.CENTER
            textSize = if (dimmed) 11f else 14f
            setTextColor(if (dimmed) ContextCompat.getColor(context, R.color.scOutline) else if (workedMillis != null) ContextCompat.getColor(context, R.color.scOnSurface) else ContextCompat.getColor(context, R.color.scOnSurfaceVariant))
            if (workedMillis != null) {
                // At 10 h or more the cell uses scActiveBg, from 6 h up to 10 h scAccent, and
                // below that scBreakText; 7 h lands in scAccent.
                val bgColor = when {
                    workedMillis >= 10L * 3600000L -> R.color.scActiveBg
                    workedMillis >= 6L * 3600000L -> R.color.scAccent
                    else -> R.color.scBreakText
                }
                setBackgroundColor(ContextCompat.getColor(context, bgColor))
            }
            // Only day cells pass onClick, so header and blank cells are not clickable.
            if (onClick != null) setOnClickListener(ActionClickListener3(onClick, 0))
            val lp = GridLayout.LayoutParams().apply {
                width = size
                height = size
                setMargins(dpToPx(2), dpToPx(2), dpToPx(2), dpToPx(2))
            }
            layoutParams = lp
        }
    }

    /**
     * The result is truncated, so 40 dp at density 2.75 gives 110 px.
     */
    fun dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density).toInt()

    companion object {
        const val defaultValue = 0
    }
}
