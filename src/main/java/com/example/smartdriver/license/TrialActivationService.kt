package com.example.smartdriver.license

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.referral.ReferralApi
import com.example.smartdriver.R
import com.example.smartdriver.history.OfferTask
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GetTokenResult
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.json.JSONObject
import shift.ActionRunnable

/**
 * Ativação do trial da conta com sessão neste dispositivo: o servidor decide e devolve a licença.
 * The token is fetched first; the request runs on [executor] and its result comes back on the
 * main thread, where an obtained licence is cached before [activate]'s callback gets it.
 */
object TrialActivationService {

    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun activate(ctx: Context, onResult: (Result<LicenseInfo>) -> Unit) {
        val user = FirebaseAuth.getInstance().currentUser
        if (user == null) {
            onResult(Result.failure(Exception(ctx.getString(R.string.error_no_user))))
            return
        }
        user.getIdToken(false).addOnCompleteListener { task -> onTokenFetched(onResult, ctx, task) }
    }

    /** A failed task or a blank token fails as "authentication_failed", like the other requests. */
    @JvmStatic
    fun onTokenFetched(onResult: (Result<LicenseInfo>) -> Unit, ctx: Context, task: Task<GetTokenResult>) {
        val token = if (task.isSuccessful) task.result?.token else null
        if (token.isNullOrBlank()) {
            onResult(Result.failure(IllegalStateException("authentication_failed")))
            return
        }
        executor.execute(OfferTask(token, LicenseManager.deviceId(ctx), onResult, ctx, 1))
    }

    @JvmStatic
    fun runActivationInBackground(token: String, deviceId: String, onResult: (Result<LicenseInfo>) -> Unit, ctx: Context) {
        val result = runCatching { requestTrial(token, deviceId, ctx) }
        mainHandler.post(ActionRunnable(result, onResult, ctx, 4))
    }

    @Suppress("UNCHECKED_CAST")
    fun onActivationResult(result: Any?, onResult: (Result<LicenseInfo>) -> Unit, ctx: Context) {
        val outcome = result as Result<LicenseInfo>
        outcome.onSuccess { LicenseManager.save(ctx, it) }
        onResult(outcome)
    }

    /** POST {deviceId} to the backend's trial endpoint; a refusal fails with the app's message. */
    private fun requestTrial(token: String, deviceId: String, ctx: Context): LicenseInfo {
        val conn = (URL("${ReferralApi.baseUrl}/api/trial/activate").openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"; connectTimeout = 15000; readTimeout = 20000
            doOutput = true
            setRequestProperty("Authorization", "Bearer $token")
            setRequestProperty("Content-Type", "application/json; charset=utf-8")
            setRequestProperty("Accept", "application/json")
        }
        try {
            conn.outputStream.use { it.write(JSONObject().put("deviceId", deviceId).toString().toByteArray(Charsets.UTF_8)) }
            val body = ReferralApi.readResponseBody(conn)
            if (conn.responseCode !in 200..299) throw IllegalStateException(ctx.getString(R.string.err_trial_already_used))
            val json = JSONObject(body)
            return LicenseInfo(
                uid = json.getString("uid"),
                email = json.optString("email"),
                code = json.optString("code"),
                plan = json.getString("plan"),
                days = json.getInt("days"),
                activatedAt = json.getLong("activatedAt"),
                expiresAt = json.getLong("expiresAt"),
                deviceId = deviceId,
                status = json.optString("status", "active")
            )
        } finally {
            conn.disconnect()
        }
    }
}
