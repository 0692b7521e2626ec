/*
 * Calls the referral backend over HTTP, authenticated with a Firebase ID token as a Bearer header.
 * fetchReferralInfo and claimReferral block the calling thread. Both read the body through
 * readResponseBody and throw IllegalStateException carrying the server's error text on a non-2xx
 * status. captureOffer gets a token first, then claims, and posts the outcome through mainHandler.
 */
package app.referral

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GetTokenResult
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.regex.Pattern
import org.json.JSONException
import org.json.JSONObject

object ReferralApi {
    /**
     * Matches "SD-" followed by two groups of four characters from the listed set, e.g.
     * "SD-ACDE-FGHJ".
     */
    val REFERRAL_CODE_PATTERN: Pattern = Pattern.compile("^SD-[ACDEFGHJKLMNPQRTUVWXYZ234679]{4}-[ACDEFGHJKLMNPQRTUVWXYZ234679]{4}$")
    /**
     * Tasks submitted here run one at a time, in submission order.
     */
    val executor: ExecutorService = Executors.newSingleThreadExecutor()

    val mainHandler = Handler(Looper.getMainLooper())

    /** Base URL of the backend: the smartdriver.backend system property, else this machine. */
    val baseUrl: String = System.getProperty("smartdriver.backend") ?: "http://localhost:8765"

    /**
     * With no signed-in user, validCallback gets a failed Result at once, on the calling thread.
     * Otherwise both callbacks go to MultiTaskHandler, and getIdToken(false) does not force a
     * token refresh.
     */
    fun fetchIdToken(validCallback: (Any?) -> Any?, invalidCallback: (Any?) -> Any?) {
        val user = FirebaseAuth.getInstance().currentUser
        if (user == null) {
            validCallback(Result.failure<Any?>(IllegalStateException("authentication_required")))
            return
        }
        @Suppress("UNCHECKED_CAST")
        user.getIdToken(false).addOnCompleteListener(MultiTaskHandler(validCallback, invalidCallback) as OnCompleteListener<GetTokenResult>)
    }

    @Throws(IOException::class, JSONException::class)
    fun fetchReferralInfo(token: String): Invite {
        // Connects within 15 s and reads within 20 s.
        val conn = (URL("$baseUrl/api/referral/code").openConnection() as HttpURLConnection).apply {
            requestMethod = "GET"; connectTimeout = 15000; readTimeout = 20000
            setRequestProperty("Authorization", "Bearer $token")
            setRequestProperty("Accept", "application/json")
        }
        try {
            val body = readResponseBody(conn)
            // The body is read before the status check so the error text can be pulled from it.
            if (conn.responseCode !in 200..299) throw IllegalStateException(extractErrorMessage(body))
            val json = JSONObject(body)
            // "code" is required, and getString throws JSONException without it. The other fields
            // default to 0, except rewardDays, which defaults to 30.
            return Invite(json.getString("code"), json.optInt("rewarded", 0), json.optInt("daysEarned", 0), json.optInt("rewardDays", 30), json.optInt("capLeft", 0))
        } finally {
            // The connection is closed even when parsing or the status check throws.
            conn.disconnect()
        }
    }

    /**
     * Sends {"code", "deviceId"} as UTF-8 JSON. It returns normally only on a 2xx status and
     * otherwise throws.
     */
    fun claimReferral(code: String, deviceId: String, token: String) {
        val conn = (URL("$baseUrl/api/referral/claim").openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"; connectTimeout = 15000; readTimeout = 20000
            doOutput = true
            setRequestProperty("Authorization", "Bearer $token")
            setRequestProperty("Content-Type", "application/json; charset=utf-8")
            setRequestProperty("Accept", "application/json")
        }
        try {
            conn.outputStream.use { it.write(JSONObject().put("code", code).put("deviceId", deviceId).toString().toByteArray(Charsets.UTF_8)) }
            val body = readResponseBody(conn)
            if (conn.responseCode !in 200..299) throw IllegalStateException(extractErrorMessage(body))
        } finally {
            conn.disconnect()
        }
    }

    /** Claims [code] for this device as the signed-in user; the outcome comes on the main thread. */
    fun captureOffer(code: String, deviceId: String, onResult: (Result<Unit>) -> Unit) {
        @Suppress("UNCHECKED_CAST")
        fetchIdToken({ onResult(it as Result<Unit>) }, { token ->
            val result = runCatching { claimReferral(code, deviceId, token as String) }
            mainHandler.post { onResult(result) }
        })
    }

    @Throws(IOException::class)
    fun readResponseBody(conn: HttpURLConnection): String {
        // errorStream may be null, and then the body is "".
        val stream = if (conn.responseCode in 200..299) conn.inputStream else conn.errorStream
        return stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: ""
    }

    fun extractErrorMessage(body: String): String {
        // A body that is not JSON, or has no "error" field, yields "erro".
        return runCatching { JSONObject(body).optString("error", "erro") }.getOrDefault("erro")
    }
}
