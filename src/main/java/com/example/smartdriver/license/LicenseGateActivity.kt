/*
 * Picks one of five access modes when the screen opens, based on the requested flow extra, whether
 * a Firebase user is signed in, the cached license and the last account email, then reconfigures
 * one shared layout for that mode. The primary button dispatches on the current mode to account
 * creation, login, trial activation or the plans screen. Each of these runs through a
 * FirebaseLicenseService callback that returns to the UI thread. Paths that leave the screen end
 * either in the plans screen or, for an active unexpired license, in onboarding or the main
 * screen, and each one finishes this activity. The toggle switches modes, and password reset goes
 * straight through Firebase Auth.
 */
package com.example.smartdriver.license

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.example.smartdriver.MainActivity
import com.example.smartdriver.R
import com.example.smartdriver.SubscriptionActivity
import com.example.smartdriver.permissions.OnboardingActivity
import com.example.smartdriver.utils.Branding
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthException
import com.google.firebase.auth.FirebaseAuthInvalidUserException
import databinding.ActivityLicenseGateBinding

/**
 * Gate de acesso. Modo:
 *  - REGISTER_TRIAL        → e-mail/senha novos → cria conta + ativação do trial.
 *  - REGISTER_SUBSCRIPTION → cria conta e exige escolher plano.
 *  - ACTIVATE_TRIAL        → sessão existente sem licença → ativar o trial.
 *  - LOGIN                 → e-mail já registrado → valida contra a nuvem.
 *  - RENEW                 → sessão válida com plano vencido → escolher plano/cancelar.
 *
 * "Recuperar senha" envia o RESET PADRÃO Firebase (Auth).
 */
class LicenseGateActivity : AppCompatActivity() {

    /**
     * ACTIVATE_TRIAL and RENEW hide the e-mail and password fields, because they act on the
     * session that is already signed in.
     */
    enum class Mode { REGISTER_TRIAL, REGISTER_SUBSCRIPTION, ACTIVATE_TRIAL, LOGIN, RENEW }

    private lateinit var binding: ActivityLicenseGateBinding
    /** Último e-mail usado para acesso; pré-preenche o campo no login. */
    private var knownEmail: String? = null
    /**
     * Current screen state; applyMode renders it, and onPrimaryClick, onToggleClick and onResume
     * branch on it.
     */
    private var mode = Mode.REGISTER_TRIAL
    /**
     * Raw value of the flow extra, or null when the screen was opened without one.
     * onLoginCompleted reads it again to decide whether a login without a license goes on to start
     * a trial.
     */
    private var requestedFlow: String? = null
    /**
     * Registration mode that the LOGIN toggle returns to, so a subscription flow never falls back
     * into trial registration.
     */
    private var registrationFallback = Mode.REGISTER_TRIAL

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLicenseGateBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.appMark.text = Branding.mark()

        binding.btnPrimary.setOnClickListener { onPrimaryClick() }
        binding.btnToggle.setOnClickListener { onToggleClick() }
        binding.tvForgotPassword.setOnClickListener { onForgotPasswordClick() }
        binding.tilConfirmPassword.visibility = View.GONE
        binding.tvResetSuccess.visibility = View.GONE

        // Último e-mail usado, para pré-preencher o login.
        knownEmail = LicenseManager.lastAccountEmail(this)

        // Any value other than the three flow constants, including a missing extra, matches none
        // of the flow branches below and is handled as "no flow requested".
        requestedFlow = intent.getStringExtra(EXTRA_FLOW)
        val cached = LicenseManager.cached(this)
        val loggedIn = FirebaseAuth.getInstance().currentUser != null
        registrationFallback =
            if (requestedFlow == FLOW_SUBSCRIPTION) Mode.REGISTER_SUBSCRIPTION
            else Mode.REGISTER_TRIAL

        // A signed-in user asking for a subscription skips the form entirely. Returning here also
        // leaves applyMode unused.
        if (requestedFlow == FLOW_SUBSCRIPTION && loggedIn) {
            openPlans()
            return
        }

        // The first matching branch wins. For example, flow "trial", signed in, no cached license
        // gives ACTIVATE_TRIAL even if an e-mail is known. Flow "trial", not signed in, known
        // e-mail gives LOGIN. No flow with an expired cache and a session gives RENEW. The same
        // expired cache without a session but with a known e-mail gives LOGIN.
        mode = when {
            requestedFlow == FLOW_LOGIN -> Mode.LOGIN
            requestedFlow == FLOW_TRIAL && loggedIn && cached == null -> Mode.ACTIVATE_TRIAL
            requestedFlow == FLOW_TRIAL && knownEmail != null -> Mode.LOGIN
            requestedFlow == FLOW_TRIAL -> Mode.REGISTER_TRIAL
            requestedFlow == FLOW_SUBSCRIPTION && knownEmail != null -> Mode.LOGIN
            requestedFlow == FLOW_SUBSCRIPTION -> Mode.REGISTER_SUBSCRIPTION
            // Sem fluxo pedido: renovação, login ou novo cadastro.
            cached != null && cached.isExpired() && loggedIn -> Mode.RENEW
            knownEmail != null -> Mode.LOGIN
            else -> Mode.REGISTER_TRIAL
        }
        applyMode()
        // This runs after applyMode, which hides tvError, so the conflict message stays visible.
        if (LicenseManager.consumeDeviceConflict(this)) {
            showError(getString(R.string.err_license_device_conflict))
        }
    }

    override fun onResume() {
        super.onResume()
        // Em renovação, segue assim que a licença estiver ativa.
        if (mode == Mode.RENEW && LicenseManager.isActive(this)) goNext()
    }

    private fun applyMode() {
        binding.tvError.visibility = View.GONE
        binding.tvResetSuccess.visibility = View.GONE
        binding.tilConfirmPassword.visibility = View.GONE
        // Only LOGIN offers password reset; every other mode hides the link.
        binding.tvForgotPassword.visibility = if (mode == Mode.LOGIN) View.VISIBLE else View.GONE
        when (mode) {
            Mode.REGISTER_TRIAL -> {
                showCredentials(true)
                binding.btnPrimary.setText(R.string.license_btn_start_trial)
                binding.tvSubtitle.setText(R.string.license_subtitle_register)
                binding.btnToggle.setText(R.string.license_toggle_to_login)
            }
            Mode.REGISTER_SUBSCRIPTION -> {
                showCredentials(true)
                binding.btnPrimary.setText(R.string.license_btn_start_subscription)
                binding.tvSubtitle.setText(R.string.license_subtitle_register_subscription)
                binding.btnToggle.setText(R.string.license_toggle_to_login)
            }
            Mode.LOGIN -> {
                showCredentials(true)
                binding.btnPrimary.setText(R.string.license_btn_login)
                binding.tvSubtitle.setText(R.string.license_subtitle_login)
                binding.btnToggle.setText(
                    if (registrationFallback == Mode.REGISTER_SUBSCRIPTION)
                        R.string.license_toggle_to_register_subscription
                    else
                        R.string.license_toggle_to_register
                )
                // The field is pre-filled only when it is blank, so toggling back to LOGIN keeps
                // whatever the user has already typed.
                if (binding.etEmail.text.isNullOrBlank()) knownEmail?.let { binding.etEmail.setText(it) }
            }
            Mode.ACTIVATE_TRIAL -> {
                showCredentials(false)
                binding.btnPrimary.setText(R.string.license_btn_activate_trial)
                binding.tvSubtitle.setText(R.string.license_subtitle_activate_trial)
                binding.btnToggle.setText(R.string.license_toggle_to_account)
            }
            Mode.RENEW -> {
                showCredentials(false)
                binding.btnPrimary.setText(R.string.license_btn_renew)
                binding.tvSubtitle.setText(R.string.license_subtitle_renew)
                binding.btnToggle.setText(R.string.license_toggle_to_other_account)
            }
        }
    }

    /**
     * ACTIVATE_TRIAL and RENEW act without credentials; the three remaining modes read the form.
     */
    private fun onPrimaryClick() {
        when (mode) {
            Mode.ACTIVATE_TRIAL -> activateCurrentTrial()
            Mode.RENEW -> openPlans()
            else -> credentialsPrimaryAction()
        }
    }

    /**
     * Validation runs before any network call. An empty e-mail is rejected first, then a password
     * shorter than 6 characters; for example, "abc12" (5) shows the weak-password error. The
     * password is not trimmed, so spaces count toward the length.
     */
    private fun credentialsPrimaryAction() {
        val email = binding.etEmail.text?.toString()?.trim().orEmpty()
        val password = binding.etPassword.text?.toString() ?: ""

        if (email.isEmpty()) {
            showError(getString(R.string.err_login_no_email)); return
        }
        if (password.length < 6) {
            showError(getString(R.string.err_auth_weak_password)); return
        }
        setLoading(true)
        when (mode) {
            // On success the loading state is deliberately left on, because activateCurrentTrial
            // sets it again and clears it when activation finishes. Only a failure clears it here.
            Mode.REGISTER_TRIAL -> FirebaseLicenseService.prepareAccountForTrial(this, email, password) { result ->
                runOnUiThread {
                    result.fold(
                        onSuccess = { activateCurrentTrial() },
                        onFailure = {
                            setLoading(false)
                            showError(it.message ?: getString(R.string.err_generic))
                        }
                    )
                }
            }
            // A new subscription account always goes to plan selection; no license is checked
            // here.
            Mode.REGISTER_SUBSCRIPTION -> FirebaseLicenseService.registerForSubscription(this, email, password) { result ->
                runOnUiThread {
                    setLoading(false)
                    result.fold(
                        onSuccess = { openPlans() },
                        onFailure = { showError(it.message ?: getString(R.string.err_generic)) }
                    )
                }
            }
            Mode.LOGIN -> FirebaseLicenseService.loginForAccess(this, email, password) { result ->
                runOnUiThread {
                    setLoading(false)
                    result.fold(
                        onSuccess = { onLoginCompleted(it) },
                        onFailure = { showError(it.message ?: getString(R.string.err_generic)) }
                    )
                }
            }
            else -> Unit
        }
    }

    /**
     * Used both by the ACTIVATE_TRIAL button and after trial registration or a license-less login.
     * It relies on the Firebase user that is current at that moment. When the failure carries no
     * message, the trial-already-used text is shown.
     */
    private fun activateCurrentTrial() {
        setLoading(true)
        FirebaseLicenseService.activateTrialForCurrentAccount(this) { result ->
            runOnUiThread {
                setLoading(false)
                result.fold(
                    onSuccess = { onLicenseObtained(it) },
                    onFailure = {
                        showError(it.message ?: getString(R.string.err_trial_already_used))
                    }
                )
            }
        }
    }

    /**
     * An active, unexpired license continues to the app. No license during a trial flow starts the
     * trial. Every other case, including no license outside a trial flow, an expired license or a
     * status other than "active", opens the plans screen.
     */
    private fun onLoginCompleted(info: LicenseInfo?) {
        if (info != null && !info.isExpired() && info.status == "active") {
            onLicenseObtained(info)
        } else if (info == null && requestedFlow == FLOW_TRIAL) {
            activateCurrentTrial()
        } else {
            openPlans()
        }
    }

    /**
     * Leaving ACTIVATE_TRIAL or RENEW signs out and clears the locally stored license before
     * showing LOGIN, so the next login starts from a clean session.
     */
    private fun onToggleClick() {
        mode = when (mode) {
            Mode.REGISTER_TRIAL, Mode.REGISTER_SUBSCRIPTION -> Mode.LOGIN
            Mode.LOGIN -> registrationFallback
            else -> {
                FirebaseAuth.getInstance().signOut()
                LicenseManager.clear(this)
                Mode.LOGIN
            }
        }
        applyMode()
    }

    /**
     * On the failing branch, applyMode runs before showError because applyMode hides tvError.
     */
    private fun onLicenseObtained(info: LicenseInfo) {
        if (!info.isExpired() && info.status == "active") {
            // The toast formats the day count from daysRemaining into the license_activated
            // string.
            Toast.makeText(this, getString(R.string.license_activated, info.daysRemaining()), Toast.LENGTH_LONG).show()
            goNext()
        } else {
            mode = Mode.RENEW
            applyMode()
            showError(getString(R.string.err_license_expired_login))
        }
    }

    /**
     * Finishing removes the gate from the back stack, so Back from the plans screen does not
     * return here.
     */
    private fun openPlans() {
        startActivity(Intent(this, SubscriptionActivity::class.java))
        finish()
    }

    /**
     * The onboarding_done flag in the app's private preferences chooses the main screen when it is
     * true; when it is missing or false, onboarding opens instead. Finishing the gate keeps it off
     * the back stack.
     */
    private fun goNext() {
        val prefs = getSharedPreferences("smartdriver_prefs", MODE_PRIVATE)
        val next = if (prefs.getBoolean("onboarding_done", false)) MainActivity::class.java
        else OnboardingActivity::class.java
        startActivity(Intent(this, next))
        finish()
    }

    private fun onForgotPasswordClick() {
        // The reset address is trimmed and lowercased before sending; an empty result stops with a
        // message and moves focus to the e-mail field.
        val email = binding.etEmail.text?.toString()?.trim()?.lowercase().orEmpty()
        if (email.isEmpty()) {
            showError(getString(R.string.err_reset_no_email))
            binding.etEmail.requestFocus()
            return
        }
        setLoading(true)
        // Envio explícito para confirmar se o Firebase Auth aceitou o pedido de redefinição.
        FirebaseAuth.getInstance().sendPasswordResetEmail(email)
            .addOnCompleteListener { task ->
                runOnUiThread {
                    setLoading(false)
                    if (task.isSuccessful) {
                        binding.tvError.visibility = View.GONE
                        showResetSentDialog(email)
                    } else {
                        showError(resetErrorMessage(task.exception))
                    }
                }
            }
    }

    /**
     * FirebaseAuthInvalidUserException is a subclass of FirebaseAuthException, so it has to be
     * tested first to get the account-not-found text. Other errors containing "network" in any
     * case map to the network text. Anything else uses the localized message, or the generic send
     * error when the error or its message is null.
     */
    private fun resetErrorMessage(error: Exception?): String = when (error) {
        is FirebaseAuthInvalidUserException -> getString(R.string.err_reset_account_not_found)
        is FirebaseAuthException -> getString(R.string.err_reset_failed)
        else -> if (error?.message?.contains("network", ignoreCase = true) == true) {
            getString(R.string.err_reset_network)
        } else {
            error?.localizedMessage ?: getString(R.string.err_reset_send)
        }
    }

    /**
     * All three actions are disabled together so that no second request can start while one is
     * pending.
     */
    private fun setLoading(loading: Boolean) {
        binding.primaryProgress.visibility = if (loading) View.VISIBLE else View.GONE
        binding.btnPrimary.isEnabled = !loading
        binding.btnToggle.isEnabled = !loading
        binding.tvForgotPassword.isEnabled = !loading
    }

    private fun showCredentials(show: Boolean) {
        binding.tilEmail.visibility = if (show) View.VISIBLE else View.GONE
        binding.tilPassword.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun showError(message: String) {
        binding.tvError.text = message
        binding.tvError.visibility = View.VISIBLE
    }

    /**
     * The dialog message is filled with the address the reset was sent to and the fixed
     * RESET_SENDER.
     */
    private fun showResetSentDialog(email: String) {
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.reset_sent_title)
            .setMessage(getString(R.string.reset_sent_success_message, email, RESET_SENDER))
            .setPositiveButton(R.string.reset_got_it, null)
            .show()
    }

    /**
     * The factory methods below are the only places that set EXTRA_FLOW here, each with one of the
     * three flow values that onCreate recognises.
     */
    companion object {
        private const val EXTRA_FLOW = "license_flow"
        private const val FLOW_TRIAL = "trial"
        private const val FLOW_SUBSCRIPTION = "subscription"
        private const val FLOW_LOGIN = "login"
        private const val RESET_SENDER = "noreply@auth-project.example"

        fun trialIntent(context: Context): Intent =
            Intent(context, LicenseGateActivity::class.java).putExtra(EXTRA_FLOW, FLOW_TRIAL)

        fun subscriptionIntent(context: Context): Intent =
            Intent(context, LicenseGateActivity::class.java).putExtra(EXTRA_FLOW, FLOW_SUBSCRIPTION)

        fun loginIntent(context: Context): Intent =
            Intent(context, LicenseGateActivity::class.java).putExtra(EXTRA_FLOW, FLOW_LOGIN)

    }
}
