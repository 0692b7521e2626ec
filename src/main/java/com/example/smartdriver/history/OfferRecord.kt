/*
 * Holds one history entry and converts it to and from a single JSON line with short keys. toJson
 * omits the inferred flag when it is false, and omits the coordinates unless both are present.
 * fromJson restores those omissions as false and null, and returns null for any line it cannot
 * parse, which the ledger then skips.
 */
package com.example.smartdriver.history

import org.json.JSONObject

/**
 * Uma oferta registada no histórico, gravada como uma linha de JSON.
 *
 * Coordenadas vêm arredondadas a 3 casas (~110 m).
 *
 * @property platform plataforma normalizada (CapturePrefs.platformKey).
 */
data class OfferRecord(
    val at: Long,
    val platform: String,
    val value: Double,
    val km: Double,
    val minutes: Int,
    val perHour: Double,
    val perKm: Double,
    val rating: String,
    val inferred: Boolean,
    val lat: Double?,
    val lng: Double?
) {

    fun toJson(): String = JSONObject().apply {
        put("t", at)
        put("p", platform)
        put("v", value)
        put("km", km)
        put("m", minutes)
        put("h", perHour)
        put("k", perKm)
        put("r", rating)
        if (inferred) put("i", true)
        if (lat != null && lng != null) {
            put("la", lat)
            put("lo", lng)
        }
    }.toString()

    companion object {
        /** ~110 m. */
        const val COORD_DECIMALS = 3

        // The scale is built by multiplying by 10 COORD_DECIMALS times, giving 1000; for example,
        // 38.72251 becomes round(38722.51) / 1000 = 38.723.
        fun round(value: Double): Double {
            var scale = 1.0
            repeat(COORD_DECIMALS) { scale *= 10.0 }
            return Math.round(value * scale) / scale
        }

        // Only "t" is required: getLong throws when it is missing, which sends the line to the
        // null branch, while every other field falls back to a default.
        fun fromJson(line: String): OfferRecord? = try {
            val obj = JSONObject(line)
            OfferRecord(
                at = obj.getLong("t"),
                platform = obj.optString("p", ""),
                value = obj.optDouble("v", 0.0),
                km = obj.optDouble("km", 0.0),
                minutes = obj.optInt("m", 0),
                perHour = obj.optDouble("h", 0.0),
                perKm = obj.optDouble("k", 0.0),
                rating = obj.optString("r", "GRAY"),
                inferred = obj.optBoolean("i", false),
                lat = if (obj.has("la")) obj.getDouble("la") else null,
                lng = if (obj.has("lo")) obj.getDouble("lo") else null
            )
        } catch (e: Exception) {
            null
        }
    }
}
