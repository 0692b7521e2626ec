package com.example.smartdriver.zones

/** A no-go match for an offer: the zone name(s) and which end hit it ("pickup", "dropoff", "both"). */
data class ZoneHit(val label: String, val kind: String)
