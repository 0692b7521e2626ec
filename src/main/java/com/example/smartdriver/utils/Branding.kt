package com.example.smartdriver.utils

import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.text.style.SuperscriptSpan

/**
 * Nome da marca com o sufixo (p. ex. "™") sobrescrito e menor.
 * Sem sufixo devolve o nome tal como está.
 */
object Branding {

    fun mark(name: String = "SmartDriver", tm: String = ""): CharSequence {
        // With an empty suffix, the plain name is returned with no spans.
        if (tm.isEmpty()) return name
        val sb = SpannableString(name + tm)
        val start = name.length
        // Both spans cover only the suffix, from the end of the name to the end of the text, at
        // 55% size.
        sb.setSpan(SuperscriptSpan(), start, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        sb.setSpan(RelativeSizeSpan(0.55f), start, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return sb
    }
}
