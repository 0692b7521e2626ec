package com.example.smartdriver.utils

import kotlin.jvm.internal.Lambda

internal object ApplyOcrCorrections1 : Lambda<CharSequence>(1), (MatchResult) -> CharSequence {
    override operator fun invoke(m: MatchResult): CharSequence {
        var s = m.groupValues[1]
        // A token without any digit and with more than two characters besides
        // '.' and ',' is taken as a word and left as it is. Every other token
        // gets the digit mapping.
        val nonSeparatorCount = s.count { it != '.' && it != ',' }
        // Example: "O.O" has no digit but only two characters besides separators, so it still goes
        // through the mapping below.
        if (s.none { it.isDigit() } && nonSeparatorCount > 2) {
            return s
        }
        s = ImageAnalysisUtils.confusablesToDigits(s)
        return s
    }
}
