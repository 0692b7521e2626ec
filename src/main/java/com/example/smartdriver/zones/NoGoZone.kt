package com.example.smartdriver.zones

import androidx.annotation.Keep
import java.util.UUID

/**
 * A drawn no-go zone. [mode] says which end of a ride it blocks (see [ZoneMode]);
 * [isPickup] / [isDropoff] are the same setting seen as two flags, and a zone always blocks
 * at least one end: clearing one flag leaves the other end.
 */
@Keep
data class NoGoZone(
    val id: String = UUID.randomUUID().toString(),
    var name: String,
    val points: List<GeoPointLL>,
    val active: Boolean = true,
    val createdAt: Long = System.currentTimeMillis(),
    var mode: String = ZoneMode.BOTH
) {
    constructor(name: String, points: List<GeoPointLL>, isPickup: Boolean, isDropoff: Boolean) : this(name = name, points = points) {
        this.isPickup = isPickup
        this.isDropoff = isDropoff
    }

    var isPickup: Boolean
        get() = ZoneMode.INSTANCE.blocksPickup(mode)
        set(value) { mode = if (!value) ZoneMode.DROPOFF else if (isDropoff) ZoneMode.BOTH else ZoneMode.PICKUP }

    var isDropoff: Boolean
        get() = ZoneMode.INSTANCE.blocksDropoff(mode)
        set(value) { mode = if (!value) ZoneMode.PICKUP else if (isPickup) ZoneMode.BOTH else ZoneMode.DROPOFF }
}
