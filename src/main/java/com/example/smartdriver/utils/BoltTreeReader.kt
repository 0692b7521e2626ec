package com.example.smartdriver.utils

import android.graphics.Rect
import android.util.Log
import android.view.accessibility.AccessibilityNodeInfo
import java.text.Normalizer
import java.util.Locale
import java.util.regex.Pattern

/**
 * Lê as ofertas da Bolt Driver na árvore de acessibilidade, pelos ids de recurso dos nós
 * (preço, botões de ação, etapas e endereços), e procura a categoria nas labels da árvore.
 *
 * Uma oferta que não case com isto devolve null e fica para o OCR.
 */
object BoltTreeReader {

    private const val TAG = "BoltTreeReader"
    private const val BOLT_PKG = "ee.mtakso.driver"
    private const val BOLT_PKG_ALT = "com.bolt.driver"

    // ids de recurso dos nós da oferta (sem o prefixo "<pkg>:id/").
    private const val ID_TRIP_INFO = "tripInfo"          // texto com o preço
    private const val ID_ACTION = "actionText"           // textos dos botões de ação
    private const val ID_DECLINE = "buttonDecline"       // botão recusar
    private const val ID_ROUTE_TITLE = "routeTitle"      // etapa, p. ex. "4 min • 1,6 mi"
    private const val ID_ROUTE_SUBTITLE = "routeSubtitle" // endereços

    // Preço: 13,60 € ou €13.60 (também £ e $).
    private val PRICE_RE = Regex("""(?:[€£$]\s*(\d{1,3}[.,]\d{1,2}))|(?:(\d{1,3}[.,]\d{1,2})\s*[€£$])""")
    // Etapa: "4 min • 1,6 mi" ou "4h 11mins • 3.4 miles" (tempo, separador • ou ·, distância).
    private val LEG_RE = Regex("""(?:(\d{1,2})\s*h(?:\s*(\d{1,2})\s*(?:mins?|minutes?|minutos?))?|(\d{1,3})\s*(?:mins?|minutes?|minutos?))\s*[•·]\s*([\d.,]+)\s*(km|miles?|mi)""")

    // Categorias conhecidas; o prefixo 'Bolt' é removido antes de comparar.
    private val CATEGORIES = listOf(
        "Economy", "Comfort", "XL", "Green", "Electric", "Pets", "Pet", "Business",
        "Premium", "Executive", "Van", "Lite", "Priority"
    )

    data class Leg(val minutes: Int, val km: String, val top: Int)

    // Caminha a sub-árvore do nó, recolhendo label (text/contentDescription). Limito por
    // node count para não enrolar em app grande. Param counter[0] avança 1 por nó.
    private const val MAX_NODES_SCANNED = 400
    private fun collectLabels(node: AccessibilityNodeInfo, out: MutableList<String>, counter: IntArray) {
        // The counter array is shared across the whole recursion, so the 400-node cap applies to
        // the subtree as a whole, not to each level.
        if (counter[0] >= MAX_NODES_SCANNED) return
        counter[0]++
        try {
            // Labels over 96 characters are dropped and never reach category matching.
            node.text?.toString()?.let { if (it.length <= 96) out.add(it) }
            node.contentDescription?.toString()?.let { if (it.length <= 96) out.add(it) }
        } catch (_: Exception) { /* ignore */ }
        // If childCount throws, the node is treated as a leaf.
        val n = try { node.childCount } catch (_: Exception) { 0 }
        for (i in 0 until n) {
            if (counter[0] >= MAX_NODES_SCANNED) break
            val child = try { node.getChild(i) } catch (_: Exception) { null } ?: continue
            // The child is recycled even if the recursion throws. The node passed in is not
            // recycled here; the caller owns it.
            try { collectLabels(child, out, counter) } finally {
                try { child.recycle() } catch (_: Exception) { /* ignore */ }
            }
        }
    }

    /**
     * Labels come from the whole tree under root, capped at 400 nodes. excludeTexts stops the
     * price, leg and address texts from being taken as a category.
     */
    private fun findCategory(root: AccessibilityNodeInfo, excludeTexts: Set<String>): String? =
        categoryFromLabels(ArrayList<String>(32).also { collectLabels(root, it, IntArray(1)) }, excludeTexts)

    /** Distância da etapa em km; milhas são convertidas para km com uma casa. */
    private fun legDistanceKm(raw: String, unit: String): String {
        // A comma is read as the decimal point. "1,6 mi" becomes 1.6 × 1.60934 = 2.57, shown as
        // "2.6". A km value, or a mile value that doesn't parse, comes back with only the comma
        // replaced.
        val n = raw.replace(',', '.')
        return when (unit.lowercase()) {
            "mi", "mile", "miles" -> n.toDoubleOrNull()?.let { String.format(Locale.US, "%.1f", it * MILES_TO_KM) } ?: n
            else -> n
        }
    }
    private const val MILES_TO_KM = 1.60934

    // findAccessibilityNodeInfosByViewId com o id completo; lista vazia se nada ou em erro.
    // Os nós encontrados ficam em retained, para serem reciclados no fim da leitura.
    private fun readFindAll(
        source: AccessibilityNodeInfo,
        pkg: String,
        retained: MutableList<AccessibilityNodeInfo>,
        simpleId: String
    ): List<AccessibilityNodeInfo> {
        return try {
            val r = source.findAccessibilityNodeInfosByViewId("$pkg:id/$simpleId") ?: emptyList()
            // Nodes go into retained before they are returned, so the finally in read recycles
            // them even on an early return.
            retained.addAll(r)
            r
        } catch (_: Exception) { emptyList() }
    }

    // Y do nó no ecrã, para ordenar de cima para baixo.
    private fun readTopOf(node: AccessibilityNodeInfo): Int = try {
        // If the bounds can't be read, top is 0, so that node sorts first.
        val r = Rect(); node.getBoundsInScreen(r); r.top
    } catch (_: Exception) { 0 }

    /**
     * A categoria num conjunto de trechos.
     *  1. trecho curto que, sem o prefixo 'Bolt', é igual a uma categoria (sem distinguir maiúsculas).
     *  2. menção 'Bolt <categoria>' dentro de um trecho.
     * Sem categoria devolvo null.
     */
    internal fun categoryFromLabels(labels: List<String>, known: Set<String>): String? {
        val fresh = labels.map { it.trim() }.filter { it.isNotBlank() && it !in known }
        for (txt in fresh) {
            // The 24-character limit applies only to this exact-match pass. The "Bolt <category>"
            // pass below scans labels of any length.
            if (txt.length > MAX_LABEL_LEN) continue
            val stripped = txt.replace(Regex("(?i)^bolt\\s+"), "").trim()
            val exact = CATEGORIES.firstOrNull { it.equals(stripped, ignoreCase = true) }
            if (exact != null) return exact
        }
        for (txt in fresh) {
            // If a label mentions several categories, the one listed first in CATEGORIES wins. The
            // \b after the name keeps "Bolt Pets" from matching "Pet".
            for (cat in CATEGORIES) {
                if (Regex("(?i)\\bbolt\\s+${Regex.escape(cat)}\\b").containsMatchIn(txt)) return cat
            }
        }
        return null
    }

    // Acentos fora; o verbo de aceitar tem de ser palavra inteira (sem letra antes nem depois).
    private const val MAX_LABEL_LEN = 24
    private val OFFER_ACTION_WORDS = setOf("aceitar", "accept", "aceptar", "accetta", "accettare")
    internal fun isOfferActionLabel(label: String): Boolean {
        val normalized = Normalizer.normalize(label, Normalizer.Form.NFD)
            .replace("\\p{M}+".toRegex(), "").lowercase()
        // After accents are stripped, a letter from a-z before or after the word blocks a match.
        // "Aceitar" matches, "aceitaram" doesn't.
        return OFFER_ACTION_WORDS.any { Regex("(?:^|[^a-z])${Regex.escape(it)}(?:$|[^a-z])").containsMatchIn(normalized) }
    }

    /**
     * Devolve o OfferData quando há preço, um sinal de oferta (botão recusar ou texto de
     * aceitar) e exatamente duas etapas; null senão, para a oferta ficar para o OCR.
     */
    fun read(root: AccessibilityNodeInfo): OfferData? {
        val pkg = root.packageName?.toString() ?: return null
        if (pkg != BOLT_PKG && pkg != BOLT_PKG_ALT) return null

        // nós encontrados, reciclados no finally
        val retained = ArrayList<AccessibilityNodeInfo>()
        try {
        // Only the first tripInfo node is read.
        val priceText = readFindAll(root, pkg, retained, ID_TRIP_INFO).firstOrNull()?.text?.toString() ?: return null
        val priceMatch = PRICE_RE.find(priceText) ?: return null
        // Group 1 is the symbol-first form and group 2 the symbol-after form. "€13.60" and "13,60
        // €" both give "13.60".
        val price = (priceMatch.groups[1]?.value?.takeIf { it.isNotBlank() }
            ?: priceMatch.groups[2]?.value)?.replace(',', '.') ?: return null

        val actionNodes = readFindAll(root, pkg, retained, ID_ACTION)
        val decline = readFindAll(root, pkg, retained, ID_DECLINE)
        // oferta: botão recusar presente ou texto de aceitar num dos botões de ação.
        val hasOfferText = actionNodes.any { a ->
            listOfNotNull(
                try { a.text?.toString() } catch (_: Exception) { null },
                try { a.contentDescription?.toString() } catch (_: Exception) { null }
            ).any { isOfferActionLabel(it) }
        }
        if (decline.isEmpty() && !hasOfferText) return null

        // 2) duas etapas, ordenadas por Y; a de cima é a até ao passageiro
        val legNodes = readFindAll(root, pkg, retained, ID_ROUTE_TITLE)
        val legs = legNodes.mapNotNull { legNode ->
            val legText = legNode.text?.toString() ?: return@mapNotNull null
            val legMatch = LEG_RE.find(legText) ?: return@mapNotNull null
            val hours = legMatch.groups[1]?.value?.toIntOrNull()
            // "4h 11mins" gives 251 minutes, and "2h" alone gives 120.
            val minutes = if (hours != null) hours * 60 + (legMatch.groups[2]?.value?.toIntOrNull() ?: 0)
            else legMatch.groups[3]?.value?.toIntOrNull() ?: return@mapNotNull null
            // Groups 4 and 5 are not optional in LEG_RE, so they are always set when it matches.
            Leg(minutes, legDistanceKm(legMatch.groups[4]!!.value, legMatch.groups[5]!!.value), readTopOf(legNode))
        }.sortedBy { it.top }
            // Legs are sorted by Y: legs[0] is the trip to pickup, legs[1] the ride itself. It
            // logs only when some legs parsed but the count wasn't 2.
            if (legs.size != 2) {
                if (legs.isNotEmpty()) Log.d(TAG, "Etapas inesperadas (${legs.size}) — deixar para o OCR")
                return null
            }

            // 3) endereços não vazios, ordenados por Y
            val addressTexts = readFindAll(root, pkg, retained, ID_ROUTE_SUBTITLE)
                .mapNotNull {
                    val text = it.text?.toString()?.takeIf { s -> s.isNotBlank() }
                        ?: return@mapNotNull null
                    text to readTopOf(it)
                }
                .sortedBy { it.second }
                .map { it.first.trim() }

            // The set holds the texts already used, so they can't be chosen as the category.
            val category = findCategory(root, buildSet {
                add(priceText.trim())
                legNodes.forEach { n -> n.text?.toString()?.trim()?.let { add(it) } }
                addAll(addressTexts)
            })
            if (category == null) Log.d(TAG, "Categoria Bolt não encontrada na árvore")
            val o = OfferData(
                value = price,
                pickupDistance = legs[0].km, tripDistance = legs[1].km,
                pickupDuration = legs[0].minutes.toString(), tripDuration = legs[1].minutes.toString(),
                serviceType = category?.let { "Bolt $it" } ?: "Bolt",
                moradaRecolha = addressTexts.getOrNull(0) ?: "",
                moradaDestino = addressTexts.getOrNull(1) ?: "",
                rawText = "tree: ${priceText.replace("\n", " | ")}".take(300),
                source = "BOLT_TREE",
            )
            o.updateCalculatedTotals()
            return o
        } finally { retained.forEach { try { it.recycle() } catch (_: Exception) { } } }
    }
}
