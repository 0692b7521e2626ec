package com.example.smartdriver.utils

import java.io.Serializable
import java.util.Locale

/**
 * Uma oferta lida do ecrã (árvore de acessibilidade ou OCR).
 *
 * Os valores ficam como texto, tal como foram lidos; "0" marca uma métrica que não foi lida.
 * Distâncias em km, tempos em minutos. Os totais (distância e tempo) são preenchidos por
 * [updateCalculatedTotals].
 */
data class OfferData(
    val value: String,
    var totalDistance: String? = null,
    val pickupDistance: String = "0",
    val tripDistance: String = "0",
    var totalDuration: String? = null,
    val pickupDuration: String = "0",
    val tripDuration: String = "0",
    val serviceType: String = "",
    val moradaRecolha: String? = null,
    val moradaDestino: String? = null,
    val rawText: String = "",
    /** Quem leu a oferta ("BOLT_TREE" para a árvore da Bolt); null para o OCR. */
    val source: String? = null,
    /** A distância ou o tempo da recolha foi estimado, não lido. */
    val pickupInferred: Boolean = false,
    /** A distância ou o tempo da viagem foi estimado, não lido. */
    val tripInferred: Boolean = false
) : Serializable {

    val hasInferredMetrics: Boolean
        get() = pickupInferred || tripInferred

    /** Preço em número: "11,00 €" e "€11.00" dão 11.0; null se não houver preço. */
    private fun priceValue(): Double? = parseNumber(value)?.takeIf { it > 0.0 }

    /** Há preço e pelo menos uma métrica lida. */
    fun isValid(): Boolean =
        priceValue() != null && listOf(pickupDistance, tripDistance, pickupDuration, tripDuration)
            .any { (parseNumber(it) ?: 0.0) > 0.0 }

    /** Recolha + viagem em km; null se nenhuma das duas foi lida. */
    fun calculateTotalDistance(): Double? {
        val total = (parseNumber(pickupDistance) ?: 0.0) + (parseNumber(tripDistance) ?: 0.0)
        return if (total > 0.0) total else null
    }

    /** Recolha + viagem em minutos; null se nenhum dos dois foi lido. */
    fun calculateTotalTimeMinutes(): Int? {
        val total = (parseNumber(pickupDuration)?.toInt() ?: 0) + (parseNumber(tripDuration)?.toInt() ?: 0)
        return if (total > 0) total else null
    }

    /** Valor por hora sobre o tempo total (recolha incluída). */
    fun calculateValuePerHour(): Double? {
        val price = priceValue() ?: return null
        val minutes = calculateTotalTimeMinutes() ?: return null
        return price / (minutes / 60.0)
    }

    /** Valor por km sobre a distância total (recolha incluída). */
    fun calculatePricePerKm(): Double? {
        val price = priceValue() ?: return null
        val km = calculateTotalDistance() ?: return null
        return price / km
    }

    fun updateCalculatedTotals() {
        totalDistance = calculateTotalDistance()?.let { String.format(Locale.US, "%.1f", it) }
        totalDuration = calculateTotalTimeMinutes()?.toString()
    }

    private companion object {
        /** Vírgula decimal aceite; tudo o que não é dígito nem ponto sai. */
        fun parseNumber(s: String?): Double? =
            s?.replace(',', '.')?.filter { it.isDigit() || it == '.' }?.toDoubleOrNull()
    }
}
