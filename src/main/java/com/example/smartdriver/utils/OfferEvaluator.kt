package com.example.smartdriver.utils

import android.content.Context
import app.capture.SettingsPrefs

/**
 * Avalia uma oferta contra os limiares das definições: valor por hora (limiar temporário
 * incluído, ver [SettingsPrefs.getEffectiveGoodHour]) e valor por km. Os limiares de tempo
 * estão sempre por hora; o "por minuto" é só a forma de mostrar.
 */
class OfferEvaluator(private val context: Context) {

    fun evaluateOffer(offer: OfferData): EvaluationResult {
        val hourRating = rate(offer.calculateValuePerHour(),
            SettingsPrefs.getEffectiveGoodHour(context), SettingsPrefs.getEffectivePoorHour(context))
        val kmRating = rate(offer.calculatePricePerKm(),
            SettingsPrefs.getGoodKmThreshold(context), SettingsPrefs.getPoorKmThreshold(context))
        return EvaluationResult(kmRating, hourRating,
            combineRatings(kmRating, hourRating, SettingsPrefs.getPriorityMetric(context)))
    }

    companion object {

        /** GOOD é testado antes de POOR; um valor em falta ou não positivo fica UNKNOWN. */
        private fun rate(value: Double?, good: Double, poor: Double): IndividualRating = when {
            value == null || value <= 0.0 -> IndividualRating.UNKNOWN
            value >= good -> IndividualRating.GOOD
            value <= poor -> IndividualRating.POOR
            else -> IndividualRating.MEDIUM
        }

        private fun single(rating: IndividualRating): BorderRating = when (rating) {
            IndividualRating.GOOD -> BorderRating.GREEN
            IndividualRating.MEDIUM -> BorderRating.YELLOW
            IndividualRating.POOR -> BorderRating.RED
            IndividualRating.UNKNOWN -> BorderRating.GRAY
        }

        /**
         * A cor da borda. Com prioridade HOUR ou KM decide a métrica prioritária (se foi lida);
         * com BOTH, verde só com as duas boas e vermelho só com as duas más. Uma métrica em falta
         * deixa decidir a outra; sem nenhuma, cinzento.
         */
        fun combineRatings(kmRating: IndividualRating, hourRating: IndividualRating, priority: PriorityMetric): BorderRating {
            val focus = focusRating(kmRating, hourRating, priority)
            if (priority != PriorityMetric.BOTH && focus != IndividualRating.UNKNOWN) return single(focus)
            if (kmRating == IndividualRating.UNKNOWN) return single(hourRating)
            if (hourRating == IndividualRating.UNKNOWN) return single(kmRating)
            return when {
                kmRating == IndividualRating.GOOD && hourRating == IndividualRating.GOOD -> BorderRating.GREEN
                kmRating == IndividualRating.POOR && hourRating == IndividualRating.POOR -> BorderRating.RED
                else -> BorderRating.YELLOW
            }
        }

        /** A nota da métrica em foco: a do km com prioridade KM, senão a da hora. */
        fun focusRating(kmRating: IndividualRating, hourRating: IndividualRating, priority: PriorityMetric): IndividualRating =
            if (priority == PriorityMetric.KM) kmRating else hourRating
    }
}
