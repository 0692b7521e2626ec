package com.example.smartdriver.history

object HeatCells {

    /**
     * A grid square of the heat map: geographic bounds plus the sample stats.
     * [typicalPerHour] is the median of the positive per-hour rates of the
     * non-inferred records in the cell.
     */
    data class Cell(
        val south: Double,
        val west: Double,
        val north: Double,
        val east: Double,
        val count: Int,
        val typicalPerHour: Double?,
    ) {
        /**
         * Bounds are half-open, so a point on an edge shared by two cells falls in exactly one of
         * them.
         */
        fun contains(lat: Double, lng: Double): Boolean =
            lat >= south && lat < north && lng >= west && lng < east
        val centerLat: Double get() = (south + north) / 2
        val centerLng: Double get() = (west + east) / 2

        /** At least [MIN_SAMPLE_MAP] records and a known typical rate. */
        val confident: Boolean get() = count >= MIN_SAMPLE_MAP && typicalPerHour != null
    }

    /** Edge length of a grid cell, in meters. */
    const val CELL_METERS = 400.0

    const val LABEL_METERS = 1_000.0

    const val MIN_SAMPLE_MAP = 3
    private const val METERS_PER_DEGREE_LAT = 111_320.0

    /**
     * Builds the grid of cells from every offer that recorded coordinates.
     * Grid steps are derived from [cellMeters] at the average latitude.
     */
    fun build(records: List<OfferRecord>, cellMeters: Double = CELL_METERS): List<Cell> {
        val located = records.filter { it.lat != null && it.lng != null }
        if (located.isEmpty()) return emptyList()
        // With 400 m cells, latStep is 400 / 111320 ≈ 0.00359 degrees.
        val latStep = cellMeters / METERS_PER_DEGREE_LAT
        // Keep the latitude term away from zero: it is used as a divisor below,
        // and zero would give an infinite longitude step.
        val avgCos = kotlin.math.abs(kotlin.math.cos(Math.toRadians(located.sumOf { it.lat!! } / located.size)))
            .coerceAtLeast(0.01)
        // One longitude step serves the whole set, taken at the mean latitude: at a mean of 60°
        // (cos 0.5) it is about 0.00719 degrees, twice latStep.
        val lngStep = cellMeters / (METERS_PER_DEGREE_LAT * avgCos)
        return located.groupByTo(HashMap()) {
            // Math.floor, not truncation, so negative coordinates get their own index: -0.3 steps
            // gives -1, not 0.
            Math.floor(it.lat!! / latStep).toInt() to Math.floor(it.lng!! / lngStep).toInt()
        }.map { (key, group) ->
            val (iLat, iLng) = key
            val south = iLat * latStep
            val west = iLng * lngStep
            // count includes inferred records and non-positive rates; only typicalPerHour leaves
            // them out.
            Cell(
                south = south,
                west = west,
                north = south + latStep,
                east = west + lngStep,
                count = group.size,
                typicalPerHour = HistoryStats.median(
                    group.filter { !it.inferred }
                        .map { it.perHour }
                        .filter { it > 0.0 }
                ),
            )
        }
    }

}
