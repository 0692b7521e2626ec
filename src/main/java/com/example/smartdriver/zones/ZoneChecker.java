package com.example.smartdriver.zones;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import app.referral.DispatchRunnable;

import com.example.smartdriver.utils.RejectRunnable;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

/**
 * Decides if an offer's pickup or destination address falls inside an active
 * no-go zone. Addresses are geocoded with the Android Geocoder on a background
 * pool; results are memoized in a bounded in-memory cache (failures only for
 * FAILURE_TTL_MS) that is also persisted to disk. The caller gets a callback
 * once the result is known.
 */
public final class ZoneChecker {

    public static final ZoneChecker INSTANCE = new ZoneChecker();

    private ZoneChecker() {}

    /**
     * Each end in check() waits up to 4 s, one after the other. Both lookups start together, so a
     * check can take about 8 s when both stall.
     */
    private static final long GEOCODE_TIMEOUT_MS = 4_000;
    // Negative results (a failed/empty geocode) are only trusted for this long,
    // after which the address is geocoded again.
    private static final long FAILURE_TTL_MS = 20_000;

    /**
     * A null point records a failed geocode, and at is the time in ms it was stored. For a found
     * point, at is written to disk but never checked.
     */
    public static final class Cached {
        private final LatLng point;
        private final long at;
        public Cached(LatLng point, long at) { this.point = point; this.at = at; }

        public final long getAt() { return at; }

        public final LatLng getPoint() { return point; }
    }

    /**
     * These are separate pools because coordinator tasks block on geocode futures. If they shared
     * the two geocoder threads, two concurrent checks could hold both threads while their own
     * geocode tasks wait in the queue.
     */
    private static final ExecutorService coordinator = Executors.newFixedThreadPool(2);
    private static final ExecutorService geocoders = Executors.newFixedThreadPool(2);
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static final int MAX_CACHE_ENTRIES = 500;
    // Bounded LRU: evict the least-recently-used entry when we hit the cap.
    private static final LinkedHashMap<String, Cached> geocodeCache =
            new LinkedHashMap<String, Cached>(0, 0.75f, true) {
                @Override
                public boolean removeEldestEntry(java.util.Map.Entry<String, Cached> eldest) {
                    // With access order on, get() reorders entries, so reads also modify the map;
                    // every access goes through synchronized(geocodeCache). The 501st key evicts
                    // the least recently used one.
                    return size() > MAX_CACHE_ENTRIES;
                }
            };

    // Persisted geocode cache at filesDir/zone_geocode_cache.json. Survives app
    // restarts so a street geocoded once is served from memory afterwards.
    private static final String CACHE_FILE = "zone_geocode_cache.json";
    /**
     * The cache is written to disk at most once per 5 s. A point added within that window reaches
     * disk only with a later save.
     */
    private static final long SAVE_THROTTLE_MS = 5_000;
    private static volatile boolean diskLoaded = false;
    private static volatile long lastSaveAt = 0;
    /**
     * Last application context seen, kept so clearCache() can find the file without a Context
     * argument.
     */
    private static volatile android.content.Context appCtx = null;

    /**
     * Loads the disk cache into memory once per process; the check on the volatile flag lets later
     * callers skip the lock.
     */
    private static void ensureDiskCacheLoaded(Context ctx) {
        if (diskLoaded) return;
        synchronized (geocodeCache) {
            if (diskLoaded) return;
            try {
                File file = new File(ctx.getFilesDir(), CACHE_FILE);
                if (file.exists()) {
                    JSONObject obj = new JSONObject(FilesKt.readText(file, Charsets.UTF_8));
                    java.util.Iterator<String> it = obj.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        String packed = obj.getString(key);
                        List<String> parts = StringsKt.split(packed, new String[]{"|"}, false, 0);
                        // Entries are lat|lng|at. Any other field count, or an unparsable lat or
                        // lng, skips only that entry.
                        if (parts.size() == 3) {
                            Double lat = StringsKt.toDoubleOrNull(parts.get(0));
                            Double lng = StringsKt.toDoubleOrNull(parts.get(1));
                            if (lat == null || lng == null) continue;
                            // A missing or bad timestamp becomes 0, which is harmless since
                            // entries with a point never expire.
                            long at = 0; Long parsedAt = StringsKt.toLongOrNull(parts.get(2)); if (parsedAt != null) at = parsedAt;
                            // A disk entry overwrites an in-memory entry with the same key.
                            geocodeCache.put(key, new Cached(new LatLng(lat, lng), at));
                        }
                    }
                }
            } catch (Throwable ignored) {
                // Corrupt file → just rebuild.
            }
            // This is set even after a read failure, so a broken file is not read again; the next
            // save replaces it.
            diskLoaded = true;
        }
    }

    /**
     * Failed geocodes (null points) are skipped, so the file only ever holds found points.
     */
    private static void maybeSaveDiskCache(Context ctx) {
        long now = System.currentTimeMillis();
        if (now - lastSaveAt < SAVE_THROTTLE_MS) return;
        lastSaveAt = now;
        try {
            JSONObject obj = new JSONObject();
            synchronized (geocodeCache) {
                for (java.util.Map.Entry<String, Cached> e : geocodeCache.entrySet()) {
                    LatLng p = e.getValue().point;
                    if (p == null) continue;
                    obj.put(e.getKey(), p.latitude + "|" + p.longitude + "|" + e.getValue().at);
                }
            }
            // The snapshot is built under the lock and written outside it, so cache readers are
            // not held up by file I/O.
            File file = new File(ctx.getFilesDir(), CACHE_FILE);
            FilesKt.writeText(file, obj.toString(), Charsets.UTF_8);
        } catch (Throwable ignored) {
            // best-effort cache write
        }
    }

    /**
     * Lower-casing with Locale.ROOT and collapsing whitespace runs let case and spacing variants
     * share one entry, e.g. "Rua  Da\tPaz" → "rua da paz".
     */
    private static String cacheKey(String s) {
        String t = Pattern.compile("\\s+").matcher(StringsKt.trim((CharSequence) s).toString().toLowerCase(Locale.ROOT)).replaceAll(" ");
        return t;
    }

    /**
     * A timeout or failure yields null but does not cancel the task, so a late geocode still fills
     * the cache for the next call.
     */
    private static <T> T orNullWithTimeout(Future<T> f) {
        if (f == null) return null;
        try {
            return f.get(GEOCODE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Returns null for null input, for input that is empty after stripping, and for a bare "—".
     */
    private static String clean(String s) {
        if (s == null) return null;
        // Strip leading characters that are neither letters nor digits (icons, bullets).
        Matcher m = Pattern.compile("^[^\\p{L}\\p{N}]+").matcher(s);
        String cleaned = StringsKt.trim((CharSequence) m.replaceFirst("")).toString();
        return (cleaned.isEmpty() || cleaned.equals("—")) ? null : cleaned;
    }

    /**
     * Resolves the no-go zone (if any) touched by this offer's pickup or destination
     * address and hands it to the callback: synchronously when both ends are already
     * cached, otherwise on the main thread after background geocoding. A side with no
     * usable address, or with no zone blocking that direction, is skipped.
     */
    public final void check(Context ctx, com.example.smartdriver.utils.OfferData offer, Function1 onResult) {
        Context applicationContext = ctx.getApplicationContext();
        appCtx = applicationContext;
        // The callback runs exactly once on every path: synchronously on the early returns and the
        // fast path, otherwise from the main thread.
        if (!ZoneStore.INSTANCE.isFeatureEnabled(applicationContext)) { onResult.invoke(null); return; }
        ZoneStore store = ZoneStore.INSTANCE;
        store.init(applicationContext);
        List<NoGoZone> activeZones = new ArrayList<>();
        // Zones with fewer than three points enclose no area and are ignored.
        for (NoGoZone z : store.all()) if (z.getActive() && z.getPoints().size() >= 3) activeZones.add(z);
        if (activeZones.isEmpty()) { onResult.invoke(null); return; }
        // Mode determines which end each zone is allowed to flag.
        List<NoGoZone> pickupBlockingZones = new ArrayList<>();
        for (NoGoZone z : activeZones) if (ZoneMode.INSTANCE.blocksPickup(z.getMode())) pickupBlockingZones.add(z);
        List<NoGoZone> dropoffBlockingZones = new ArrayList<>();
        for (NoGoZone z : activeZones) if (ZoneMode.INSTANCE.blocksDropoff(z.getMode())) dropoffBlockingZones.add(z);

        String recolha = clean(offer.getMoradaRecolha()), destino = clean(offer.getMoradaDestino());
        // Drop a side if its zone-direction is never blocked anywhere — saves the geocode call.
        if (pickupBlockingZones.isEmpty()) recolha = null;
        if (dropoffBlockingZones.isEmpty()) destino = null;
        if (recolha == null && destino == null) { onResult.invoke(null); return; }

        // Fast path: both ends already cached → answer synchronously, no thread hop.
        if (isCached(recolha) && isCached(destino)) {
            // isCached(null) is true, so a dropped end does not force the slow path. The fast path
            // skips the disk load, so before the first background run only memory entries count.
            onResult.invoke(ZoneHits.INSTANCE.combine(zoneContainingCached(recolha, pickupBlockingZones), zoneContainingCached(destino, dropoffBlockingZones)));
            return;
        }
        final String fRecolha = recolha, fDestino = destino;
        coordinator.execute(() -> {
            // The ref lets the worker set the result that the posted callback reads; any
            // exception leaves it null.
            final Ref.ObjectRef hit = new Ref.ObjectRef();
            try {
                // The disk load runs here, so file I/O never happens on the caller's thread.
                ensureDiskCacheLoaded(applicationContext);
                Future<LatLng> recFuture = fRecolha != null
                        ? geocoders.submit(() -> geocode(applicationContext, fRecolha)) : null;
                Future<LatLng> desFuture = fDestino != null
                        ? geocoders.submit(() -> geocode(applicationContext, fDestino)) : null;

                // Both lookups were submitted before either wait, so they run in parallel on the
                // two geocoder threads.
                LatLng recolhaPt = orNullWithTimeout(recFuture);
                LatLng destinoPt = orNullWithTimeout(desFuture);

                String zoneRec = zoneFor(recolhaPt, pickupBlockingZones);
                String zoneDes = zoneFor(destinoPt, dropoffBlockingZones);
                hit.element = ZoneHits.INSTANCE.combine(zoneRec, zoneDes);
            } catch (Throwable ignored) { /* result stays null */ }
            main.post(new DispatchRunnable(10, onResult, hit));
        });
    }

    /** Drops every cached geocode, in memory and on disk. */
    public final void clearCache() {
        synchronized (geocodeCache) { geocodeCache.clear(); }
        try {
            if (appCtx != null) new File(appCtx.getFilesDir(), CACHE_FILE).delete();
        } catch (Throwable ignored) {}
    }

    /**
     * Geocode a cleaned address via the shared pipeline (memory and disk cache)
     * and return its point, or null. Never throws.
     */
    public final LatLng pointForHistory(Context ctx, String addr) {
        // On a cache miss this blocks the calling thread for the Geocoder lookup, with no timeout.
        Context applicationContext = ctx.getApplicationContext();
        appCtx = applicationContext;
        String cleaned = clean(addr);
        if (cleaned == null) return null;
        try {
            ensureDiskCacheLoaded(applicationContext);
            return geocode(applicationContext, cleaned);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Warm the geocode cache for an offer's pickup/destination addresses ahead of
     * time, so a later check() can answer from the cache.
     * No-op when the feature is off or no active zone exists; per-call geocode failures are swallowed.
     */
    public final void prefetch(Context ctx, com.example.smartdriver.utils.OfferData offer) {
        // Zone modes are not consulted here, so an end that check() would drop may still be
        // geocoded.
        Context applicationContext = ctx.getApplicationContext();
        appCtx = applicationContext;
        ZoneStore store = ZoneStore.INSTANCE;
        if (!store.isFeatureEnabled(applicationContext)) return;
        store.init(applicationContext);
        List<NoGoZone> zones = store.all();
        boolean any = false;
        for (NoGoZone z : zones) {
            if (z.getActive() && z.getPoints().size() >= 3) { any = true; break; }
        }
        if (!any) return;
        String recolha = clean(offer.getMoradaRecolha());
        String destino = clean(offer.getMoradaDestino());
        for (String addr : (List<String>) CollectionsKt.listOf(new String[]{recolha, destino})) {
            if (addr == null || isCached(addr)) continue;
            // Results land only in the cache. These tasks share the two geocoder threads with
            // check() lookups.
            geocoders.execute(new RejectRunnable(2, applicationContext, addr));
        }
    }

    /** The background half of prefetch: loads the disk cache, then geocodes one address. */
    public static void prefetchAddress(Context applicationContext, String addr) {
        ensureDiskCacheLoaded(applicationContext);
        try { INSTANCE.geocode(applicationContext, addr); } catch (Throwable ignored) {}
    }

    /** Runs on the main thread: hands check()'s result (null when nothing was hit) to its caller. */
    public static void notifyResult(Function1 onResult, Ref.ObjectRef hit) {
        onResult.invoke(hit.element);
    }

    private String zoneContainingCached(String addr, List<NoGoZone> zones) {
        if (addr == null || zones.isEmpty()) return null;
        return zoneFor(cachedPoint(addr), zones);
    }

    private boolean isCached(String addr) {
        if (addr == null) return true; // caller treats null as "no address, skip"
        return cachedEntry(cacheKey(addr)) != null;
    }

    private LatLng cachedPoint(String addr) {
        Cached e = cachedEntry(cacheKey(addr));
        return (e != null) ? e.point : null;
    }

    /**
     * Found points never expire; failures count for FAILURE_TTL_MS. For example, a failure stored
     * at t=0 is returned at 20 000 ms and removed at 20 001 ms.
     */
    private Cached cachedEntry(String key) {
        Cached e;
        synchronized (geocodeCache) { e = geocodeCache.get(key); }
        if (e == null) return null;
        // Fresh positive, or any failure still within its short TTL → use it.
        if (e.point != null || (System.currentTimeMillis() - e.at) <= FAILURE_TTL_MS) return e;
        // Stale failure → drop so it retries.
        synchronized (geocodeCache) { geocodeCache.remove(key); }
        return null;
    }

    /**
     * Checks the cache first, then the Geocoder with at most one result. The outcome is cached
     * either way, so a failure is not retried for 20 s.
     */
    private LatLng geocode(Context ctx, String addr) {
        String key = cacheKey(addr);
        Cached hit = cachedEntry(key); // positives never expire; failures after FAILURE_TTL_MS
        if (hit != null) return hit.point;

        LatLng point = null;
        List<Address> results = null;
        try {
            Geocoder gc = new Geocoder(ctx, Locale.getDefault());
            results = gc.getFromLocationName(addr, 1);
        } catch (Exception ignored) {
            // geocoder error → point stays null
        }
        Address a = results != null ? (Address) CollectionsKt.firstOrNull(results) : null;
        if (a != null) point = new LatLng(a.getLatitude(), a.getLongitude());
        synchronized (geocodeCache) { geocodeCache.put(key, new Cached(point, System.currentTimeMillis())); }
        // Only new found points trigger a save.
        if (point != null) maybeSaveDiskCache(ctx);
        return point;
    }

    /**
     * When zones overlap, list order decides which name is returned.
     */
    private String zoneFor(LatLng point, List<NoGoZone> active) {
        if (point == null) return null;
        // First zone whose polygon contains the point wins.
        for (NoGoZone z : active) {
            List<LatLng> poly = new ArrayList<>(z.getPoints().size());
            for (GeoPointLL p : z.getPoints()) poly.add(new LatLng(p.getLat(), p.getLng()));
            if (pointInPolygon(point, poly)) return z.getName();
        }
        return null;
    }

    /**
     * Spherical even-odd ray-cast over great-circle edges. A point equal to a
     * vertex counts as inside; edges touching a pole never count as crossings.
     */
    private static boolean pointInPolygon(LatLng pt, List<LatLng> polygon) {
        int n = polygon.size();
        // An empty polygon contains nothing.
        if (n == 0) return false;
        double lat = Math.toRadians(pt.latitude), lng = Math.toRadians(pt.longitude);
        int crossings = 0;
        // p is the previous vertex, starting from the last one, so the closing edge is included. x
        // is latitude and y is longitude, in radians.
        double px = Math.toRadians(polygon.get(n - 1).latitude), py = Math.toRadians(polygon.get(n - 1).longitude);
        for (LatLng q : polygon) {
            // dpx and dq are the longitudes of the point and of q, relative to the edge start and
            // wrapped into [-π, π).
            double dpx = norm(lng - py);
            if (lat == px && dpx == 0) return true; // boundary
            double qx = Math.toRadians(q.latitude), qy = Math.toRadians(q.longitude);
            double dq = norm(qy - py);
            // Skipped edges: the point's relative longitude is outside the edge's span, a pole is
            // at either end or under the point, or the edge spans exactly 180° of longitude.
            if (!((dpx >= 0 && dpx >= dq) || (dpx < 0 && dpx < dq)
                    || lat <= -Math.PI / 2 || px <= -Math.PI / 2 || qx <= -Math.PI / 2
                    || px >= Math.PI / 2 || qx >= Math.PI / 2
                    || dq <= -Math.PI)) {
                // Quick chord test first. In the north a great-circle arc lies at or above its
                // straight lat/lng chord, so a point below the chord is below the arc; in the
                // south the reverse holds.
                double linearLat = (qx * dpx + px * (dq - dpx)) / dq;
                if (!(px >= 0 && qx >= 0 && lat < linearLat)) {
                    if ((px <= 0 && qx <= 0 && lat >= linearLat) || lat >= Math.PI / 2) {
                        crossings++;
                    } else {
                        // tan of the arc's latitude at the point's longitude is (sin(dpx)·tan(qx)
                        // + sin(dq−dpx)·tan(px)) / sin(dq). The edge counts when the point is on
                        // or north of it.
                        double al = Math.tan(lat);
                        double cay = Math.sin(dpx) * Math.tan(qx) + Math.sin(dq - dpx) * Math.tan(px);
                        if (al >= cay / Math.sin(dq)) crossings++;
                    }
                }
            }
            px = qx; py = qy;
        }
        // An odd count of edges at or south of the point means inside.
        return (crossings & 1) != 0;
    }

    /** Wraps an angle into [-π, π). */
    private static double norm(double a) {
        if (a >= -Math.PI && a < Math.PI) return a;
        // Java % keeps the dividend's sign, hence the added 2π. For example, 4 → 4 − 2π ≈ −2.283,
        // and π maps to −π.
        return ((a + Math.PI) % (2 * Math.PI) + 2 * Math.PI) % (2 * Math.PI) - Math.PI;
    }
}
