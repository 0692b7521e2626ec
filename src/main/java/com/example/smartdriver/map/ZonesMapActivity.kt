/*
 * Lets the user draw no-go zones as freehand strokes on a Google map, save them, and then restyle,
 * rename or delete them. Touch events from the draw overlay arrive as screen coordinates. They are
 * converted to map coordinates, thinned into the points list, shown as a live polyline and, once
 * there are at least three points, offered for saving through a dialog. ZoneStore holds the saved
 * zones. Every change goes through upsert or remove and is followed by drawZones, which rebuilds
 * all polygons and badges from the store. The map arrives asynchronously, so each map-dependent
 * method returns early while map is still null.
 */
package com.example.smartdriver.map

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PointF
import android.graphics.RectF
import android.os.Bundle
import android.view.View
import android.view.ViewConfiguration
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.activity.result.contract.ActivityResultContracts

import com.example.smartdriver.R
import app.zones.ui.ZoneFileCallback
import app.zones.ui.ZoneItemDialogListener
import app.zones.ui.ZoneMapCallbacks
import app.zones.ui.ZoneToolbarListener
import com.example.smartdriver.zones.GeoPointLL
import com.example.smartdriver.zones.MapDrawOverlay
import com.example.smartdriver.zones.NoGoZone
import com.example.smartdriver.zones.ZoneMode
import com.example.smartdriver.zones.ZoneStore

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import kotlin.math.hypot
import kotlin.math.log2

class ZonesMapActivity : AppCompatActivity(), OnMapReadyCallback {

    /**
     * Null until onMapReady runs; every method that touches the map checks this first.
     */
    @JvmField var map: GoogleMap? = null
    lateinit var drawOverlay: MapDrawOverlay
    private lateinit var normalBar: View
    private lateinit var drawBar: View
    private lateinit var btnEraser: Button
    private lateinit var tvHint: TextView

    /**
     * True between startDrawing and stopDrawing; while it is set, clicks on saved zones are
     * ignored and the hint text changes.
     */
    @JvmField var drawing = false

    /**
     * The outline being drawn, in the order the points were added; it is converted to GeoPointLL
     * only when saved.
     */
    @JvmField val points = ArrayList<LatLng>()
    /**
     * Live preview of points; drawZones sets it to null because map.clear() has already removed
     * it.
     */
    private var polyline: Polyline? = null

    // último ponto adicionado no ecrã (para filtrar pontos demasiado próximos)
    @JvmField var lastPoint: PointF? = null

    // bloqueia múltiplas aberturas do dialog Guardar
    @JvmField var saveInProgress = false

    // Cache de descritores de ícone para não recriar bitmaps a cada redraw
    private val bitmapCache = HashMap<String, BitmapDescriptor>()

    companion object { const val ZERO = 0; const val STATE = 0 }

    // Sizes in px for the app/zones/ui touch handler: erase radius, closing radius, point spacing.
    @JvmField val eraseRadiusPx = lazy(ZoneMapCallbacks(this, 0))
    @JvmField val closeRadiusPx = lazy(ZoneMapCallbacks(this, 2))
    @JvmField val pointSpacingPx = lazy(ZoneMapCallbacks(this, 3))

    // ===== Launchers de resultado =====
    @JvmField val importLauncher = registerForActivityResult(ActivityResultContracts.OpenDocument()) { ZoneFileCallback(this, 1).onActivityResult(it) }

    /**
     * The integers passed to ZoneFileCallback and ZoneToolbarListener select behaviour inside
     * those classes, so they must match what those classes expect.
     */
    @JvmField val exportLauncher = registerForActivityResult(ActivityResultContracts.CreateDocument()) { ZoneFileCallback(this, 0).onActivityResult(it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The store is initialised before any listener or map callback can read it.
        ZoneStore.init(this)

        setContentView(R.layout.activity_zones_map)

        drawOverlay = findViewById(R.id.drawOverlay)
        normalBar = findViewById(R.id.normalBar)
        drawBar = findViewById(R.id.drawBar)
        btnEraser = findViewById(R.id.btnEraser)
        tvHint = findViewById(R.id.tvHint)

        findViewById<Button>(R.id.btnNew).setOnClickListener { startDrawing() }
        findViewById<Button>(R.id.btnArea).setOnClickListener { toast("Area selection coming next") }
        findViewById<Button>(R.id.btnPoint).setOnClickListener { toast("Point mode coming next") }
        findViewById<Button>(R.id.btnImport).setOnClickListener(ZoneToolbarListener(this, 7))
        findViewById<Button>(R.id.btnExport).setOnClickListener(ZoneToolbarListener(this, 6))
        findViewById<Button>(R.id.btnDeleteAll).setOnClickListener(ZoneToolbarListener(this, 4))

        btnEraser.setOnClickListener { setEraseMode(!drawOverlay.eraseMode) }
        findViewById<Button>(R.id.btnUndo).setOnClickListener { undoLastPoint() }
        findViewById<Button>(R.id.btnCancel).setOnClickListener {
            clearDrawing()
            stopDrawing()
        }
        findViewById<Button>(R.id.btnSave).setOnClickListener { showSaveDialog(true) }

        // Each new stroke discards the previous one, so a zone is always a single continuous
        // stroke.
        drawOverlay.onStrokeStart = {
            saveInProgress = false
            clearDrawing()
            updateHint()
        }
        // Points are clamped to the overlay first, so a finger that slides off the edge still maps
        // to a location on the visible map.
        drawOverlay.onStrokePoint = { x, y ->
            val ll = clampToMapBounds(x, y)
            if (drawOverlay.eraseMode) eraseAtPoint(x, y, ll)
            else addPointByScreen(x, y, ll)
        }
        // Ending a stroke with three or more points opens the save dialog automatically, unless
        // one is already open.
        drawOverlay.onStrokeEnd = {
            if (!saveInProgress && points.size >= 3) showSaveDialog(false)
            updateHint()
        }

        drawOverlay.onErase = { x, y ->
            val ll = clampToMapBounds(x, y)
            eraseAtPoint(x, y, ll)
        }
        drawOverlay.onMapPan = { dx, dy ->
            map?.let { m ->
                val target = m.cameraPosition.target
                val proj = m.projection
                val center = proj.toScreenLocation(target)
                // Moving the screen centre against the drag makes the map follow the finger;
                // dragging 100 px right (dx = 100) puts the new centre 100 px to the left of the
                // old one.
                val sScreen = Point((center.x - dx.toInt()), (center.y - dy.toInt()))
                val newCenter = proj.fromScreenLocation(sScreen)
                m.animateCamera(CameraUpdateFactory.newLatLng(newCenter))
            }
        }
        // Each zoom level doubles the scale, so a pinch factor of 2 gives zoomBy(1) and 0.5 gives
        // zoomBy(-1).
        drawOverlay.onMapZoom = { factor ->
            map?.animateCamera(CameraUpdateFactory.zoomBy(log2(factor)))
        }

        val mf = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mf.getMapAsync(this)
    }

    private fun toast(msg: String) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()

    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL)
        val settings = googleMap.uiSettings
        // Tilt and rotation are turned off so the map stays flat and unrotated while points are
        // projected between the screen and the map.
        settings.setTiltGesturesEnabled(false)
        settings.setRotateGesturesEnabled(false)
        settings.setScrollGesturesEnabledDuringRotateOrZoom(false)

        val lisbon = LatLng(38.7223, -9.1393)
        googleMap.moveCamera(
            CameraUpdateFactory.newLatLngZoom(lisbon, 13f)
        )

        // Registar handler de click nos polígonos de zona
        googleMap.setOnPolygonClickListener { polygon ->
            showZoneOptions(polygon.tag as? String)
        }

        // Returning true consumes the click, so the map's default marker handling does not run and
        // only the zone menu appears.
        googleMap.setOnMarkerClickListener { marker ->
            showZoneOptions(marker.tag as? String)
            true
        }

        // Zones are drawn from local data first, then redrawn when the cloud sync reports back.
        drawZones()

        // Sincronizar zonas do cloud
        ZoneStore.syncFromCloud { drawZones() }
    }

    // ===== Fluxo: nova área =====
    fun startDrawing() {
        // Any leftover outline is cleared before drawing mode is entered, and erase mode is always
        // reset to off.
        clearDrawing()
        drawing = true
        drawOverlay.setDrawingEnabled(true)
        setEraseMode(false)
        normalBar.visibility = View.GONE
        drawBar.visibility = View.VISIBLE
        updateHint()
    }

    fun stopDrawing() {
        drawing = false
        drawOverlay.setDrawingEnabled(false)
        drawBar.visibility = View.GONE
        normalBar.visibility = View.VISIBLE
        updateHint()
    }

    /**
     * Read on first use, after the activity has its resources.
     */
    val density by lazy {
        resources.displayMetrics.density
    }

    /**
     * Converts dp to whole pixels, truncating; at density 2.5, 18f.dp() gives 45.
     */
    private fun Float.dp(): Int = (this * density).toInt()

    // ===== Menu de zona (escolher / apagar) =====
    fun showZoneOptions(zoneId: String?) {
        // Zone menus are suppressed while drawing so a tap on an existing polygon cannot interrupt
        // a stroke.
        if (drawing) return
        if (zoneId == null) return
        val zone = ZoneStore.all().firstOrNull { it.id == zoneId } ?: return
        // The order of these entries must match the `which` branches below, from 0 to 4.
        val options = arrayOf(
            getString(R.string.zone_opt_pickup),
            getString(R.string.zone_opt_dropoff),
            getString(R.string.zone_opt_both),
            getString(R.string.zone_opt_delete),
            getString(R.string.zone_opt_rename),
        )
        MaterialAlertDialogBuilder(this)
            .setTitle("${zone.name} · ${getString(
                when (ZoneMode.normalize(zone.mode)) {
                    "pickup" -> R.string.zone_mode_pickup
                    "dropoff" -> R.string.zone_mode_dropoff
                    else -> R.string.zone_mode_both
                }
            )}")
            .setItems(options) { _, which ->
                when (which) {
                    0 -> {
                        zone.isPickup = true
                        zone.isDropoff = false
                        ZoneStore.upsert(this, zone)
                        drawZones()
                    }
                    1 -> {
                        zone.isPickup = false
                        zone.isDropoff = true
                        ZoneStore.upsert(this, zone)
                        drawZones()
                    }
                    2 -> {
                        zone.isPickup = true
                        zone.isDropoff = true
                        ZoneStore.upsert(this, zone)
                        drawZones()
                    }
                    3 -> {
                        ZoneStore.remove(this, zone.id)
                        drawZones()
                    }
                    // The app/zones/ui editor's rename (its item 0).
                    4 -> ZoneItemDialogListener(this, zone).onClick(null, 0)
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /**
     * Rebuilds every zone overlay from scratch: a clickable polygon plus a centred badge, both
     * tagged with the zone id so a click can find the zone again.
     */
    fun drawZones() {
        val m = map ?: return
        // clear() also removes the in-progress polyline, so it is nulled next to let
        // updatePolyline create a fresh one.
        m.clear()
        polyline = null

        val zones = ZoneStore.all()
        for (z in zones) {
            // Zones with fewer than three points cannot form a polygon and get neither a polygon
            // nor a badge.
            if (z.points.size < 3) continue

            val options = PolygonOptions()
                .addAll(z.points.map { LatLng(it.lat, it.lng) })
                .fillColor(0x55F44336)
                .strokeColor(0xFFD50000.toInt())
                .strokeWidth(6f)
                .clickable(true)

            val polygon = m.addPolygon(options)
            polygon.tag = z.id

            // Badge no centroide: pickup, dropoff ou ambos
            var cLat = 0.0
            var cLng = 0.0
            // This is the plain average of the vertices, not the area centroid; for (0,0), (0,2)
            // and (2,0) it gives about (0.667, 0.667).
            for (p in z.points) { cLat += p.lat; cLng += p.lng }
            cLat /= z.points.size.coerceAtLeast(1)
            cLng /= z.points.size.coerceAtLeast(1)
            val center = LatLng(cLat, cLng)

            val mode = ZoneMode.normalize(z.mode)
            val key = mode
            // Badges are cached per normalised mode string, so the bitmap for each mode is built
            // only once while the activity lives.
            val icon = bitmapCache.getOrPut(key) {
                val drawRes = when (key) {
                    "pickup" -> intArrayOf(R.drawable.ic_zone_pickup)
                    "dropoff" -> intArrayOf(R.drawable.ic_zone_dropoff)
                    else -> intArrayOf(R.drawable.ic_zone_pickup, R.drawable.ic_zone_dropoff)
                }
                val iconSize = 18f.dp()
                val pad = 5f.dp()
                val between = 3f.dp()
                // Badge width is two paddings, the icons, and a gap between each pair of icons; at
                // density 2, two icons give 20 + 72 + 6 = 98 px by 56 px high.
                val gap = pad * 2 + iconSize * drawRes.size + between * (drawRes.size - 1)
                val badgeH = pad * 2 + iconSize
                val bmp = Bitmap.createBitmap(gap, badgeH, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bmp)
                val bg = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xE6D50000.toInt() }
                val r = RectF(0f, 0f, gap.toFloat(), badgeH.toFloat())
                // A corner radius of half the height gives the badge fully rounded ends.
                canvas.drawRoundRect(r, badgeH / 2f, badgeH / 2f, bg)
                for (i in drawRes.indices) {
                    val d = ContextCompat.getDrawable(this, drawRes[i])
                    d?.let {
                        // Each icon is placed after the padding and the previous icons; the second
                        // starts at pad + iconSize + between.
                        val left = pad + i * (iconSize + between)
                        val top = pad
                        it.setBounds(left, top, left + iconSize, top + iconSize)
                        it.setTint(0xFFFFFFFF.toInt())
                        it.draw(canvas)
                    }
                }
                BitmapDescriptorFactory.fromBitmap(bmp)
            }
            // Anchoring at (0.5, 0.5) centres the badge on the averaged point rather than hanging
            // it above it.
            val markerOpts = MarkerOptions().position(center).icon(icon).anchor(0.5f, 0.5f)
            val zm = m.addMarker(markerOpts)
            zm?.tag = z.id
        }
    }

    // ===== Toggle desenhar / apagar =====
    fun setEraseMode(on: Boolean) {
        // The eraser button label switches to the other mode's text, and the hint is refreshed to
        // match.
        drawOverlay.setEraseMode(on)
        btnEraser.setText(if (on) R.string.pick_nav else R.string.pick_eraser)
        updateHint()
    }

    // ===== Lógica de pontos / polyline =====
    private fun movementThreshold(): Float {
        // Uses 1.5 times the platform touch slop; with a slop of 16 px, points closer than 24 px
        // to the last kept point are dropped.
        val configuration = ViewConfiguration.get(this)
        return configuration.scaledTouchSlop * 1.5f
    }

    /**
     * Thins the stroke by distance on screen rather than on the map, so spacing feels the same at
     * every zoom level.
     */
    private fun addPointByScreen(x: Float, y: Float, ll: LatLng) {
        val last = lastPoint
        if (last != null) {
            val dx = x - last.x
            val dy = y - last.y
            val dist = hypot(dx, dy)
            if (dist < movementThreshold()) return
        }

        points.add(ll)
        lastPoint = PointF(x, y)
        updatePolyline()
    }

    private fun undoLastPoint() {
        if (points.isEmpty()) return
        points.removeAt(points.size - 1)
        // Forgetting lastPoint means the next stroke point is always kept, whatever its distance.
        lastPoint = null
        updatePolyline()
    }

    private fun eraseAtPoint(x: Float, y: Float, ll: LatLng) {
        // Points are projected to the screen and tested against a 12 dp circle around the finger;
        // at density 3 that is 36 px.
        val m = map ?: return
        val proj = m.projection
        // anel inteiro ao redor do dedo (não só o ponto central do traço)
        val radiusPx = 12f * density
        val toRemove = points.indices.filter { i ->
            val s = proj.toScreenLocation(points[i])
            hypot((s.x - x), (s.y - y)) <= radiusPx
        }
        if (toRemove.isEmpty()) return
        // Indices are removed from highest to lowest so earlier removals do not shift indices
        // still waiting; with [1, 3], index 3 goes first.
        for (idx in toRemove.sortedDescending()) points.removeAt(idx)
        lastPoint = null
        updatePolyline()
    }

    /**
     * With fewer than two points there is no line, so the preview is removed; otherwise it is
     * created once and then given a copy of the list.
     */
    fun updatePolyline() {
        val m = map ?: return
        if (points.size < 2) {
            polyline?.remove()
            polyline = null
            return
        }
        if (polyline == null) {
            polyline = m.addPolyline(
                PolylineOptions()
                    .addAll(points)
                    .color(0xFFD50000.toInt())
                    .width(6f)
            )
        } else {
            polyline?.points = points.toList()
        }
    }

    /**
     * Converts a touch to map coordinates after keeping it one pixel inside the overlay's edges.
     */
    private fun clampToMapBounds(x: Float, y: Float): LatLng {
        val m = map ?: return LatLng(0.0, 0.0)
        val h = drawOverlay.height
        val w = drawOverlay.width
        val xi = x.toInt()
        val yi = y.toInt()
        // With a width of 1080, x = 1200 becomes 1078 and x = -5 becomes 1.
        val cx = xi.coerceAtMost(w - 2).coerceAtLeast(1)
        val cy = yi.coerceAtMost(h - 2).coerceAtLeast(1)
        return m.projection.fromScreenLocation(Point(cx, cy))
    }

    fun clearDrawing() {
        points.clear()
        polyline?.remove()
        polyline = null
        lastPoint = null
        saveInProgress = false
    }

    /**
     * The order of the checks matters: erase mode wins over the empty check, and any drawn points
     * show the saving hint.
     */
    fun updateHint() {
        val hint = when {
            !drawing -> R.string.hint_normal
            drawOverlay.eraseMode -> R.string.hint_draw_erase
            points.isEmpty() -> R.string.hint_draw
            else -> R.string.hint_saving
        }
        tvHint.setText(hint)
    }

    /**
     * While drawing, Back discards the stroke and returns to the normal toolbar instead of leaving
     * the screen.
     */
    override fun onBackPressed() {
        when {
            drawing -> {
                clearDrawing()
                stopDrawing()
            }
            else -> super.onBackPressed()
        }
    }

    // ===== Guardar zona =====
    fun showSaveDialog(fromButton: Boolean) {
        // Only a tap on the Save button explains why nothing happened; an automatic call at the
        // end of a stroke stays silent.
        if (points.size < 3) {
            if (fromButton) Toast.makeText(this, R.string.zone_min_points, Toast.LENGTH_SHORT).show()
            return
        }
        // Blocks onStrokeEnd from opening a second dialog while this one is showing.
        saveInProgress = true

        // The outline is copied now because dismissing the dialog clears points before or while
        // the positive action runs.
        val snapshot: List<GeoPointLL> = points.map { GeoPointLL(it.latitude, it.longitude) }

        val view = layoutInflater.inflate(R.layout.dialog_save_zone, null)
        val etName = view.findViewById<EditText>(R.id.etZoneName)
        val rgMode = view.findViewById<RadioGroup>(R.id.rgMode)

        // The default name is numbered one past the current zone count; with 4 saved zones it uses
        // 5.
        etName.setText(getString(R.string.zone_default_name, ZoneStore.all().size + 1))
        rgMode.check(R.id.rbBoth)

        // The mode buttons map to flags by exclusion: the rbExit button clears isPickup, the
        // rbPick button clears isDropoff, and the default rbBoth button keeps both flags set.
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.zone_save_title)
            .setView(view)
            .setOnDismissListener {
                // The dialog is dismissed whether it is saved or cancelled, so both paths end with
                // a cleared outline and drawing mode off.
                saveInProgress = false
                clearDrawing()
                stopDrawing()
            }
            .setPositiveButton(R.string.save) { _, _ ->
                val zone = NoGoZone(
                    name = etName.text.toString().ifBlank { "Zone" },
                    points = snapshot,
                    isPickup = rgMode.checkedRadioButtonId != R.id.rbExit,
                    isDropoff = rgMode.checkedRadioButtonId != R.id.rbPick,
                )
                // A blank name falls back to "Zone"; the new zone is stored and the map is redrawn
                // so its polygon shows at once.
                ZoneStore.upsert(this@ZonesMapActivity, zone)
                drawZones()
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }
}
