/*
 * Handles account creation, sign-in and license activation against Firebase Authentication and the
 * Realtime Database, and keeps a local copy through LicenseManager. Every public entry point is
 * asynchronous and reports once through a callback carrying a Result, whose failure message is
 * usually a localized string. Remote state lives under three nodes: licenses/<uid> holds the
 * license record, codes/<code> marks activation codes as used, and trialDevices/<deviceId> binds a
 * free trial to one account per device. Registration paths create the Firebase user first, then
 * check a code or trial eligibility, and delete and sign out that new user when a check rejects
 * it. License writes go through commitLicense, which saves locally only after the remote write
 * succeeds.
 */
package com.example.smartdriver.license

import android.content.Context
import android.util.Log
import android.widget.Toast
import com.example.smartdriver.R
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthUserCollisionException
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.FirebaseDatabase
import app.referral.ReferralApi

object FirebaseLicenseService {

    private const val TAG = "LicenseService"
    private const val DB_URL = "https://license-db.example"

    /**
     * Lazy, so the Firebase instances are fetched on first use rather than when the object is
     * loaded.
     */
    private val auth by lazy { FirebaseAuth.getInstance() }
    private val db by lazy { FirebaseDatabase.getInstance() }

    // Cria conta e ativa licença: trial, código de indicação ou código de ativação.
    fun register(
        ctx: Context,
        email: String,
        password: String,
        code: String,
        onResult: (Result<LicenseInfo>) -> Unit
    ) {
        // The email is trimmed and lower-cased so one address always maps to one account. The code
        // is upper-cased because it is used directly as a database key, where case matters.
        val normEmail = email.trim().lowercase()
        val normCode = code.trim().uppercase()      // opcional
        val deviceId = LicenseManager.deviceId(ctx)

        // Local helper that wraps a string resource into a failed Result.
        fun fail(resId: Int) {
            onResult(Result.failure(Exception(ctx.getString(resId))))
        }

        auth.createUserWithEmailAndPassword(normEmail, password)
            .addOnSuccessListener {
                val uid = auth.currentUser?.uid
                if (uid == null) { fail(R.string.error_register_failed); return@addOnSuccessListener }
                // A blank code means a plain trial. A non-blank code is first tried as a referral
                // code, and otherwise as an activation code under codes/.
                if (normCode.isBlank()) {
                    grantTrial(ctx, uid, normEmail, deviceId, onResult = onResult)
                    return@addOnSuccessListener
                }

                // Código de indicação: concede o trial e regista a oferta.
                val referralCode = normCode.trim().uppercase().replace(" ", "")
                // A referral code never touches codes/. It grants the same trial as a blank code,
                // and the offer is recorded only after the trial succeeds.
                if (ReferralApi.REFERRAL_CODE_PATTERN.matcher(referralCode).matches()) {
                    grantTrial(ctx, uid, normEmail, deviceId) { result ->
                        if (result.isSuccess) {
                            // Recording the offer is not awaited: onResult below runs right away,
                            // so the toast may appear after the caller has moved on. A failed
                            // capture only changes the toast text and does not fail registration.
                            ReferralApi.captureOffer(normCode, deviceId) { offerResult ->
                                val success = offerResult.isSuccess
                                Toast.makeText(
                                    ctx,
                                    if (success) R.string.promo_referral_captured else R.string.promo_referral_pending,
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }
                        onResult(result)
                    }
                    return@addOnSuccessListener
                }

                validateAndApplyCode(ctx, uid, normEmail, normCode, deviceId, onResult)
            }
            .addOnFailureListener { e ->
                val msg = e.message.orEmpty()
                // Matches substrings of Firebase's English error messages. Any other failure falls
                // back to the exception's localized message, then to error_register_failed.
                when {
                    msg.contains("already in use", ignoreCase = true) -> fail(R.string.error_email_already_used)
                    msg.contains("badly formatted", ignoreCase = true) -> fail(R.string.error_email_invalid_format)
                    msg.contains("at least 6", ignoreCase = true) -> fail(R.string.error_password_too_short)
                    else -> onResult(Result.failure(Exception(e.localizedMessage ?: ctx.getString(R.string.error_register_failed))))
                }
            }
    }

    /**
     * Enforces one trial per device. A trialDevices entry for this device owned by another uid
     * blocks the trial, while no entry or an entry owned by the same uid lets it proceed.
     * deleteNewUserOnConflict decides whether the just-created account is removed on conflict.
     */
    private fun grantTrial(
        ctx: Context,
        uid: String,
        email: String,
        deviceId: String,
        deleteNewUserOnConflict: Boolean = true,
        onResult: (Result<LicenseInfo>) -> Unit
    ) {
        db.getReference("trialDevices").child(deviceId).get()
            .addOnSuccessListener { dev ->
                val linkedUid = dev.child("uid").getValue(String::class.java)
                // Example: device X is already linked to uid A. A new user B on X gets
                // error_trial_device_used, and B is deleted and signed out through rollbackUser.
                if (dev.exists() && linkedUid != uid) {
                    val error = ctx.getString(R.string.error_trial_device_used)
                    if (deleteNewUserOnConflict) {
                        rollbackUser(error, onResult)
                    } else {
                        onResult(Result.failure(Exception(error)))
                    }
                    return@addOnSuccessListener
                }
                // The trial carries an empty code, so commitLicense marks no code. isTrial true
                // makes commitLicense claim the device.
                commitLicense(ctx, uid, email, "", "trial15", 15, deviceId, true, onResult)
            }
            .addOnFailureListener { onResult(Result.failure(Exception(ctx.getString(R.string.error_generic)))) }
    }

    /**
     * Looks up the code node. A missing node, or a code marked used by another uid, rolls back the
     * new account. A code already marked used by this same uid passes, so a repeated attempt by
     * the same account can go through.
     */
    private fun validateAndApplyCode(
        ctx: Context,
        uid: String,
        email: String,
        code: String,
        deviceId: String,
        onResult: (Result<LicenseInfo>) -> Unit
    ) {
        db.getReference("codes").child(code).get()
            .addOnSuccessListener { snap ->
                if (!snap.exists()) { rollbackUser(ctx.getString(R.string.error_code_invalid), onResult); return@addOnSuccessListener }
                val used = snap.child("used").getValue(Boolean::class.java) ?: false
                val usedBy = snap.child("usedBy").getValue(String::class.java)
                if (used && usedBy != uid) { rollbackUser(ctx.getString(R.string.error_code_used), onResult); return@addOnSuccessListener }

                // Missing plan or days fields default to a 15-day "trial" plan.
                val plan = snap.child("plan").getValue(String::class.java) ?: "trial"
                val days = (snap.child("days").getValue(Long::class.java) ?: 15L).toInt()

                // Any plan whose name begins with "trial", in any case (e.g. "TRIAL30"), is also
                // bound to the device and subject to the one-trial-per-device rule. Other plans
                // skip the device check and do not claim the device.
                if (plan.startsWith("trial", ignoreCase = true)) {
                    db.getReference("trialDevices").child(deviceId).get()
                        .addOnSuccessListener { dev ->
                            val linkedUid = dev.child("uid").getValue(String::class.java)
                            if (dev.exists() && linkedUid != uid) {
                                rollbackUser(ctx.getString(R.string.error_code_trial_device_used), onResult)
                            } else {
                                commitLicense(ctx, uid, email, code, plan, days, deviceId, true, onResult)
                            }
                        }
                        .addOnFailureListener { onResult(Result.failure(Exception(ctx.getString(R.string.error_generic)))) }
                } else {
                    commitLicense(ctx, uid, email, code, plan, days, deviceId, false, onResult)
                }
            }
            .addOnFailureListener { e ->
                Log.e(TAG, "Erro a ler código", e)
                onResult(Result.failure(Exception(ctx.getString(R.string.error_generic))))
            }
    }

    /** Conta para assinatura: sem código e sem dispositivo de trial. */
    fun registerForSubscription(
        ctx: Context,
        email: String,
        password: String,
        onResult: (Result<Unit>) -> Unit
    ) {
        // Creates the account only, and no license is written. The cached local license is cleared
        // so nothing from a previous account remains on the device.
        val normEmail = email.trim().lowercase()
        auth.createUserWithEmailAndPassword(normEmail, password)
            .addOnSuccessListener {
                LicenseManager.rememberAccountEmail(ctx, normEmail)
                LicenseManager.clear(ctx)
                onResult(Result.success(Unit))
            }
            .addOnFailureListener { e ->
                val message = authErrorMessage(ctx, e, ctx.getString(R.string.error_register_failed))
                onResult(Result.failure(Exception(message)))
            }
    }

    /**
     * Delegates entirely to TrialActivationService.
     */
    fun activateTrialForCurrentAccount(ctx: Context, onResult: (Result<LicenseInfo>) -> Unit) {
        TrialActivationService.activate(ctx, onResult)
    }

    // Login com conta existente; falha se a conta não tiver licença.
    fun login(
        ctx: Context,
        email: String,
        password: String,
        onResult: (Result<LicenseInfo>) -> Unit
    ) {
        // Reuses loginForAccess and turns its "signed in but no license" result (null) into
        // error_license_not_found.
        loginForAccess(ctx, email, password) { result ->
            result
                .onSuccess { info ->
                    if (info == null) onResult(Result.failure(Exception(ctx.getString(R.string.error_license_not_found))))
                    else onResult(Result.success(info))
                }
                .onFailure { onResult(Result.failure(it)) }
        }
    }

    /** Login para assinatura: não ativa trials nem cria dispositivos. */
    fun loginForAccess(
        ctx: Context,
        email: String,
        password: String,
        onResult: (Result<LicenseInfo?>) -> Unit
    ) {
        val normEmail = email.trim().lowercase()
        // A successful sign-in continues into fetchOptionalLicense, which also rebinds any
        // existing license to this device.
        auth.signInWithEmailAndPassword(normEmail, password)
            .addOnSuccessListener {
                val uid = auth.currentUser?.uid
                if (uid == null) {
                    onResult(Result.failure(Exception(ctx.getString(R.string.error_login_invalid))))
                    return@addOnSuccessListener
                }

                fetchOptionalLicense(ctx, uid, normEmail, onResult)
            }
            .addOnFailureListener { e ->
                val message = authErrorMessage(ctx, e, ctx.getString(R.string.error_login_invalid))
                onResult(Result.failure(Exception(message)))
            }
    }

    // Atualiza a licença local.
    fun refreshIfPossible(ctx: Context, onDone: (LicenseInfo?) -> Unit = {}) {
        // Without a signed-in user, reports null at once and leaves local state untouched.
        val uid = auth.currentUser?.uid ?: run { onDone(null); return }
        db.getReference("licenses").child(uid).get()
            .addOnSuccessListener { doc ->
                val info = toLicenseInfo(doc, uid)
                if (info != null) {
                    val deviceId = LicenseManager.deviceId(ctx)
                    // A license bound to another device clears the local copy and flags a conflict
                    // instead of saving. A blank stored deviceId, or a local id of "unknown",
                    // skips the comparison. Example: remote deviceId "A" and local "B" clears the
                    // cache, marks the conflict and gives onDone(null).
                    if (!info.deviceId.isBlank() &&
                        deviceId != "unknown" &&
                        info.deviceId != deviceId
                    ) {
                        LicenseManager.clear(ctx)
                        LicenseManager.markDeviceConflict(ctx)
                        onDone(null)
                        return@addOnSuccessListener
                    }
                    LicenseManager.save(ctx, info)
                }
                // onDone also receives null when the remote record is missing or lacks expiresAt.
                // In that case the local copy is left as it was.
                onDone(info)
            }
            .addOnFailureListener { onDone(null) }
    }

    // --- renovação por código ---
    fun redeemNewCode(ctx: Context, code: String, onResult: (Result<LicenseInfo>) -> Unit) {
        // Renewal needs a signed-in user. The email falls back to the cached license's email, then
        // to an empty string.
        val uid = auth.currentUser?.uid ?: run {
            onResult(Result.failure(Exception(ctx.getString(R.string.error_no_user))))
            return
        }
        val email = auth.currentUser?.email ?: LicenseManager.cached(ctx)?.email.orEmpty()
        val normCode = code.trim().uppercase()
        val deviceId = LicenseManager.deviceId(ctx)

        db.getReference("codes").child(normCode).get().addOnSuccessListener { snap ->
            if (!snap.exists()) {
                onResult(Result.failure(Exception(ctx.getString(R.string.error_code_invalid)))); return@addOnSuccessListener
            }
            val used = snap.child("used").getValue(Boolean::class.java) ?: false
            // Any used code is refused here, even one used by this same account, unlike
            // validateAndApplyCode.
            if (used) { onResult(Result.failure(Exception(ctx.getString(R.string.error_code_used)))); return@addOnSuccessListener }

            val plan = snap.child("plan").getValue(String::class.java) ?: "trial"
            val days = (snap.child("days").getValue(Long::class.java) ?: 15L).toInt()

            val now = System.currentTimeMillis()
            val current = LicenseManager.cached(ctx)
            // Extends from the later of now and the cached expiry. Example: a cached expiry 5 days
            // ahead plus a 30-day code gives an expiry 35 days from now, while an expired license
            // counts from now. The base comes from the local cache, not the remote record.
            val base = maxOf(now, current?.expiresAt ?: now)   // 👈 estende a partir do fim atual
            val lic = LicenseInfo(
                uid = uid,
                email = email,
                code = normCode,
                plan = plan,
                days = days,
                activatedAt = now,
                expiresAt = base + days * 86_400_000L,
                deviceId = deviceId,
                status = "active"
            )


            // The license and the code's used flags go into one multi-path updateChildren call,
            // which Firebase applies all together or not at all. The local save happens only after
            // the server confirms.
            val updates: Map<String, Any?> = hashMapOf(
                "/licenses/$uid" to toMap(lic),
                "/codes/$normCode/used" to true,
                "/codes/$normCode/usedBy" to uid
            )

            db.reference.updateChildren(updates)
                .addOnSuccessListener { LicenseManager.save(ctx, lic); onResult(Result.success(lic)) }
                .addOnFailureListener { e -> onResult(Result.failure(Exception(e.localizedMessage ?: "Falha ao renovar."))) }
        }.addOnFailureListener { onResult(Result.failure(Exception(ctx.getString(R.string.error_generic)))) }
    }

    /**
     * Gets a Firebase account ready for a later trial activation without writing any license. If
     * creation fails, LicenseTaskListener receives the error together with the email, password and
     * accountReady, so the account can be signed into instead.
     */
    fun prepareAccountForTrial(
        ctx: Context,
        email: String,
        password: String,
        onResult: (Result<Unit>) -> Unit
    ) {
        val normEmail = email.trim().lowercase()
        // Runs on successful creation or sign-in. It remembers the email and clears any cached
        // license left from a previous account.
        fun accountReady() {
            LicenseManager.rememberAccountEmail(ctx, normEmail)
            LicenseManager.clear(ctx)
            onResult(Result.success(Unit))
        }

        auth.createUserWithEmailAndPassword(normEmail, password)
            .addOnSuccessListener { accountReady() }
            .addOnFailureListener(LicenseTaskListener(onResult, ctx, normEmail, password, ::accountReady))
    }

    /** The account could not be created (LicenseTaskListener): an existing one signs in instead. */
    @JvmStatic
    fun onRequestFailure(
        onResult: (Result<Unit>) -> Unit,
        ctx: Context,
        normEmail: String,
        password: String,
        accountReady: () -> Unit,
        createError: Exception
    ) {
        // Only a collision, meaning the email is already registered, leads to signing in with the
        // same password. Every other creation error is mapped through authErrorMessage and
        // reported.
        if (createError !is FirebaseAuthUserCollisionException) {
            val message = authErrorMessage(ctx, createError, ctx.getString(R.string.error_register_failed))
            onResult(Result.failure(Exception(message)))
            return
        }

        // A conta já existe: entra com ela.
        auth.signInWithEmailAndPassword(normEmail, password)
            .addOnSuccessListener { accountReady() }
            .addOnFailureListener { loginError ->
                val message = authErrorMessage(ctx, loginError, ctx.getString(R.string.error_login_invalid))
                onResult(Result.failure(Exception(message)))
            }
    }

    /**
     * Reads licenses/<uid>. A missing record, or one without expiresAt, is a success with null and
     * clears the local cache. Otherwise the license is rebound to this device and saved locally.
     */
    private fun fetchOptionalLicense(
        ctx: Context,
        uid: String,
        email: String,
        onResult: (Result<LicenseInfo?>) -> Unit
    ) {
        fun fail(resId: Int) {
            onResult(Result.failure(Exception(ctx.getString(resId))))
        }

        db.getReference("licenses").child(uid).get()
            .addOnSuccessListener { doc ->
                val license = toLicenseInfo(doc, uid)
                // The email is remembered whether or not a license exists.
                LicenseManager.rememberAccountEmail(ctx, email)
                if (license == null) {
                    LicenseManager.clear(ctx)
                    onResult(Result.success(null))
                    return@addOnSuccessListener
                }
                val deviceId = LicenseManager.deviceId(ctx)
                // The remote write of deviceId and lastLoginAt is not awaited. runCatching only
                // catches exceptions thrown while starting it, and the local save and result go
                // ahead whatever the write's outcome.
                runCatching {
                    db.getReference("licenses").child(uid).updateChildren(
                        mapOf("deviceId" to deviceId, "lastLoginAt" to System.currentTimeMillis())
                    )
                }
                val refreshed = license.copy(deviceId = deviceId)
                LicenseManager.save(ctx, refreshed)
                onResult(Result.success(refreshed))
            }
            .addOnFailureListener { fail(R.string.error_generic) }
    }

    private fun fetchLicense(
        ctx: Context,
        uid: String,
        onResult: (Result<LicenseInfo>) -> Unit
    ) {
        db.getReference("licenses").child(uid).get()
            .addOnSuccessListener { doc ->
                val license = toLicenseInfo(doc, uid)
                if (license == null) {
                    onResult(Result.failure(Exception(ctx.getString(R.string.error_license_not_found))))
                    return@addOnSuccessListener
                }
                val deviceId = LicenseManager.deviceId(ctx)
                try {
                    db.getReference("licenses").child(uid).updateChildren(
                        mapOf("deviceId" to deviceId, "lastLoginAt" to System.currentTimeMillis())
                    )
                } catch (e: Exception) {
                    // erro ignorado
                }
                val refreshed = license.copy(deviceId = deviceId)
                LicenseManager.save(ctx, refreshed)
                onResult(Result.success(refreshed))
            }
            .addOnFailureListener { onResult(Result.failure(Exception(ctx.getString(R.string.error_generic)))) }
    }

    /**
     * Builds a license running from now for the given days; for example, 15 days gives expiresAt =
     * now + 1,296,000,000 ms. The multiplication is done in Long, since 86_400_000L widens the Int
     * days. The license is written, and a non-blank code is also marked as used by this uid.
     */
    private fun commitLicense(
        ctx: Context,
        uid: String,
        email: String,
        code: String,
        plan: String,
        days: Int,
        deviceId: String,
        isTrial: Boolean,
        onDone: (Result<LicenseInfo>) -> Unit
    ) {
        val now = System.currentTimeMillis()
        val lic = LicenseInfo(
            uid = uid,
            email = email,
            code = code,
            plan = plan,
            days = days,
            activatedAt = now,
            expiresAt = now + days * 86_400_000L,
            deviceId = deviceId,
            status = "active"
        )

        // Keys starting with "/" are paths from the database root. The whole license node is
        // replaced by toMap's fields.
        val updates = hashMapOf<String, Any?>("/licenses/$uid" to toMap(lic))
        if (code.isNotBlank()) {
            updates["/codes/$code/used"]   = true
            updates["/codes/$code/usedBy"] = uid
        }

        val writeUpdates: () -> Unit = {
            db.reference.updateChildren(updates)
                .addOnSuccessListener { LicenseManager.save(ctx, lic); onDone(Result.success(lic)) }
                .addOnFailureListener { e ->
                    onDone(Result.failure(Exception(e.localizedMessage ?: ctx.getString(R.string.error_license_save_failed))))
                }
        }

        // Trial 1 dispositivo uma vez
        if (isTrial) {
            // The claim stores the owning uid, the time and the code. grantTrial and
            // validateAndApplyCode read the uid later to detect reuse.
            db.getReference("trialDevices").child(deviceId).updateChildren(
                mapOf("uid" to uid, "at" to now, "code" to code)
            ).addOnSuccessListener { writeUpdates() }
                .addOnFailureListener { onDone(Result.failure(Exception(ctx.getString(R.string.error_generic)))) }
        } else writeUpdates()
    }

    /**
     * Uses the same substring matching as register's failure handler, plus the sign-in cases for
     * an unknown user and a wrong password. Otherwise it returns the localized message, then the
     * given fallback.
     */
    private fun authErrorMessage(ctx: Context, e: Exception, fallback: String): String {
        val msg = e.message
        return when {
            msg != null && msg.contains("already in use", ignoreCase = true) ->
                ctx.getString(R.string.error_email_already_used)
            msg != null && msg.contains("badly formatted", ignoreCase = true) ->
                ctx.getString(R.string.error_email_invalid_format)
            msg != null && msg.contains("at least 6", ignoreCase = true) ->
                ctx.getString(R.string.error_password_too_short)
            msg != null && msg.contains("no user record", ignoreCase = true) ->
                ctx.getString(R.string.error_user_not_found)
            msg != null && (msg.contains("password is invalid", ignoreCase = true) ||
                msg.contains("credential is incorrect", ignoreCase = true)) ->
                ctx.getString(R.string.error_wrong_password)
            else -> e.localizedMessage ?: fallback
        }
    }

    /**
     * Deletes the current Firebase user and signs out, then reports the message. The delete is not
     * awaited, so the failure is reported whether or not deletion succeeds.
     */
    private fun rollbackUser(msg: String, onDone: (Result<LicenseInfo>) -> Unit) {
        auth.currentUser?.delete()
        auth.signOut()
        onDone(Result.failure(Exception(msg)))
    }

    /**
     * expiresAt is the only required field; without it the record counts as no license. Other
     * fields default to empty, 0 or "active", and uid comes from the argument because it is the
     * node key.
     */
    private fun toLicenseInfo(doc: DataSnapshot, uid: String): LicenseInfo? {
        if (!doc.exists()) return null
        val expiresAt = doc.child("expiresAt").getValue(Long::class.java) ?: return null
        return LicenseInfo(
            uid = uid,
            email = doc.child("email").getValue(String::class.java) ?: "",
            code = doc.child("code").getValue(String::class.java) ?: "",
            plan = doc.child("plan").getValue(String::class.java) ?: "",
            days = (doc.child("days").getValue(Long::class.java) ?: 0L).toInt(),
            activatedAt = doc.child("activatedAt").getValue(Long::class.java) ?: 0L,
            expiresAt = expiresAt,
            deviceId = doc.child("deviceId").getValue(String::class.java) ?: "",
            status = doc.child("status").getValue(String::class.java) ?: "active"
        )
    }

    /**
     * uid is left out because it is the key under licenses/. days is written as an Int and read
     * back by toLicenseInfo as a Long.
     */
    private fun toMap(l: LicenseInfo) = mapOf(
        "email" to l.email, "code" to l.code, "plan" to l.plan, "days" to l.days,
        "activatedAt" to l.activatedAt, "expiresAt" to l.expiresAt,
        "deviceId" to l.deviceId, "status" to l.status
    )
}
