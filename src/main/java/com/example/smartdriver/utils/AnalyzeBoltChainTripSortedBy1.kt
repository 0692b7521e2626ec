/*
 * Compares two OcrRow values by yCenter, so sorting puts smaller vertical centers first.
 */
package com.example.smartdriver.utils

import java.util.Comparator

class AnalyzeBoltChainTripSortedBy1<T> : Comparator<T> {
    override fun compare(a: T?, b: T?): Int {
        return compareValues((a as ImageAnalysisUtils.OcrRow).yCenter, (b as ImageAnalysisUtils.OcrRow).yCenter)
    }
}
