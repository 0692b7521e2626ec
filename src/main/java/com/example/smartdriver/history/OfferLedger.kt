package com.example.smartdriver.history

import android.content.Context
import android.util.Log
import com.example.smartdriver.utils.CapturePrefs
import com.example.smartdriver.utils.EvaluationResult
import com.example.smartdriver.utils.OfferData
import com.example.smartdriver.zones.ZoneChecker
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/**
 * All reads and writes of pending happen on the io executor's single thread, so the map needs no
 * lock. Only load and loadAsync touch the file outside that thread.
 */
object OfferLedger {

    private const val TAG = "OfferLedger"
    private const val FILE_NAME = "offer_history.jsonl"
    private const val PREFS = "smartdriver_history_prefs"
    private const val KEY_ENABLED = "historyEnabled"

    // Coalescing: a mesma oferta pode chegar varias vezes. Guardamos a oferta
    // pendente de cada plataforma e so escrevemos FLUSH_DELAY_MS depois do
    // ultimo evento igual.
    private const val FLUSH_DELAY_MS = 8_000L
    const val RETENTION_DAYS = 90
    /**
     * 90 × 24 × 60 × 60_000 = 7_776_000_000 ms. The 24L makes the product a Long, which is needed
     * because it is larger than Int.MAX_VALUE.
     */
    private const val RETENTION_MS = RETENTION_DAYS * 24L * 60L * 60_000L
    private const val MAX_RECORDS = 40_000

    /**
     * One thread keeps coalescing serial. removeOnCancelPolicy drops a cancelled flush from the
     * queue, so an offer that repeats many times leaves no dead tasks behind.
     */
    private val io = ScheduledThreadPoolExecutor(1).apply { removeOnCancelPolicy = true }
    private val reader = Executors.newSingleThreadExecutor()
    private val pending = HashMap<String, Pending>()

    // A morada de recolha pode chegar depois; so no flush e que damos
    // ZoneChecker.pointForHistory. Sem ponto guarda-se a oferta sem localizacao.
    class Pending(
        var record: OfferRecord,
        var pickupAddress: String?,
        var task: ScheduledFuture<*>?
    )

    fun isEnabled(context: Context): Boolean =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_ENABLED, true)

    fun setEnabled(context: Context, enabled: Boolean) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_ENABLED, enabled).apply()
    }

    /** Guarda uma decisao; o coalescing e a escrita correm no executor io. */
    fun record(
        context: Context,
        offer: OfferData,
        result: EvaluationResult
    ) {
        val appContext = context.applicationContext
        if (!isEnabled(appContext)) return

        // Commas become dots and every other character is stripped: "12,50 €" gives 12.5.
        // "1.234,50" becomes "1.234.50", which does not parse, so that offer is not recorded.
        val valor = offer.value.replace(',', '.').filter { it.isDigit() || it == '.' }.toDoubleOrNull()
        if (valor == null || valor <= 0.0) return

        // A missing distance or time is stored as 0. perHour or perKm is then 0 instead of a
        // division by zero. For example, 12.0 over 30 min gives 24.0 per hour.
        val distanciaKm = offer.calculateTotalDistance() ?: 0.0
        val tempoMin = offer.calculateTotalTimeMinutes() ?: 0
        val plataforma = CapturePrefs.INSTANCE.platformKey(offer.serviceType)
        val record = OfferRecord(
            at = System.currentTimeMillis(),
            platform = plataforma,
            value = valor,
            km = distanciaKm,
            minutes = tempoMin,
            perHour = if (tempoMin > 0) valor / (tempoMin / 60.0) else 0.0,
            perKm = if (distanciaKm > 0) valor / distanciaKm else 0.0,
            rating = result.combinedBorderRating.name,
            inferred = offer.hasInferredMetrics,
            lat = null,
            lng = null
        )
        // A blank address becomes null, so a later repeat of the same offer can still supply one.
        val moradaRecolha = offer.moradaRecolha?.trim()?.takeIf { it.isNotBlank() }
        io.execute { recordOffer(plataforma, record, moradaRecolha, appContext) }
    }

    /** The io thread's half of [record]: merges a repeat into the pending offer or starts anew. */
    fun recordOffer(plataforma: String, record: OfferRecord, moradaRecolha: String?, appContext: Context) {
        val existing = pending[plataforma]
        // pending is keyed by platform, so this comes down to the value matching within half a
        // cent.
        if (existing != null && sameOffer(existing.record, record)) {
            existing.task?.cancel(false)
            // Uma versao com metricas reais substitui a inferida, mantendo o instante original.
            existing.record = if (existing.record.inferred && !record.inferred) {
                record.copy(at = existing.record.at)
            } else {
                existing.record
            }
            if (existing.pickupAddress == null) {
                existing.pickupAddress = moradaRecolha
            }
            // Each repeat pushes the write back to FLUSH_DELAY_MS after the latest event.
            existing.task = schedule(appContext, plataforma)
            return
        }
        // A different offer on the same platform first writes the earlier one, so at most one
        // offer is pending per platform.
        flushNow(appContext, plataforma)
        pending[plataforma] = Pending(record, moradaRecolha, schedule(appContext, plataforma))
    }


    /**
     * Lê o histórico do ficheiro, ignora linhas em branco ou ilegíveis,
     * descarta registos fora da janela de retenção e limita a MAX_RECORDS.
     * Se algum registo foi descartado, reescreve o ficheiro através de um
     * ficheiro temporário.
     */
    fun load(context: Context): List<OfferRecord> {
        val file = file(context)
        if (!file.exists()) return emptyList()
        val now = System.currentTimeMillis()
        return try {
            val cutoff = now - RETENTION_MS
            val parsed = file.readLines()
                .mapNotNull { if (it.isBlank()) null else OfferRecord.fromJson(it) }
            val withinWindow = parsed.filter { it.at >= cutoff }
            // takeLast keeps the newest records only because append writes lines in arrival order.
            val kept = if (withinWindow.size > MAX_RECORDS) {
                // Guarda os mais recentes quando o volume estoura a janela.
                withinWindow.takeLast(MAX_RECORDS)
            } else {
                withinWindow
            }
            // Unreadable lines are not counted in parsed. They disappear only when retention or
            // the size limit forces a rewrite.
            val needsCompaction = kept.size != parsed.size
            if (needsCompaction) {
                val appContext = context.applicationContext
                io.execute { compact(appContext) }
            }
            kept
        } catch (e: Exception) {
            Log.w(TAG, "Histórico ilegível: ${e.message}")
            emptyList()
        }
    }

    /** Versão em background: lê no executor reader e entrega o resultado a onResult. */
    fun loadAsync(context: Context, onResult: (List<OfferRecord>) -> Unit) {
        val appContext = context.applicationContext
        reader.execute {
            val records = load(appContext)
            onResult(records)
        }
    }

    /** Runs on the io thread, so it reads and rewrites without a flush in between. */
    private fun compact(context: Context) {
        try {
            val cutoff = System.currentTimeMillis() - RETENTION_MS
            val parsed = file(context).readLines()
                .mapNotNull { if (it.isBlank()) null else OfferRecord.fromJson(it) }
            val kept = parsed.filter { it.at >= cutoff }.takeLast(MAX_RECORDS)
            // A second load queued before the first compaction ran finds nothing left to drop.
            if (kept.size != parsed.size) rewrite(context, kept)
        } catch (e: Exception) {
            Log.w(TAG, "Não foi possível limpar o histórico antigo: ${e.message}")
        }
    }

    private fun rewrite(context: Context, records: List<OfferRecord>) {
        try {
            val tmp = File(context.filesDir, "$FILE_NAME.tmp")
            // The trailing newline is added only when there are records, so the next appended line
            // starts on its own line.
            tmp.writeText(records.joinToString("\n") { it.toJson() } + if (records.isEmpty()) "" else "\n")
            // If the rename fails, the file is overwritten with the temporary file's contents.
            if (!tmp.renameTo(file(context))) {
                file(context).writeText(tmp.readText())
                tmp.delete()
            }
        } catch (e: Exception) {
            Log.w(TAG, "Não foi possível limpar o histórico antigo: ${e.message}")
        }
    }

    /** Agendado no executor - apaga ficheiro e coalescing pendentes. */
    fun clear(context: Context) {
        val appContext = context.applicationContext
        io.execute {
            // Scheduled flushes are cancelled before the file is deleted. Otherwise they would
            // recreate it with offers from before the clear. Pending offers are discarded, not
            // written.
            for (flush in pending.values) flush.task?.cancel(false)
            pending.clear()
            try {
                file(appContext).delete()
            } catch (e: Exception) {
                Log.w(TAG, "Não foi possível apagar o histórico: ${e.message}")
            }
        }
    }

    // ------------------------------------------------------------------
    // Internos (thread do io, que e serial)
    // ------------------------------------------------------------------

    private fun sameOffer(first: OfferRecord, second: OfferRecord): Boolean =
        first.platform == second.platform && abs(first.value - second.value) < 0.005

    fun flushNow(context: Context, platform: String) {
        // The entry is removed before writing, so the next event starts a new Pending. If nothing
        // is pending, nothing happens.
        val flush = pending.remove(platform) ?: return
        flush.task?.cancel(false)

        // A zona é decidida aqui, com a morada de recolha na mão (quando chegou).
        val point = flush.pickupAddress?.let { ZoneChecker.INSTANCE.pointForHistory(context, it) }
        val finalRecord = if (point == null) {
            flush.record
        } else {
            flush.record.copy(
                lat = OfferRecord.round(point.latitude),
                lng = OfferRecord.round(point.longitude)
            )
        }
        append(context, finalRecord)
        // Avisa o MarketWatch de cada registo gravado.
        MarketWatch.onRecord(context, finalRecord)
    }

    private fun schedule(context: Context, platform: String): ScheduledFuture<*> {
        return io.schedule(Runnable { flushNow(context, platform) }, FLUSH_DELAY_MS, TimeUnit.MILLISECONDS)
    }

    private fun append(context: Context, record: OfferRecord) {
        try {
            file(context).appendText(record.toJson() + "\n")
        } catch (e: Exception) {
            Log.w(TAG, "Não foi possível guardar a oferta: ${e.message}")
        }
    }

    private fun file(context: Context) = File(context.filesDir, FILE_NAME)
}
