package com.example.smartdriver.license

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import com.google.gson.Gson

/**
 * Estado local da licença: a cópia em cache da última licença lida da nuvem, o e-mail da última
 * conta usada e o aviso de conflito de dispositivo.
 */
object LicenseManager {

    private const val PREFS = "smartdriver_license"
    private const val KEY_LICENSE = "license"
    private const val KEY_ACCOUNT_EMAIL = "account_email"
    private const val KEY_DEVICE_CONFLICT = "device_conflict"

    private val gson = Gson()

    private fun prefs(ctx: Context) = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** This install's id (ANDROID_ID), or "unknown" when the system gives none. */
    @SuppressLint("HardwareIds")
    fun deviceId(ctx: Context): String =
        Settings.Secure.getString(ctx.contentResolver, Settings.Secure.ANDROID_ID)
            ?.takeIf { it.isNotBlank() } ?: "unknown"

    /** A cache that can't be read counts as no licence. */
    fun cached(ctx: Context): LicenseInfo? =
        prefs(ctx).getString(KEY_LICENSE, null)?.let {
            runCatching { gson.fromJson(it, LicenseInfo::class.java) }.getOrNull()
        }

    fun save(ctx: Context, info: LicenseInfo) {
        prefs(ctx).edit().putString(KEY_LICENSE, gson.toJson(info)).apply()
    }

    fun clear(ctx: Context) {
        prefs(ctx).edit().remove(KEY_LICENSE).apply()
    }

    /** Active: a cached licence, not expired, with status "active". */
    fun isActive(ctx: Context): Boolean {
        val info = cached(ctx) ?: return false
        return !info.isExpired() && info.status == "active"
    }

    fun lastAccountEmail(ctx: Context): String? = prefs(ctx).getString(KEY_ACCOUNT_EMAIL, null)

    fun rememberAccountEmail(ctx: Context, email: String) {
        prefs(ctx).edit().putString(KEY_ACCOUNT_EMAIL, email).apply()
    }

    fun forgetRememberedAccount(ctx: Context) {
        prefs(ctx).edit().remove(KEY_ACCOUNT_EMAIL).apply()
    }

    /** The licence is bound to another device; the gate tells the user once. */
    fun markDeviceConflict(ctx: Context) {
        prefs(ctx).edit().putBoolean(KEY_DEVICE_CONFLICT, true).apply()
    }

    /** True once after markDeviceConflict; reading it clears it. */
    fun consumeDeviceConflict(ctx: Context): Boolean {
        val conflict = prefs(ctx).getBoolean(KEY_DEVICE_CONFLICT, false)
        if (conflict) prefs(ctx).edit().remove(KEY_DEVICE_CONFLICT).apply()
        return conflict
    }
}
