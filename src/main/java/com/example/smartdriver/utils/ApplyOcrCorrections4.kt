/*
 * Replaces a regex match with its first group followed by one '0'; the rest of the match is
 * dropped.
 */
package com.example.smartdriver.utils

import kotlin.jvm.internal.Lambda

internal object ApplyOcrCorrections4 : Lambda<CharSequence>(1), (MatchResult) -> CharSequence {
    override operator fun invoke(m: MatchResult): CharSequence {
        return m.groupValues[1] + "0"
    }
}
