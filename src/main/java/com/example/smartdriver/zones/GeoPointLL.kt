package com.example.smartdriver.zones

import androidx.annotation.Keep

/** One vertex of a zone outline, in degrees. Stored as-is in no_go_zones.json. */
@Keep
data class GeoPointLL(val lat: Double, val lng: Double)
