package com.example.smartdriver.history

import com.example.smartdriver.utils.BorderRating
import com.example.smartdriver.utils.IndividualRating
import com.example.smartdriver.utils.OfferEvaluator
import com.example.smartdriver.utils.PriorityMetric
import java.util.Calendar

/**
 * Статистика по истории заказов: чистые функции над списком [OfferRecord].
 * Оценка заказа идёт через [OfferEvaluator.combineRatings].
 */
object HistoryStats {

    /** Число полос в сутках. */
    const val HOUR_BANDS = 8            // по 3 часа: 0,3,6,...,21


    /**
     * Типичная выручка/час (медиана по замеренным записям) для каждой пары
     * 3-часовая полоса × день недели. Уверенность оценки — [Cell.confident].
     */
    fun grid(records: List<OfferRecord>, calendar: Calendar): List<Cell> {
        // Key packs band and weekday into one Int. DAY_OF_WEEK is 1..7, so band*10 never collides
        // with it; band 7 on Saturday gives 77. The passed calendar's time is overwritten here,
        // and its time zone decides both band and weekday.
        val byCell = records.groupBy { o ->
            calendar.timeInMillis = o.at
            (calendar.get(Calendar.HOUR_OF_DAY) / 3) * 10 + calendar.get(Calendar.DAY_OF_WEEK)
        }
        // Always 8 × 7 = 56 cells, band-major, including empty slots with count 0 and a null
        // median.
        val out = ArrayList<Cell>(HOUR_BANDS * 7)
        for (band in 0 until HOUR_BANDS) {
            for (dow in Calendar.SUNDAY..Calendar.SATURDAY) {
                val cell = byCell[band * 10 + dow].orEmpty()
                // Only measured records with a positive rate enter the median, while the count
                // below includes every record in the slot.
                val median = median(measured(cell).map { it.perHour }.filter { it > 0 })
                out += Cell(band, dow, cell.size, median)
            }
        }
        return out
    }


    /** Часть суток: часы от [startHour] включительно до [endHour] исключительно. */
    enum class DayPeriod(val startHour: Int, val endHour: Int) {
        DAWN(0, 6), MORNING(6, 12), AFTERNOON(12, 18), NIGHT(18, 24);

        fun contains(hour: Int) = hour in startHour until endHour

        companion object {
            /**
             * An hour outside 0..23 matches no period, and first() then throws.
             */
            fun forHour(hour: Int): DayPeriod = values().first { it.contains(hour) }
            /** Часть суток, в которую попадает первый час 3-часовой полосы. */
            fun forBand(band: Int): DayPeriod = forHour(band * 3)
        }
    }

    /**
     * Сводка: число записей, распределение по вердиктам и медианы выручки
     * в час и за км по замеренным записям. Для пустого списка медианы — null.
     */
    fun summary(records: List<OfferRecord>, thresholds: Thresholds): Summary {
        val verdictsList = records.map { verdict(it, thresholds) }
        val total = records.size
        val topZone = verdictsList.count { it == BorderRating.GREEN }
        val midZone = verdictsList.count { it == BorderRating.YELLOW }
        val badZone = verdictsList.count { it == BorderRating.RED }
        val typicalPerHour = median(measured(records).map { it.perHour }.filter { it > 0 })
        val typicalPerKm = median(measured(records).map { it.perKm }.filter { it > 0 })
        return Summary(total, topZone, midZone, badZone, typicalPerHour, typicalPerKm)
    }

    /**
     * Вердикт по записи: выручка в час и за км сравниваются с порогами,
     * оценки объединяются с учётом приоритетной метрики.
     */
    fun verdict(record: OfferRecord, thresholds: Thresholds): BorderRating {
        val hourRating = when {
            // A zero or negative rate counts as unknown and is checked before the thresholds, so
            // it is never POOR.
            record.perHour <= 0.0 -> IndividualRating.UNKNOWN
            // GOOD is tested before POOR, so if goodHour <= poorHour, a value that meets both is
            // GOOD.
            record.perHour >= thresholds.goodHour -> IndividualRating.GOOD
            record.perHour <= thresholds.poorHour -> IndividualRating.POOR
            else -> IndividualRating.MEDIUM
        }
        val kmRating = when {
            record.perKm <= 0.0 -> IndividualRating.UNKNOWN
            record.perKm >= thresholds.goodKm -> IndividualRating.GOOD
            record.perKm <= thresholds.poorKm -> IndividualRating.POOR
            else -> IndividualRating.MEDIUM
        }
        return OfferEvaluator.combineRatings(kmRating, hourRating, thresholds.priority)
    }

    /** Медиана с интерполяцией по двум центральным значениям. */
    fun median(values: List<Double>): Double? {
        if (values.isEmpty()) return null
        val sorted = values.sorted()
        val mid = sorted.size / 2
        // [1, 3, 4, 10] gives (3 + 4) / 2 = 3.5, and [2, 5, 9] gives 5.
        return if (sorted.size % 2 == 1) sorted[mid] else (sorted[mid - 1] + sorted[mid]) / 2.0
    }

    /** Только замеренные (не выведенные) записи. */
    private fun measured(records: List<OfferRecord>) = records.filterNot { it.inferred }

    /** Подпись 3-часовой полосы, напр. «21–00». */
    fun bandLabel(band: Int): String {
        val start = band * 3
        // Wraps past midnight: band 7 has start 21 and end 0, giving "21–00".
        val end = (start + 3) % 24
        return String.format("%02d\u2013%02d", start, end)
    }

    /** Итог по записям: количества по вердиктам и медианы выручки. */
    data class Summary(
        val total: Int,
        val good: Int,
        val medium: Int,
        val poor: Int,
        val typicalPerHour: Double?,
        val typicalPerKm: Double?
    )

    /** Пороги выручки в час и за км и приоритетная метрика для [verdict]. */
    data class Thresholds(
        val goodHour: Double,
        val poorHour: Double,
        val goodKm: Double,
        val poorKm: Double,
        val priority: PriorityMetric
    )

    /** Разбивка одного дня из [daily]: число зелёных/жёлтых/красных вердиктов. */
    data class DayBucket(
        val dayStart: Long,
        val good: Int,
        val medium: Int,
        val poor: Int
    ) {
        val total get() = good + medium + poor
    }

    /**
     * One band × weekday slot of grid. weekday uses Calendar values, with SUNDAY = 1.
     */
    data class Cell(val band: Int, val weekday: Int, val count: Int, val typicalPerHour: Double?) {
        /** true, если в этом слоте хватает записей для уверенной оценки. */
        val confident: Boolean get() = count >= HistoryStats.MIN_SAMPLE && typicalPerHour != null
    }

    /** Минимум записей в ячейке для уверенной оценки. */
    const val MIN_SAMPLE = 5

    /**
     * Типичное число заказов в час для полосы [band] и дня недели [weekday]:
     * медиана числа заказов за день, делённая на длину полосы (3 часа).
     * null, если данных меньше чем за два разных дня.
     */
    fun offersPerHourBaseline(
        records: List<OfferRecord>,
        band: Int,
        weekday: Int,
        calendar: Calendar
    ): Double? {
        val inPeriod = filter(records, band, weekday, calendar)
        if (inPeriod.isEmpty()) return null
        // начало дня → число заказов в этот день
        val daysToTrips = HashMap<Long, Int>()
        inPeriod.forEach { o ->
            calendar.timeInMillis = o.at
            calendar.set(Calendar.HOUR_OF_DAY, 0); calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0);      calendar.set(Calendar.MILLISECOND, 0)
            val day = calendar.timeInMillis
            daysToTrips[day] = (daysToTrips[day] ?: 0) + 1
        }
        // One day of data gives no baseline; at least two distinct days are needed.
        if (daysToTrips.size < 2) return null
        val perTrip = median(daysToTrips.values.map { it.toDouble() })
        // Daily counts 3, 6, 9 give a median of 6, so 2 offers per hour.
        return perTrip?.let { it / 3.0 }               // полоса длится 3 часа
    }

    /**
     * Распределение вердиктов «хорошо/среднее/плохо» по последним [days] дням,
     * от старого к сегодняшнему.
     */
    fun daily(
        records: List<OfferRecord>,
        days: Int,
        now: Long,
        calendar: Calendar,
        thresholds: Thresholds
    ): List<DayBucket> {
        val starts = ArrayList<Long>(days)
        calendar.timeInMillis = now
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        val today = calendar.timeInMillis
        // days = 3 gives offsets 2, 1, 0, so the oldest day comes first. days = 0 gives an empty
        // list, and a negative value fails in the ArrayList constructor.
        for (offset in days - 1 downTo 0) {
            calendar.timeInMillis = today
            // Steps by calendar days rather than 24 h, so a 23- or 25-hour day still lands on a
            // midnight.
            calendar.add(Calendar.DAY_OF_YEAR, -offset)
            starts += calendar.timeInMillis
        }
        return starts.map { dayStart ->
            calendar.timeInMillis = dayStart
            calendar.add(Calendar.DAY_OF_YEAR, 1)
            val dayEnd = calendar.timeInMillis
            // Half-open range: a record exactly at the next midnight belongs to the next bucket.
            val bucketRecords = records.filter { it.at in dayStart until dayEnd }
            val verdictsList = bucketRecords.map { verdict(it, thresholds) }
            val topCount = verdictsList.count { it == BorderRating.GREEN }
            val midCount = verdictsList.count { it == BorderRating.YELLOW }
            val badCount = verdictsList.count { it == BorderRating.RED }
            DayBucket(dayStart, topCount, midCount, badCount)
        }
    }

    /**
     * Оставляет записи в 3-часовой полосе [band] и дне недели [weekday].
     * null снимает соответствующее условие; при обоих null возвращается
     * исходный список.
     */
    fun filter(
        records: List<OfferRecord>,
        band: Int?,
        weekday: Int?,
        calendar: Calendar
    ): List<OfferRecord> {
        // The same list instance is returned, not a copy.
        if (band == null && weekday == null) return records
        return records.filter { o ->
            calendar.timeInMillis = o.at
            // Same band rule as grid: hour / 3, so hour 23 falls in band 7.
            val bandOf = calendar.get(Calendar.HOUR_OF_DAY) / 3
            (band == null || bandOf == band) &&
                (weekday == null || calendar.get(Calendar.DAY_OF_WEEK) == weekday)
        }
    }

    /**
     * Оставляет записи в части суток [period] и дне недели [weekday].
     * null снимает соответствующее условие; при обоих null возвращается
     * исходный список.
     */
    fun filterByPeriod(
        records: List<OfferRecord>,
        period: DayPeriod?,
        weekday: Int?,
        calendar: Calendar
    ): List<OfferRecord> {
        if (period == null && weekday == null) return records
        return records.filter { o ->
            calendar.timeInMillis = o.at
            (period == null || period.contains(calendar.get(Calendar.HOUR_OF_DAY))) &&
                (weekday == null || calendar.get(Calendar.DAY_OF_WEEK) == weekday)
        }
    }

}
