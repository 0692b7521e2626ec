package com.example.smartdriver.zones

import android.content.Context
import androidx.annotation.Keep
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.io.File
import java.util.UUID

/**
 * Single instance of No-Go zone persistence.
 *
 * Each user has their OWN set of zones, kept in three layers:
 *   - an in-memory list (`zones`);
 *   - a local JSON file;
 *   - Firebase Realtime Database at `zones/{uid}`.
 *
 * The local file is treated as a CACHE of the signed-in account, so it is wiped
 * by [clearLocalForAccountSwitch].
 */
object ZoneStore {

    // Field names match the legacy JSON keys.
    @Keep
    data class LegacyPoint(@SerializedName("a") val a: Double = 0.0, @SerializedName("b") val b: Double = 0.0)

    // Old on-disk format — kept decodable so an already-drawn set is never lost
    // on upgrade. a = id, b = name, c = points, d = active flag, e = creation time.
    @Keep
    data class LegacyZone(
        @SerializedName("a") val a: String = "",
        @SerializedName("b") val b: String = "",
        @SerializedName("c") val c: List<LegacyPoint> = emptyList(),
        @SerializedName("d") val d: Boolean = true,
        @SerializedName("e") val e: Long = 0L
    )

    private val gson = Gson()
    private val zones = mutableListOf<NoGoZone>()

    private const val PREFS = "smartdriver_work_prefs"
    private const val KEY_ENABLED = "noGoZonesEnabled"
    // Local write time of the zone set, compared against the cloud's on sync.
    private const val KEY_UPDATED_AT = "zonesUpdatedAt"

    private const val DB_URL =
        "https://zones-db.example"

    private var file: File? = null
    private var appContext: Context? = null

    // Load-once guard for init().
    @Volatile
    private var loaded = false

    // ----- sets & paths -----

    private fun load() {
        zones.clear()
        val f = file ?: return
        if (!f.exists()) return
        try {
            zones.addAll(parseZones(f.readText()))
        } catch (_: Throwable) { /* corrupt cache → start empty */ }
    }

    /** Parse zones JSON, accepting BOTH the current format and the previous
     *  (legacy) one, so an already-drawn set survives the storage format change.
     */
    internal fun parseZones(json: String): List<NoGoZone> {
        if (json.isBlank()) return emptyList()
        try {
            val arr = gson.fromJson(json, Array<NoGoZone>::class.java)
            // A decode where no zone has points is not taken as the current format and falls
            // through to the legacy reader. A blank or "[]" input ends up empty either way.
            if (arr != null && arr.any { it.points.isNotEmpty() }) {
                // The stored mode may be any string, so it is normalized on every load or import.
                return arr.map { it.mode = ZoneMode.normalize(it.mode); it }
            }
        } catch (_: Throwable) { /* try legacy */ }
        return try {
            gson.fromJson(json, Array<LegacyZone>::class.java)
                ?.mapNotNull { legacyZone ->
                    val pts: List<GeoPointLL> = legacyZone.c.map { legacyPoint -> GeoPointLL(legacyPoint.a, legacyPoint.b) }
                    // Legacy zones without points are dropped rather than kept as empty shapes.
                    if (pts.isEmpty()) null
                    else NoGoZone(
                        legacyZone.a.ifBlank {  UUID.randomUUID().toString() },
                        legacyZone.b,
                        pts,
                        legacyZone.d,
                        if (legacyZone.e > 0) legacyZone.e else System.currentTimeMillis()
                    )
                }
                ?: emptyList()
        } catch (_: Throwable) {
            emptyList()
        }
    }

    /**
     * This is 0 when there is no context or no write yet, so any cloud set with a positive
     * timestamp counts as newer.
     */
    private fun localUpdatedAt(): Long =
        appContext?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            ?.getLong(KEY_UPDATED_AT, 0L) ?: 0L

    internal fun setLocalUpdatedAt(value: Long) {
        appContext?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            ?.edit()?.putLong(KEY_UPDATED_AT, value)?.apply()
    }

    /** Current account's zones node, or null when nobody is signed in / no DB. */
    private fun zonesRef(): DatabaseReference? {
        val uid = try {
            FirebaseAuth.getInstance().currentUser?.uid
        } catch (_: Throwable) {
            null
        } ?: return null
        return try { FirebaseDatabase.getInstance().getReference("zones").child(uid) } catch (_: Throwable) { null }
    }

    private fun save() {
        // The same timestamp goes to the prefs and the cloud. On the next sync the remote value is
        // then equal, not newer, and this install's own push is not pulled back.
        val now = System.currentTimeMillis()
        try {
            file?.let { it.writeText(gson.toJson(zones)) }
        } catch (_: Throwable) { /* best-effort */ }
        // The timestamp advances even if the file write failed or nobody is signed in.
        setLocalUpdatedAt(now)
        pushToCloud(now)
    }

    internal fun pushToCloud(updatedAt: Long) {
        val ref = zonesRef() ?: return // Not signed in → stays local.
        try {
            ref.setValue(
                mapOf(
                    "data" to gson.toJson(zones),
                    "updatedAt" to updatedAt
                )
            )
        } catch (_: Throwable) { /* best-effort */ }
    }

    // ----- queries / mutations (single shared instance) -----

    fun all(): List<NoGoZone> = zones.toList()

    fun add(zone: NoGoZone) {
        zones.add(zone)
        save()
    }

    /** Stores [zone], replacing the one with the same id in place, or adding it. */
    fun upsert(ctx: Context, zone: NoGoZone) {
        init(ctx)
        val i = zones.indexOfFirst { it.id == zone.id }
        if (i >= 0) zones[i] = zone else zones.add(zone)
        save()
    }

    fun remove(ctx: Context, id: String) {
        init(ctx)
        delete(id)
    }

    fun delete(id: String) {
        zones.removeAll { it.id == id }
        save()
    }

    fun rename(id: String, newName: String) {
        zones.find { it.id == id }?.let {
            it.name = newName
            save()
        }
    }

    fun setMode(id: String, newMode: String) {
        zones.find { it.id == id }?.let {
            it.mode = ZoneMode.normalize(newMode)
            save()
        }
    }

    fun clear() {
        zones.clear()
        save()
    }

    fun exportJson(): String = gson.toJson(zones)

    fun importFromJson(json: String): Int {
        val parsed = parseZones(json)
        if (parsed.isEmpty()) return 0
        val byId = zones.associateBy { it.id }.toMutableMap()
        // On a duplicate id the imported zone replaces the existing one. The result is the parsed
        // count, not the number of new zones.
        for (z in parsed) byId[z.id] = z // imported wins
        zones.clear()
        zones.addAll(byId.values)
        save()
        return parsed.size
    }

    // ----- lifecycle -----

    /** Idempotent; binds the context and loads the cache. */
    fun init(ctx: Context) {
        // Later calls do nothing, even with a different context.
        if (loaded) return
        appContext = ctx.applicationContext
        file = File(appContext!!.filesDir, "no_go_zones.json")
        load()
        loaded = true
    }

    /**
     * Drop THIS install's local copy — the in-memory list, the zone file and the
     * feature/timestamp prefs — so the next account on the phone cannot inherit
     * the previous account's zones. The cloud copy is left untouched.
     */
    fun clearLocalForAccountSwitch() {
        zones.clear()
        try {
            file?.let { if (it.exists()) it.delete() }
        } catch (_: Throwable) { /* best-effort */ }
        // Removing the timestamp resets it to 0. The next account's cloud set then wins on its
        // first sync.
        appContext?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)?.edit()
            ?.remove(KEY_ENABLED)
            ?.remove(KEY_UPDATED_AT)
            ?.apply()
    }

    /** Pull the signed-in account's zones from the cloud.
     *
     * The cloud set replaces the local one only when its timestamp is strictly
     * newer, and an empty cloud set never wipes local zones. When the cloud has
     * no data but local zones exist, the local set is pushed up instead.
     *
     * @param onChanged invoked after the cloud set has been applied locally, so
     *        the caller can repaint.
     */
    fun syncFromCloud(onChanged: () -> Unit = {}) {
        val ref = zonesRef() ?: return // No account → local cache only.
        // This is read before the async fetch, so the comparison uses the value from when sync
        // started.
        val localUpdatedAt = localUpdatedAt()
        try {
            ref.get().addOnSuccessListener { snap ->
                    try {
                        // A missing cloud timestamp reads as 0 and is never newer than local.
                        val remoteUpdatedAt = snap.child("updatedAt").getValue(Long::class.java) ?: 0L
                        val data = snap.child("data").getValue(String::class.java)
                        if (data != null && remoteUpdatedAt > localUpdatedAt) {
                            val remote = parseZones(data)
                            // An empty cloud set is applied only when local is already empty.
                            if (remote.isNotEmpty() || zones.isEmpty()) {
                                zones.clear()
                                zones.addAll(remote)
                                // This writes the file directly instead of calling save(). That
                                // keeps the remote timestamp and avoids pushing the pulled set
                                // straight back.
                                try { file?.let { it.writeText(gson.toJson(zones)) } } catch (_: Throwable) {}
                                setLocalUpdatedAt(remoteUpdatedAt)
                                onChanged()
                            }
                        } else if (data == null && zones.isNotEmpty()) {
                            // Cloud has nothing but we have local zones: push up.
                            val now = System.currentTimeMillis()
                            // This runs only when the cloud node has no "data". If both sides are
                            // empty, nothing happens.
                            setLocalUpdatedAt(now)
                            pushToCloud(now)
                        }
                    } catch (_: Throwable) { /* best-effort */ }
                }
        } catch (_: Throwable) { /* offline → local cache stands */ }
    }

    /** Hands a task's success result to its Kotlin callback (utils/PipelineSuccessListener, kind 1). */
    @JvmStatic
    fun deliver(callback: (Any?) -> Unit, result: Any?) = callback(result)

    // ----- on/off switch (defaults OFF) -----

    fun isFeatureEnabled(ctx: Context): Boolean =
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_ENABLED, false)

    fun setFeatureEnabled(ctx: Context, enabled: Boolean) {
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_ENABLED, enabled).apply()
    }
}
