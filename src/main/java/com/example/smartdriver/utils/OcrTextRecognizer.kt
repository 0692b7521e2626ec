package com.example.smartdriver.utils

import android.graphics.Bitmap
import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.latin.TextRecognizerOptions

/**
 * O reconhecedor de texto partilhado (um só por processo, criado no primeiro uso).
 */
class OcrTextRecognizer private constructor() {

    private val recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)

    /** Lê o texto do bitmap; o bitmap não é reciclado aqui. */
    fun process(bitmap: Bitmap, rotation: Int): Task<Text> =
        recognizer.process(InputImage.fromBitmap(bitmap, rotation))

    companion object {
        private const val TAG = "OcrTextRecognizer"

        @Volatile
        private var instance: OcrTextRecognizer? = null

        fun getInstance(): OcrTextRecognizer =
            instance ?: synchronized(this) { instance ?: OcrTextRecognizer().also { instance = it } }

        /**
         * Fim do aquecimento: o bitmap vazio que passou pelo reconhecedor é reciclado.
         * fromAccessibility diz qual dos serviços o aqueceu.
         */
        @JvmStatic
        fun onTaskComplete(fromAccessibility: Boolean, bitmap: Bitmap, task: Task<*>) {
            try { if (!bitmap.isRecycled) bitmap.recycle() } catch (_: Exception) { }
            val who = if (fromAccessibility) "acessibilidade" else "captura de ecrã"
            if (task.isSuccessful) Log.d(TAG, "OCR pronto ($who)")
            else Log.w(TAG, "Aquecimento do OCR falhou ($who): ${task.exception?.message}")
        }
    }
}
