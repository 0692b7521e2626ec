/*
 * Shows a history screen built from the records that OfferLedger loads, filtered by an optional
 * platform kept in platformFilter. Each onResume, and each platform change, calls load, which
 * fetches records asynchronously, filters them, and hands them to render on the UI thread. render
 * rebuilds the whole screen: a summary of one day, typical per-hour and per-km values coloured by
 * the Settings thresholds, a 14-day bar chart, and a weekday by time-of-day grid. Tapping a grid
 * cell or the map button opens HistoryMapActivity. The switch and clear button act on the ledger
 * directly.
 */
package com.example.smartdriver.history

import android.content.Intent
import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.IdRes
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.example.smartdriver.R
import com.example.smartdriver.utils.CurrencyPref
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import app.capture.SettingsPrefs
import java.util.Calendar
import java.util.Date
import java.util.Locale

class HistoryFragment : Fragment() {

    /**
     * Compared case-insensitively with each record's platform. The paint step also matches it
     * against each button's key to pick the active one.
     */
    private var platformFilter: String? = null   // null=all, "uber", "bolt"

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_history, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val toggle = view.findViewById<SwitchCompat>(R.id.switch_ledger)
        // The current flag is set before the listener is attached, so this initial assignment does
        // not write the setting back.
        toggle.isChecked = OfferLedger.isEnabled(requireContext())
        toggle.setOnCheckedChangeListener { _, on ->
            OfferLedger.setEnabled(requireContext(), on)
        }

        view.findViewById<Button>(R.id.btn_clear_ledger).setOnClickListener { confirmClear() }

        view.findViewById<Button>(R.id.btn_plat_all).setOnClickListener { setPlatform(null) }
        view.findViewById<Button>(R.id.btn_plat_uber).setOnClickListener { setPlatform("uber") }
        view.findViewById<Button>(R.id.btn_plat_bolt).setOnClickListener { setPlatform("bolt") }
        // The field outlives a recreated view, so the buttons are repainted to match a filter
        // chosen earlier.
        paintPlatformButtons()
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so records written or cleared while the screen was hidden
        // appear.
        load()
    }

    fun setPlatform(platform: String?) {
        // Tapping the already active button returns here without repainting or reloading.
        if (platformFilter == platform) return
        platformFilter = platform
        paintPlatformButtons()
        load()
    }

    private fun paintPlatformButtons() {
        // view is null before onCreateView and after onDestroyView, so painting is skipped then.
        val v = view ?: return
        data class Style(
            @IdRes val id: Int,
            val key: String?,
            val bg: Int,
            val fg: Int,
        )
        listOf(
            Style(R.id.btn_plat_all, null, 0, 0),
            Style(R.id.btn_plat_uber, "uber", 0xFFFFFFFF.toInt(), 0xFF000000.toInt()),
            Style(R.id.btn_plat_bolt, "bolt", 0xFF34D186.toInt(), 0xFFFFFFFF.toInt()),
        ).forEach { b ->
            val btn = v.findViewById<Button>(b.id)
            /**
             * The "all" entry has a null key, so it is active only when no filter is set.
             */
            val active = platformFilter == b.key
            btn.alpha = if (active) 1f else 0.5f
            // Brand-tint the button only on its own platform.
            if (b.bg != 0) {
                // The "all" entry has bg 0, so it keeps its layout background. The tint is set
                // whatever the selection, and only alpha marks the active button.
                btn.backgroundTintList = android.content.res.ColorStateList.valueOf(b.bg)
                btn.setTextColor(b.fg)
            }
        }
    }

    private fun load() {
        val ctx = context ?: return
        OfferLedger.loadAsync(ctx) { all ->
            val p = platformFilter
            // platformFilter is read when the callback runs, not when load was called. With
            // "bolt", a record with platform "Bolt" is kept.
            val records = if (p == null) all else all.filter { it.platform.equals(p, ignoreCase = true) }
            // When the fragment is detached, activity is null and nothing is rendered.
            activity?.runOnUiThread {
                // The fragment may have been removed, or its view destroyed, between posting and
                // running this block.
                if (!isAdded || view == null) return@runOnUiThread
                render(records)
            }
        }
    }

    /**
     * Formats with two decimals in the default locale, e.g. 12.5 and "€" gives "12.50 €", or
     * "12,50 €" under a German locale.
     */
    private fun money(value: Double, currency: String): String =
        "%.2f %s".format(Locale.getDefault(), value, currency)

    fun openMap(band: Int?, weekday: Int?) {
        startActivity(
            Intent(requireContext(), HistoryMapActivity::class.java).apply {
                // A null band or weekday is passed as -1.
                putExtra("extra_band", band ?: -1)
                putExtra("extra_weekday", weekday ?: -1)
            },
        )
    }

    fun render(records: List<OfferRecord>) {
        val v = view ?: return
        val ctx = context ?: return

        val empty = v.findViewById<TextView>(R.id.tv_empty)
        val content = v.findViewById<LinearLayout>(R.id.content)
        // An empty list returns here, before any setting or statistic is read.
        if (records.isEmpty()) {
            empty.visibility = View.VISIBLE
            content.visibility = View.GONE
            return
        }
        empty.visibility = View.GONE
        content.visibility = View.VISIBLE

        val cal = Calendar.getInstance()
        val now = System.currentTimeMillis()
        val currency = CurrencyPref.INSTANCE.symbol(ctx)
        val goodEur = SettingsPrefs.getGoodHourThreshold(ctx)
        val poorEur = SettingsPrefs.getPoorHourThreshold(ctx)
        val goodKm = SettingsPrefs.getGoodKmThreshold(ctx)
        val poorKm = SettingsPrefs.getPoorKmThreshold(ctx)
        val priorityMetric = SettingsPrefs.getPriorityMetric(ctx)

        // One pass builds the calendar/stats/grid. Ratings and colours come from
        // these thresholds together with the chosen priority metric.
        val thresholds = HistoryStats.Thresholds(goodEur, poorEur, goodKm, poorKm, priorityMetric)
        val days = HistoryStats.daily(records, DAYS_IN_CHART, now, cal, thresholds)

        // "Day inspector" shows the most recent day that had any offers; if today is
        // empty we show that last active day's summary (not an empty "today").
        val latestActive = days.lastOrNull { it.total.toInt() > 0 }
        val todayRow = days.lastOrNull()
        val hasToday = todayRow != null && todayRow.total.toInt() > 0
        // If no charted day has offers, for example when every record is older than the window,
        // the last row is used.
        val shown = latestActive ?: days.last()

        // Period = the shown calendar day (its dayStart → one day later), so the
        // summary reflects the day the inspector reads, not blindly "today".
        val periodStart = shown.dayStart
        // cal is scratch state. Its time is overwritten here, and it is then passed to
        // HistoryStats.grid.
        cal.timeInMillis = periodStart
        // A calendar day is added, not a fixed 24 hours, so a 23- or 25-hour day around a clock
        // change still gets its full span.
        cal.add(Calendar.DAY_OF_YEAR, 1)
        val periodEnd = cal.timeInMillis
        // The range is half-open, so a record stamped exactly at periodEnd belongs to the next
        // day.
        val dayRecords = records.filter { it.at in periodStart until periodEnd }
        val dayStats = HistoryStats.summary(dayRecords, thresholds)

        // Summary head.
        v.findViewById<TextView>(R.id.tv_day_title).text =
            if (hasToday) getString(R.string.history_title_today)
            else DateFormat.getMediumDateFormat(ctx).format(Date(periodStart))
        v.findViewById<TextView>(R.id.tv_day_counts).text = getString(
            R.string.history_counts, dayStats.total, dayStats.good, dayStats.medium, dayStats.poor)

        // Typical €/h. Red when it's at/below "poor", green at/above "good".
        val perHour = dayStats.typicalPerHour
        v.findViewById<TextView>(R.id.tv_per_hour_value).apply {
            text = perHour?.let { money(it, currency) } ?: "—"
            // With good 20 and poor 12, a value of 15 is coloured medium, 20 is good and 12 is
            // poor. A null value gives the secondary ink colour.
            setTextColor(ratingColor(perHour, poorEur, goodEur))
        }
        // Typical €/km — basis follows Settings → Units. Rating thresholds stay in €/km.
        val unit = CurrencyPref.INSTANCE.distanceUnit(ctx)
        v.findViewById<TextView>(R.id.tv_per_km_label).text =
            getString(R.string.history_per_km_label, unit)
        v.findViewById<TextView>(R.id.tv_per_km_value).apply {
            // Only the displayed text is converted to the chosen distance unit. The colour below
            // compares the unconverted value with the km thresholds.
            text = dayStats.typicalPerKm?.let { money(CurrencyPref.INSTANCE.perKmToDisplay(ctx, it), currency) } ?: "—"
            setTextColor(ratingColor(dayStats.typicalPerKm, poorKm, goodKm))
        }

        // Daily green/yellow/red bars (14 days). Tap a bar = read that day's rating.
        val bars = v.findViewById<DailyBarsView>(R.id.daily_bars)
        bars.setData(days)

        // Day inspector under the bars: shows a hint until a bar is tapped, then
        // that day's counts; empty days say so.
        val tvDaySel = v.findViewById<TextView>(R.id.tv_day_selected)
        // The hint is reset on every render, because the tap listener and day selection are
        // rebuilt each time.
        tvDaySel.text = getString(R.string.history_day_select_hint)
        bars.setOnDayTap { b ->
            val date = DateFormat.getMediumDateFormat(ctx).format(Date(b.dayStart))
            tvDaySel.text =
                if (b.total.toInt() == 0) getString(R.string.history_day_empty, date)
                else getString(R.string.history_day_detail, date,
                    b.total.toInt(), b.good.toInt(), b.medium.toInt(), b.poor.toInt())
        }

        // Real-map link — opens HistoryMapActivity.
        v.findViewById<TextView>(R.id.tv_map_count).text =
            getString(R.string.history_map_count, records.count { it.lat != null }, records.size)
        v.findViewById<Button>(R.id.btn_open_map).setOnClickListener { openMap(null, null) }

        // Time-of-day × weekday heat grid (all time). Tap a cell to open the map
        // for that band and weekday (openMap).
        val grid = HistoryStats.grid(records, cal)
        v.findViewById<HeatGridView>(R.id.heat_grid).apply {
            // Cells are rated with the per-hour thresholds only.
            setData(grid, goodEur, poorEur)
            onCellTap = { u -> openMap(u.band, u.weekday) }
        }

        v.findViewById<TextView>(R.id.tv_legend).text =
            getString(R.string.history_legend,
                money(poorEur, currency),   // red:   ≤ poor threshold
                money(goodEur, currency))   // green: ≥ good threshold
    }

    fun confirmClear() {
        val ctx = context ?: return
        MaterialAlertDialogBuilder(ctx)
            .setTitle(R.string.history_clear_title)
            .setMessage(R.string.history_clear_desc)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.history_clear_confirm) { _, _ ->
                OfferLedger.clear(ctx)
                Toast.makeText(ctx, R.string.history_cleared, Toast.LENGTH_SHORT).show()
                // The empty state is set directly rather than through load. The next resume
                // reloads from the cleared ledger.
                view?.findViewById<TextView>(R.id.tv_empty)?.visibility = View.VISIBLE
                view?.findViewById<LinearLayout>(R.id.content)?.visibility = View.GONE
            }
            .show()
    }

    /**
     * Also used for per-km values, with the km thresholds passed in. The good check comes first,
     * so a value meeting both thresholds is rated good.
     */
    private fun ratingColor(eurPerHour: Double?, poorEur: Double, goodEur: Double): Int {
        val c = when {
            eurPerHour == null  -> R.color.ink_secondary
            eurPerHour >= goodEur -> R.color.qual_good
            eurPerHour <= poorEur -> R.color.qual_poor
            else                  -> R.color.qual_medium
        }
        return ContextCompat.getColor(requireContext(), c)
    }

    private companion object {
        /**
         * The number of days asked of HistoryStats.daily and drawn by DailyBarsView.
         */
        const val DAYS_IN_CHART = 14  // DailyBarsView's chart window length
    }
}
