package com.example.smartdriver.utils

import java.io.Serializable

/** O veredicto de uma oferta: a nota do valor por km, a do valor por hora e a cor da borda. */
data class EvaluationResult(
    val kmRating: IndividualRating,
    val hourRating: IndividualRating,
    val combinedBorderRating: BorderRating
) : Serializable
