package com.example.smartdriver.history

import android.content.Context
import android.content.SharedPreferences

/**
 * Recalibração manual dos limiares com caducidade.
 *
 * Os limiares aplicados valem durante DURATION_MS; depois disso, ou se
 * forem inválidos, são apagados na leitura seguinte.
 */
object TemporaryThreshold {
    /**
     * This is the same prefs file as OfferLedger's history switch. The keys here are separate.
     */
    private const val PREFS = "smartdriver_history_prefs"

    /** Quanto tempo vigoram os limiares aplicados. */
    const val DURATION_MS = 120 * 60_000L

    private const val KEY_POOR = "tempPoorHour"
    private const val KEY_GOOD = "tempGoodHour"
    private const val KEY_UNTIL = "tempUntil"

    /** Janela recalibrada que ainda vigora. `until` em epoch millis. */
    data class Active(val poorHour: Double, val goodHour: Double, val until: Long)

    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** A janela activa, ou null. Caducada é apagada à leitura (lazy). */
    fun active(context: Context): Active? {
        val p = prefs(context)
        val until = p.getLong(KEY_UNTIL, 0L)
        /**
         * 0 means nothing has been applied, or the values were cleared.
         */
        if (until <= 0L) return null
        /**
         * Expiry is checked only when this is read. The expiry instant itself already counts as
         * expired.
         */
        if (System.currentTimeMillis() >= until) {
            clear(context)
            return null
        }
        val poor = p.getFloat(KEY_POOR, 0f).toDouble()
        val good = p.getFloat(KEY_GOOD, 0f).toDouble()
        /**
         * Non-positive values are treated as invalid and wiped. There is no check that poor is
         * below good.
         */
        if (poor <= 0.0 || good <= 0.0) {
            clear(context)
            return null
        }
        return Active(poor, good, until)
    }

    fun apply(context: Context, poorHour: Double, goodHour: Double) {
        // Values are stored as Float, so they keep about 7 significant digits. until is now plus
        // 7_200_000 ms (2 h).
        prefs(context).edit()
            .putFloat(KEY_POOR, poorHour.toFloat())
            .putFloat(KEY_GOOD, goodHour.toFloat())
            .putLong(KEY_UNTIL, System.currentTimeMillis() + DURATION_MS)
            .apply()
    }

    fun clear(context: Context) {
        prefs(context).edit()
            .remove(KEY_POOR)
            .remove(KEY_GOOD)
            .remove(KEY_UNTIL)
            .apply()
    }
}
