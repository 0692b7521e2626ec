/*
 * Matches rows other than the captured one whose yCenter is strictly greater; a row at equal
 * height is rejected.
 */
package com.example.smartdriver.utils

import kotlin.jvm.internal.Lambda

internal class RowStackedBelow1(private val row: ImageAnalysisUtils.OcrRow) : Lambda<Boolean>(1), (ImageAnalysisUtils.OcrRow) -> Boolean {
    override operator fun invoke(it: ImageAnalysisUtils.OcrRow): Boolean {
        return it.idx != row.idx && it.yCenter > row.yCenter
    }
}
