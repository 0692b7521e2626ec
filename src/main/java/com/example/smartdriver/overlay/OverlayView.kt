/*
 * Draws a floating card for one ride offer and its evaluation, lets the driver drag it, and can
 * flip it to a back side with route details. setOffer stores the result and offer, clears the flip
 * and alert state, and starts sound and animations. onMeasure sizes the card for one of three
 * formats: back, compact or full front. onDraw then paints the background, the verdict ring, an
 * optional hazard ring and exactly one content layout. Each animator only writes a float field and
 * invalidates, so all drawing reads shared state. A drag moves the WindowManager layout params; on
 * release the position is saved and docking is checked again, which may change format and
 * reposition.
 */
package com.example.smartdriver.overlay

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.media.SoundPool
import android.net.Uri
import android.util.Log
import android.view.GestureDetector
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.LinearInterpolator
import androidx.core.content.res.ResourcesCompat
import com.example.smartdriver.R
import com.example.smartdriver.utils.BorderRating
import com.example.smartdriver.utils.CapturePrefs
import com.example.smartdriver.utils.CurrencyPref
import com.example.smartdriver.utils.EvaluationResult
import com.example.smartdriver.utils.IndividualRating
import com.example.smartdriver.utils.OfferData
import com.example.smartdriver.utils.OfferEvaluator
import com.example.smartdriver.utils.PriorityMetric
import com.example.smartdriver.zones.ZoneMode
import app.overlay.AlertPrefs
import app.overlay.DrawableProvider
import app.overlay.FeedbackSounds
import app.overlay.GestureHandler
import app.overlay.Position
import app.overlay.Region
import app.capture.SettingsPrefs
import java.util.Locale
import kotlin.math.PI
import kotlin.math.sin

/**
 * Only a Context is taken, so the view is built in code and placed in a window; methods that need
 * position cast layoutParams to WindowManager.LayoutParams and return quietly when the cast fails.
 */
@SuppressLint("ViewConstructor")
class OverlayView(context: Context) : View(context) {

    /**
     * Non-null turns on the hazard ring, the alert banner and the zone icon pulse; setOffer clears
     * it and setNoGoZone sets it.
     */
    private var noGoZoneName: String? = null
    /**
     * Upper-cased category text, set by setOffer when the offer's category is in the saved alert
     * list; like a zone it starts the hazard ring and banner, and alertBannerLabel joins the two.
     */
    private var categoryAlert: String? = null
    /**
     * onDraw paints nothing unless both this and currentOfferData are set; the result also decides
     * whether the result pulse and the semaphore light animation may run.
     */
    private var currentEvaluationResult: EvaluationResult? = null
    @JvmField var currentOfferData: OfferData? = null
    /**
     * While true the card is measured at back size, the result pulse and light pulse stop, docking
     * is skipped and the alert banner is hidden.
     */
    @JvmField var showBack = false

    // Limites verticais dos endereços clicáveis no verso (preenchidos em drawBack).
    @JvmField var destBottomY = 0f
    /**
     * For an address that is not real, drawBack sets top to Float.MAX_VALUE and bottom to
     * Float.MIN_VALUE, so no y value lies between them and that address cannot be hit.
     */
    @JvmField var destTopY = 0f
    @JvmField var pickupBottomY = 0f
    @JvmField var pickupTopY = 0f

    /**
     * In preview there is no sound, result pulse, zone icon pulse, docking or saved position;
     * touches reach the gesture detector only when previewMapLinks is true.
     */
    var isPreview = false
    var previewMapLinks = false
    /**
     * Used as the suffix of the per-platform position keys when movement bounds are set; with no
     * key, persistDraggedPosition saves nothing in that mode.
     */
    var splitPlatformKey: String? = null

    private var lastTouchX = 0f
    private var lastTouchY = 0f
    /**
     * Compact is entered by docking near a screen edge; dockedSide is -1 for the left edge, +1 for
     * the right and 0 when not docked, and repositionAfterResize snaps a compact card to that
     * side.
     */
    private var compactVertical = false
    private var dockedSide = 0
    // Bordos do segmento onde o overlay se move (em coords do ecrã). Null = ecrã inteiro.
    private var movementBounds: Rect? = null

    /**
     * The drawing scale is fontSizeScale times movementScale, unless previewFontSizeScale is set,
     * which then replaces both.
     */
    private var fontSizeScale = 1.0f
    // Encolhimento para caber dentro dos bordos de movimento.
    private var movementScale = 1.0f
    /**
     * Background alpha is (1 - transparency) * 255, truncated, so the default 0.15 gives 216.
     */
    private var transparency = 0.15f
    private var overlayTheme = "dark"
    private var overlayStyle = "classic" // "classic" | "gradient" | "semaforo"
    /**
     * Read only by the gradient style and its helpers: verdict builds the gradient from the border
     * color, white and black use fixed base colors.
     */
    private var gradientTint = GRADIENT_TINT_VERDICT
    private var timeMetric = "hour" // "hour" | "minute"
    /**
     * Chooses which metric the semaphore headline is about, through OfferEvaluator.focusRating and
     * the headline string.
     */
    private var priorityMetric = PriorityMetric.BOTH

    /**
     * Cache for the gradient-style background shader. The stop colors and midpoint are kept so
     * gradientColorAt can sample the same gradient at one point, for example behind an itinerary
     * icon.
     */
    private var gradientShader: LinearGradient? = null
    private var gradientShaderColor = 0
    private var gradientShaderW = 0f
    private var gradientShaderH = 0f
    private var gradientStopHighlight = 0
    private var gradientStopMid = 0
    private var gradientStopEnd = 0
    private var gradientStopMidpoint = 0f

    /**
     * Same kind of cache for the classic and semaphore styles, keyed by theme and size;
     * themeColorAt reads these stops for the back's icon rings.
     */
    private var themeShader: LinearGradient? = null
    private var themeShaderTheme: String? = null
    private var themeShaderW = 0f
    private var themeShaderH = 0f
    private var themeStopHighlight = 0
    private var themeStopMid = 0
    private var themeStopEnd = 0
    private var themeStopMidpoint = 0f

    /**
     * pulseScale runs 1 to PULSE_MAX_SCALE and back while the result pulse plays. At rest it is
     * exactly 1, and the drawing code checks for that to skip the canvas scale.
     */
    private var pulseEnabled = false
    private var pulseAnimator: ValueAnimator? = null
    private var pulseScale = 1f
    /**
     * activeLightPulse runs 0 to 1 to 0 and drives the size, glow and brightness of the lit
     * semaphore lamp.
     */
    private var activeLightAnimator: ValueAnimator? = null
    private var activeLightPulse = 0f
    /**
     * zonePulse runs 0 to 1 to 0 and enlarges the zone icons in the banner.
     */
    private var zonePulseAnimator: ValueAnimator? = null
    private var zonePulse = 0f
    /**
     * hazardPhase runs 0 to 1 in a loop; it shifts the hazard stripes by one period and drives the
     * slight breathing scale.
     */
    private var hazardAnimator: ValueAnimator? = null
    private var hazardPhase = 0f

    /**
     * Preview overrides; null means the saved value is used. updateFromSettings sets both back to
     * null.
     */
    private var previewTransparency: Float? = null
    private var previewFontSizeScale: Float? = null

    private val activeLightGlowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    /**
     * Holds what ZoneMode.normalize returned. The banner shows the pickup icon for "pickup", the
     * destination icon for "dropoff", and both icons for any other value.
     */
    private var noGoZoneKind: String? = "both" // pickup | dropoff | both
    private val hazardPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL; color = Color.BLACK }
    /**
     * Resolved on first use through DrawableProvider and may be null. A null icon still gets its
     * background circle on the back, and in the banner it keeps its slot without drawing.
     */
    private val pickupIcon: Drawable? by lazy(DrawableProvider(context, 1))
    private val destIcon: Drawable? by lazy(DrawableProvider(context, 0))
    /**
     * Reused every frame for the border ring, which the hazard ring also uses as its clip.
     */
    private val borderRingPath = Path()

    /**
     * One paint is shared by all text. Each draw sets size, color and alignment first. drawBack,
     * drawSemaforoFront, drawZoneNameBanner and onDraw set alignment back to CENTER when they
     * finish, and callers depend on that.
     */
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
        typeface = poppinsBoldFor(context)
    }

    /**
     * Shared fill paint for shapes. drawMetricBar switches it to STROKE and then back to FILL with
     * zero stroke width, so later fills are not outlined.
     */
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    /**
     * The paint and rectangle are reused for the three glow layers so no objects are allocated per
     * frame.
     */
    private val gradientResultGlowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val gradientResultGlowRect = RectF()

    /**
     * Kotlin runs initializers in declaration order, so gestureDetector below is still unset here;
     * updateFromSettings must not touch it.
     */
    init {
        updateFromSettings()
    }

    /**
     * Gets every touch first in onTouchEvent, and in preview only when previewMapLinks is set.
     */
    private val gestureDetector = GestureDetector(context, GestureHandler(this, 1))

    @JvmOverloads
    fun setNoGoZone(name: String?, kind: String? = null) {
        // Normalizing before the equality check means a repeat call with the same zone causes no
        // redraw or animator restart. The hazard keeps running while either a zone or a category
        // alert exists, but the zone icon pulse depends on the zone name alone.
        val normalizedKind = ZoneMode.normalize(kind)
        if (noGoZoneName == name && noGoZoneKind == normalizedKind) return
        noGoZoneName = name
        noGoZoneKind = normalizedKind
        if (name != null || categoryAlert != null) startHazard() else stopHazard()
        updateZoneIconPulse()
        invalidate()
    }

    private fun addressOrDash(s: String?): String {
        // Null, blank or dash-only input becomes the dash, so wrapText always gets text and each
        // address takes at least one line.
        return s?.takeIf { isRealAddress(it) } ?: "—"
    }

    private fun alertBannerLabel(): String {
        val category = categoryAlert
        val zone = noGoZoneName
        // With category "COMFORT" and zone "Centro" this gives "COMFORT · Centro"; with only one
        // of them it is that one alone, and the empty string when both are null.
        return if (category != null && zone != null) "$category · $zone" else category ?: zone ?: ""
    }

    /**
     * Width depends on the format, so the view repositions right away; repositionAfterResize
     * measures the view itself and does not wait for the requested layout pass.
     */
    private fun applyFormat(compact: Boolean, side: Int) {
        dockedSide = side
        compactVertical = compact
        updateActiveLightPulse()
        requestLayout()
        invalidate()
        repositionAfterResize()
    }

    /**
     * measureBackContentHeight wraps addresses at this width to count their lines: 189 dp times
     * the scale.
     */
    private fun backTextWidth(density: Float, scale: Float): Float {
        return density * 189f * scale
    }

    /**
     * Blends each RGB channel linearly with t clamped to 0..1, and returns an opaque color because
     * alpha is dropped. Black to white at t = 0.5 gives 127 per channel, since 127.5 is truncated.
     */
    private fun blendColor(from: Int, to: Int, t: Float): Int {
        val f = t.coerceIn(0f, 1f)
        val r = ((Color.red(to) - Color.red(from)) * f + Color.red(from)).toInt()
        val g = ((Color.green(to) - Color.green(from)) * f + Color.green(from)).toInt()
        val b = ((Color.blue(to) - Color.blue(from)) * f + Color.blue(from)).toInt()
        return Color.rgb(r, g, b)
    }

    // Nome curto da categoria para o chip do verso ("Uber Comfort" -> "Comfort").
    private fun categoryLabel(s: String?): String {
        // Generic platform names return empty, and drawBack then shows the platform name instead.
        // Otherwise a leading platform word followed by whitespace is removed, case-insensitively,
        // and only the first letter is upper-cased: "uber comfort" becomes "Comfort".
        val trimmed = (s ?: "").trim()
        if (trimmed.isBlank() || trimmed.equals("Unknown", true) || trimmed.equals("Uber", true)
            || trimmed.equals("Bolt", true) || trimmed.equals("Bolt Chain", true)) {
            return ""
        }
        // Stripping would give "Uberx", so this one value is mapped on its own.
        if (trimmed.equals("Uber Uberx", true)) return "UberX"
        val stripped = Regex("(?i)^(uber|bolt)\\s+").replace(trimmed, "")
        return if (stripped.isNotEmpty()) stripped[0].uppercase() + stripped.substring(1) else stripped
    }

    // Largura que o formato atual pede -> tem de bater com o onMeasure.
    private fun currentFormatWidthPx(): Int {
        // These widths match onMeasure: 250 dp for the back, COMPACT_WIDTH_DP for compact, 240 dp
        // otherwise. At density 3 and scale 1, compact is 98 × 3 = 294 px.
        val density = context.resources.displayMetrics.density
        val scale = previewFontSizeScale ?: (fontSizeScale * movementScale)
        val widthDp = if (showBack) 250f else if (compactVertical) COMPACT_WIDTH_DP else 240f
        return (widthDp * density * scale).toInt()
    }

    /**
     * Null gives the empty string, so the footers leave the distance out. Otherwise the converted
     * value has one decimal in the default locale, so the decimal separator may be a comma,
     * followed by the unit from CurrencyPref.
     */
    private fun distDisplay(d: Double?): String {
        if (d == null) return ""
        return String.format(
            Locale.getDefault(), "%.1f %s",
            CurrencyPref.INSTANCE.kmToDisplay(context, d), CurrencyPref.INSTANCE.distanceUnit(context)
        )
    }

    /**
     * Each line's top sits at y, so its baseline is y minus ascent, and y then moves down by one
     * line height. The returned y is the bottom of the block. Only the underline flag is put back;
     * alignment stays LEFT and size and color stay changed.
     */
    private fun drawAddressLines(canvas: Canvas, x: Float, top: Float, size: Float, color: Int,
                                 underline: Boolean, lines: List<String>): Float {
        textPaint.textAlign = Paint.Align.LEFT
        textPaint.textSize = size
        textPaint.color = color
        val wasUnderlined = textPaint.isUnderlineText
        textPaint.isUnderlineText = underline
        val fm = textPaint.fontMetrics
        var y = top
        for (line in lines) {
            canvas.drawText(line, x, y - fm.ascent, textPaint)
            y += fm.descent - fm.ascent
        }
        textPaint.isUnderlineText = wasUnderlined
        return y
    }

    /**
     * Stacks the back in one pass. First a row with the category chip and the platform badge, then
     * the total price with a suffix. Then, for pickup and for trip, a time line followed by up to
     * two wrapped address lines. A connector bar runs between the two icon centers and the icons
     * are drawn over its ends. The block is centered vertically using measureBackContentHeight.
     * Last, the vertical ranges of real addresses are written to the public fields.
     */
    private fun drawBack(canvas: Canvas, offer: OfferData, rect: RectF, isDark: Boolean, density: Float,
                         scale: Float, gradient: Boolean = false) {
        val unit = density * scale
        val pad = 12f * unit
        val left = rect.left + pad
        val right = rect.right - pad
        val contentW = right - left
        // Here this means the tint is exactly white; onDraw's variable of the same name is true
        // for any tint other than verdict.
        val whiteGradient = gradient && gradientTint == GRADIENT_TINT_WHITE
        val primaryColor = if (gradient) gradientInk() else if (isDark) Color.WHITE else Color.parseColor("#1A1A1A")
        val secondaryColor = if (gradient) gradientInkSoft()
        else if (isDark) Color.parseColor("#AAAAAA") else Color.parseColor("#888888")
        val linkColor = if (gradient) gradientInk()
        else if (isDark) Color.parseColor("#64B5F6") else Color.parseColor("#1976D2")
        val lineColor = if (whiteGradient) Color.parseColor("#40000000")
        else if (gradient) Color.parseColor("#66FFFFFF")
        else if (isDark) Color.parseColor("#444444") else Color.parseColor("#CCCCCC")
        val goodColor = Color.parseColor("#4CAF50")
        val poorColor = Color.parseColor("#F44336")
        val contentH = measureBackContentHeight(offer, density, scale)
        val innerH = rect.height() - pad * 2f
        val innerTop = rect.top + pad
        // The content is centered in the inner area but never starts above the padding. With
        // innerH 300 and contentH 260, y is innerTop + 20; with contentH 320 it stays at innerTop.
        var y = ((innerH - contentH) / 2f + innerTop).coerceAtLeast(innerTop)
        val isBolt = offer.serviceType.contains("bolt", true)

        // Chip da categoria (esquerda) + badge da plataforma (direita)
        val chipTextSize = 12.5f * unit
        // Chip height is one line plus the gap, and the corner radius below is half that height,
        // so the chip is a pill.
        val chipPadX = 9f * unit
        val chipLineH = textLineHeight(chipTextSize)
        val gap = 8f * unit
        val chipH = chipLineH + gap
        var category = categoryLabel(offer.serviceType)
        if (category.isEmpty()) category = if (isBolt) "Bolt" else "Uber"
        textPaint.textAlign = Paint.Align.LEFT
        textPaint.textSize = chipTextSize
        val chipW = chipPadX * 2f + textPaint.measureText(category)
        fillPaint.color = if (gradient && gradientTint == GRADIENT_TINT_BLACK) Color.parseColor("#33FFFFFF")
        else if (gradient) Color.parseColor("#33000000")
        else if (isDark) Color.parseColor("#2C2C2E") else Color.parseColor("#F0F0F0")
        val chipRect = RectF(left, y, chipW + left, y + chipH)
        val chipR = chipH / 2f
        canvas.drawRoundRect(chipRect, chipR, chipR, fillPaint)
        textPaint.color = if (gradient) gradientInk() else if (isDark) Color.parseColor("#EEEEEE") else Color.parseColor("#333333")
        val chipFm = textPaint.fontMetrics
        // The baseline is placed so the glyph box's middle, (ascent + descent) / 2, sits on the
        // chip's vertical center.
        canvas.drawText(category, left + chipPadX, chipR + y - (chipFm.ascent + chipFm.descent) / 2f, textPaint)

        val badge = if (isBolt) "BOLT" else "UBER"
        val badgeTextSize = 11f * unit
        val badgePadX = 7f * unit
        textPaint.textSize = badgeTextSize
        val badgeW = badgePadX * 2f + textPaint.measureText(badge)
        val badgeH = 6f * unit + textLineHeight(badgeTextSize)
        // The checks run in order, so the bolt color wins over every style and theme.
        val badgeColor = when {
            isBolt -> Color.parseColor("#34D186")
            gradient && gradientTint == GRADIENT_TINT_VERDICT -> Color.parseColor("#CC000000")
            gradient -> if (whiteGradient) Color.parseColor("#111111") else Color.parseColor("#333333")
            isDark -> Color.parseColor("#333333")
            else -> Color.parseColor("#111111")
        }
        // The badge is centered on the chip row and right-aligned to the content edge.
        val badgeTop = (chipH - badgeH) / 2f + y
        fillPaint.color = badgeColor
        val badgeLeft = right - badgeW
        val badgeRect = RectF(badgeLeft, badgeTop, right, badgeTop + badgeH)
        val badgeR = 0.3f * badgeH
        canvas.drawRoundRect(badgeRect, badgeR, badgeR, fillPaint)
        textPaint.textSize = badgeTextSize
        textPaint.color = Color.WHITE
        val badgeFm = textPaint.fontMetrics
        canvas.drawText(badge, badgeLeft + badgePadX,
            badgeH / 2f + badgeTop - (badgeFm.ascent + badgeFm.descent) / 2f, textPaint)

        // Preço total
        y = chipH + badgeTextSize + y
        // y has just moved below the chip row by badgeTextSize; measureBackContentHeight counts
        // the same 11 units of spacing.
        textPaint.textAlign = Paint.Align.LEFT
        textPaint.textSize = 26f * unit
        textPaint.color = primaryColor
        val priceFm = textPaint.fontMetrics
        val priceBaseline = y - priceFm.ascent
        val price = priceWithCurrency(offer.value)
        canvas.drawText(price, left, priceBaseline, textPaint)
        val priceW = textPaint.measureText(price)
        // This value is the icon radius and also the text size of the price suffix.
        val iconRadius = unit * 11.5f
        textPaint.textSize = iconRadius
        textPaint.color = secondaryColor
        canvas.drawText(context.getString(R.string.overlay_price_suffix), priceW + left + gap, priceBaseline, textPaint)

        // Itinerário: recolha e destino
        val addressSize = unit * 13f
        // Pickup starts below the price line plus one address size of spacing.
        val pickupTop = priceFm.descent - priceFm.ascent + addressSize + y
        val iconColW = 16f * unit
        // Address and time text start after the icon column plus the chip padding; textW is the
        // width left for wrapping.
        val textX = left + iconColW + chipPadX
        val textW = contentW - iconColW - chipPadX
        val iconX = iconColW / 2f + left
        val timeSize = unit * 14f
        val halfLine = unit * 1f
        textPaint.textSize = addressSize
        val pickupLines = wrapText(addressOrDash(offer.moradaRecolha), textPaint, textW, 2)
        val destLines = wrapText(addressOrDash(offer.moradaDestino), textPaint, textW, 2)
        val pickupReal = isRealAddress(offer.moradaRecolha)
        val destReal = isRealAddress(offer.moradaDestino)
        // drawTimeLine returns the middle of the time line, so each icon is centered on its time
        // line and not on the address.
        val pickupIconY = drawTimeLine(canvas, textX, pickupTop, timeSize, primaryColor,
            formatMetrics(offer.pickupDuration, offer.pickupDistance))
        val pickupBottom = drawAddressLines(canvas, textX, textLineHeight(timeSize) + halfLine + pickupTop, addressSize,
            if (pickupReal) linkColor else secondaryColor, pickupReal, pickupLines)
        // One address size of space separates the pickup block from the trip block.
        val destTop = pickupBottom + addressSize
        val destIconY = drawTimeLine(canvas, textX, destTop, timeSize, primaryColor,
            formatMetrics(offer.tripDuration, offer.tripDistance))
        val destBottom = drawAddressLines(canvas, textX, textLineHeight(timeSize) + halfLine + destTop, addressSize,
            if (destReal) linkColor else secondaryColor, destReal, destLines)
        fillPaint.color = lineColor
        // The bar is 2 units wide and runs from the pickup icon center to the destination icon
        // center; it is drawn before the icons so their circles cover its ends.
        canvas.drawRect(iconX - halfLine, pickupIconY, iconX + halfLine, destIconY, fillPaint)
        // Each ring samples the background gradient at the icon center, so the circle matches what
        // lies behind it. Outside the gradient style both rings use the theme color at the pickup
        // position.
        val pickupRing = if (gradient) gradientColorAt(gradientFractionAt(iconX, pickupIconY, rect))
        else themeColorAt(gradientFractionAt(iconX, pickupIconY, rect))
        val destRing = if (gradient) gradientColorAt(gradientFractionAt(iconX, destIconY, rect)) else pickupRing
        val iconTint = if (whiteGradient) Color.parseColor("#5E7D1F")
        else if (gradient) Color.WHITE
        else if (isDark) Color.parseColor("#A4D72A") else Color.parseColor("#5E7D1F")
        drawItineraryIcon(canvas, pickupIcon, iconX, pickupIconY, iconRadius, iconTint, pickupRing)
        drawItineraryIcon(canvas, destIcon, iconX, destIconY, iconRadius, iconTint, destRing)
        // Only real addresses get a range, so a placeholder dash is never treated as a link.
        pickupTopY = if (pickupReal) pickupTop else Float.MAX_VALUE
        pickupBottomY = if (pickupReal) pickupBottom else Float.MIN_VALUE
        destTopY = if (destReal) destTop else Float.MAX_VALUE
        destBottomY = if (destReal) destBottom else Float.MIN_VALUE
        textPaint.textAlign = Paint.Align.CENTER
    }

    // Bloco por métrica: label pequeno em cima, valor grande em baixo (pulse só no GOOD).
    private fun drawCompactBlock(canvas: Canvas, cx: Float, bigY: Float, label: String, value: String,
                                 rating: IndividualRating, greyColor: Int, density: Float, scale: Float,
                                 gradient: Boolean = false) {
        // The label sits 9 units above bigY and the value baseline 17 units below it, both
        // centered on cx.
        textPaint.textSize = 10f * density * scale
        textPaint.color = greyColor
        canvas.drawText(label, cx, bigY - 9f * density * scale, textPaint)

        textPaint.textSize = 23f * density * scale
        val by = bigY + 17f * density * scale
        // In the gradient style the value is drawn in the ink color with a colored rating bar to
        // its left; otherwise the text itself takes the rating color.
        if (gradient) {
            val w = textPaint.measureText(value)
            val m = textPaint.fontMetrics
            val right = cx - w / 2f - 5f * density * scale
            drawMetricBar(canvas, RectF(right - 5.5f * density * scale, by + m.ascent * 0.92f, right, by + m.descent * 0.25f), rating, density, scale)
            textPaint.color = gradientInk()
        } else {
            textPaint.color = ratingColor(rating)
        }
        // Only GOOD values pulse. The scale pivots on the glyph's vertical middle so the text
        // grows in place.
        val s = if (rating == IndividualRating.GOOD) pulseScale else 1f
        if (s == 1f) canvas.drawText(value, cx, by, textPaint)
        else {
            val fm = textPaint.fontMetrics
            val midY = by + (fm.ascent + fm.descent) / 2f
            canvas.save(); canvas.scale(s, s, cx, midY)
            canvas.drawText(value, cx, by, textPaint); canvas.restore()
        }
    }

    // Frente em modo compacto: as duas métricas empilhadas e centradas.
    private fun drawCompactFront(canvas: Canvas, result: EvaluationResult, offer: OfferData,
                                 rect: RectF, isDark: Boolean, density: Float, scale: Float,
                                 gradientFront: Boolean = false) {
        // The per-time block sits at 30% of the card height and the per-distance block at 70%,
        // both on the horizontal center.
        val symbol = CurrencyPref.INSTANCE.symbol(context)
        val greyColor = when {
            gradientFront -> gradientInkSoft()
            isDark -> Color.parseColor("#BBBBBB")
            else -> Color.parseColor("#777777")
        }
        val cx = rect.centerX()
        textPaint.textAlign = Paint.Align.CENTER
        val hourStr = perTimeValue(offer.calculateValuePerHour())
        val kmStr = perDistValue(offer.calculatePricePerKm())

        val y0 = rect.top + rect.height() * 0.3f
        val y1 = rect.top + rect.height() * 0.7f
        drawCompactBlock(canvas, cx, y0, perTimeLabel(symbol), hourStr, result.hourRating, greyColor, density, scale, gradientFront)
        drawCompactBlock(canvas, cx, y1, perDistLabel(symbol), kmStr, result.kmRating, greyColor, density, scale, gradientFront)
    }

    // Realce translúcido: 3 bordas concêntricas com alpha crescente para dentro.
    private fun drawGradientResultGlow(canvas: Canvas, rect: RectF, cornerR: Float, color: Int, progress: Float,
                                       density: Float, scale: Float) {
        // Draws three rings out from the card, each wider and fainter than the one inside. At
        // progress 0 they reach 5.5, 3.7 and 2.0 units with alphas 40, 64 and 96. At progress 1
        // they reach 6, 4 and 2.2 units with alphas 50, 78 and 114. Each corner radius grows by
        // its inset so corners stay concentric, and alpha is set back to 255 for the next use.
        val unit = density * scale
        val p = progress.coerceIn(0f, 1f)
        val outer = (0.5f * p + 5.5f) * unit
        val middle = (0.3f * p + 3.7f) * unit
        val inner = (0.2f * p + 2.0f) * unit
        gradientResultGlowPaint.color = color

        gradientResultGlowRect.set(rect)
        gradientResultGlowRect.inset(-outer, -outer)
        gradientResultGlowPaint.alpha = (10f * p + 40f).toInt()
        canvas.drawRoundRect(gradientResultGlowRect, outer + cornerR, outer + cornerR, gradientResultGlowPaint)

        gradientResultGlowRect.set(rect)
        gradientResultGlowRect.inset(-middle, -middle)
        gradientResultGlowPaint.alpha = (14f * p + 64f).toInt()
        canvas.drawRoundRect(gradientResultGlowRect, middle + cornerR, middle + cornerR, gradientResultGlowPaint)

        gradientResultGlowRect.set(rect)
        gradientResultGlowRect.inset(-inner, -inner)
        gradientResultGlowPaint.alpha = (p * 18f + 96f).toInt()
        canvas.drawRoundRect(gradientResultGlowRect, cornerR + inner, cornerR + inner, gradientResultGlowPaint)
        gradientResultGlowPaint.alpha = 255
    }

    // Anel de aviso: fundo amarelo com riscas diagonais a correr e ligeira respiração.
    private fun drawHazardRing(canvas: Canvas, path: Path, density: Float, scale: Float, w: Float, h: Float) {
        // sin over one full turn of hazardPhase gives a scale between 1 and 1.02 around the view
        // center.
        val breathe = (sin(hazardPhase * 2.0 * PI).toFloat() * 0.5f + 0.5f) * 0.02f + 1f
        canvas.save()
        canvas.scale(breathe, breathe, w / 2f, h / 2f)
        // Clipping to the ring path leaves the fill and stripes visible only between the outer and
        // inner rectangles.
        canvas.clipPath(path)
        hazardPaint.color = Color.parseColor("#FFD600")
        canvas.drawRect(0f, 0f, w, h, hazardPaint)
        hazardPaint.color = Color.parseColor("#1A1A1A")
        val stripeW = density * 16f * scale
        val period = 2f * stripeW
        // Each stripe is a parallelogram that slants h to the left from top to bottom, so the loop
        // starts h + period left of zero to cover the left edge. Moving the start by phase ×
        // period shifts the pattern one full period per cycle, so the loop repeats without a jump.
        var x = hazardPhase * period + (-h - period)
        while (x < w + h + period) {
            val stripe = Path()
            stripe.moveTo(x, 0f)
            val stripeRight = x + stripeW
            stripe.lineTo(stripeRight, 0f)
            stripe.lineTo(stripeRight - h, h)
            stripe.lineTo(x - h, h)
            stripe.close()
            canvas.drawPath(stripe, hazardPaint)
            x += period
        }
        canvas.restore()
    }

    private fun drawItineraryIcon(canvas: Canvas, icon: Drawable?, cx: Float, cy: Float, radius: Float,
                                  tint: Int, background: Int) {
        // The background circle is 1.5 px wider than the icon's radius, so a thin edge of it shows
        // around the icon.
        fillPaint.color = background
        canvas.drawCircle(cx, cy, 1.5f + radius, fillPaint)
        if (icon == null) return
        icon.setBounds((cx - radius).toInt(), (cy - radius).toInt(), (cx + radius).toInt(), (cy + radius).toInt())
        icon.setTint(tint)
        icon.draw(canvas)
    }

    private fun drawMetricBar(canvas: Canvas, rect: RectF, rating: IndividualRating, density: Float, scale: Float) {
        // The outline rectangle is grown by half the stroke so the stroke lies just outside the
        // filled bar. The corner radius is half the width, so the bar ends are round.
        val radius = rect.width() / 2f
        val stroke = density * 0.8f * scale
        fillPaint.alpha = 255
        fillPaint.style = Paint.Style.STROKE
        fillPaint.strokeWidth = stroke
        fillPaint.color = Color.parseColor("#B3000000")
        val halfStroke = stroke / 2f
        val outline = RectF(rect.left - halfStroke, rect.top - halfStroke, rect.right + halfStroke, rect.bottom + halfStroke)
        val outlineR = halfStroke + radius
        canvas.drawRoundRect(outline, outlineR, outlineR, fillPaint)
        fillPaint.style = Paint.Style.FILL
        fillPaint.strokeWidth = 0f
        fillPaint.color = ratingColor(rating)
        canvas.drawRoundRect(rect, radius, radius, fillPaint)
    }

    // ── Estilo "semáforo" ───────────────────────────────────────────────────────
    private fun drawSemaforoFront(canvas: Canvas, result: EvaluationResult, offer: OfferData,
                                  rect: RectF, isDark: Boolean, density: Float, scale: Float) {
        // Builds the semaphore front: a headline chosen from the combined and focus ratings, three
        // lamps on the left with one lit, two large metric values, and a centered footer.
        val greyColor = Color.parseColor(if (isDark) "#BBBBBB" else "#777777")
        val currencySymbol = CurrencyPref.INSTANCE.symbol(context)
        val combined = result.combinedBorderRating
        val focus = OfferEvaluator.focusRating(result.kmRating, result.hourRating, priorityMetric)
        // (texto, cor, luz acesa: 0 = vermelha, 1 = amarela, 2 = verde)
        val headline = when {
            // GREEN and RED combined ratings decide the headline by themselves. Otherwise a GOOD
            // focus rating gives the cautious-go text with the middle lamp. Anything else gives a
            // warning string picked by priority metric and time metric. Example: YELLOW, focus
            // MEDIUM, priority BOTH and metric "hour" give the per-hour text with the currency
            // symbol and the middle lamp; focus POOR lights lamp 0.
            combined == BorderRating.GREEN ->
                Triple(context.getString(R.string.overlay_semaforo_ready), ratingColor(IndividualRating.GOOD), 2)
            combined == BorderRating.RED ->
                Triple(context.getString(R.string.overlay_semaforo_avoid), ratingColor(IndividualRating.POOR), 0)
            focus == IndividualRating.GOOD ->
                Triple(context.getString(R.string.overlay_semaforo_cautious_go), ratingColor(IndividualRating.MEDIUM), 1)
            else -> Triple(
                context.getString(
                    when {
                        priorityMetric == PriorityMetric.KM -> R.string.overlay_semaforo_weak_km
                        timeMetric == "minute" -> R.string.overlay_semaforo_avoid_min
                        else -> R.string.overlay_semaforo_avoid_hour
                    },
                    currencySymbol
                ),
                ratingColor(focus),
                if (focus == IndividualRating.POOR) 0 else 1
            )
        }
        val headlineText = headline.first
        val headlineColor = headline.second
        val activeLight = headline.third

        // Semáforo: 3 círculos à esquerda, dois blocos grandes e footer compacto.
        val lightCx = 27f * density * scale + rect.left
        // The three lamps sit 20 units above, on and below the card's vertical center, 27 units
        // from the left edge.
        val lightRadius = 9f * density * scale
        val dimBase = 6f * density
        val dimRadius = dimBase * scale
        val lightGap = 20f * density * scale
        val lightCy = (rect.top + rect.bottom) / 2f
        val lightYs = floatArrayOf(lightCy - lightGap, lightCy, lightCy + lightGap)
        val lightColors = intArrayOf(
            ratingColor(IndividualRating.POOR),
            ratingColor(IndividualRating.MEDIUM),
            ratingColor(IndividualRating.GOOD)
        )
        // The housing is lightRadius + 5 units wide on each side and reaches dimRadius beyond the
        // outer lamps' full radius, so an enlarged lit lamp stays inside it.
        val housingHalfW = 5f * density * scale + lightRadius
        val housingRect = RectF(
            lightCx - housingHalfW,
            lightYs[0] - lightRadius - dimRadius,
            lightCx + housingHalfW,
            lightYs[2] + lightRadius + dimRadius
        )
        fillPaint.alpha = 255
        fillPaint.color = Color.parseColor(if (isDark) "#2C3037" else "#3A3F47")
        val housingR = housingHalfW * 0.6f
        canvas.drawRoundRect(housingRect, housingR, housingR, fillPaint)
        for (i in 0 until 3) {
            val isLit = i == activeLight
            if (isLit) {
                // The outer glow alpha falls from 100 at pulse 0 to 28 at pulse 1. Its radius
                // grows from 1.4 to 2.05 times lightRadius. The inner glow's alpha is 34 higher
                // but capped at 116, which gives 116 and 62.
                val outerAlpha = ((1f - activeLightPulse * 0.72f) * 100f).toInt()
                activeLightGlowPaint.color = lightColors[i]
                activeLightGlowPaint.alpha = outerAlpha
                canvas.drawCircle(lightCx, lightYs[i], lightRadius * (0.65f * activeLightPulse + ACTIVE_LIGHT_GLOW_MIN_SCALE), activeLightGlowPaint)
                activeLightGlowPaint.alpha = (outerAlpha + 34).coerceAtMost(116)
                canvas.drawCircle(lightCx, lightYs[i], (activeLightPulse * 0.24f + 1.2f) * lightRadius, activeLightGlowPaint)
            }
            // The lit lamp is blended toward white by up to 36% at the pulse peak; unlit lamps are
            // 60% of the way to black.
            fillPaint.color = if (isLit) blendColor(lightColors[i], Color.WHITE, activeLightPulse * ACTIVE_LIGHT_MAX_BRIGHTEN)
            else blendColor(lightColors[i], Color.BLACK, 0.6f)
            // The lit lamp's radius goes from 0.92 to 1.34 times lightRadius with the pulse; unlit
            // lamps keep the smaller dimRadius.
            val drawRadius = if (isLit) {
                (activeLightPulse * (ACTIVE_LIGHT_MAX_SCALE - ACTIVE_LIGHT_MIN_SCALE) + ACTIVE_LIGHT_MIN_SCALE) * lightRadius
            } else {
                dimRadius
            }
            canvas.drawCircle(lightCx, lightYs[i], drawRadius, fillPaint)
        }

        val textLeft = 50f * density * scale + rect.left
        val textSpan = rect.right - textLeft
        // onDraw calls this method only when showBack and compactVertical are false, so here this
        // depends only on whether an alert exists.
        val showZoneBanner = (noGoZoneName != null || categoryAlert != null) && !showBack && !compactVertical
        textPaint.textAlign = Paint.Align.LEFT
        textPaint.isFakeBoldText = true
        // With a banner the headline starts smaller and sits lower (44 units instead of 34) to
        // leave room for it.
        var headlineSize = (if (showZoneBanner) 14f else 17f) * density * scale
        val minHeadlineSize = (if (showZoneBanner) 10f else 11f) * density * scale
        textPaint.textSize = headlineSize
        val maxHeadlineW = rect.right - textLeft - dimRadius
        // Encolhe o título até caber, sem passar do mínimo
        while (textPaint.measureText(headlineText) > maxHeadlineW && headlineSize > minHeadlineSize) {
            // Each pass removes one scaled dp until the text fits or the size is no longer above
            // the minimum.
            headlineSize -= density * 1f * scale
            textPaint.textSize = headlineSize
        }
        textPaint.color = headlineColor
        canvas.drawText(headlineText, textLeft, (if (showZoneBanner) 44f else 34f) * density * scale + rect.top, textPaint)
        textPaint.isFakeBoldText = false

        // The two metric columns are centered at 26% and 74% of the space right of the lamps.
        val hourCenterX = 0.26f * textSpan + textLeft
        val kmCenterX = 0.74f * textSpan + textLeft
        val labelY = 62f * density * scale + rect.top
        val bigY = 90f * density * scale + rect.top
        textPaint.textAlign = Paint.Align.CENTER
        textPaint.textSize = density * 11f * scale
        textPaint.color = greyColor
        canvas.drawText(perTimeLabel(currencySymbol), hourCenterX, labelY, textPaint)
        canvas.drawText(perDistLabel(currencySymbol), kmCenterX, labelY, textPaint)

        textPaint.textSize = 26f * density * scale
        val bigFm = textPaint.fontMetrics
        val midY = (bigFm.ascent + bigFm.descent) / 2f + bigY
        val kmStr = perDistValue(offer.calculatePricePerKm())
        drawSemaforoBigValue(canvas, perTimeValue(offer.calculateValuePerHour()), hourCenterX, bigY, midY, result.hourRating)
        drawSemaforoBigValue(canvas, kmStr, kmCenterX, bigY, midY, result.kmRating)

        // Footer: badge da plataforma + tempo • distância
        val svc = if (offer.serviceType.contains("bolt", true)) "BOLT" else "UBER"
        // The footer joins time and distance as "25 min • 12.3 km"; if either is missing only the
        // other shows, and both missing leaves it empty.
        val dist = distDisplay(offer.calculateTotalDistance())
        val total = offer.calculateTotalTimeMinutes()?.let { "$it min" }.orEmpty()
        val details = if (dist.isNotEmpty() && total.isNotEmpty()) "$total • $dist" else total + dist
        val footerY = rect.bottom - lightGap
        textPaint.textAlign = Paint.Align.LEFT
        val badgeTextSize = 10.5f * density * scale
        textPaint.textSize = badgeTextSize
        val badgeW = dimBase * 2f + textPaint.measureText(svc)
        val badgeH = 3f * density * 2f + badgeTextSize
        val detailsSize = 12.5f * density * scale
        textPaint.textSize = detailsSize
        val detailsW = textPaint.measureText(details)
        val dFm = textPaint.fontMetrics
        val badgeCenterY = (dFm.ascent + dFm.descent) / 2f + footerY
        val badgeAndGap = 8f * density + badgeW
        // Badge, gap and details are centered together in the text span, but never start left of
        // textLeft.
        val startX = ((textSpan - (badgeAndGap + detailsW)) / 2f + textLeft).coerceAtLeast(textLeft)

        // The fill color depends on the platform string and the theme.
        fillPaint.color = if (svc == "BOLT") Color.parseColor("#34D186") else if (isDark) Color.parseColor("#333333") else Color.parseColor("#111111")
        val boxTop = badgeCenterY - badgeH / 2f
        val boxRect = RectF(startX, boxTop, badgeW + startX, badgeH + boxTop)
        canvas.drawRoundRect(boxRect, 0.3f * badgeH, 0.3f * badgeH, fillPaint)
        textPaint.textSize = badgeTextSize
        textPaint.color = Color.WHITE
        val badgeFm = textPaint.fontMetrics
        canvas.drawText(svc, startX + dimBase, badgeCenterY - (badgeFm.ascent + badgeFm.descent) / 2f, textPaint)
        textPaint.textSize = detailsSize
        textPaint.color = if (isDark) Color.parseColor("#CCCCCC") else Color.parseColor("#555555")
        canvas.drawText(details, startX + badgeAndGap, footerY, textPaint)
        textPaint.textAlign = Paint.Align.CENTER
    }

    // Valor grande do semáforo: pulse só no GOOD.
    private fun drawSemaforoBigValue(canvas: Canvas, value: String, cx: Float, bigY: Float,
                                     midY: Float, rating: IndividualRating) {
        // The value takes its rating color; GOOD values scale around midY, the shared middle of
        // the big glyphs.
        textPaint.color = ratingColor(rating)
        val s = if (rating == IndividualRating.GOOD) pulseScale else 1f
        if (s == 1f) canvas.drawText(value, cx, bigY, textPaint)
        else { canvas.save(); canvas.scale(s, s, cx, midY)
            canvas.drawText(value, cx, bigY, textPaint); canvas.restore() }
    }

    // Devolve o centro vertical da linha desenhada (onde assenta o ícone do itinerário).
    private fun drawTimeLine(canvas: Canvas, x: Float, top: Float, size: Float, color: Int, text: String): Float {
        // The text's top is at top and the returned y is the middle of its line height, which
        // drawBack uses as the icon center.
        textPaint.textAlign = Paint.Align.LEFT
        textPaint.textSize = size
        textPaint.color = color
        val fm = textPaint.fontMetrics
        canvas.drawText(text, x, top - fm.ascent, textPaint)
        return (fm.descent - fm.ascent) / 2f + top
    }

    // Faixa de aviso no topo: ícones do tipo de zona + motivo em maiúsculas.
    private fun drawZoneNameBanner(canvas: Canvas, rect: RectF, zoneName: String, density: Float, scale: Float) {
        // Draws a pill near the card's top with optional zone icons and the upper-cased label,
        // shortened with an ellipsis if it does not fit.
        val txtSize = 11f * density * scale
        textPaint.textSize = txtSize
        textPaint.textAlign = Paint.Align.LEFT
        // Icons appear only for a zone; an alert that is only a category shows text alone.
        val bounceIcons: List<Drawable?> = when {
            noGoZoneName == null -> emptyList()
            noGoZoneKind == "pickup" -> listOf(pickupIcon)
            noGoZoneKind == "dropoff" -> listOf(destIcon)
            else -> listOf(pickupIcon, destIcon)
        }
        val iconBase = ZONE_ICON_SIZE_FACTOR * txtSize
        // The icon grows by up to 22% while its slot stays at 1.22 times the base, so the
        // neighbors never move. At the peak the icon is 1.85 × 1.22 times the text size, about the
        // width of its slot.
        val iconSize = (zonePulse * ZONE_ICON_PULSE_AMPLITUDE + 1f) * iconBase
        val iconSpacing = iconBase * 1.22f
        val iconGapBase = 3f * density
        val iconGap = iconGapBase * scale
        val iconsTotalW = if (bounceIcons.isEmpty()) 0f else iconSpacing * bounceIcons.size + iconGap * (bounceIcons.size - 1)
        val gapPx = if (bounceIcons.isEmpty()) 0f else 5f * density * scale

        val pad = 8f * density
        val rawText = zoneName.uppercase(Locale.getDefault())
        // If the space left after padding and icons is zero or less, the label is not shortened.
        val availableW = rect.width() - pad * 2f - iconsTotalW - gapPx - 6f * density
        val label = if (availableW > 0f && textPaint.measureText(rawText) > availableW) {
            val keep = textPaint.breakText(rawText, true, availableW - textPaint.measureText("…"), null)
            rawText.substring(0, keep.coerceAtLeast(0)).trimEnd() + "…"
        } else {
            rawText
        }

        val contentW = iconsTotalW + gapPx + textPaint.measureText(label)
        val cx = rect.centerX()
        // The banner's vertical center is half an icon slot plus one scaled dp below the card's
        // top.
        val cy = density * scale + iconSpacing / 2f + rect.top
        val bannerH = iconGapBase * 2f + maxOf(txtSize, iconSpacing)

        // Fundo sólido para garantir contraste
        fillPaint.color = Color.parseColor("#CC000000")
        val halfW = (pad * 2f + contentW) / 2f
        val halfH = bannerH / 2f
        canvas.drawRoundRect(
            RectF(cx - halfW, cy - halfH, halfW + cx, cy + halfH),
            halfH, halfH, fillPaint
        )

        val warningYellow = Color.parseColor("#FFD600")
        val contentLeft = cx - contentW / 2f
        for ((index, ic) in bounceIcons.withIndex()) {
            if (ic != null) {
                val iconCenterX = (iconSpacing + iconGap) * index + contentLeft + iconSpacing / 2f
                val half = iconSize / 2f
                ic.setBounds(
                    (iconCenterX - half).toInt(),
                    (cy - half).toInt(),
                    (iconCenterX + half).toInt(),
                    (cy + half).toInt()
                )
                ic.setTint(warningYellow)
                ic.draw(canvas)
            }
        }
        textPaint.color = warningYellow
        val fm = textPaint.fontMetrics
        canvas.drawText(label, contentLeft + iconsTotalW + gapPx, cy - (fm.ascent + fm.descent) / 2f, textPaint)
        textPaint.textAlign = Paint.Align.CENTER
    }

    private fun ellipsize(text: String, paint: Paint, maxWidth: Float): String {
        // breakText counts how many leading characters fit in the width left after the ellipsis.
        // That count is floored at zero, so very narrow widths return the ellipsis alone.
        if (paint.measureText(text) <= maxWidth) return text
        val keep = paint.breakText(text, true, maxWidth - paint.measureText("…"), null)
        return text.substring(0, keep.coerceAtLeast(0)).trim() + "…"
    }

    // Encosta ao bordo esquerdo/direito do ecrã -> formato compacto.
    private fun evaluateDocking() {
        // The back never docks. With movement bounds there is no auto-dock, and the card only
        // leaves compact if it was in it. Without bounds, a left or right gap of at most 30 dp to
        // the screen edge docks to that side: at density 3 the limit is 90 px, so lp.x = 50 docks
        // left.
        if (showBack) return
        // Com bordos de movimento não há auto-dock; só sai do compacto se lá estiver.
        if (movementBounds != null) {
            if (compactVertical || dockedSide != 0) applyFormat(false, 0)
            return
        }
        val lp = layoutParams as? WindowManager.LayoutParams ?: return
        val bounds = movementBounds ?: Rect(0, 0, screenWidthPx(), context.resources.displayMetrics.heightPixels)
        val thresholdPx = (context.resources.displayMetrics.density * DOCK_THRESHOLD_DP).toInt()
        val distToLeft = lp.x - bounds.left
        // The current width is used, so a card already compact measures its gap from its narrow
        // right edge.
        val distToRight = bounds.right - (width + lp.x)
        when {
            distToLeft <= thresholdPx -> applyFormat(compact = true, side = -1)
            distToRight <= thresholdPx -> applyFormat(compact = true, side = +1)
            else -> applyFormat(compact = false, side = 0)
        }
    }

    fun flipFrontBack() {
        // Without an offer there is nothing to flip. The pulse runs only on the front, and a
        // haptic failure is ignored. Repositioning right away keeps the wider back inside the
        // screen.
        if (currentOfferData == null) return
        showBack = !showBack
        if (showBack) stopPulse() else maybeStartPulse()
        updateActiveLightPulse()
        try { performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY) } catch (_: Exception) {}
        requestLayout(); invalidate()
        repositionAfterResize()
    }

    private fun formatMetrics(duration: String, distance: String): String {
        // Zero or unparsable parts are dropped, and a decimal comma is turned into a point before
        // parsing. "7" and "2,5" give "7 min • " plus the distance text; when both parts are
        // missing the result is a dash.
        val minutes = duration.toIntOrNull()?.takeIf { it > 0 }?.let { "$it min" }
        val dist = distance.replace(",", ".").toDoubleOrNull()?.takeIf { it > 0.0 }?.let { distDisplay(it) }
        return if (minutes != null && dist != null) "$minutes • $dist" else minutes ?: dist ?: "—"
    }

    private fun gradientBaseFor(color: Int): Int {
        // White and black tints ignore the verdict color; verdict uses it as the gradient base.
        return when (gradientTint) {
            GRADIENT_TINT_WHITE -> Color.parseColor(GRADIENT_WHITE_BASE)
            GRADIENT_TINT_BLACK -> Color.parseColor(GRADIENT_BLACK_BASE)
            else -> color
        }
    }

    private fun gradientColorAt(fraction: Float): Int {
        return stopsColorAt(fraction, gradientStopHighlight, gradientStopMid, gradientStopEnd, gradientStopMidpoint)
    }

    // Posição (0..1) de um ponto ao longo da diagonal do degradé.
    private fun gradientFractionAt(x: Float, y: Float, rect: RectF): Float {
        // Projects the point onto the diagonal from top-left to bottom-right, which is the
        // shader's axis, and divides by the squared diagonal length. For a 200×100 rect at the
        // origin, (100, 50) gives (20000 + 5000) / 50000 = 0.5. An empty rect returns 0.
        val w = rect.width()
        val h = rect.height()
        val lenSq = h * h + w * w
        if (lenSq <= 0f) return 0f
        val along = (x - rect.left) * w
        return (((y - rect.top) * h + along) / lenSq).coerceIn(0f, 1f)
    }

    private fun gradientInk(): Int {
        // Text color for gradient surfaces: dark on the white tint, white on the others.
        return if (gradientTint == GRADIENT_TINT_WHITE) Color.parseColor("#1A1A1A") else Color.WHITE
    }

    private fun gradientInkSoft(): Int {
        return if (gradientTint == GRADIENT_TINT_WHITE) Color.parseColor("#8A000000") else Color.parseColor("#E8FFFFFF")
    }

    // Shader em cache por (cor-base, dimensões) para não alocar um novo por frame.
    private fun gradientShaderFor(baseColor: Int, rect: RectF): LinearGradient {
        // The shader and its stops are rebuilt only when the base color or size changes; otherwise
        // the cached ones are returned, which gradientColorAt also depends on.
        if (gradientShader == null || gradientShaderColor != baseColor
            || gradientShaderW != rect.width() || gradientShaderH != rect.height()) {
            gradientShaderColor = baseColor
            gradientShaderW = rect.width()
            gradientShaderH = rect.height()
            // The black tint puts the middle stop at 0.62, all other tints at 0.38.
            gradientStopMidpoint = if (gradientTint == GRADIENT_TINT_BLACK) GRADIENT_BLACK_MIDPOINT else GRADIENT_FALLOFF
            when (gradientTint) {
                GRADIENT_TINT_WHITE -> {
                    gradientStopHighlight = Color.parseColor(GRADIENT_WHITE_REFLECTION)
                    gradientStopMid = Color.parseColor(GRADIENT_WHITE_MIDTONE)
                    gradientStopEnd = Color.WHITE
                }
                GRADIENT_TINT_BLACK -> {
                    gradientStopHighlight = Color.parseColor(GRADIENT_BLACK_BASE)
                    gradientStopMid = Color.parseColor(GRADIENT_BLACK_MIDTONE)
                    gradientStopEnd = blendColor(baseColor, Color.WHITE, GRADIENT_BLACK_REFLECTION_WHITE)
                }
                else -> {
                    gradientStopHighlight = blendColor(baseColor, Color.WHITE, GRADIENT_HIGHLIGHT)
                    gradientStopMid = blendColor(baseColor, Color.WHITE, GRADIENT_MIDTONE)
                    gradientStopEnd = blendColor(baseColor, Color.BLACK, GRADIENT_END_SHADE)
                }
            }
            // Runs from top-left to bottom-right with clamped ends, the same axis
            // gradientFractionAt measures along.
            gradientShader = LinearGradient(
                rect.left, rect.top, rect.right, rect.bottom,
                intArrayOf(gradientStopHighlight, gradientStopMid, gradientStopEnd),
                floatArrayOf(0f, gradientStopMidpoint, 1f),
                Shader.TileMode.CLAMP
            )
        }
        return gradientShader!!
    }

    fun hideOverlay() {
        // Asks OverlayService to hide the card. When an offer is shown, its platform key goes
        // along as an extra. Any exception from startService is swallowed.
        val intent = Intent(context, OverlayService::class.java).apply {
            action = "com.example.smartdriver.ACTION_HIDE_OVERLAY"
            currentOfferData?.let {
                putExtra("extra_offer_platform", CapturePrefs.INSTANCE.platformKey(it.serviceType))
            }
        }
        try {
            context.startService(intent)
        } catch (e: Exception) {
        }
    }

    private fun isRealAddress(s: String?): Boolean {
        // Same test addressOrDash and openAddressInMaps use: not null, not blank and not the dash.
        return s != null && !s.isBlank() && s != "—"
    }

    private fun maybeStartPulse() {
        // Stopping first means at most one pulse animator exists. The pulse needs the setting on,
        // no preview, the front showing and at least one GOOD rating. It waits 800 ms, then runs
        // three 700 ms cycles, about 2.9 s in total, and ends at scale 1.
        stopPulse()
        if (!pulseEnabled || isPreview || showBack) return
        val result = currentEvaluationResult ?: return
        if (result.kmRating != IndividualRating.GOOD && result.hourRating != IndividualRating.GOOD) return
        val animator = ValueAnimator.ofFloat(1f, PULSE_MAX_SCALE, 1f)
        animator.duration = PULSE_DURATION_MS
        animator.startDelay = PULSE_START_DELAY_MS
        animator.repeatCount = PULSE_COUNT - 1
        animator.repeatMode = ValueAnimator.RESTART
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.addUpdateListener {
            pulseScale = it.animatedValue as Float
            invalidate()
        }
        animator.start()
        pulseAnimator = animator
    }

    private fun measureBackContentHeight(offer: OfferData, density: Float, scale: Float): Float {
        // Adds up the same vertical steps drawBack stacks: 11 units after the chip row, the chip
        // row, the price line, address spacing, and for each address a time line plus 1 unit plus
        // its wrapped lines. It sets textPaint's size as a side effect.
        val unit = density * scale
        val chipH = 8f * unit + textLineHeight(12.5f * unit)
        val priceH = textLineHeight(26f * unit)
        val timeH = textLineHeight(14f * unit)
        val addressSize = 13f * unit
        val addressLineH = textLineHeight(addressSize)
        textPaint.textSize = addressSize
        val textW = backTextWidth(density, scale)
        val pickupCount = wrapText(addressOrDash(offer.moradaRecolha), textPaint, textW, 2).size
        val destCount = wrapText(addressOrDash(offer.moradaDestino), textPaint, textW, 2).size
        val timeBlock = 1f * unit + timeH
        return unit * 11f + chipH + priceH + addressSize + (pickupCount * addressLineH + timeBlock) + addressSize +
            (destCount * addressLineH + timeBlock)
    }

    fun openAddressInMaps(address: String?) {
        if (address == null || address.isBlank() || address == "—") return
        // Leading characters that are neither letters nor digits are removed, so "• Rua X" is
        // searched as "Rua X". A geo query goes to the maps app first, with a web search URL as
        // the fallback. NEW_TASK lets startActivity run from a non-activity context.
        val cleaned = Regex("^[^\\p{L}\\p{N}]+").replaceFirst(address, "").trim()
        if (cleaned.isBlank()) return
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(cleaned)))
            intent.setPackage("com.google.android.apps.maps")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) {
            // Sem a app do Google Maps -> abre no browser
            try {
                val intent = Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.google.com/maps/search/?api=1&query=" + Uri.encode(cleaned)))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            } catch (e2: Exception) {
                Log.e("OverlayView", "Error opening map fallback", e2)
                return
            }
        }
        // Haptic feedback happens only after one of the two intents started; a double failure
        // returns before it.
        try { performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY) } catch (_: Exception) {}
    }

    private fun perDistLabel(symbol: String): String {
        // Shows a per-mile or per-km label with the currency symbol, following CurrencyPref's unit
        // choice.
        return if (CurrencyPref.INSTANCE.usesMiles(context)) {
            context.getString(R.string.overlay_per_mile, symbol)
        } else {
            context.getString(R.string.overlay_per_km, symbol)
        }
    }

    private fun perDistValue(d: Double?): String {
        // Null is shown as 0.00. The value goes through CurrencyPref's conversion and is formatted
        // with two decimals in the default locale.
        return String.format(Locale.getDefault(), "%.2f", CurrencyPref.INSTANCE.perKmToDisplay(context, d ?: 0.0))
    }

    private fun perTimeLabel(symbol: String): String {
        // Shows a per-minute or per-hour label with the currency symbol, following timeMetric.
        return if (timeMetric == "minute") {
            context.getString(R.string.overlay_per_minute, symbol)
        } else {
            context.getString(R.string.overlay_per_hour, symbol)
        }
    }

    private fun perTimeValue(d: Double?): String {
        // The input is per hour; the minute metric divides by 60, so 18.00 becomes "0.30". Null is
        // shown as 0.00.
        val value = d ?: 0.0
        return if (timeMetric == "minute") {
            String.format(Locale.getDefault(), "%.2f", value / 60.0)
        } else {
            String.format(Locale.getDefault(), "%.2f", value)
        }
    }

    // Guarda a posição arrastada em percentagem (por plataforma no modo com bordos).
    private fun persistDraggedPosition() {
        // Saves the position as a percentage of the free travel range, clamped to 0..100. Example:
        // screen 1080 px, view 720 px, range 360, lp.x 180 gives 50%. The range is at least 1 to
        // avoid dividing by zero. With bounds, values go per platform key and are measured from
        // the bounds' origin.
        if (isPreview) return
        val lp = layoutParams as? WindowManager.LayoutParams ?: return
        val bounds = movementBounds
        if (bounds != null) {
            val key = splitPlatformKey ?: return
            val rangeX = (bounds.width() - width).coerceAtLeast(1)
            val rangeY = (bounds.height() - height).coerceAtLeast(1)
            val xPercent = ((lp.x - bounds.left).toFloat() / rangeX * 100f).toInt().coerceIn(0, 100)
            val yPercent = ((lp.y - bounds.top).toFloat() / rangeY * 100f).toInt().coerceIn(0, 100)
            context.getSharedPreferences("smartdriver_work_prefs", Context.MODE_PRIVATE).edit()
                .putInt("splitXPercent_$key", xPercent)
                .putInt("splitYPercent_$key", yPercent)
                .apply()
            return
        }
        val screenW = screenWidthPx()
        val screenH = context.resources.displayMetrics.heightPixels
        val rangeX = (screenW - width).coerceAtLeast(1)
        val rangeY = (screenH - height).coerceAtLeast(1)
        val xPercent = (lp.x.toFloat() / rangeX * 100f).toInt().coerceIn(0, 100)
        val yPercent = (lp.y.toFloat() / rangeY * 100f).toInt().coerceIn(0, 100)
        context.getSharedPreferences("SmartDriverSettings", Context.MODE_PRIVATE).edit()
            .putInt("overlay_x_position_percent", xPercent)
            .putInt("overlay_y_position_percent", yPercent)
            .apply()
    }

    private fun playSound(result: EvaluationResult) {
        // Previews stay silent, and the stored sound flag can turn feedback off; volume handling
        // is left to FeedbackSounds.
        if (isPreview) return
        val prefs = context.getSharedPreferences("SmartDriverPrefs", Context.MODE_PRIVATE)
        if (!prefs.getBoolean("sound_enabled", true)) return
        FeedbackSounds.playFeedbackForVolume(context, result)
    }

    private fun priceWithCurrency(value: String): String {
        // Keeps only digits and points after turning commas into points, then formats with two
        // decimals. "€12,5" becomes "12.50 €" or "12,50 €" depending on locale. When the cleaned
        // text does not parse, such as "1.234,56" becoming "1.234.56", the original text is kept.
        val symbol = CurrencyPref.INSTANCE.symbol(context)
        val normalized = value.replace(",", ".")
        val digits = Regex("[^0-9.]").replace(normalized, "")
        val amount = digits.toDoubleOrNull()
        val text = if (amount != null) String.format(Locale.getDefault(), "%.2f", amount) else value
        return "$text $symbol"
    }

    private fun ratingColor(rating: IndividualRating): Int {
        // GOOD, MEDIUM and POOR map to fixed colors, and any other rating to grey. MEDIUM uses the
        // darker variant on the white theme, or in the gradient style with the white tint.
        return when (rating) {
            IndividualRating.GOOD -> Color.parseColor("#4CAF50")
            // Amarelo mais escuro em fundos claros
            IndividualRating.MEDIUM -> if (overlayTheme != THEME_WHITE
                && (overlayStyle != STYLE_GRADIENT || gradientTint != GRADIENT_TINT_WHITE)) {
                Color.parseColor("#FFC107")
            } else {
                Color.parseColor("#E68A00")
            }
            IndividualRating.POOR -> Color.parseColor("#F44336")
            else -> Color.parseColor("#BBBBBB")
        }
    }

    // Reposiciona após mudança de tamanho, dentro dos bordos de movimento ou do ecrã.
    private fun repositionAfterResize() {
        // Clamps the window position into the movement bounds, or the screen when there are none.
        // A compact front snaps to its docked side. maxOf keeps each upper limit at or above the
        // lower one, because coerceIn throws when min is greater than max, as happens when the
        // card is wider than the area.
        val lp = layoutParams as? WindowManager.LayoutParams ?: return
        val bounds = movementBounds ?: Rect(0, 0, screenWidthPx(), context.resources.displayMetrics.heightPixels)
        val width = currentFormatWidthPx()
        if (compactVertical && !showBack) {
            // Compacto: encostado ao lado onde fez dock
            lp.x = if (dockedSide < 0) bounds.left else maxOf(bounds.left, bounds.right - width)
        } else {
            lp.x = lp.x.coerceIn(bounds.left, maxOf(bounds.left, bounds.right - width))
        }
        // Mede para saber a altura real deste formato
        measure(
            MeasureSpec.makeMeasureSpec(bounds.width(), MeasureSpec.AT_MOST),
            MeasureSpec.makeMeasureSpec(bounds.height(), MeasureSpec.AT_MOST)
        )
        // measuredHeight from the measure call above gives the new format's height before any
        // layout pass has run.
        lp.y = lp.y.coerceIn(bounds.top, maxOf(bounds.top, bounds.bottom - measuredHeight))
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // Any exception from updateViewLayout is swallowed.
        try { wm.updateViewLayout(this, lp) } catch (_: Exception) {}
    }

    private fun screenWidthPx(): Int {
        return context.resources.displayMetrics.widthPixels
    }

    private fun startHazard() {
        // Calling this again while it runs does nothing. The phase runs 0 to 1 linearly every 900
        // ms without end.
        if (hazardAnimator != null) return
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = 900L
        animator.repeatCount = ValueAnimator.INFINITE
        animator.repeatMode = ValueAnimator.RESTART
        animator.interpolator = LinearInterpolator()
        animator.addUpdateListener {
            hazardPhase = it.animatedValue as Float
            invalidate()
        }
        animator.start()
        hazardAnimator = animator
    }

    private fun stopActiveLightPulse() {
        // The redraw happens only when the value changes, so a lamp that is already at rest causes
        // no extra frame.
        activeLightAnimator?.cancel()
        activeLightAnimator = null
        if (activeLightPulse != 0f) {
            activeLightPulse = 0f
            invalidate()
        }
    }

    private fun stopHazard() {
        // There is no invalidate here, so callers must redraw; setNoGoZone and setOffer do.
        hazardAnimator?.cancel()
        hazardAnimator = null
        hazardPhase = 0f
    }

    private fun stopPulse() {
        // The redraw happens only when the value changes, so a scale that is already at rest
        // causes no extra frame.
        pulseAnimator?.cancel()
        pulseAnimator = null
        if (pulseScale != 1f) {
            pulseScale = 1f
            invalidate()
        }
    }

    private fun stopZoneIconPulse() {
        // The redraw happens only when the value changes, so icons that are already at rest cause
        // no extra frame.
        zonePulseAnimator?.cancel()
        zonePulseAnimator = null
        if (zonePulse != 0f) {
            zonePulse = 0f
            invalidate()
        }
    }

    // Cor de um degradé de 3 paragens (início, meio no ponto midpoint, fim).
    private fun stopsColorAt(fraction: Float, start: Int, mid: Int, end: Int, midpoint: Float): Int {
        // Piecewise blend: start to mid up to the midpoint, then mid to end. With midpoint 0.38, t
        // = 0.19 is halfway from start to mid, and t = 0.69 is (0.31 / 0.62) = halfway from mid to
        // end. A midpoint at or past either end makes one two-stop blend.
        val t = fraction.coerceIn(0f, 1f)
        if (midpoint <= 0f) return blendColor(mid, end, t)
        if (midpoint >= 1f) return blendColor(start, mid, t)
        return if (t <= midpoint) blendColor(start, mid, t / midpoint)
        else blendColor(mid, end, (t - midpoint) / (1f - midpoint))
    }

    private fun textLineHeight(size: Float): Float {
        // Sets textPaint's size as a side effect, so callers set the size again before drawing
        // text.
        textPaint.textSize = size
        val fm = textPaint.fontMetrics
        return fm.descent - fm.ascent
    }

    private fun themeColorAt(fraction: Float): Int {
        // Samples the classic or semaphore background at a 0..1 position with the stops stored by
        // themeReflectionShaderFor.
        return stopsColorAt(fraction, themeStopHighlight, themeStopMid, themeStopEnd, themeStopMidpoint)
    }

    private fun themeReflectionShaderFor(rect: RectF): LinearGradient {
        // The white theme gets a light diagonal; every other theme gets the dark one with a
        // lightened end. The cache is keyed by theme and size, so setPreviewTheme alone forces a
        // rebuild.
        if (themeShader == null || themeShaderTheme != overlayTheme || themeShaderW != rect.width()
            || themeShaderH != rect.height()) {
            themeShaderTheme = overlayTheme
            themeShaderW = rect.width()
            themeShaderH = rect.height()
            if (overlayTheme == THEME_WHITE) {
                themeStopHighlight = Color.parseColor(GRADIENT_WHITE_REFLECTION)
                themeStopMid = Color.parseColor(GRADIENT_WHITE_MIDTONE)
                themeStopEnd = Color.WHITE
                themeStopMidpoint = GRADIENT_FALLOFF
            } else {
                themeStopHighlight = Color.parseColor(GRADIENT_BLACK_BASE)
                themeStopMid = Color.parseColor(GRADIENT_BLACK_MIDTONE)
                themeStopEnd = blendColor(themeStopHighlight, Color.WHITE, GRADIENT_BLACK_REFLECTION_WHITE)
                themeStopMidpoint = GRADIENT_BLACK_MIDPOINT
            }
            themeShader = LinearGradient(
                rect.left, rect.top, rect.right, rect.bottom,
                intArrayOf(themeStopHighlight, themeStopMid, themeStopEnd),
                floatArrayOf(0f, themeStopMidpoint, 1f),
                Shader.TileMode.CLAMP
            )
        }
        return themeShader!!
    }

    // Pulsação da luz acesa do semáforo: só com a frente visível no estilo semáforo.
    private fun updateActiveLightPulse() {
        // The lamp pulses only when attached and visible, in the semaphore style, with a result,
        // on the full front. In any other state the animator is stopped and the lamp is reset.
        if (isAttachedToWindow && visibility == VISIBLE && windowVisibility == VISIBLE
            && overlayStyle == STYLE_SEMAFORO && currentEvaluationResult != null && !showBack && !compactVertical) {
            // An animator that is already running is kept, so repeat calls do not restart the
            // pulse.
            if (activeLightAnimator != null) return
            val animator = ValueAnimator.ofFloat(0f, 1f, 0f)
            animator.duration = ACTIVE_LIGHT_PULSE_DURATION_MS
            animator.repeatCount = ValueAnimator.INFINITE
            animator.repeatMode = ValueAnimator.RESTART
            animator.interpolator = AccelerateDecelerateInterpolator()
            animator.addUpdateListener {
                activeLightPulse = it.animatedValue as Float
                invalidate()
            }
            animator.start()
            activeLightAnimator = animator
            return
        }
        stopActiveLightPulse()
    }

    // Reduz a escala visual para o overlay caber dentro dos bordos de movimento.
    private fun updateMovementScale() {
        // Shrinks the card to fit the bounds, using the widest format (250 dp) and the compact
        // height (176 dp). Bounds 600×400 px at density 3 and font scale 1 give 600/750 = 0.8 and
        // 400/528 ≈ 0.76, so the scale is 0.76. It never goes above 1 or below 0.35.
        val bounds = movementBounds
        if (bounds == null) {
            movementScale = 1f
            return
        }
        val density = resources.displayMetrics.density
        val boundsW = (bounds.right - bounds.left).coerceAtLeast(0)
        val boundsH = (bounds.bottom - bounds.top).coerceAtLeast(0)
        movementScale = minOf(
            1f,
            minOf(boundsW / (250f * density * fontSizeScale), boundsH / (density * COMPACT_HEIGHT_DP * fontSizeScale))
        ).coerceAtLeast(0.35f)
    }

    private fun updateZoneIconPulse() {
        // The icons pulse only for a zone, while attached and visible, and not in preview; in
        // every other case they return to base size.
        if (noGoZoneName != null && isAttachedToWindow && visibility == VISIBLE && windowVisibility == VISIBLE
            && !isPreview) {
            if (zonePulseAnimator != null) return
            val animator = ValueAnimator.ofFloat(0f, 1f, 0f)
            animator.duration = ZONE_ICON_PULSE_DURATION_MS
            animator.repeatCount = ValueAnimator.INFINITE
            animator.repeatMode = ValueAnimator.RESTART
            animator.interpolator = AccelerateDecelerateInterpolator()
            animator.addUpdateListener {
                zonePulse = it.animatedValue as Float
                invalidate()
            }
            animator.start()
            zonePulseAnimator = animator
            return
        }
        stopZoneIconPulse()
    }

    // Quebra por palavras até maxLines; a última linha leva reticências se não couber.
    private fun wrapText(text: String, paint: Paint, maxWidth: Float, maxLines: Int): List<String> {
        // Fills lines with whole words until maxLines. A remainder that fits goes on one line.
        // When only the last line is left, the remainder is ellipsized. Example with 2 lines: the
        // first line takes as many leading words as fit and the second holds the rest, with an
        // ellipsis if it is still too wide. Empty text returns no lines.
        val lines = ArrayList<String>()
        var remaining = text.trim()
        while (remaining.isNotEmpty() && lines.size < maxLines) {
            if (paint.measureText(remaining) <= maxWidth) {
                lines.add(remaining)
                break
            }
            if (lines.size == maxLines - 1) {
                lines.add(ellipsize(remaining, paint, maxWidth))
                break
            }
            val words = remaining.split(" ")
            var current = ""
            var fitCount = 0
            for (i in words.indices) {
                val candidate = if (current.isEmpty()) words[i] else current + " " + words[i]
                if (!(paint.measureText(candidate) <= maxWidth)) break
                fitCount = i + 1
                current = candidate
            }
            if (fitCount == 0) {
                // Nem a primeira palavra cabe: corta ao carácter
                val cut = paint.breakText(remaining, true, maxWidth, null).coerceAtLeast(1)
                // The cut is at least one character, so every pass shortens the text and the loop
                // ends.
                lines.add(remaining.substring(0, cut))
                remaining = remaining.substring(cut).trim()
                continue
            }
            lines.add(current)
            remaining = words.drop(fitCount).joinToString(" ")
        }
        return lines
    }

    fun checkInitialDock() {
        // Previews never dock; otherwise this runs the same check as the end of a drag.
        if (isPreview) return
        evaluateDocking()
    }

    override fun onAttachedToWindow() {
        // Restarts the animations that onDetachedFromWindow stopped; each start function checks
        // its own conditions.
        super.onAttachedToWindow()
        if (noGoZoneName != null || categoryAlert != null) startHazard()
        maybeStartPulse()
        updateActiveLightPulse()
        updateZoneIconPulse()
    }

    override fun onDetachedFromWindow() {
        // Stops every animator so none keeps calling invalidate on a detached view.
        super.onDetachedFromWindow()
        stopPulse()
        stopActiveLightPulse()
        stopZoneIconPulse()
        stopHazard()
    }

    override fun onDraw(canvas: Canvas) {
        // Paint order matters: optional glow, background, verdict ring, hazard ring with banner,
        // then one content layout. The hazard covers the ring, and the content draws over
        // everything.
        super.onDraw(canvas)
        val result = currentEvaluationResult ?: return
        val offer = currentOfferData ?: return
        val w = width.toFloat(); val h = height.toFloat()
        val density = context.resources.displayMetrics.density
        val scale = previewFontSizeScale ?: (fontSizeScale * movementScale)
        val bgAlpha = previewTransparency ?: transparency
        val isDark = overlayTheme == THEME_DARK
        backgroundPaint.color = if (overlayTheme == THEME_WHITE) Color.WHITE else Color.BLACK
        textPaint.color = if (isDark) Color.WHITE else Color.parseColor("#333333")

        // Uses the preview transparency when set, otherwise the saved one; the gradient branch may
        // raise this alpha.
        backgroundPaint.alpha = ((1f - bgAlpha) * 255).toInt()
        val badgePad = density * 6f
        // The background is inset 6 dp × scale from the view edge, which leaves room outside it
        // for the glow and the hazard breathing.
        val borderWidth = badgePad * scale
        val backgroundRect = RectF(borderWidth, borderWidth, w - borderWidth, h - borderWidth)

        // 1. A cor do veredito define o aro.
        val borderColor = when (result.combinedBorderRating) {
            // Each border rating uses the matching individual rating color; any other rating uses
            // the grey for UNKNOWN.
            BorderRating.GREEN -> ratingColor(IndividualRating.GOOD)
            BorderRating.RED -> ratingColor(IndividualRating.POOR)
            BorderRating.YELLOW -> ratingColor(IndividualRating.MEDIUM)
            else -> ratingColor(IndividualRating.UNKNOWN)
        }

        val gradient = overlayStyle == STYLE_GRADIENT
        val gradientFront = gradient && !showBack
        // Degradé com variante branca ou preta (não "verdict").
        val whiteGradient = gradient && gradientTint != GRADIENT_TINT_VERDICT

        val cornerR = 22f * density * scale
        // Com as duas métricas boas, o pulse também aclara a cor do aro.
        val greenGlowProgress = if (
            result.kmRating == IndividualRating.GOOD &&
            result.hourRating == IndividualRating.GOOD &&
            pulseScale != 1f
        ) {
            ((pulseScale - 1f) / (PULSE_MAX_SCALE - 1f)).coerceIn(0f, 1f)
        } else {
            0f
        }
        // Only when both ratings are GOOD does the pulse also lighten the ring. The progress is
        // (pulseScale - 1) / 0.18, so 1.09 gives 0.5 and the color moves 32.5% toward white.
        val activeBorderColor = if (greenGlowProgress > 0f) {
            blendColor(borderColor, Color.WHITE, greenGlowProgress * 0.65f)
        } else {
            borderColor
        }

        // The glow is drawn under the background, so only the part outside the card shows; it is
        // left out when a zone is set.
        if (whiteGradient && noGoZoneName == null) {
            drawGradientResultGlow(canvas, backgroundRect, cornerR, activeBorderColor, greenGlowProgress, density, scale)
        }

        if (gradient) {
            // The alpha is at least 200 here, so the gradient stays readable at high transparency:
            // a transparency of 0.5 gives 127, which is raised to 200.
            backgroundPaint.shader = gradientShaderFor(gradientBaseFor(borderColor), backgroundRect)
            backgroundPaint.alpha = maxOf(backgroundPaint.alpha, GRADIENT_MIN_BG_ALPHA)
            canvas.drawRoundRect(backgroundRect, cornerR, cornerR, backgroundPaint)
            backgroundPaint.shader = null
            textPaint.color = gradientInk()
        } else {
            // The shader is cleared after each draw so no later use of backgroundPaint picks it
            // up.
            backgroundPaint.shader = themeReflectionShaderFor(backgroundRect)
            canvas.drawRoundRect(backgroundRect, cornerR, cornerR, backgroundPaint)
            backgroundPaint.shader = null
        }

        val verticalInset = 12f * density * scale
        // The inner rectangle is inset by the border width on the sides but 12 dp × scale at top
        // and bottom, so the ring is thicker there.
        val contentRect = RectF(
            backgroundRect.left + borderWidth,
            backgroundRect.top + verticalInset,
            backgroundRect.right - borderWidth,
            backgroundRect.bottom - verticalInset
        )

        // 2. Anel da borda (par-ímpar entre o retângulo exterior e o interior).
        val ringBase = density * 3f
        // The inner corner is smaller than the outer one by the border width, with a floor of 3 dp
        // × scale.
        val innerCornerR = (cornerR - borderWidth).coerceAtLeast(ringBase * scale)
        borderRingPath.reset()
        borderRingPath.addRoundRect(backgroundRect, cornerR, cornerR, Path.Direction.CW)
        borderRingPath.addRoundRect(contentRect, innerCornerR, innerCornerR, Path.Direction.CW)
        // Even-odd fill paints only the area between the two rounded rectangles.
        borderRingPath.fillType = Path.FillType.EVEN_ODD
        fillPaint.alpha = 255
        fillPaint.color = activeBorderColor
        // The gradient style draws no ring; for the verdict tint the verdict color is already the
        // gradient's base.
        if (!gradient) canvas.drawPath(borderRingPath, fillPaint)

        // 3. Aviso: borda amarela por cima de tudo (zona ou categoria)
        if (noGoZoneName != null || categoryAlert != null) {
            // The hazard stripes cover the ring path even in the gradient style. The banner is
            // left out on the back and in compact.
            drawHazardRing(canvas, borderRingPath, density, scale, w, h)
            if (!showBack && !compactVertical) {
                drawZoneNameBanner(canvas, backgroundRect, alertBannerLabel(), density, scale)
            }
        }

        // 4. Conteúdo
        if (showBack) {
            // Formats are checked in order: back, then compact, then the semaphore front, and the
            // classic or gradient front last.
            drawBack(canvas, offer, backgroundRect, isDark, density, scale, gradient)
            return
        }
        if (compactVertical) {
            drawCompactFront(canvas, result, offer, backgroundRect, isDark, density, scale, gradientFront)
            return
        }
        if (overlayStyle == STYLE_SEMAFORO) {
            drawSemaforoFront(canvas, result, offer, backgroundRect, isDark, density, scale)
            return
        }

        // The two metric columns are centered at 30% and 72% of the view width.
        val hourX = w * 0.3f
        val kmX = w * 0.72f
        val labelColor = when {
            gradientFront -> gradientInkSoft()
            isDark -> Color.parseColor("#BBBBBB")
            else -> Color.parseColor("#777777")
        }
        val labelY = 62f * density * scale + backgroundRect.top
        val currencySym = CurrencyPref.INSTANCE.symbol(context)

        textPaint.textAlign = Paint.Align.CENTER

        val bigTextSize = 28f * density * scale
        // labelY is the value baseline; the labels sit one big-text size higher.
        val labelBaseline = labelY - bigTextSize
        val labelSize0 = 11f * density * scale
        textPaint.textSize = labelSize0
        textPaint.color = labelColor

        canvas.drawText(perTimeLabel(currencySym), hourX, labelBaseline, textPaint)
        canvas.drawText(perDistLabel(currencySym), kmX, labelBaseline, textPaint)

        textPaint.textSize = bigTextSize
        val fontMetrics = textPaint.fontMetrics
        val midY = (fontMetrics.ascent + fontMetrics.descent) / 2f + labelY

        // Valor grande: no degradé leva uma barra com a cor da classificação à esquerda.
        fun drawBigValue(value: String, cx: Float, rating: IndividualRating) {
            // In the gradient style a rating bar goes left of the value, with a gap of 6 dp ×
            // scale, and the text uses the ink color. The bar is drawn inside the scale, so it
            // grows with the value.
            fun paintValue() {
                if (gradientFront) {
                    val valueW = textPaint.measureText(value)
                    val barGap = 6f * density * scale
                    val right = cx - valueW / 2f - barGap
                    val barRect = RectF(
                        right - barGap,
                        labelY + fontMetrics.ascent * 0.92f,
                        right,
                        labelY + fontMetrics.descent * 0.25f
                    )
                    drawMetricBar(canvas, barRect, rating, density, scale)
                    textPaint.color = gradientInk()
                } else {
                    textPaint.color = ratingColor(rating)
                }
                canvas.drawText(value, cx, labelY, textPaint)
            }

            // Only GOOD values pulse, scaled around the glyphs' vertical middle.
            val s = if (rating == IndividualRating.GOOD) pulseScale else 1f
            if (s == 1f) paintValue() else {
                canvas.save(); canvas.scale(s, s, cx, midY)
                paintValue(); canvas.restore()
            }
        }

        val kmValue = perDistValue(offer.calculatePricePerKm())
        drawBigValue(perTimeValue(offer.calculateValuePerHour()), hourX, result.hourRating)
        drawBigValue(kmValue, kmX, result.kmRating)

        // Footer: badge da plataforma + tempo • distância, centrados em conjunto
        val svc = if (offer.serviceType.contains("bolt", true)) "BOLT" else "UBER"
        val dist = distDisplay(offer.calculateTotalDistance())
        val total = offer.calculateTotalTimeMinutes()?.let { "$it min" }.orEmpty()
        val details = if (dist.isNotEmpty() && total.isNotEmpty()) "$total • $dist" else total + dist

        // The footer baseline sits 24 dp × scale above the background's bottom; the badge is
        // centered on the details text's glyph middle.
        val footerY = backgroundRect.bottom - density * 24f * scale
        textPaint.textAlign = Paint.Align.LEFT

        textPaint.textSize = labelSize0
        val serviceBoxWidth = badgePad * 2f + textPaint.measureText(svc)
        val serviceBoxHeight = ringBase * 2f + labelSize0
        val detailTextSize = density * 13f * scale
        textPaint.textSize = detailTextSize
        val detailsWidth = textPaint.measureText(details)
        val detailsMetrics = textPaint.fontMetrics
        val footerCenterY = (detailsMetrics.ascent + detailsMetrics.descent) / 2f + footerY
        val boxAndGap = 8f * density + serviceBoxWidth
        // Badge, 8 dp gap and details are centered together on the view's width.
        val startX = w / 2f - (detailsWidth + boxAndGap) / 2f

        val isServiceBolt = svc == "BOLT"
        fillPaint.color = when {
            isServiceBolt -> Color.parseColor("#34D186")
            gradientFront && gradientTint == GRADIENT_TINT_VERDICT -> Color.parseColor("#CC000000")
            gradientFront -> if (gradientTint == GRADIENT_TINT_WHITE) Color.parseColor("#111111") else Color.parseColor("#333333")
            isDark -> Color.parseColor("#333333")
            else -> Color.parseColor("#111111")
        }
        val boxTop = footerCenterY - serviceBoxHeight / 2f
        val boxRect = RectF(startX, boxTop, serviceBoxWidth + startX, boxTop + serviceBoxHeight)
        val boxRadius = 0.3f * serviceBoxHeight
        canvas.drawRoundRect(boxRect, boxRadius, boxRadius, fillPaint)

        textPaint.textSize = labelSize0
        textPaint.color = Color.WHITE
        val serviceFontMetrics = textPaint.fontMetrics
        canvas.drawText(svc, startX + badgePad, footerCenterY - (serviceFontMetrics.ascent + serviceFontMetrics.descent) / 2f, textPaint)

        val detailsX = startX + boxAndGap
        textPaint.textSize = detailTextSize
        textPaint.color = when {
            gradientFront -> gradientInk()
            isDark -> Color.parseColor("#CCCCCC")
            else -> Color.parseColor("#555555")
        }
        canvas.drawText(details, detailsX, footerY, textPaint)
        textPaint.textAlign = Paint.Align.CENTER
    }

    /**
     * The incoming specs are ignored; size comes from the format alone. At density 3 and scale 1
     * the classic front is 720×396 px and the semaphore front 720×414. The back is its content
     * height plus 2 × (6 + 12 + 10) units, at least 140 dp.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val density = context.resources.displayMetrics.density
        val scale = previewFontSizeScale ?: (fontSizeScale * movementScale)
        if (showBack) {
            val w = (250f * density * scale).toInt()
            val contentH = currentOfferData?.let { measureBackContentHeight(it, density, scale) } ?: 0f
            val outer = 6f * density * scale
            val paddingY = 12f * density * scale
            val extraY = 10f * density * scale
            val h = (extraY * 2f + (paddingY * 2f + (outer * 2f + contentH))).toInt()
            // Altura mínima do verso
            val minHeight = (density * 140f * scale).toInt()
            setMeasuredDimension(w, if (h < minHeight) minHeight else h)
        } else if (compactVertical) {
            val w = (COMPACT_WIDTH_DP * density * scale).toInt()
            val h = (density * COMPACT_HEIGHT_DP * scale).toInt()
            setMeasuredDimension(w, h)
        } else {
            val height = if (overlayStyle == STYLE_SEMAFORO) 138f else 132f
            setMeasuredDimension((240f * density * scale).toInt(), (height * density * scale).toInt())
        }
    }

    /**
     * Touch handling runs the gesture detector, moves the window during a drag, and on release
     * saves the position and checks docking.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Previews pass touches through unless map links are on, and then only the gesture
        // detector sees them, with no dragging.
        if (isPreview) {
            if (!previewMapLinks) return false
            gestureDetector.onTouchEvent(event)
            return true
        }
        // The gesture detector sees every event before the drag logic below.
        gestureDetector.onTouchEvent(event)
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                lastTouchX = event.rawX
                lastTouchY = event.rawY
            }
            MotionEvent.ACTION_MOVE -> {
                // Moves by the raw change since the previous event and then records the new point,
                // so each event adds only its own step.
                val dx = event.rawX - lastTouchX
                val dy = event.rawY - lastTouchY
                val lp = layoutParams as? WindowManager.LayoutParams ?: return true
                lp.x += dx.toInt()
                lp.y += dy.toInt()
                val bounds = movementBounds
                if (bounds != null) {
                    // Mantém o overlay dentro dos bordos de movimento
                    val region = Region(bounds.left, bounds.top, bounds.right, bounds.bottom)
                    val maxX = maxOf(region.left, region.right - width)
                    val maxY = maxOf(region.top, region.bottom - height)
                    val clamped = Position(lp.x.coerceIn(region.left, maxX), lp.y.coerceIn(region.top, maxY))
                    lp.x = clamped.posX
                    lp.y = clamped.posY
                }
                val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                try { wm.updateViewLayout(this, lp) } catch (_: Exception) {}
                lastTouchX = event.rawX
                lastTouchY = event.rawY
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Saving comes first, so the stored percentage reflects where the finger let go,
                // before docking may snap the card.
                persistDraggedPosition()
                evaluateDocking()
            }
        }
        // Returning true claims the whole gesture so move and up events keep arriving.
        return true
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // View visibility and window visibility lead to the same handling: the lamp and zone
        // pulses run only while visible.
        if (visibility == VISIBLE) updateActiveLightPulse() else stopActiveLightPulse()
        if (visibility == VISIBLE) updateZoneIconPulse() else stopZoneIconPulse()
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        // View visibility and window visibility lead to the same handling: the lamp and zone
        // pulses run only while visible.
        if (visibility == VISIBLE) updateActiveLightPulse() else stopActiveLightPulse()
        if (visibility == VISIBLE) updateZoneIconPulse() else stopZoneIconPulse()
    }

    fun setMovementBounds(rect: Rect?) {
        // The rect is copied, so later changes the caller makes to its own object do not move the
        // bounds. Setting bounds also leaves compact, because bounds turn off auto-docking.
        movementBounds = rect?.let { Rect(it) }
        updateMovementScale()
        if (movementBounds != null) {
            compactVertical = false
            dockedSide = 0
        }
        requestLayout()
        invalidate()
        repositionAfterResize()
    }

    fun setOffer(eval: EvaluationResult, offer: OfferData) {
        // A new offer always opens on the front with no zone; a zone for it must be set again
        // through setNoGoZone afterwards.
        this.currentEvaluationResult = eval
        this.currentOfferData = offer
        this.showBack = false
        this.noGoZoneName = null
        this.noGoZoneKind = "both"
        // Categoria sem o prefixo da plataforma ("Uber Comfort" -> "comfort")
        val category = Regex("(?i)^(uber|bolt)\\s+").replace((offer.serviceType ?: "").trim(), "")
            .lowercase(Locale.ROOT)
        // The category is lower-cased with Locale.ROOT to match the saved list, and upper-cased
        // with the default locale for the banner.
        this.categoryAlert = if (category.isNotEmpty() && AlertPrefs.loadAlertCategories(context).contains(category)) {
            category.uppercase(Locale.getDefault())
        } else {
            null
        }
        // The zone was cleared above, so the hazard restarts only for a category alert.
        stopHazard(); if (this.categoryAlert != null) startHazard()
        stopZoneIconPulse()
        playSound(eval)
        maybeStartPulse()
        updateActiveLightPulse()
        requestLayout()
        invalidate()
    }

    fun setPreviewCompact(compactVertical: Boolean, dockedSide: Int) {
        // dockedSide is always stored; layout, redraw and the lamp pulse update only when the
        // compact flag changes.
        this.dockedSide = dockedSide
        if (this.compactVertical != compactVertical) {
            this.compactVertical = compactVertical
            updateActiveLightPulse()
            requestLayout()
            invalidate()
        }
    }

    fun setPreviewGradientTint(tint: String) {
        if (gradientTint != tint) {
            gradientTint = tint
            invalidate()
        }
    }

    fun setPreviewPriorityMetric(metric: PriorityMetric) {
        if (priorityMetric != metric) {
            priorityMetric = metric
            invalidate()
        }
    }

    fun setPreviewScale(scale: Float) {
        // This changes size but does not reposition the window the way applyFormat does.
        previewFontSizeScale = scale
        requestLayout()
        invalidate()
    }

    fun setPreviewShowBack(showBack: Boolean) {
        if (this.showBack != showBack) {
            this.showBack = showBack
            updateActiveLightPulse()
            requestLayout()
            invalidate()
        }
    }

    fun setPreviewStyle(style: String) {
        if (overlayStyle != style) {
            overlayStyle = style
            updateActiveLightPulse()
            requestLayout()
            invalidate()
        }
    }

    fun setPreviewTheme(theme: String) {
        // Assigned with no change check; the theme shader cache sees the new theme and rebuilds on
        // the next draw.
        overlayTheme = theme
        invalidate()
    }

    fun setPreviewTimeMetric(metric: String) {
        if (timeMetric != metric) {
            timeMetric = metric
            invalidate()
        }
    }

    fun setPreviewTransparency(transparency: Float) {
        // The preview value wins over the saved transparency until updateFromSettings clears it.
        previewTransparency = transparency
        invalidate()
    }

    @SuppressLint("DefaultLocale")
    fun updateFromSettings() {
        // fontSizeScale is read before updateMovementScale because that method divides by it. The
        // preview overrides are cleared so saved settings apply again.
        fontSizeScale = SettingsPrefs.getOverlayFontScale(context)
        updateMovementScale()
        transparency = context.getSharedPreferences("SmartDriverSettings", Context.MODE_PRIVATE)
            .getFloat("overlay_transparency", 0.15f)

        previewFontSizeScale = null
        previewTransparency = null

        val prefs = context.getSharedPreferences("smartdriver_work_prefs", Context.MODE_PRIVATE)
        // Sem tema guardado, segue o antigo "lightMode"
        val savedTheme = prefs.getString("overlayTheme", null)
            ?: if (prefs.getBoolean("lightMode", false)) THEME_WHITE else THEME_DARK
        // O antigo tema "blue" passa a branco
        overlayTheme = when (savedTheme) {
            // With no saved theme, the legacy light-mode flag decides; a stored "blue" maps to
            // white and any unknown value to dark.
            THEME_WHITE, "blue" -> THEME_WHITE
            else -> THEME_DARK
        }
        overlayStyle = prefs.getString("overlayStyle", STYLE_CLASSIC) ?: STYLE_CLASSIC
        gradientTint = prefs.getString(KEY_GRADIENT_TINT, GRADIENT_TINT_VERDICT) ?: GRADIENT_TINT_VERDICT
        timeMetric = SettingsPrefs.getTimeMetric(context)
        priorityMetric = SettingsPrefs.getPriorityMetric(context)
        pulseEnabled = prefs.getBoolean(KEY_PULSE_ENABLED, false)
        // The pulse is restarted only when attached; otherwise onAttachedToWindow starts it later.
        if (isAttachedToWindow) maybeStartPulse()
        updateActiveLightPulse()
        backgroundPaint.alpha = ((1f - transparency) * 255).toInt()
        requestLayout()
        invalidate()
    }

    /**
     * Shared by every instance: tuning constants, preference keys, style and theme names, the
     * typeface cache and sound state.
     */
    companion object {
        private const val ACTIVE_LIGHT_GLOW_MAX_SCALE = 2.05f
        private const val ACTIVE_LIGHT_GLOW_MIN_SCALE = 1.4f
        private const val ACTIVE_LIGHT_MAX_BRIGHTEN = 0.36f
        private const val ACTIVE_LIGHT_MAX_SCALE = 1.34f
        private const val ACTIVE_LIGHT_MIN_SCALE = 0.92f
        private const val ACTIVE_LIGHT_PULSE_DURATION_MS = 2000L
        const val BASE_SIZE_DP = 180
        private const val COMPACT_HEIGHT_DP = 176f
        private const val COMPACT_WIDTH_DP = 98f
        private const val DOCK_THRESHOLD_DP = 30f
        private const val GRADIENT_BLACK_BASE = "#050607"
        private const val GRADIENT_BLACK_MIDPOINT = 0.62f
        private const val GRADIENT_BLACK_MIDTONE = "#12161A"
        private const val GRADIENT_BLACK_REFLECTION_WHITE = 0.4f
        private const val GRADIENT_END_SHADE = 0.18f
        private const val GRADIENT_FALLOFF = 0.38f
        private const val GRADIENT_HIGHLIGHT = 0.65f
        private const val GRADIENT_MIDTONE = 0.18f
        private const val GRADIENT_MIN_BG_ALPHA = 200
        const val GRADIENT_TINT_BLACK = "black"
        const val GRADIENT_TINT_VERDICT = "verdict"
        const val GRADIENT_TINT_WHITE = "white"
        private const val GRADIENT_WHITE_BASE = "#FFFFFF"
        private const val GRADIENT_WHITE_MIDTONE = "#ECEFF3"
        private const val GRADIENT_WHITE_REFLECTION = "#B8BEC7"
        const val KEY_GRADIENT_TINT = "gradientTint"
        const val KEY_PULSE_ENABLED = "pulseEffectEnabled"
        private const val PULSE_COUNT = 3
        private const val PULSE_DURATION_MS = 700L
        private const val PULSE_MAX_SCALE = 1.18f
        private const val PULSE_START_DELAY_MS = 800L
        const val STYLE_CLASSIC = "classic"
        const val STYLE_GRADIENT = "gradient"
        const val STYLE_SEMAFORO = "semaforo"
        const val THEME_DARK = "dark"
        const val THEME_WHITE = "white"
        private const val ZONE_ICON_PULSE_AMPLITUDE = 0.22f
        private const val ZONE_ICON_PULSE_DURATION_MS = 1100L
        private const val ZONE_ICON_SIZE_FACTOR = 1.85f

        private var poppinsBold: Typeface? = null

        /**
         * Sound state lives in the companion; playResultSound reads it and does nothing while
         * soundPool is null.
         */
        @JvmField var sndBad = 0
        @JvmField var sndFocusBad = 0
        @JvmField var sndGood = 0
        @JvmField var sndNeutral = 0
        @JvmField var soundPool: SoundPool? = null

        // Estados de exemplo para a pré-visualização dos temas.
        @JvmField val SAMPLE_ALL_GREEN = EvaluationResult(IndividualRating.GOOD, IndividualRating.GOOD, BorderRating.GREEN)
        /**
         * With fixed ratings, a preview can show each border state with no live evaluation.
         */
        @JvmField val SAMPLE_HOUR_OK = EvaluationResult(IndividualRating.MEDIUM, IndividualRating.GOOD, BorderRating.YELLOW)
        @JvmField val SAMPLE_HOUR_WEAK = EvaluationResult(IndividualRating.MEDIUM, IndividualRating.POOR, BorderRating.YELLOW)
        @JvmField val SAMPLE_ALL_RED = EvaluationResult(IndividualRating.POOR, IndividualRating.POOR, BorderRating.RED)

        // Fonte carregada uma vez e partilhada; cai para a negrito do sistema se falhar.
        private fun poppinsBoldFor(context: Context): Typeface {
            // After the first call the cached typeface is returned. If ResourcesCompat.getFont
            // throws or returns null, the system bold typeface is used and cached instead.
            poppinsBold?.let { return it }
            val loaded = try {
                ResourcesCompat.getFont(context.applicationContext, R.font.poppins_bold)
            } catch (_: Exception) { null } ?: Typeface.DEFAULT_BOLD
            poppinsBold = loaded
            return loaded
        }

        fun playResultSound(context: Context, result: EvaluationResult, volume: Float) {
            // GREEN plays the good sound, RED the bad one and anything else the neutral one. Both
            // channels get the same volume, with priority 1, no loop and normal rate.
            val pool = soundPool ?: return
            val soundId = when (result.combinedBorderRating) {
                BorderRating.GREEN -> sndGood
                BorderRating.RED -> sndBad
                else -> sndNeutral
            }
            pool.play(soundId, volume, volume, 1, 0, 1f)
        }

        fun volumeFromPercent(percent: Int): Float {
            // The percentage is clamped before dividing, so 150 gives 1.0, -5 gives 0.0 and 40
            // gives 0.4.
            return percent.coerceIn(0, 100) / 100f
        }
    }
}
