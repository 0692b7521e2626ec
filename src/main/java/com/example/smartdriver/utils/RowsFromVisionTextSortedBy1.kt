/*
 * Sorts OcrRow values by ascending yCenter; both arguments are cast to OcrRow, so other element
 * types fail.
 */
package com.example.smartdriver.utils

import java.util.Comparator

class RowsFromVisionTextSortedBy1<T>() : Comparator<T> {
    override fun compare(a: T?, b: T?): Int {
        return compareValues((a as ImageAnalysisUtils.OcrRow).yCenter, (b as ImageAnalysisUtils.OcrRow).yCenter)
    }
}
