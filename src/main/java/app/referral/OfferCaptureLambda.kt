/*
 * Turns callbacks from several screens into work that needs Android objects, casting the stored
 * constructor arguments back to concrete types inside invoke. Its branches cover a referral claim
 * whose Result goes back to the main thread, shift summary rows built from cost settings for a
 * fragment, a shift entry copy using on-screen earnings, a zone hit forwarded to the overlay
 * service, and two text-recognition passes over captured frames. The first text pass keeps a short
 * per-service frame history and either saves an offer or queues a throttled fallback task. The
 * second merges a full-screen result into an earlier offer before saving. Both passes share
 * ScreenCaptureService state: frameHistory and lastFallbackAt.
 */
package app.referral

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.util.Log
import com.example.smartdriver.R
import com.example.smartdriver.ScreenCaptureService
import com.example.smartdriver.overlay.OverlayService
import com.example.smartdriver.shifts.ShiftSummaryActivity
import com.example.smartdriver.utils.OfferData
import com.example.smartdriver.zones.ZoneHit
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref
import java.util.LinkedHashMap
import java.util.Locale
import shift.ActionRunnable
import shift.CalcInput
import shift.Shift
import shift.TimeSegment
import math.MathUtils
import shift.ShiftEntry
import shift.SummaryFragment
import calc.ShiftCalculator
import app.capture.CaptureTask
import app.capture.OfferManager
import app.costs.CostStoreHelper
import app.shift.ShiftMetaUtils
import com.google.mlkit.vision.text.Text

// One callback class serving several call sites; `kind` selects which body runs.
class OfferCaptureLambda : Lambda<Any?>, (Any?) -> Any? {
    /**
     * The roles of payload, context and target change with kind; for kind 3 they hold the
     * platform, the alias and the OfferManager.
     */
    val payload: Any?
    val context: Any?
    val target: Any?
    val kind: Int

    /**
     * Arguments are stored unchecked, so a wrong type only shows up as a ClassCastException when
     * invoke runs.
     */
    constructor(payload: Any?, context: Any?, target: Any?, kind: Int) : super(1) {
        this.kind = kind
        this.payload = payload
        this.context = context
        this.target = target
    }

    /**
     * Fixes kind to 3 and stores the platform as payload and the alias as context.
     */
    constructor(target: OfferManager, selectedPlatform: String, selectedAlias: String) : super(1) {
        kind = 3
        payload = selectedPlatform
        context = selectedAlias
        this.target = target
    }

    /**
     * The type of value depends on kind: token string (0), offer list (1), ShiftEntry (2), ZoneHit
     * or null (3), recognised Text (4 and above). A mismatch fails the cast.
     */
    override fun invoke(value: Any?): Any? {
        return when (kind) {
            0 -> {
                val token = value as String
                val safePayload = payload as String
                val safeContext = context as String
                val taskFactoryPayload = target as (Any?) -> Any?
                val result = runCatching {
                    // The code is trimmed, upper-cased with Locale.ROOT and stripped of spaces, so
                    // " sd-acde-fghj " becomes "SD-ACDE-FGHJ"; context is sent as the device id.
                    // runCatching turns network or HTTP errors into a failed Result instead of
                    // throwing here.
                    ReferralApi.claimReferral(safePayload.trim().uppercase(Locale.ROOT).replace(" ", ""), safeContext, token)
                }
                // The Result and the target callback are handed to DispatchRunnable on the main
                // looper.
                ReferralApi.mainHandler.post(DispatchRunnable(1, taskFactoryPayload, result))
                Unit
            }
            1 -> {
                val offers = value as List<*>
                // Shift entries are keyed by start time, so each shift is matched through
                // shift.from.
                val shifts = MathUtils.toShifts(payload as List<TimeSegment>)
                val context = context as Context
                val entries = ShiftMetaUtils.loadEntries(context) as Map<Long, ShiftEntry>
                // The cost settings are read once per call and shared by every row.
                val vehicle = CostStoreHelper.getActiveVehicle(context)
                val weeklyHours = CostStoreHelper.getWeeklyHours(context)
                val commissionPct = CostStoreHelper.getCommissionPct(context)
                val taxReservePct = CostStoreHelper.getTaxReservePct(context)
                val kmPerHour = CostStoreHelper.getKmPerHour(context)
                val rows = shifts.mapNotNull { shift ->
                    val entry = entries[shift.from]
                    if (entry == null) {
                        null
                    } else {
                        // Shifts with no entry for their start, no total or no calculation
                        // result are dropped.
                        val invoiced = entry.total() ?: return@mapNotNull null
                        val result = ShiftCalculator.compute(CalcInput(shift.workMs, entry.distance(), invoiced, vehicle, weeklyHours, commissionPct, taxReservePct, kmPerHour)) ?: return@mapNotNull null
                        Triple(shift, entry, result)
                    }
                }
                val summaryFragment = target as SummaryFragment
                // If the fragment has no activity, nothing is posted and the rows are discarded.
                summaryFragment.activity?.runOnUiThread(ActionRunnable(summaryFragment, rows, offers, 0))
                Unit
            }
            2 -> {
                val entry = value as ShiftEntry
                val safeTarget = target as ShiftSummaryActivity
                // The earnings fields are read from the screen when invoked, not when the callback
                // was built.
                val bolt = ShiftSummaryActivity.readFieldOrNull(safeTarget, R.id.shift_summary_bolt)
                val uber = ShiftSummaryActivity.readFieldOrNull(safeTarget, R.id.shift_summary_uber)
                val other = ShiftSummaryActivity.readFieldOrNull(safeTarget, R.id.shift_summary_other)
                // The nullable Longs from payload and context go into the copy together with the
                // three values read from the screen.
                ShiftEntry.copy(entry, payload as Long?, context as Long?, bolt, uber, other, 3)
            }
            3 -> {
                val hit = value as ZoneHit?
                if (hit != null) {
                    val safeTarget = target as OfferManager
                    // In split-screen mode getValue throws NoSuchElementException when the
                    // platform has no slot.
                    val selectedSlot = if (safeTarget.splitScreenMode) {
                        safeTarget.slots.getValue(payload as String)
                    } else {
                        safeTarget.defaultSlot
                    }
                    // The hit is forwarded only while the slot label still equals the alias
                    // captured at construction.
                    if (selectedSlot.label == context as String) {
                        // A failing startService is swallowed, so the hit is simply dropped.
                        try {
                            Intent(safeTarget.appContext, OverlayService::class.java).apply {
                                action = "com.example.smartdriver.ACTION_SET_NOGO"
                                putExtra("extra_nogo_name", hit.label)
                                putExtra("extra_nogo_kind", hit.kind)
                                this.putExtra("extra_offer_platform", payload as String)
                            }.also { safeTarget.appContext.startService(it) }
                        } catch (ignored: Exception) {
                        }
                    }
                }
                Unit
            }
            4 -> {
                val entity = value as Text
                // Blank recognised text ends the pass with nothing saved.
                if (!entity.text.isBlank()) {
                    val safePayload = payload as ScreenCaptureService
                    val renderedFrame = context as Bitmap
                    var recoveredOffer: OfferData? = safePayload.imageAnalysis.analyzeTextForOffer(entity, renderedFrame.width, renderedFrame.height, safePayload)
                    if (recoveredOffer != null && recoveredOffer.isValid()) {
                        val hasFullMetrics = recoveredOffer.pickupDistance != "0" && recoveredOffer.tripDistance != "0"
                        val frameBuffer = safePayload.frameHistory.frames
                        val currentTime = System.currentTimeMillis()
                        if (hasFullMetrics) {
                            if (recoveredOffer.isValid()) {
                                // A complete offer replaces the history with this one frame, which
                                // can then vote alongside the next partial frame.
                                frameBuffer.clear()
                                frameBuffer.addLast(Pair(recoveredOffer, currentTime))
                            } else {
                                recoveredOffer = null
                            }
                        } else {
                            // Partial offers are only accepted once two recent frames agree on price and pickup distance.
                            while (frameBuffer.isNotEmpty() && currentTime - frameBuffer.first().second > 2500L) {
                                frameBuffer.removeFirst()
                            }
                            // The buffer never holds more than two frames: with two left, the
                            // older one goes before the new frame is added.
                            if (frameBuffer.size >= 2) {
                                frameBuffer.removeFirst()
                            }
                            frameBuffer.addLast(Pair(recoveredOffer, currentTime))
                            if (frameBuffer.size >= 2) {
                                // Each vote key joins the price, with commas turned to dots, and
                                // the trimmed pickup distance. "7,50" with "1.2" and "7.50 " with
                                // "1.2" both give "7.50|1.2", so two votes accept the offer. Two
                                // different keys get one vote each, and the offer is rejected.
                                val keyVotes = LinkedHashMap<String, Int>()
                                var bestKey: String? = null
                                var bestVotes = 0
                                for (frame in frameBuffer) {
                                    val offer = frame.first
                                    val price = offer.value.replace(",", ".", false).trim()
                                    val distance = offer.pickupDistance.trim()
                                    val key = "$price|$distance"
                                    keyVotes[key] = (keyVotes[key] ?: 0) + 1
                                    // The strict comparison means a tie keeps the key that reached
                                    // the count first.
                                    if (keyVotes[key]!! > bestVotes) {
                                        bestVotes = keyVotes[key]!!
                                        bestKey = key
                                    }
                                }
                                if (bestVotes >= 2 && bestKey != null) {
                                    // Of the frames carrying the winning key, the newest one is
                                    // used.
                                    recoveredOffer = frameBuffer.lastOrNull { frame ->
                                        val offer = frame.first
                                        val price = offer.value.replace(",", ".", false).trim()
                                        val distance = offer.pickupDistance.trim()
                                        val key = "$price|$distance"
                                        key == bestKey
                                    }?.first
                                } else {
                                    recoveredOffer = null
                                }
                            } else {
                                // A single partial frame is never accepted on its own.
                                recoveredOffer = null
                            }
                        }
                        if (recoveredOffer != null) {
                            val hasZeroMetrics = recoveredOffer.pickupDistance == "0" || recoveredOffer.tripDistance == "0"
                            val now = System.currentTimeMillis()
                            // Missing metrics trigger a throttled full-screen fallback pass instead of saving right away.
                            if (hasZeroMetrics && now - safePayload.lastFallbackAt >= 2000L) {
                                safePayload.lastFallbackAt = now
                                (target as Ref.BooleanRef).element = true
                                safePayload.processingHandler.post(CaptureTask(safePayload, recoveredOffer, 2))
                            } else {
                                safePayload.validateAndSaveOffer(recoveredOffer)
                            }
                        }
                    }
                }
                Unit
            }
            else -> {
                // In this branch payload is the earlier offer, context the service and target the
                // frame, which is the reverse of kind 4.
                val entity = value as Text?
                val renderedFrame = target as Bitmap
                val safePayload = context as ScreenCaptureService
                var mergedOffer = payload as OfferData
                try {
                    // A null text makes the !! throw; the catch below absorbs it, and the original
                    // offer is still saved.
                    val recoveredOffer = safePayload.imageAnalysis.analyzeTextForOffer(entity!!, renderedFrame.width, renderedFrame.height, safePayload)
                    if (recoveredOffer != null && recoveredOffer.isValid()) {
                        // A field is filled only when it is blank or "0": a pickupDistance of "0"
                        // with a recovered "1.4" becomes "1.4", but an existing "2.0" is kept.
                        mergedOffer = mergedOffer.copy(
                            pickupDistance = if (mergedOffer.pickupDistance == "0" || mergedOffer.pickupDistance.isBlank()) recoveredOffer.pickupDistance else mergedOffer.pickupDistance,
                            pickupDuration = if (mergedOffer.pickupDuration == "0" || mergedOffer.pickupDuration.isBlank()) recoveredOffer.pickupDuration else mergedOffer.pickupDuration,
                            tripDistance = if (mergedOffer.tripDistance == "0" || mergedOffer.tripDistance.isBlank()) recoveredOffer.tripDistance else mergedOffer.tripDistance,
                            tripDuration = if (mergedOffer.tripDuration == "0" || mergedOffer.tripDuration.isBlank()) recoveredOffer.tripDuration else mergedOffer.tripDuration,
                            moradaRecolha = if (mergedOffer.moradaRecolha.isNullOrBlank()) recoveredOffer.moradaRecolha else mergedOffer.moradaRecolha,
                            moradaDestino = if (mergedOffer.moradaDestino.isNullOrBlank()) recoveredOffer.moradaDestino else mergedOffer.moradaDestino
                        )
                        // Totals are recomputed because the distances and durations may have
                        // changed.
                        mergedOffer.updateCalculatedTotals()
                        if (mergedOffer.pickupDistance != "0" && mergedOffer.tripDistance != "0") {
                            Log.d("ScreenCaptureService", "Fallback de ecrã inteiro recuperou métricas em falta")
                        }
                    }
                } catch (ignored: Exception) {
                }
                // The merged or unchanged offer is saved whether or not recognition succeeded.
                safePayload.validateAndSaveOffer(mergedOffer)
                Unit
            }
        }
    }
}
