package app.capture

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import app.costs.CostStoreHelper
import app.referral.OfferCaptureLambda
import com.example.smartdriver.history.OfferLedger
import com.example.smartdriver.overlay.OverlayService
import com.example.smartdriver.utils.CapturePrefs
import com.example.smartdriver.utils.OfferData
import com.example.smartdriver.utils.OfferEvaluator
import com.example.smartdriver.utils.RejectDiag
import com.example.smartdriver.zones.ZoneChecker
import shift.DeferredTask
import java.util.Locale

/**
 * Recebe as ofertas lidas (árvore de acessibilidade ou OCR) e leva-as ao cartão: valida-as
 * (sem preço ou sem uma das etapas, rejeita com nota em [RejectDiag]), estima a métrica que falte
 * numa etapa pela velocidade média dos custos, avalia-as ([OfferEvaluator]) e manda-as ao
 * OverlayService. Em ecrã dividido há uma vaga por plataforma, senão a vaga única; uma oferta
 * igual à que a vaga mostra há menos de [REPEAT_WINDOW_MS] não volta ao cartão. Cada oferta nova
 * vai também para o histórico ([OfferLedger]) e para a verificação das zonas ([ZoneChecker]).
 */
class OfferManager private constructor(@JvmField val appContext: Context) {

    /** O que uma vaga do cartão mostra; label identifica a oferta. */
    class Slot {
        @JvmField var label: String? = null
        @JvmField var offer: OfferData? = null
        @JvmField var shownAt = 0L

        fun clear() {
            label = null
            offer = null
            shownAt = 0L
        }
    }

    @JvmField val handler = Handler(Looper.getMainLooper())
    @JvmField val slots: Map<String, Slot> = mapOf(CapturePrefs.PLATFORM_UBER to Slot(), CapturePrefs.PLATFORM_BOLT to Slot())
    @JvmField val defaultSlot = Slot()
    @JvmField var splitScreenMode = false
    /** A plataforma activa, guardada para quando a saída do ecrã dividido (adiada) correr. */
    @JvmField var pendingPlatform: String? = null
    @JvmField var pendingSplitExit: DeferredTask? = null
    private var forceUntil = 0L

    /** Logo depois de uma mudança de janelas, os recortes são lidos mesmo sem mudanças. */
    fun isForceProcessing(): Boolean = SystemClock.uptimeMillis() < forceUntil

    fun setSplitScreenMode(platform: String?, on: Boolean) {
        if (on != splitScreenMode) {
            splitScreenMode = on
            forceUntil = SystemClock.uptimeMillis() + FORCE_WINDOW_MS
            slots.values.forEach { it.clear() }
            defaultSlot.clear()
        }
        sendToOverlay(Intent(ACTION_SET_SPLIT_SCREEN).putExtra(EXTRA_SPLIT_SCREEN, on).putExtra(EXTRA_PLATFORM, platform))
    }

    /** Corre na thread principal. platform é "uber" ou "bolt". */
    fun showOffer(platform: String, offer: OfferData) {
        if (!CapturePrefs.INSTANCE.isPlatformEnabled(appContext, platform)) return
        val reason = when {
            number(offer.value) <= 0.0 -> "sem preço"
            number(offer.pickupDistance) <= 0.0 && number(offer.pickupDuration) <= 0.0 -> "sem etapa de recolha"
            number(offer.tripDistance) <= 0.0 && number(offer.tripDuration) <= 0.0 -> "sem etapa de viagem"
            else -> null
        }
        if (reason != null) {
            RejectDiag.reject(appContext, reason, offer)
            return
        }
        val complete = inferMissing(offer)
        complete.updateCalculatedTotals()

        val slot = if (splitScreenMode) slots[platform] ?: defaultSlot else defaultSlot
        val label = "$platform|${complete.value}|${complete.pickupDistance}|${complete.tripDistance}"
        val now = SystemClock.uptimeMillis()
        val fresh = now - slot.shownAt < REPEAT_WINDOW_MS
        // A mesma oferta ainda no ecrã, ou uma leitura por OCR por cima de uma da árvore.
        if (!isForceProcessing() && fresh && (slot.label == label || (slot.offer?.source != null && complete.source == null))) {
            if (slot.label == label) slot.shownAt = now
            return
        }
        val result = OfferEvaluator(appContext).evaluateOffer(complete)
        slot.label = label
        slot.offer = complete
        slot.shownAt = now
        sendToOverlay(Intent(ACTION_SHOW_OFFER).putExtra(EXTRA_OFFER, complete)
            .putExtra(EXTRA_RESULT, result).putExtra(EXTRA_PLATFORM, platform))
        OfferLedger.record(appContext, complete, result)
        ZoneChecker.INSTANCE.check(appContext, complete, OfferCaptureLambda(this, platform, label))
    }

    /** Só com o overlay a correr: parado, o cartão fica parado. */
    private fun sendToOverlay(intent: Intent) {
        if (!OverlayService.running.get()) return
        try {
            appContext.startService(intent.setClass(appContext, OverlayService::class.java))
        } catch (_: Exception) {
        }
    }

    /** Numa etapa com só o tempo ou só a distância, a outra sai da velocidade média dos custos. */
    private fun inferMissing(offer: OfferData): OfferData {
        val kmPerHour = CostStoreHelper.getKmPerHour(appContext).takeIf { it > 0.0 } ?: return offer
        val (pickupKm, pickupMin, pickupInferred) = inferLeg(offer.pickupDistance, offer.pickupDuration, kmPerHour)
        val (tripKm, tripMin, tripInferred) = inferLeg(offer.tripDistance, offer.tripDuration, kmPerHour)
        if (!pickupInferred && !tripInferred) return offer
        return offer.copy(pickupDistance = pickupKm, pickupDuration = pickupMin, tripDistance = tripKm, tripDuration = tripMin,
            pickupInferred = offer.pickupInferred || pickupInferred, tripInferred = offer.tripInferred || tripInferred)
    }

    private fun inferLeg(km: String, minutes: String, kmPerHour: Double): Triple<String, String, Boolean> {
        val k = number(km)
        val m = number(minutes)
        return when {
            k <= 0.0 && m > 0.0 -> Triple(String.format(Locale.US, "%.1f", m / 60.0 * kmPerHour), minutes, true)
            m <= 0.0 && k > 0.0 -> Triple(km, Math.round(k / kmPerHour * 60.0).coerceAtLeast(1L).toString(), true)
            else -> Triple(km, minutes, false)
        }
    }

    companion object FACTORY {
        const val ACTION_SHOW_OFFER = "com.example.smartdriver.ACTION_SHOW_OFFER"
        const val ACTION_SET_SPLIT_SCREEN = "com.example.smartdriver.ACTION_SET_SPLIT_SCREEN"
        const val EXTRA_OFFER = "extra_offer_data"
        const val EXTRA_RESULT = "extra_evaluation_result"
        const val EXTRA_PLATFORM = "extra_offer_platform"
        const val EXTRA_SPLIT_SCREEN = "extra_split_screen"

        private const val REPEAT_WINDOW_MS = 8000L
        private const val FORCE_WINDOW_MS = 3000L

        @Volatile
        private var instance: OfferManager? = null

        fun getOfferManager(context: Context): OfferManager =
            instance ?: synchronized(this) { instance ?: OfferManager(context.applicationContext).also { instance = it } }

        /** Vírgula decimal aceite; sem número, 0. */
        private fun number(s: String): Double =
            s.replace(',', '.').filter { it.isDigit() || it == '.' }.toDoubleOrNull() ?: 0.0
    }
}
