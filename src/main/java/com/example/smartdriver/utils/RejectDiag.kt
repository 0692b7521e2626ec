package com.example.smartdriver.utils

import android.content.Context
import android.util.Log
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors

/**
 * Diagnóstico da leitura: notas (janelas, recortes) e ofertas rejeitadas, com o motivo.
 * As linhas vão para files/reject_diag.txt, numa thread própria, e o ficheiro guarda só as
 * últimas [MAX_LINES].
 */
object RejectDiag {
    private const val TAG = "RejectDiag"
    private const val FILE_NAME = "reject_diag.txt"
    private const val MAX_LINES = 300

    private val io = Executors.newSingleThreadExecutor()

    fun note(context: Context, text: String) {
        io.execute(RejectRunnable(0, context.applicationContext, text))
    }

    /** Uma oferta que não segue para o cartão: o motivo e o texto lido. */
    fun reject(context: Context, reason: String, offer: OfferData) {
        Log.i(TAG, "Oferta rejeitada: $reason")
        io.execute(RejectRunnable(1, context.applicationContext,
            "$reason | valor=${offer.value} recolha=${offer.pickupDuration}min/${offer.pickupDistance}km " +
                "viagem=${offer.tripDuration}min/${offer.tripDistance}km | ${offer.rawText.replace("\n", " | ").take(200)}"))
    }

    @JvmStatic
    fun persistNote(context: Context, text: String) = append(context, "nota", text)

    @JvmStatic
    fun persistLog(context: Context, text: String) = append(context, "rejeitada", text)

    private fun append(context: Context, kind: String, text: String) {
        try {
            val file = File(context.filesDir, FILE_NAME)
            val stamp = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
            val lines = (if (file.exists()) file.readLines() else emptyList()) + "$stamp $kind: $text"
            file.writeText(lines.takeLast(MAX_LINES).joinToString("\n", postfix = "\n"))
        } catch (e: Exception) {
            Log.w(TAG, "Não foi possível guardar o diagnóstico: ${e.message}")
        }
    }
}
