/*
 * Replaces a regex match with confusablesToDigits applied to group 1; the rest of the match is
 * dropped.
 */
package com.example.smartdriver.utils

import kotlin.jvm.internal.Lambda

internal object ApplyOcrCorrections3 : Lambda<CharSequence>(1), (MatchResult) -> CharSequence {
    override operator fun invoke(m: MatchResult): CharSequence {
        return ImageAnalysisUtils.confusablesToDigits(m.groupValues[1])
    }
}
