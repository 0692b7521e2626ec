package com.example.smartdriver.history

import android.content.Context
import android.content.Intent
import com.example.smartdriver.overlay.OverlayService
import app.costs.CostStoreHelper
import app.capture.SettingsPrefs
import calc.ShiftCalculator
import java.util.Calendar
import java.util.concurrent.Executors
import shift.ShiftTask

/**
 * Watches the rolling window of recent offers while on shift and raises an
 * advisory when the market looks clearly slow (most tracked offers under the
 * poor line) or clearly good (typical €/h at or above the good line with a busy
 * offer volume). It only informs the overlay; nothing is applied.
 */
object MarketWatch {

    enum class Kind { BELOW, ABOVE }

    /**
     * An advisory ready to render. The trailing fields:
     *  - [suggestedPoorHour]/[suggestedGoodHour]: for BELOW, the typical €/h
     *    snapped down to 0.1 and that plus the current poor-to-good gap (only
     *    when it is under the poor line and not under the cost floor); for
     *    ABOVE, the good line and the good line plus the gap.
     *  - [belowCostFloor]/[costFloorPerHour]: whether the snapped typical €/h is
     *    under the cost floor, and that floor when costs exist.
     *  - [refusedPerHourIfApplied]: tracked offers per hour under the good line
     *    (ABOVE only).
     */
    data class Advice(
        val kind: Kind,
        val offers: Int,
        val belowMinimum: Int,
        val typicalPerHour: Double,
        val minimumPerHour: Double,
        val goodPerHour: Double,
        val offersPerHour: Double,
        /** Baseline offers/hour for the same time block and weekday — null while no baseline is loaded. */
        val baselinePerHour: Double?,
        val suggestedPoorHour: Double? = null,
        val suggestedGoodHour: Double? = null,
        val belowCostFloor: Boolean = false,
        val costFloorPerHour: Double? = null,
        val refusedPerHourIfApplied: Double? = null
    )

    /** Summary of the tracked offers in the recent window. */
    data class Snapshot(val offers: Int, val spanMs: Long, val perHour: Double, val perKm: Double?)

    const val WINDOW_MS = 90L * 60_000L      // rolling window of recent offers
    const val MIN_OFFERS = 10                // tracked offers needed for an advisory
    const val SNAPSHOT_MIN_OFFERS = 3        // tracked offers needed for a snapshot
    const val MIN_SPAN_MS = 70L * 60_000L    // minimum time the window must cover
    const val BELOW_SHARE = 0.75             // share of tracked offers under the poor line
    const val BUSY_FACTOR = 1.2              // × baseline offers/hour = "unusually busy"
    const val FALLBACK_OFFERS_PER_HOUR = 8.0 // ABOVE volume gate w/o baseline
    const val COOLDOWN_MS = 2 * 60 * 60_000L // no re-flash within 2h

    private val window = ArrayList<OfferRecord>()
    /** Single thread for loading the baseline. */
    private val io = Executors.newSingleThreadExecutor()

    @Volatile private var baselineRecords: List<OfferRecord>? = null
    @Volatile private var baselineLoading = false
    @Volatile private var advice: Advice? = null
    @Volatile private var lastFlashAt = 0L

    private fun ensureBaseline(context: Context) {
        if (baselineRecords != null || baselineLoading) return
        baselineLoading = true
        io.execute(ShiftTask(context, 3))
    }

    /** Runs on [io] (ShiftTask kind 3). */
    @JvmStatic
    fun loadBaseline(context: Context) {
        // A failed load leaves an empty baseline.
        baselineRecords = try {
            OfferLedger.load(context)
        } catch (e: Exception) {
            emptyList()
        }
        // The flag is cleared only after the records are stored, so later calls see the
        // baseline and skip the load.
        baselineLoading = false
    }

    /** Adds an offer to the window and signals the overlay when an advisory applies. */
    fun onRecord(context: Context, record: OfferRecord) {
        val appContext = context.applicationContext
        ensureBaseline(appContext)
        val now = record.at
        val win = synchronized(window) {
            window.add(record)
            // Pruning is relative to the new record's time, so an out-of-order older record can
            // survive until a later one arrives.
            window.removeAll { now - it.at > WINDOW_MS }
            // Evaluation runs on a copy, outside the lock.
            window.toList()
        }
        // When no advisory applies, the previous advice is kept as is.
        val advice = evaluate(appContext, win, now) ?: return
        this.advice = advice
        // Flash only past the cooldown; the alert is signalled either way.
        signal(appContext, on = true, flash = shouldFlash(now, lastFlashAt))
    }

    /**
     * With lastFlashAt still 0, the first advisory always flashes.
     */
    fun shouldFlash(now: Long, lastFlash: Long): Boolean = now - lastFlash >= COOLDOWN_MS

    /** Clears the overlay alert once the advisory has been seen. */
    fun markSeen(context: Context) {
        // Nothing is signalled when there is no advisory.
        if (advice == null) return
        signal(context, on = false, flash = false)
    }

    /** Starts the flash cooldown from now. */
    fun markFlashed() {
        lastFlashAt = System.currentTimeMillis()
    }

    /** Tracked offers, span and medians as computed at [now]. Null with too few tracked offers. */
    fun snapshot(now: Long = System.currentTimeMillis()): Snapshot? {
        // This only filters; the window itself is left unchanged.
        val win = synchronized(window) { window.filter { now - it.at <= WINDOW_MS } }
        val tracked = win.filter { !it.inferred && it.perHour > 0.0 }
        if (tracked.size < SNAPSHOT_MIN_OFFERS) return null
        val typical = HistoryStats.median(tracked.map { it.perHour }) ?: return null
        // The span is measured from the oldest tracked offer.
        val span = now - (tracked.minOfOrNull { it.at } ?: now)
        return Snapshot(
            offers = tracked.size,
            spanMs = span,
            perHour = typical,
            perKm = HistoryStats.median(tracked.mapNotNull { r -> if (r.perKm > 0) r.perKm else null })
        )
    }

    fun current(): Advice? = advice

    /** Drops the current advisory and the loaded baseline. */
    fun reset() {
        advice = null
        // The next onRecord loads the baseline again.
        baselineRecords = null
    }

    /** Reads the thresholds, baseline and cost floor for [evaluate]. */
    private fun evaluate(context: Context, w: List<OfferRecord>, now: Long): Advice? {
        val cal = Calendar.getInstance().apply { timeInMillis = now }
        // Three-hour blocks, 0..7; 14:00 falls in block 4.
        val block = cal.get(Calendar.HOUR_OF_DAY) / 3
        val day = cal.get(Calendar.DAY_OF_WEEK)
        val baseline = baselineRecords?.let {
            HistoryStats.offersPerHourBaseline(it, block, day, cal)
        }
        val poor = SettingsPrefs.getEffectivePoorHour(context)
        val good = SettingsPrefs.getEffectiveGoodHour(context)
        return evaluate(w, now, poor, good, baseline, costFloor(context))
    }

    /** Decides whether [records] show a clearly slow (BELOW) or clearly good (ABOVE) market. */
    fun evaluate(
        records: List<OfferRecord>,
        now: Long,
        poor: Double,
        good: Double,
        baseline: Double?,
        costFloor: Double? = null
    ): Advice? {
        val tracked = records.filter { !it.inferred && it.perHour > 0.0 }
        if (tracked.size < MIN_OFFERS) return null
        // The span runs from the oldest record of any kind, not only tracked ones.
        val oldest = records.minOfOrNull { it.at } ?: now
        val span = now - oldest
        if (span < MIN_SPAN_MS) return null
        val typical = HistoryStats.median(tracked.map { it.perHour }) ?: return null
        val belowMin = tracked.count { it.perHour < poor }
        val hours = span / 3_600_000.0
        // The volume counts every record in the window, inferred ones included. For example, 15
        // records over 75 minutes is 1.25 h, giving 12 offers/h.
        val offersPerHour = records.size.toDouble() / hours
        // Typical €/h snapped down to 0.1.
        val snapped = Math.floor(typical * 10.0) / 10.0
        // The gap is never negative, so a suggested good line never sits under its poor line. With
        // poor 8 and good 12 the gap is 4, so a snapped 6.7 suggests 6.7 and 10.7.
        val gap = (good - poor).coerceAtLeast(0.0)
        // BELOW wins whenever both apply. It needs at least 75% of tracked offers under the poor
        // line: with 12 tracked offers, 9 must be under.
        return when {
            // BELOW is checked first.
            belowMin >= tracked.size * BELOW_SHARE -> {
                // The cost floor takes precedence: a typical €/h under it gives no lowered-line
                // suggestion.
                val underCost = costFloor != null && snapped < costFloor
                val lower = !underCost && snapped < poor
                Advice(
                    Kind.BELOW, records.size, belowMin, typical, poor, good, offersPerHour, baseline,
                    suggestedPoorHour = if (lower) snapped else null,
                    suggestedGoodHour = if (lower) snapped + gap else null,
                    belowCostFloor = underCost, costFloorPerHour = costFloor
                )
            }
            // ABOVE also needs a busy volume: the baseline times BUSY_FACTOR, or
            // the flat fallback when no baseline is loaded.
            typical >= good &&
                    (baseline?.let { offersPerHour >= it * BUSY_FACTOR }
                        ?: (offersPerHour >= FALLBACK_OFFERS_PER_HOUR)) -> {
                // Without a good line above the poor line, neither a suggestion nor a refused rate
                // is given.
                val goodLine = good.takeIf { it > poor }
                // For example, 6 tracked offers under the good line over 1.5 h gives 4 refused
                // offers per hour.
                val refusedPerHour = goodLine?.let { line ->
                    if (hours <= 0.0) null else tracked.count { it.perHour < line } / hours
                }
                Advice(
                    Kind.ABOVE, records.size, belowMin, typical, poor, good, offersPerHour, baseline,
                    goodLine, goodLine?.let { it + gap },
                    costFloorPerHour = costFloor, refusedPerHourIfApplied = refusedPerHour
                )
            }
            else -> null
        }
    }

    /**
     * Hourly cost floor for the active vehicle, or null when no vehicle with a
     * positive consumption and fuel price is set up.
     */
    private fun costFloor(context: Context): Double? {
        val v = CostStoreHelper.getActiveVehicle(context) ?: return null
        val active = CostStoreHelper.getActiveVehicle(context)
        // Both consumption and fuel price must be positive for a floor.
        return if (active != null && active.consumption > 0.0 && active.fuelPrice > 0.0) {
            ShiftCalculator.hourlyCostFloor(
                v,
                weeklyHours = CostStoreHelper.getWeeklyHours(context),
                drivingKmPerHour = CostStoreHelper.getKmPerHour(context),
                commissionPct = CostStoreHelper.getCommissionPct(context),
                taxReservePct = CostStoreHelper.getTaxReservePct(context)
            )
        } else null
    }

    /** Tells the overlay to show or clear the market alert. */
    private fun signal(context: Context, on: Boolean, flash: Boolean) {
        // A failure to reach the overlay is ignored; the advisory stays available through
        // current().
        try {
            val svc = Intent(context, OverlayService::class.java)
                .setAction("com.example.smartdriver.ACTION_SET_MARKET_ALERT")
                .putExtra("extra_market_alert", on)
                .putExtra("extra_market_flash", flash)
            context.startService(svc)
        } catch (e: Exception) {
        }
    }
}
