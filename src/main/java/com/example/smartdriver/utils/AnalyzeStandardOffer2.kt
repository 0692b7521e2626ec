/*
 * Turns one MatchedTimeDist into a compact text entry holding its line index, minutes, kilometers
 * and trip-line flag.
 */
package com.example.smartdriver.utils

import kotlin.jvm.internal.Lambda

internal object AnalyzeStandardOffer2 : Lambda<CharSequence>(1), (ImageAnalysisUtils.MatchedTimeDist) -> CharSequence {
    override operator fun invoke(it: ImageAnalysisUtils.MatchedTimeDist): CharSequence =
        "idx=${it.lineIndex},time=${it.timeMinutes},dist=${it.distanceKm},trip=${it.isTripLine}"
}
