package com.example.smartdriver.history

import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import com.example.smartdriver.R
import com.example.smartdriver.utils.CurrencyPref
import com.example.smartdriver.zones.ZoneStore
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.GroundOverlayOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolygonOptions
import java.text.DateFormatSymbols
import java.util.Calendar
import java.util.Locale
import kotlin.math.abs

class HistoryMapActivity : AppCompatActivity(), OnMapReadyCallback {

    private var map: GoogleMap? = null
    var records: List<OfferRecord> = emptyList()

    // Filtros dos dados mostrados: período do dia, hora e dia da semana.
    private var period: HistoryStats.DayPeriod? = null
    private var band: Int? = null
    private var weekday: Int? = null       // Calendar.SUNDAY.., Calendar.SATURDAY
    private var platformFilter: String? = null

    /** Raio (km) à volta do centro mediano das células dentro do qual a câmara enquadra. */
    private val FRAMING_RADIUS_KM = 150.0

    /** Camada das zonas desenhadas pelo utilizador. */
    private var showZones = true
    /** Camada das etiquetas de valor por hora sobre o mapa de calor. */
    private var showValues = true

    /**
     * Cloud bitmaps are cached per opacity and RGB for the life of the activity, so each redraw
     * reuses them instead of repainting the gradient.
     */
    private val clouds = HashMap<Int, BitmapDescriptor>()
    // As etiquetas de valor por hora sobre o mapa de calor (cada uma guarda a sua célula).
    private val zoneLabels = ArrayList<Marker>()
    // As células usadas para as etiquetas — para identificar a zona de uma célula tocada.
    private var zoneCells: List<HeatCells.Cell> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.d_history_map)
        ZoneStore.init(this)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.history_map_title)

        val bandExtra = intent.getIntExtra(EXTRA_BAND, -1)
        // -1 marks an absent extra. Hour 0 is a valid band, so the test is >= 0 rather than > 0.
        band = bandExtra.takeIf { it >= 0 }
        val wdExtra = intent.getIntExtra(EXTRA_WEEKDAY, -1)
        weekday = wdExtra.takeIf { it >= 0 }

        findViewById<Button>(R.id.btnAllPlatforms).setOnClickListener { setPlatform(null) }
        findViewById<Button>(R.id.btnUber).setOnClickListener { setPlatform("uber") }
        findViewById<Button>(R.id.btnBolt).setOnClickListener { setPlatform("bolt") }

        // Camadas: as zonas do utilizador e as etiquetas de valor por hora — lembra a escolha
        // (por omissão ambas visíveis).
        val prefs = getSharedPreferences(PREFS, 0)
        showZones = prefs.getBoolean(KEY_SHOW_ZONES, true)
        val zonesSwitch = findViewById<SwitchCompat>(R.id.switchShowZones)
        zonesSwitch.isChecked = showZones
        zonesSwitch.setOnCheckedChangeListener { _, checked ->
            showZones = checked
            prefs.edit().putBoolean(KEY_SHOW_ZONES, showZones).apply()
            redraw()
        }
        // A etiqueta do chip mostra a moeda da app. As etiquetas de valor aparecem
        // e desaparecem com o chip.
        showValues = prefs.getBoolean(KEY_SHOW_VALUES, true)
        val chip = findViewById<TextView>(R.id.chipShowValues)
        chip.text = getString(R.string.map_values_chip, CurrencyPref.INSTANCE.symbol(this))
        chip.contentDescription = getString(R.string.map_values_chip_desc)
        paintValuesChip(chip)
        chip.setOnClickListener { toggleValuesChip(prefs, chip) }
        // Põe o chip dos valores logo abaixo desta vista, com dp(8) de folga.
        val legend = findViewById<View>(R.id.mapLegend)
        // The post runs after layout. Before that the legend's height is 0 and the chip would
        // overlap it.
        legend.post {
            val params = chip.layoutParams as? FrameLayout.LayoutParams
            if (params != null) {
                params.topMargin = legend.height + dp(8)
                chip.layoutParams = params
            }
        }

        updatePlatformButtons()
        buildWeekdayBar()   // dia da semana
        buildPeriodBar()    // período do dia + chip da hora

        val mapFragment = supportFragmentManager.findFragmentById(R.id.historyMapFragment) as SupportMapFragment
        mapFragment.getMapAsync(this)
    }

    /** The values chip: shows or hides the value labels and remembers the choice. */
    fun toggleValuesChip(prefs: SharedPreferences, chip: TextView) {
        showValues = !showValues
        prefs.edit().putBoolean(KEY_SHOW_VALUES, showValues).apply()
        paintValuesChip(chip)
        redraw()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressedDispatcher.onBackPressed()
        return true
    }

    override fun onMapReady(googleMap: GoogleMap) {
        this.map = googleMap
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL)

        val settings = googleMap.uiSettings
        settings.setTiltGesturesEnabled(false)
        settings.setRotateGesturesEnabled(false)
        settings.setScrollGesturesEnabledDuringRotateOrZoom(false)

        googleMap.moveCamera(
            CameraUpdateFactory.newLatLngZoom(LatLng(38.7223, -9.1393), 12f)
        )

        // Com a câmara parada, volta a esconder as etiquetas que se sobrepõem.
        googleMap.setOnCameraIdleListener { declutterLabels() }

        // Tocar numa etiqueta de zona mostra o valor por hora dessa zona.
        googleMap.setOnMarkerClickListener { marker ->
            val cell = marker.tag as? HeatCells.Cell
            if (cell != null) showZoneInfo(cell)
            true
        }

        // The data can arrive after the activity is finishing, so views are only touched while it
        // is still alive.
        OfferLedger.loadAsync(this) { data ->
            runOnUiThread {
                if (!isFinishing && !isDestroyed) {
                    records = data
                    redraw()
                }
            }
        }
    }

    fun redraw() {
        val map = map ?: return

        // This removes every overlay, marker and polygon, including the value labels. That is why
        // drawZoneLabels only clears its list and redraws everything from scratch.
        map.clear()

        val now = Calendar.getInstance()
        // Platform names match case-insensitively. A null filter keeps all records.
        val platformRecords = platformFilter?.let { platform ->
            records.filter { it.platform.equals(platform, ignoreCase = true) }
        } ?: records
        // Filtro por hora quando há uma escolhida; senão (ou sem resultado),
        // o filtro por período.
        val filtered = band?.let { HistoryStats.filter(platformRecords, it, weekday, now) }
            ?: HistoryStats.filterByPeriod(platformRecords, period, weekday, now)
        val cells = HeatCells.build(filtered)
        findViewById<TextView>(R.id.emptyState).visibility =
            if (cells.isEmpty()) View.VISIBLE else View.GONE

        // Limiares de valor por hora das definições: bom e fraco.
        val rated = getSharedPreferences("SmartDriverSettings", MODE_PRIVATE)
            .getFloat("good_hour_threshold", 15f)
            .toDouble()
        val poor = getSharedPreferences("SmartDriverSettings", MODE_PRIVATE)
            .getFloat("poor_hour_threshold", 8f)
            .toDouble()
        val good = ContextCompat.getColor(this, R.color.colorSuccess)
        val midBand = ContextCompat.getColor(this, R.color.colorWarning)
        val poorBand = ContextCompat.getColor(this, R.color.colorDanger)
        val unrated = ContextCompat.getColor(this, R.color.colorIncomplete)

        // Todas as células são pintadas; a câmara só enquadra o grosso dos dados.
        val framing = framingCells(cells).toHashSet()
        val boundsBuilder = LatLngBounds.builder()
        var hasFramed = false
        for (cell in cells) {
            val confident = cell.confident
            val color: Int
            val alpha: Int
            if (!confident) {
                // Os dados de pouca prova aparecem, mas de forma ténue.
                color = unrated
                alpha = CLOUD_ALPHA_FEW
            } else {
                val euros = cell.typicalPerHour!!
                when {
                    // The good threshold is tested first, so if it is set at or below the poor
                    // one, good wins. With the defaults 15 and 8: 15 is good, 8 is poor, 10 is
                    // middle.
                    euros >= rated -> { color = good; alpha = CLOUD_ALPHA_GOOD }
                    euros <= poor -> { color = poorBand; alpha = CLOUD_ALPHA_RATED }
                    else -> { color = midBand; alpha = CLOUD_ALPHA_RATED }
                }
            }

            val options = GroundOverlayOptions()
            options.image(cloud(color, alpha))
            options.positionFromBounds(cloudBounds(cell))
            map.addGroundOverlay(options)

            if (cell in framing) {
                boundsBuilder.include(LatLng(cell.centerLat, cell.centerLng))
                hasFramed = true
            }
        }

        drawZoneLabels(map, filtered, rated, poor)
        // As zonas desenhadas pelo utilizador, só com contorno, por cima do calor.
        if (showZones) {
            for (zone in ZoneStore.all().filter { it.active && it.points.size >= 3 }) {
                map.addPolygon(
                    PolygonOptions().apply {
                        addAll(zone.points.map { LatLng(it.lat, it.lng) })
                        fillColor(Color.TRANSPARENT)
                        strokeColor(ContextCompat.getColor(this@HistoryMapActivity, R.color.colorDanger))
                        strokeWidth(3f)
                    }
                )
            }
        }
        // The listener is replaced on every redraw so it captures the current cells list.
        map.setOnMapClickListener { point ->
            val cell = cells.firstOrNull { it.contains(point.latitude, point.longitude) }
            if (cell != null) showCellInfo(cell)
        }

        // LatLngBounds.Builder.build throws when no point was included, so only cells inside the
        // framing set may make it run.
        if (hasFramed) {
            try {
                val bounds = boundsBuilder.build()
                val update = CameraUpdateFactory.newLatLngBounds(bounds, dp(48))
                map.animateCamera(update)
            } catch (_: Exception) {
                // Se não der para enquadrar, a câmara fica onde está.
            }
        }

        updateLegend(cells.size)
    }

    /**
     * Reescreve as etiquetas de valor sobre o mapa de calor: cada célula (de grelha
     * mais larga) com pelo menos 5 registos e um valor típico mostra o seu valor por hora.
     */
    private fun drawZoneLabels(map: GoogleMap, filtered: List<OfferRecord>, rated: Double, poor: Double) {
        zoneLabels.clear()
        // Zone cells are rebuilt even when values are hidden, so tapping a heat cell can still
        // report its zone.
        zoneCells = HeatCells.build(filtered, 1000.0)
        if (!showValues) return
        val sym = CurrencyPref.INSTANCE.symbol(this)
        // The threshold of 5 records must match the one in showCellInfo, so labels and taps agree
        // on which zones count.
        for (cell in zoneCells.filter { it.count >= 5 && it.typicalPerHour != null }) {
            val euros = cell.typicalPerHour!!
            val color = when {
                euros >= rated -> ContextCompat.getColor(this, R.color.colorSuccess)
                euros <= poor -> ContextCompat.getColor(this, R.color.colorDanger)
                else -> ContextCompat.getColor(this, R.color.colorWarning)
            }
            // The label shows whole units only: 12.6 is shown as 13.
            val label = getString(R.string.map_zone_label, Math.round(euros).toInt(), sym)
            val marker = map.addMarker(
                MarkerOptions().apply {
                    position(LatLng(cell.centerLat, cell.centerLng))
                    icon(BitmapDescriptorFactory.fromBitmap(labelBitmap(label, color)))
                    anchor(0.5f, 0.5f)
                    zIndex(2f)
                }
            )
            if (marker != null) {
                // Guarda a célula, para o clique na etiqueta identificar a zona.
                marker.tag = cell
                zoneLabels.add(marker)
            }
        }
        // Run now as well, because the camera-idle listener only fires after the camera moves.
        declutterLabels()
    }

    /**
     * Esconde as etiquetas que ficam muito juntas no ecrã, para não se atropelarem.
     * Ganha a de maior amostra. A projeção dá a posição em píxeis, por isso o
     * espaçamento vale para qualquer zoom.
     */
    private fun declutterLabels() {
        val map = this.map ?: return
        if (zoneLabels.isEmpty()) return
        val projection = try {
            map.projection
        } catch (_: Exception) {
            return
        }
        val gapX = dp(LABEL_GAP_X_DP)
        val gapY = dp(LABEL_GAP_Y_DP)
        val kept = ArrayList<Point>(zoneLabels.size)
        // Labels with the larger sample win. sortedByDescending is stable, so ties keep the order
        // the labels were added.
        val ranked = zoneLabels.sortedByDescending { (it.tag as? HeatCells.Cell)?.count ?: 0 }
        for (marker in ranked) {
            val point = try {
                projection.toScreenLocation(marker.position)
            } catch (_: Exception) {
                continue
            }
            // A label is only hidden when it is close on both axes. At density 2 the gaps are 220
            // by 68 px, so a label 200 px across but 80 px down stays visible.
            val clear = kept.none { abs(it.x - point.x) < gapX && abs(it.y - point.y) < gapY }
            // Every label's visibility is reset on each pass, so hidden ones come back once
            // zooming spreads them apart.
            marker.isVisible = clear
            if (clear) kept.add(point)
        }
    }

    /** Só as células a menos de FRAMING_RADIUS_KM do centro mediano; com menos de 3, todas. */
    private fun framingCells(cells: List<HeatCells.Cell>): List<HeatCells.Cell> {
        if (cells.size < 3) return cells
        // This is the median of each axis taken separately, using the upper middle for even counts
        // (4 cells gives index 2). The point may not be any real cell.
        val midLat = cells.map { it.centerLat }.sorted()[cells.size / 2]
        val midLng = cells.map { it.centerLng }.sorted()[cells.size / 2]
        val near = cells.filter { distanceKm(midLat, midLng, it.centerLat, it.centerLng) <= FRAMING_RADIUS_KM }
        // Because the median point can sit away from every cell, the filter can leave nothing; all
        // cells are then framed.
        return if (near.isEmpty()) cells else near
    }

    /** Distância aproximada em km (111 km por grau). */
    private fun distanceKm(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double =
        Math.hypot(
            (lat2 - lat1) * 111.0,
            Math.cos(Math.toRadians((lat1 + lat2) / 2)) * ((lng2 - lng1) * 111.0)
        )

    /** A nuvem de uma cor e opacidade: um degradé radial que desvanece até à borda. */
    private fun cloud(color: Int, alpha: Int): BitmapDescriptor {
        val level = alpha.coerceIn(0, 255)
        // The cache key packs the clamped opacity into the top byte over the colour's RGB, so the
        // colour's own alpha is ignored. For example, alpha 185 with green 0xFF00FF00 gives key
        // 0xB900FF00.
        val key = (level shl 24) or (color and 0xFFFFFF)
        clouds[key]?.let { return it }
        val bitmap = Bitmap.createBitmap(CLOUD_BITMAP_PX, CLOUD_BITMAP_PX, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        val colors = intArrayOf(
            argb(level, color),
            argb((level * 0.82f).toInt(), color),
            argb((level * 0.34f).toInt(), color),
            argb(0, color)
        )
        // At opacity 205 the stops hold 205, 168, 69 and 0, so the cloud fades out by its edge.
        val stops = floatArrayOf(0f, 0.35f, 0.72f, 1f)
        val radius = CLOUD_BITMAP_PX / 2f
        paint.shader = RadialGradient(radius, radius, radius, colors, stops, Shader.TileMode.CLAMP)
        Canvas(bitmap).drawCircle(radius, radius, radius, paint)
        val icon = BitmapDescriptorFactory.fromBitmap(bitmap)
        clouds[key] = icon
        return icon
    }

    /** A área da nuvem: a célula alargada CLOUD_SPAN vezes à volta do centro. */
    private fun cloudBounds(cell: HeatCells.Cell): LatLngBounds {
        // With CLOUD_SPAN 1.9, a cell 0.01° tall gets a cloud 0.019° tall, so neighbouring clouds
        // overlap and blend.
        val halfLat = (cell.north - cell.south) * CLOUD_SPAN / 2.0
        val halfLng = (cell.east - cell.west) * CLOUD_SPAN / 2.0
        return LatLngBounds(
            LatLng(cell.centerLat - halfLat, cell.centerLng - halfLng),
            LatLng(cell.centerLat + halfLat, cell.centerLng + halfLng)
        )
    }

    /**
     * A etiqueta que se desenha sobre o mapa: uma cápsula de fundo com o valor na cor
     * do calor. Gerada como bitmap porque o marcador só mostra imagens; o tamanho segue
     * o do texto medido.
     */
    private fun labelBitmap(text: String, color: Int): Bitmap {
        val density = resources.displayMetrics.density
        val textSize = 12f * density
        val padX = 9f * density
        val padY = 4f * density
        val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.textSize = textSize
            typeface = Typeface.DEFAULT_BOLD
            this.color = color
            textAlign = Paint.Align.CENTER
        }
        val metrics = textPaint.fontMetrics
        val width = (textPaint.measureText(text) + padX * 2).toInt().coerceAtLeast(1)
        val height = ((metrics.descent - metrics.ascent) + padY * 2).toInt().coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val rect = RectF(0f, 0f, width.toFloat(), height.toFloat())
        val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = argb(LABEL_BG_ALPHA, ContextCompat.getColor(this@HistoryMapActivity, R.color.colorSurface))
        }
        // A corner radius of half the height turns the rectangle into a capsule.
        canvas.drawRoundRect(rect, height / 2f, height / 2f, bgPaint)
        // Ascent is negative, so the baseline at padY - ascent puts the top of the text exactly
        // padY below the bitmap's top.
        canvas.drawText(text, width / 2f, padY - metrics.ascent, textPaint)
        return bitmap
    }

    /**
     * The result is truncated: dp(8) at density 2.625 gives 21 px.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

    private fun chip(text: String, onClick: () -> Unit): TextView {
        val view = TextView(this)
        view.text = text
        view.textSize = 13f
        view.gravity = Gravity.CENTER
        view.setPadding(dp(10), dp(7), dp(10), dp(7))
        view.isClickable = true
        view.setOnClickListener { onClick() }
        return view
    }

    private fun buildWeekdayBar() {
        val bar = findViewById<LinearLayout>(R.id.weekdayBar)
        bar.removeAllViews()
        // shortWeekdays is indexed by the Calendar day constants (1..7), so each day looks up its
        // own name.
        val names = DateFormatSymbols.getInstance(Locale.getDefault()).shortWeekdays
        for (day in listOf(
            Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY,
            Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY
        )) {
            val label = (names.getOrNull(day) ?: "").take(3).replaceFirstChar { it.uppercase() }
            val view = chip(label) {
                // Tapping the selected day again clears the weekday filter.
                weekday = if (weekday == day) null else day
                paintBars()
                redraw()
            }
            val params = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
            params.marginStart = if (day == Calendar.MONDAY) 0 else dp(4)
            view.layoutParams = params
            bar.addView(view)
        }
    }

    private fun buildPeriodBar() {
        val bar = findViewById<LinearLayout>(R.id.periodBar)
        bar.removeAllViews()
        for (p in HistoryStats.DayPeriod.values()) {
            val view = chip(getString(periodLabel(p))) {
                // Choosing a period drops the hour filter, and the bar is rebuilt so the hour chip
                // disappears.
                period = if (period == p) null else p
                band = null
                buildPeriodBar()
                redraw()
            }
            view.maxLines = 1
            view.setCompoundDrawablesRelativeWithIntrinsicBounds(0, periodIcon(p), 0, 0)
            view.compoundDrawablePadding = dp(2)
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            params.marginStart = if (p == HistoryStats.DayPeriod.DAWN) 0 else dp(4)
            view.layoutParams = params
            bar.addView(view)
        }
        band?.let { hour ->
            val view = chip(HistoryStats.bandLabel(hour)) {
                band = null
                buildPeriodBar()
                redraw()
            }
            val params = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.2f)
            params.marginStart = dp(4)
            view.layoutParams = params
            bar.addView(view)
        }
        paintBars()
    }

    private fun paintBars() {
        val days = listOf(
            Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY,
            Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY
        )
        val weekBar = findViewById<LinearLayout>(R.id.weekdayBar)
        // The child index must match the order used in buildWeekdayBar (Monday first), or the
        // wrong chip gets highlighted.
        days.forEachIndexed { index, day ->
            paintChip(weekBar.getChildAt(index) as? TextView, weekday == day)
        }
        val periodBar = findViewById<LinearLayout>(R.id.periodBar)
        HistoryStats.DayPeriod.values().forEachIndexed { index, p ->
            paintChip(periodBar.getChildAt(index) as? TextView, band == null && period == p)
        }
        if (band != null) {
            // O chip da hora vem a seguir aos períodos.
            paintChip(periodBar.getChildAt(HistoryStats.DayPeriod.values().size) as? TextView, true)
        }
    }

    private fun paintChip(view: TextView?, selected: Boolean) {
        if (view == null) return
        view.setTextColor(ContextCompat.getColor(this, if (selected) R.color.textOnAccent else R.color.textPrimary))
        val background = GradientDrawable()
        background.cornerRadius = dp(8).toFloat()
        background.setColor(
            if (selected) ContextCompat.getColor(this, R.color.accent) else Color.parseColor("#33FFFFFF")
        )
        view.background = background
    }

    private fun paintValuesChip(view: TextView) {
        view.backgroundTintList = ColorStateList.valueOf(
            ContextCompat.getColor(this, if (showValues) R.color.accent else R.color.chipOff)
        )
        view.setTextColor(ContextCompat.getColor(this, if (showValues) R.color.textOnAccent else R.color.textSecondary))
    }

    private fun periodIcon(period: HistoryStats.DayPeriod): Int = when (period) {
        HistoryStats.DayPeriod.DAWN -> R.drawable.ic_period_dawn
        HistoryStats.DayPeriod.MORNING -> R.drawable.ic_period_morning
        HistoryStats.DayPeriod.AFTERNOON -> R.drawable.ic_period_afternoon
        HistoryStats.DayPeriod.NIGHT -> R.drawable.ic_period_night
    }

    private fun periodLabel(period: HistoryStats.DayPeriod): Int = when (period) {
        HistoryStats.DayPeriod.DAWN -> R.string.period_dawn
        HistoryStats.DayPeriod.MORNING -> R.string.period_morning
        HistoryStats.DayPeriod.AFTERNOON -> R.string.period_afternoon
        HistoryStats.DayPeriod.NIGHT -> R.string.period_night
    }

    private fun showCellInfo(cell: HeatCells.Cell) {
        val sym = CurrencyPref.INSTANCE.symbol(this)
        var text = if (cell.confident) {
            getString(R.string.map_cell_info, cell.count, money(cell.typicalPerHour!!, sym))
        } else {
            getString(R.string.map_cell_info_few, cell.count)
        }
        // Junta o valor da zona (grelha das etiquetas) onde a célula cai, se tiver amostra.
        val zone = zoneCells.firstOrNull { it.contains(cell.centerLat, cell.centerLng) }
            ?.takeIf { it.count >= 5 && it.typicalPerHour != null }
        if (zone != null) {
            text = text + "\n" + getString(R.string.map_zone_info, zone.count, money(zone.typicalPerHour!!, sym))
        }
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
    }

    fun showZoneInfo(cell: HeatCells.Cell) {
        val typical = cell.typicalPerHour ?: 0.0
        val line = getString(R.string.map_zone_info, cell.count, money(typical, CurrencyPref.INSTANCE.symbol(this)))
        Toast.makeText(this, line, Toast.LENGTH_SHORT).show()
    }

    private fun money(value: Double, symbol: String): String =
        String.format(Locale.getDefault(), "%.2f %s", value, symbol)

    private fun updateLegend(cellCount: Int) {
        val located = records.count { it.lat != null }
        findViewById<TextView>(R.id.mapLegendText).text =
            getString(R.string.map_legend, located, records.size)
    }

    /** A cor dada com a opacidade dada (limitada a 0..255). */
    private fun argb(alpha: Int, rgb: Int): Int =
        Color.argb(
            alpha.coerceIn(0, 255),
            Color.red(rgb), Color.green(rgb), Color.blue(rgb)
        )

    private fun updatePlatformButtons() {
        val all = findViewById<Button>(R.id.btnAllPlatforms)
        val uber = findViewById<Button>(R.id.btnUber)
        val bolt = findViewById<Button>(R.id.btnBolt)
        all.alpha = if (platformFilter == null) 1.0f else 0.5f
        uber.alpha = if (platformFilter == "uber") 1.0f else 0.5f
        uber.backgroundTintList = ColorStateList.valueOf(0xFFFFFFFF.toInt())
        uber.setTextColor(0xFF000000.toInt())
        bolt.alpha = if (platformFilter == "bolt") 1.0f else 0.5f
        bolt.backgroundTintList = ColorStateList.valueOf(0xFF34D186.toInt())
        bolt.setTextColor(0xFFFFFFFF.toInt())
    }

    fun setPlatform(value: String?) {
        // Tapping the platform already chosen does nothing, which avoids a redraw.
        if (platformFilter == value) return
        platformFilter = value
        updatePlatformButtons()
        redraw()
    }

    companion object {
        const val EXTRA_BAND = "extra_band"
        const val EXTRA_WEEKDAY = "extra_weekday"
        private const val PREFS = "smartdriver_history_prefs"
        private const val KEY_SHOW_ZONES = "mapShowZones"
        private const val KEY_SHOW_VALUES = "mapShowValues"

        /** Opacidade do fundo da etiqueta de valor. */
        private const val LABEL_BG_ALPHA = 226

        /** Distância mínima entre etiquetas no ecrã (em dp) abaixo da qual uma é escondida. */
        private const val LABEL_GAP_X_DP = 110
        private const val LABEL_GAP_Y_DP = 34

        /** Bitmap de cada nuvem em px (um quadrado com o degradé a desvanecer até à borda). */
        private const val CLOUD_BITMAP_PX = 192
        /** A nuvem cobre isto vezes o tamanho da célula. */
        private const val CLOUD_SPAN = 1.9
        /** Opacidade da nuvem: valor bom, valor classificado e pouca amostra. */
        private const val CLOUD_ALPHA_GOOD = 205
        private const val CLOUD_ALPHA_RATED = 185
        private const val CLOUD_ALPHA_FEW = 95
    }
}
