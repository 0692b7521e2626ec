/*
 * Keeps group 1 of a regex match and changes every 'O' and 'o' in group 2 to '0'.
 */
package com.example.smartdriver.utils

import kotlin.jvm.internal.Lambda

internal object ApplyOcrCorrections5 : Lambda<CharSequence>(1), (MatchResult) -> CharSequence {
    override operator fun invoke(m: MatchResult): CharSequence {
        return m.groupValues[1] + m.groupValues[2].replace('O', '0').replace('o', '0')
    }
}
