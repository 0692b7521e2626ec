/*
 * Rebuilds a regex match from group 1 unchanged plus group 2 passed through confusablesToDigits,
 * so only group 2 is remapped.
 */
package com.example.smartdriver.utils

import kotlin.jvm.internal.Lambda

internal object ApplyOcrCorrections2 : Lambda<CharSequence>(1), (MatchResult) -> CharSequence {
    override operator fun invoke(m: MatchResult): CharSequence {
        return m.groupValues[1] + ImageAnalysisUtils.confusablesToDigits(m.groupValues[2])
    }
}
