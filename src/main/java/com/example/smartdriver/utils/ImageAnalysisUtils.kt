package com.example.smartdriver.utils

import android.content.Context
import android.util.Log
import com.google.mlkit.vision.text.Text
import java.util.Locale
import kotlin.math.abs
import kotlin.math.min

/**
 * Lê uma oferta do texto reconhecido por OCR num recorte do ecrã.
 *
 * As linhas do OCR passam pelas correções de caracteres parecidos com dígitos e são juntadas
 * em filas pela altura do centro. Depois procura-se o preço (o maior texto com moeda) e as
 * etapas "tempo + distância": o cartão da Uber ("6 min (1.0 km)", a viagem marcada por
 * "viagem"/"trip"), a linha do tempo da Bolt ("4 min • 1,6 km", de cima para baixo) e a viagem
 * em cadeia da Bolt (mais de duas etapas: as anteriores somam-se à recolha). A morada de cada
 * etapa é a primeira fila com texto logo abaixo dela.
 *
 * Sem preço ou sem nenhuma etapa devolve null. Uma etapa que não foi lida fica "0".
 */
class ImageAnalysisUtils {

    /** Uma fila de texto; idx é a ordem de cima para baixo, yCenter o centro vertical da caixa. */
    data class OcrRow(val idx: Int, val text: String, val left: Int, val top: Int, val right: Int, val bottom: Int) {
        val yCenter: Int get() = (top + bottom) / 2
        val height: Int get() = bottom - top
    }

    /** Uma etapa lida na fila lineIndex; distanceKm 0.0 quando só o tempo foi lido. */
    data class MatchedTimeDist(val lineIndex: Int, val timeMinutes: Int, val distanceKm: Double, val isTripLine: Boolean)

    fun analyzeTextForOffer(text: Text, width: Int, height: Int, context: Context): OfferData? {
        val rows = rowsFromVisionText(text)
            .filter { it.yCenter in 0..height && (it.left + it.right) / 2 in 0..width }
        if (rows.isEmpty()) return null
        val all = rows.joinToString("\n") { it.text }
        val priceRow = rows.filter { priceIn(it.text) != null && !it.text.trimStart().startsWith("+") }
            .maxByOrNull { it.height } ?: return null
        val price = priceIn(priceRow.text)!!
        val bolt = BOLT_HINT.containsMatchIn(all) || rows.any { LEG_DOT_RE.containsMatchIn(it.text) }
        val offer = when {
            !bolt -> analyzeStandardOffer(rows, price, all)
            CHAIN_HINT.containsMatchIn(all) || rows.count { matchTimeDist(it) != null } > 2 ->
                analyzeBoltChainTrip(rows, price, all)
            else -> analyzeBoltTimeline(rows, price, all)
        } ?: return null
        if (offer.pickupDistance == "0" || offer.tripDistance == "0") {
            Log.d(TAG, "Oferta parcial (${width}x$height): recolha=${offer.pickupDuration}min/${offer.pickupDistance}km " +
                "viagem=${offer.tripDuration}min/${offer.tripDistance}km")
        }
        offer.updateCalculatedTotals()
        return offer
    }

    /** As linhas do OCR, corrigidas, juntas em filas quando estão à mesma altura. */
    fun rowsFromVisionText(text: Text): List<OcrRow> {
        var n = 0
        val lines = text.textBlocks.flatMap { it.lines }.mapNotNull { line ->
            val box = line.boundingBox ?: return@mapNotNull null
            OcrRow(n++, applyOcrCorrections(line.text), box.left, box.top, box.right, box.bottom)
        }.sortedWith(RowsFromVisionTextSortedBy1())
        val rows = ArrayList<OcrRow>()
        for (line in lines) {
            val last = rows.lastOrNull()
            if (last != null && abs(line.yCenter - last.yCenter) * 2 < min(line.height, last.height)) {
                val (a, b) = if (line.left < last.left) line to last else last to line
                rows[rows.size - 1] = OcrRow(last.idx, a.text + " " + b.text, minOf(a.left, b.left),
                    minOf(a.top, b.top), maxOf(a.right, b.right), maxOf(a.bottom, b.bottom))
            } else {
                rows.add(line.copy(idx = rows.size))
            }
        }
        return rows
    }

    /** Dígitos que o OCR leu como letras: "1O,5O" → "10,50", "€ 1 2,50" → "€ 12,50", "1Omin" → "10min". */
    fun applyOcrCorrections(line: String): String {
        var s = TOKEN_RE.replace(line, ApplyOcrCorrections1)
        s = CURRENCY_AMOUNT_RE.replace(s, ApplyOcrCorrections2)
        s = SPLIT_AMOUNT_RE.replace(s, ApplyOcrCorrections3)
        s = TRAILING_ZERO_RE.replace(s, ApplyOcrCorrections4)
        return UNIT_ZERO_RE.replace(s, ApplyOcrCorrections5)
    }

    /** O tempo (e a distância, se houver) numa fila; null se a fila não tem etapa. */
    fun matchTimeDist(row: OcrRow): MatchedTimeDist? {
        val trip = TRIP_HINT.containsMatchIn(row.text)
        LEG_RE.find(row.text)?.let { m ->
            val hours = m.groups[1]?.value?.toIntOrNull()
            val minutes = if (hours != null) hours * 60 + (m.groups[2]?.value?.toIntOrNull() ?: 0)
            else m.groups[3]!!.value.toInt()
            var km = m.groups[4]!!.value.replace(',', '.').toDoubleOrNull() ?: 0.0
            if (m.groups[5]!!.value.lowercase(Locale.ROOT) == "mi") km *= MILES_TO_KM
            return MatchedTimeDist(row.idx, minutes, km, trip)
        }
        return TIME_ONLY_RE.find(row.text)?.let { MatchedTimeDist(row.idx, it.groupValues[1].toInt(), 0.0, trip) }
    }

    /** Uber: a recolha é a primeira etapa sem marca de viagem, a viagem a marcada ou a seguinte. */
    private fun analyzeStandardOffer(rows: List<OcrRow>, price: String, all: String): OfferData? {
        val matches = rows.mapNotNull { matchTimeDist(it) }
        if (matches.isEmpty()) return null
        Log.d(TAG, "Etapas Uber: " + matches.joinToString("; ", transform = AnalyzeStandardOffer2))
        val pickup = matches.firstOrNull { !it.isTripLine }
        val trip = matches.firstOrNull { it.isTripLine && it !== pickup }
            ?: matches.firstOrNull { pickup != null && it.lineIndex > pickup.lineIndex }
        return build(rows, price, all, pickup, trip, uberCategory(rows))
    }

    /** Bolt: as duas etapas de cima para baixo, recolha e viagem. */
    private fun analyzeBoltTimeline(rows: List<OcrRow>, price: String, all: String): OfferData? {
        val legs = rows.sortedWith(AnalyzeBoltTimelineSortedBy1()).mapNotNull { matchTimeDist(it) }
        if (legs.isEmpty()) return null
        return build(rows, price, all, legs[0], legs.getOrNull(1), boltCategory(rows))
    }

    /**
     * Bolt em cadeia: a última etapa é a viagem; as anteriores (acabar a viagem em curso e ir
     * buscar o passageiro) somam-se à recolha, com a morada da penúltima.
     */
    private fun analyzeBoltChainTrip(rows: List<OcrRow>, price: String, all: String): OfferData? {
        val legs = rows.sortedWith(AnalyzeBoltChainTripSortedBy1()).mapNotNull { matchTimeDist(it) }
        if (legs.size < 2) return analyzeBoltTimeline(rows, price, all)?.copy(serviceType = "Bolt Chain")
        val before = legs.dropLast(1)
        val pickup = MatchedTimeDist(before.last().lineIndex, before.sumOf { it.timeMinutes },
            if (before.any { it.distanceKm <= 0.0 }) 0.0 else before.sumOf { it.distanceKm }, false)
        return build(rows, price, all, pickup, legs.last(), "Bolt Chain")
    }

    private fun build(rows: List<OcrRow>, price: String, all: String, pickup: MatchedTimeDist?,
                      trip: MatchedTimeDist?, category: String): OfferData {
        return OfferData(
            value = price,
            pickupDistance = km(pickup), tripDistance = km(trip),
            pickupDuration = pickup?.timeMinutes?.toString() ?: "0",
            tripDuration = trip?.timeMinutes?.toString() ?: "0",
            serviceType = category,
            moradaRecolha = pickup?.let { addressBelow(rows, it, trip) },
            moradaDestino = trip?.let { addressBelow(rows, it, null) },
            rawText = all.take(300)
        )
    }

    private fun km(leg: MatchedTimeDist?): String =
        leg?.distanceKm?.takeIf { it > 0.0 }?.let { String.format(Locale.US, "%.1f", it) } ?: "0"

    /** A primeira fila com texto de morada abaixo da etapa, antes da etapa seguinte. */
    private fun addressBelow(rows: List<OcrRow>, leg: MatchedTimeDist, next: MatchedTimeDist?): String? {
        val row = rows.firstOrNull { it.idx == leg.lineIndex } ?: return null
        val stop = next?.let { n -> rows.firstOrNull { it.idx == n.lineIndex } }
        return rows.filter(RowStackedBelow1(row))
            .takeWhile { stop == null || it.yCenter < stop.yCenter }
            .firstOrNull { isAddress(it.text) }?.text?.trim()
    }

    private fun isAddress(s: String): Boolean =
        s.count { it.isLetter() } >= 4 && !LEG_RE.containsMatchIn(s) && !TIME_ONLY_RE.containsMatchIn(s) &&
            priceIn(s) == null && !BUTTON_WORDS.containsMatchIn(s) && !CATEGORY_RE.matches(s.trim())

    private fun uberCategory(rows: List<OcrRow>): String {
        for (row in rows) {
            val m = CATEGORY_RE.find(row.text) ?: continue
            val name = m.value.replace(Regex("(?i)^uber\\s*"), "").trim()
            return if (name.isEmpty()) "Uber" else if (name.equals("x", true) || name.equals("xl", true)) "Uber" + name.uppercase(Locale.ROOT)
            else "Uber " + name.lowercase(Locale.ROOT).replaceFirstChar { it.titlecase(Locale.ROOT) }
        }
        return "Uber"
    }

    private fun boltCategory(rows: List<OcrRow>): String =
        BoltTreeReader.categoryFromLabels(rows.map { it.text }, emptySet())?.let { "Bolt $it" } ?: "Bolt"

    companion object {
        private const val TAG = "ImageAnalysisUtils"
        private const val MILES_TO_KM = 1.60934

        private val DIGIT_LOOKALIKES = mapOf(
            'O' to '0', 'o' to '0', 'Q' to '0', 'D' to '0',
            'I' to '1', 'l' to '1', '|' to '1', 'i' to '1',
            'Z' to '2', 'z' to '2', 'S' to '5', 's' to '5', 'G' to '6', 'B' to '8', 'g' to '9', 'q' to '9'
        )

        /** Troca as letras que o OCR confunde com dígitos pelos dígitos; o resto fica. */
        fun confusablesToDigits(s: String): String = String(CharArray(s.length) { DIGIT_LOOKALIKES[s[it]] ?: s[it] })

        private fun priceIn(s: String): String? {
            val m = PRICE_RE.find(s) ?: return null
            return (m.groups[1]?.value ?: m.groups[2]?.value)?.replace(',', '.')
        }

        // Um "token" só de dígitos, separadores e das letras mais parecidas com dígitos.
        private val TOKEN_RE = Regex("""(?<![\p{L}\p{N}])([0-9OoIl|.,]+)(?![\p{L}\p{N}])""")
        private val CURRENCY_AMOUNT_RE = Regex("""([€£$]\s?)([0-9OoIlSB]{1,3}[.,][0-9OoIlSB]{1,2})""")
        private val SPLIT_AMOUNT_RE = Regex("""([€£$]\s?\d|(?<![\d.,])\d(?=\s+\d{1,2}[.,]\d{2}\s*[€£$]))\s+(?=\d{1,2}[.,]\d{2})""")
        private val TRAILING_ZERO_RE = Regex("""(\d[.,]\d)[Oo°Q](?![\p{L}\p{N}])""")
        private val UNIT_ZERO_RE = Regex("""(\d)([Oo]+)(?=\s*(?:min|km|mi|h)\b)""")

        private val PRICE_RE = Regex("""[€£$]\s*(\d{1,3}[.,]\d{2})|(\d{1,3}[.,]\d{2})\s*[€£$]""")
        private val LEG_RE = Regex(
            """(?i)(?:(\d{1,2})\s*h(?:oras?)?(?:\s*(\d{1,2})\s*min\w*)?|(\d{1,3})\s*min\w*)\s*[^\w\s]{0,2}\s*(\d{1,3}(?:[.,]\d{1,2})?)\s*(km|mi)\b""")
        private val LEG_DOT_RE = Regex("""(?i)\d\s*min\w*\s*[•·*«»]\s*\d""")
        private val TIME_ONLY_RE = Regex("""(?i)(\d{1,3})\s*min""")
        private val TRIP_HINT = Regex("""(?i)viagem|trip|percurso|viaje""")
        private val BOLT_HINT = Regex("""(?i)\bbolt\b""")
        private val CHAIN_HINT = Regex("""(?i)cadeia|chain|a seguir|next trip""")
        private val BUTTON_WORDS = Regex("""(?i)\b(aceitar|accept|aceptar|recusar|decline|rejeitar|ignorar)\b""")
        private val CATEGORY_RE = Regex("""(?i)\buber\s*(?:x(?:l|share)?|comfort|green|black|pet|van|taxi|flash)?\b|\b(?:comfort|green|black)\b""")
    }
}
