package com.example.smartdriver.license

/**
 * Uma licença, como guardada em `licenses/{uid}`. Os instantes são milissegundos desde a época.
 */
data class LicenseInfo(
    val uid: String,
    val email: String,
    val code: String,
    val plan: String,
    val days: Int,
    val activatedAt: Long,
    val expiresAt: Long,
    val deviceId: String,
    val status: String
) {
    fun isExpired(): Boolean = System.currentTimeMillis() >= expiresAt

    /** Whole days left, a started day counting as one; 0 once expired. */
    fun daysRemaining(): Int =
        ((expiresAt - System.currentTimeMillis() + DAY_MS - 1) / DAY_MS).coerceAtLeast(0L).toInt()

    private companion object {
        const val DAY_MS = 86_400_000L
    }
}
