package com.example.smartdriver.utils

import android.graphics.Bitmap
import android.util.Log
import app.capture.OfferManager
import app.referral.MultiTaskHandler
import com.example.smartdriver.SmartDriverAccessibilityService
import com.example.smartdriver.zones.ZoneChecker
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.text.Text
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Leva as ofertas lidas pelo serviço de acessibilidade ao [OfferManager]: as da árvore da Bolt
 * diretamente, as dos recortes do ecrã depois do OCR e de [ImageAnalysisUtils]. Lê um recorte de
 * cada vez; um recorte que chegue com outro ainda em leitura é largado.
 */
class OfferPipeline(private val service: SmartDriverAccessibilityService) {

    private val busy = AtomicBoolean(false)
    private val imageAnalysis = ImageAnalysisUtils()
    @Volatile
    private var recycleWhenDone = false

    /** OCR do recorte na thread de acessibilidade; com recycle, o recorte é reciclado no fim. */
    @Suppress("UNCHECKED_CAST")
    fun process(bitmap: Bitmap, platform: String, recycle: Boolean) {
        if (!busy.compareAndSet(false, true)) {
            if (recycle) bitmap.recycle()
            return
        }
        recycleWhenDone = recycle
        try {
            val executor = service.executorLazy.value as Executor
            OcrTextRecognizer.getInstance().process(bitmap, 0)
                .addOnSuccessListener(executor, PipelineSuccessListener({ text: Any? -> onText(text as Text, bitmap, platform) }, 0))
                .addOnCompleteListener(executor, MultiTaskHandler(3, this, bitmap) as OnCompleteListener<Text>)
        } catch (e: Exception) {
            Log.e(TAG, "OCR não arrancou: ${e.message}")
            busy.set(false)
            if (recycle) bitmap.recycle()
        }
    }

    private fun onText(text: Text, bitmap: Bitmap, platform: String) {
        val offer = imageAnalysis.analyzeTextForOffer(text, bitmap.width, bitmap.height, service) ?: return
        // As moradas começam já a ser geocodificadas, para a verificação das zonas as ter à mão.
        ZoneChecker.INSTANCE.prefetch(service, offer)
        service.mainHandler.post { deliver(platform, offer) }
    }

    /** Uma oferta da Bolt lida da árvore de acessibilidade (thread principal). */
    fun deliverTreeOffer(offer: OfferData) = deliver(CapturePrefs.PLATFORM_BOLT, offer)

    private fun deliver(platform: String, offer: OfferData) {
        OfferManager.getOfferManager(service.applicationContext).showOffer(platform, offer)
    }

    companion object {
        private const val TAG = "OfferPipeline"

        @JvmStatic
        fun onTaskComplete(pipeline: OfferPipeline, bitmap: Bitmap, task: Task<*>) {
            if (!task.isSuccessful) Log.w(TAG, "OCR falhou: ${task.exception?.message}")
            if (pipeline.recycleWhenDone) {
                try { bitmap.recycle() } catch (_: Exception) { }
            }
            pipeline.busy.set(false)
        }

        @JvmStatic
        fun dispatchSuccess(callback: Function1<Any?, Any?>, result: Any?) {
            callback.invoke(result)
        }
    }
}
