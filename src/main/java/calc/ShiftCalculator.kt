package calc

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.costs2.FixedPeriod
import app.costs2.VehicleRecord
import com.example.smartdriver.shifts.ShiftSummaryActivity
import shift.CalcInput
import shift.CalcResult

/**
 * Shift economics from the vehicle's costs: running cost per km (consumption per 100 km times
 * the fuel price), fixed costs spread over the weekly driving hours, and what a shift keeps after
 * commission, tax reserve and vehicle cost.
 */
object ShiftCalculator {
    private const val MS_PER_HOUR = 3_600_000.0

    /** A month's cost as a share of one week: twelve months over 52 weeks. */
    private const val MONTH_TO_WEEK = 12.0 / 52.0

    /** Running cost per km, e.g. 6 L/100 km at 1.80 a litre gives 0.108. */
    @JvmStatic
    fun costPerKm(vehicle: VehicleRecord): Double = vehicle.consumption * vehicle.fuelPrice / 100.0

    /** Fixed cost per week: the fixed cost for its period plus the monthly extras. */
    private fun fixedPerWeek(vehicle: VehicleRecord): Double {
        val fixed = if (vehicle.fixedPeriod == FixedPeriod.WEEK) vehicle.fixedCost else vehicle.fixedCost * MONTH_TO_WEEK
        return fixed + vehicle.monthlyExtras * MONTH_TO_WEEK
    }

    /** Fixed cost per driving hour; 0 when no weekly hours are set. */
    @JvmStatic
    fun fixedPerHour(vehicle: VehicleRecord, weeklyHours: Double): Double =
        if (weeklyHours > 0.0) fixedPerWeek(vehicle) / weeklyHours else 0.0

    /**
     * Whole vehicle cost per week: the fixed cost plus running cost over the weekly
     * hours at the usual speed.
     */
    @JvmStatic
    fun weeklyCost(vehicle: VehicleRecord, weeklyHours: Double, kmPerHour: Double): Double =
        fixedPerWeek(vehicle) + costPerKm(vehicle) * kmPerHour * weeklyHours

    /** Share of the takings left after commission and tax reserve, e.g. 25 + 15 gives 0.6. */
    private fun keptRatio(commissionPct: Double, taxReservePct: Double): Double =
        1.0 - (commissionPct + taxReservePct) / 100.0

    /**
     * Gross per hour that only just covers the vehicle's costs after commission and tax reserve.
     * Deductions of 100% or more leave nothing, so the floor is Double.MAX_VALUE.
     */
    @JvmStatic
    fun hourlyCostFloor(vehicle: VehicleRecord, weeklyHours: Double, drivingKmPerHour: Double,
                        commissionPct: Double, taxReservePct: Double): Double {
        val ratio = keptRatio(commissionPct, taxReservePct)
        return if (ratio <= 0.0) Double.MAX_VALUE else (fixedPerHour(vehicle, weeklyHours) + costPerKm(vehicle) * drivingKmPerHour) / ratio
    }

    /** Gross per km that covers running and fixed costs after commission and tax reserve. */
    @JvmStatic
    fun minGrossPerKm(vehicle: VehicleRecord, weeklyHours: Double, kmPerHour: Double,
                  commissionPct: Double, taxReservePct: Double): Double {
        val ratio = keptRatio(commissionPct, taxReservePct)
        val fixedPerKm = if (kmPerHour > 0.0) fixedPerHour(vehicle, weeklyHours) / kmPerHour else 0.0
        return if (ratio <= 0.0) Double.MAX_VALUE else (costPerKm(vehicle) + fixedPerKm) / ratio
    }

    /**
     * One shift's figures. Null when no time was worked or nothing was invoiced. Without a vehicle
     * there is no vehicle cost, so kept and the net figures stay null. Without odometer readings
     * the vehicle's distance is estimated from the usual km per hour and kmEstimated is set.
     */
    @JvmStatic
    fun compute(input: CalcInput): CalcResult? {
        val hours = input.workedMs / MS_PER_HOUR
        if (hours <= 0.0 || input.invoiced <= 0.0) return null
        val deductions = input.invoiced * (input.commissionPct + input.taxReservePct) / 100.0
        val km = input.km
        val vehicle = input.vehicle
        val costKm = km?.toDouble() ?: (hours * input.fallbackKmPerHour)
        val vehicleCost = vehicle?.let { costPerKm(it) * costKm + fixedPerHour(it, input.weeklyHours) * hours }
        val kept = vehicleCost?.let { input.invoiced - deductions - it }
        val perKm = km?.takeIf { it > 0L }?.let { input.invoiced / it }
        val keptPerKm = if (kept != null && km != null && km > 0L) kept / km else null
        return CalcResult(hours, input.invoiced, input.invoiced / hours, deductions, vehicleCost, kept,
            kept?.let { it / hours }, km, perKm, keptPerKm, vehicle != null && km == null)
    }

    /** Opens the summary of the shift that started at [shiftStart]. */
    @JvmStatic
    fun openSummary(context: Context, shiftStart: Long) {
        val intent = Intent(context, ShiftSummaryActivity::class.java).putExtra("shift_start", shiftStart)
        // From a service the summary needs a task of its own.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
