/*
 * Orders OcrRow values by ascending yCenter; any argument that is not an OcrRow fails the cast.
 */
package com.example.smartdriver.utils

import java.util.Comparator

class AnalyzeBoltTimelineSortedBy1<T> : Comparator<T> {
    override fun compare(it: T?, it2: T?): Int {
        return compareValues((it as ImageAnalysisUtils.OcrRow).yCenter, (it2 as ImageAnalysisUtils.OcrRow).yCenter)
    }
}
