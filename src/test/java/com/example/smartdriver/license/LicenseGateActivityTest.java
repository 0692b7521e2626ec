/*
 * Drives the licence gate screen under Robolectric against a local backend. Each test checks which
 * mode the gate opens in, what its primary button says, which fields and errors show, and which
 * screen it starts next. Tests build the activity from one of the companion's flow intents or a
 * plain intent, type credentials through submit, and click. Then they either idle the main looper
 * or poll LocalBackend.waitFor until the error view appears. Firebase sign-in state is shared
 * across tests, so signedOut runs around every test, and random addresses keep registrations from
 * colliding in the backend.
 */
package com.example.smartdriver.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.example.smartdriver.R;
import com.example.smartdriver.SubscriptionActivity;
import com.example.smartdriver.referral.LocalBackend;
import com.google.firebase.auth.FirebaseAuth;

import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LicenseGateActivityTest {
    /**
     * Registration and login succeed with this password elsewhere in the class, while the
     * five-character password in credentialsAreCheckedBeforeAnAccountIsMade is refused as weak.
     */
    private static final String PASSWORD = "secret1";
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs both before and after each test, so no test inherits a signed-in user from another and
     * none leaves one behind.
     */
    @Before
    @After
    public void signedOut() throws Exception {
        LocalBackend.start();
        FirebaseAuth.getInstance().signOut();
    }

    /**
     * The random UUID makes every address unique, so registering never meets an account an earlier
     * test created.
     */
    private static String newEmail() {
        return "driver-" + UUID.randomUUID() + "@example.com";
    }

    /**
     * Creates a user with the shared password without waiting on the returned task. Tests that
     * need a signed-out state call signOut themselves afterwards, while
     * activatingTheTrialOfTheSignedInAccountIsRefused relies on the user staying signed in.
     */
    private static String account() {
        String email = newEmail();
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, PASSWORD);
        return email;
    }

    /**
     * setup takes the activity through create, start and resume, so its views exist before any
     * lookup.
     */
    private static LicenseGateActivity open(Intent intent) {
        return Robolectric.buildActivity(LicenseGateActivity.class, intent).setup().get();
    }

    private static TextView view(Activity gate, int id) {
        return gate.findViewById(id);
    }

    /**
     * Fills both fields and clicks the primary button, so what happens depends on the gate's
     * current mode: register, log in or renew.
     */
    private static void submit(Activity gate, String email, String password) {
        ((EditText) gate.findViewById(R.id.etEmail)).setText(email);
        ((EditText) gate.findViewById(R.id.etPassword)).setText(password);
        gate.findViewById(R.id.btnPrimary).performClick();
    }

    /**
     * Passes only if the error view is visible and its text equals the string of the given
     * resource.
     */
    private void assertError(Activity gate, int message) {
        assertEquals(View.VISIBLE, view(gate, R.id.tvError).getVisibility());
        assertEquals(context.getString(message), view(gate, R.id.tvError).getText().toString());
    }

    /**
     * Gives the class name of the next activity the gate started, or null if none. Each call takes
     * that intent off the shadow's queue, so a second call sees the next one.
     */
    private static String nextScreen(Activity gate) {
        Intent next = shadowOf(gate).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * In trial mode the reset link is hidden. A submit shows progress and disables the button
     * until the backend answers with a refusal. The account is still created, signed in and
     * remembered by LicenseManager, but no licence becomes active and no screen opens.
     */
    @Test
    public void registeringForATrialCreatesTheAccountAndTheServiceRefusesTheTrial() throws Exception {
        LicenseGateActivity gate = open(LicenseGateActivity.Companion.trialIntent(context));
        assertEquals(context.getString(R.string.license_btn_start_trial), view(gate, R.id.btnPrimary).getText().toString());
        assertEquals(View.GONE, view(gate, R.id.tvForgotPassword).getVisibility());
        String email = newEmail();
        submit(gate, email, PASSWORD);
        assertEquals(View.VISIBLE, gate.findViewById(R.id.primaryProgress).getVisibility());
        assertFalse(gate.findViewById(R.id.btnPrimary).isEnabled());
        // The refusal arrives from the backend asynchronously, so this polls until the error view
        // shows instead of idling the looper once.
        LocalBackend.waitFor(() -> view(gate, R.id.tvError).getVisibility() == View.VISIBLE);
        assertError(gate, R.string.err_trial_already_used);
        assertEquals(View.GONE, gate.findViewById(R.id.primaryProgress).getVisibility());
        assertEquals(email, FirebaseAuth.getInstance().getCurrentUser().getEmail());
        assertEquals(email, LicenseManager.INSTANCE.lastAccountEmail(gate));
        assertFalse(LicenseManager.INSTANCE.isActive(gate));
        assertNull(nextScreen(gate));
    }

    /**
     * In subscription mode a successful registration leaves the new user signed in, starts
     * SubscriptionActivity and finishes the gate.
     */
    @Test
    public void registeringForASubscriptionOpensThePlans() {
        LicenseGateActivity gate = open(LicenseGateActivity.Companion.subscriptionIntent(context));
        assertEquals(context.getString(R.string.license_btn_start_subscription), view(gate, R.id.btnPrimary).getText().toString());
        String email = newEmail();
        submit(gate, email, PASSWORD);
        ShadowLooper.idleMainLooper();
        assertEquals(email, FirebaseAuth.getInstance().getCurrentUser().getEmail());
        assertEquals(SubscriptionActivity.class.getName(), nextScreen(gate));
        assertTrue(gate.isFinishing());
    }

    /**
     * With a user already signed in, trial mode hides the email field and the button only
     * activates the trial for that account, which the backend refuses as in the registration case.
     */
    @Test
    public void activatingTheTrialOfTheSignedInAccountIsRefused() throws Exception {
        account();
        LicenseGateActivity gate = open(LicenseGateActivity.Companion.trialIntent(context));
        assertEquals(View.GONE, gate.findViewById(R.id.tilEmail).getVisibility());
        assertEquals(context.getString(R.string.license_btn_activate_trial), view(gate, R.id.btnPrimary).getText().toString());
        gate.findViewById(R.id.btnPrimary).performClick();
        assertEquals(View.VISIBLE, gate.findViewById(R.id.primaryProgress).getVisibility());
        LocalBackend.waitFor(() -> view(gate, R.id.tvError).getVisibility() == View.VISIBLE);
        assertError(gate, R.string.err_trial_already_used);
        assertNull(nextScreen(gate));
    }

    /**
     * The upper-cased address still logs in, and the remembered email equals the address as
     * created. With no cached licence the gate moves on to the plans screen.
     */
    @Test
    public void logInWithoutALicenceLeadsToThePlans() {
        String email = account();
        FirebaseAuth.getInstance().signOut();
        LicenseGateActivity gate = open(LicenseGateActivity.Companion.loginIntent(context));
        assertEquals(context.getString(R.string.license_btn_login), view(gate, R.id.btnPrimary).getText().toString());
        assertEquals(View.VISIBLE, view(gate, R.id.tvForgotPassword).getVisibility());
        submit(gate, email.toUpperCase(), PASSWORD);
        ShadowLooper.idleMainLooper();
        assertEquals(email, LicenseManager.INSTANCE.lastAccountEmail(gate));
        assertNull(LicenseManager.INSTANCE.cached(gate));
        assertEquals(SubscriptionActivity.class.getName(), nextScreen(gate));
    }

    /**
     * A wrong password and an unknown address each show their own message on the same gate
     * instance. Neither attempt leaves anyone signed in or opens a screen.
     */
    @Test
    public void logInRefusalsShowTheirMessages() {
        String email = account();
        FirebaseAuth.getInstance().signOut();
        LicenseGateActivity gate = open(LicenseGateActivity.Companion.loginIntent(context));
        submit(gate, email, "wrong-password");
        ShadowLooper.idleMainLooper();
        assertError(gate, R.string.error_wrong_password);
        submit(gate, newEmail(), PASSWORD);
        ShadowLooper.idleMainLooper();
        assertError(gate, R.string.error_user_not_found);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(nextScreen(gate));
    }

    /**
     * A saved licence carrying a time one second in the past puts a fresh gate in renew mode with
     * the password field hidden, and renewing opens the plans. On a second gate the toggle signs
     * the user out, drops the cached licence and switches to login mode with the email field
     * shown.
     */
    @Test
    public void renewingAnExpiredLicenceOpensThePlansAndTheOtherAccountSignsOut() {
        String email = account();
        LicenseManager.INSTANCE.save(context, new LicenseInfo("uid", email, "", "month_1", 30,
                0L, System.currentTimeMillis() - 1000L, "", "active"));
        LicenseGateActivity gate = open(new Intent(context, LicenseGateActivity.class));
        assertEquals(View.GONE, gate.findViewById(R.id.tilPassword).getVisibility());
        assertEquals(context.getString(R.string.license_btn_renew), view(gate, R.id.btnPrimary).getText().toString());
        gate.findViewById(R.id.btnPrimary).performClick();
        assertEquals(SubscriptionActivity.class.getName(), nextScreen(gate));

        LicenseGateActivity other = open(new Intent(context, LicenseGateActivity.class));
        other.findViewById(R.id.btnToggle).performClick();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(LicenseManager.INSTANCE.cached(other));
        assertEquals(context.getString(R.string.license_btn_login), view(other, R.id.btnPrimary).getText().toString());
        assertEquals(View.VISIBLE, other.findViewById(R.id.tilEmail).getVisibility());
    }

    /**
     * The reset link with an empty field fails at once without idling. An unknown address fails
     * after the looper runs. A known address shows progress, then a dialog whose message contains
     * that address, with no error.
     */
    @Test
    public void resettingThePasswordSendsTheMailForAKnownAccountOnly() {
        String email = account();
        FirebaseAuth.getInstance().signOut();
        LicenseGateActivity gate = open(LicenseGateActivity.Companion.loginIntent(context));
        gate.findViewById(R.id.tvForgotPassword).performClick();
        assertError(gate, R.string.err_reset_no_email);

        ((EditText) gate.findViewById(R.id.etEmail)).setText(newEmail());
        gate.findViewById(R.id.tvForgotPassword).performClick();
        ShadowLooper.idleMainLooper();
        assertError(gate, R.string.err_reset_account_not_found);

        ((EditText) gate.findViewById(R.id.etEmail)).setText(email);
        gate.findViewById(R.id.tvForgotPassword).performClick();
        assertEquals(View.VISIBLE, gate.findViewById(R.id.primaryProgress).getVisibility());
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, view(gate, R.id.tvError).getVisibility());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains(email));
    }

    /**
     * A whitespace-only email and a five-character password are refused without idling and without
     * showing progress. A malformed address is refused only after idling. No account is made and
     * the button stays enabled for another try.
     */
    @Test
    public void credentialsAreCheckedBeforeAnAccountIsMade() {
        LicenseGateActivity gate = open(new Intent(context, LicenseGateActivity.class));
        submit(gate, "  ", PASSWORD);
        assertError(gate, R.string.err_login_no_email);
        submit(gate, newEmail(), "12345");
        assertError(gate, R.string.err_auth_weak_password);
        assertEquals(View.GONE, gate.findViewById(R.id.primaryProgress).getVisibility());
        submit(gate, "not-an-email", PASSWORD);
        ShadowLooper.idleMainLooper();
        assertError(gate, R.string.error_email_invalid_format);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(((Button) gate.findViewById(R.id.btnPrimary)).isEnabled());
    }

    /**
     * A signed-in user with the subscription intent goes straight to the plans. Once signed out, a
     * remembered email plus a device-conflict mark give login mode with the address prefilled and
     * the conflict error shown. The toggle switches to trial registration and hides the error. A
     * subscription-flow gate shows no error, and its toggle leads to subscription registration
     * instead of the trial.
     */
    @Test
    public void theModeFollowsTheFlowTheSessionAndTheRememberedAccount() {
        String email = account();
        LicenseGateActivity plans = open(LicenseGateActivity.Companion.subscriptionIntent(context));
        assertEquals(SubscriptionActivity.class.getName(), nextScreen(plans));
        FirebaseAuth.getInstance().signOut();

        LicenseManager.INSTANCE.rememberAccountEmail(context, email);
        LicenseManager.INSTANCE.markDeviceConflict(context);
        LicenseGateActivity gate = open(new Intent(context, LicenseGateActivity.class));
        assertEquals(context.getString(R.string.license_btn_login), view(gate, R.id.btnPrimary).getText().toString());
        assertEquals(email, view(gate, R.id.etEmail).getText().toString());
        assertError(gate, R.string.err_license_device_conflict);
        gate.findViewById(R.id.btnToggle).performClick();
        assertEquals(context.getString(R.string.license_btn_start_trial), view(gate, R.id.btnPrimary).getText().toString());
        assertEquals(View.GONE, view(gate, R.id.tvError).getVisibility());

        LicenseGateActivity subscription = open(LicenseGateActivity.Companion.subscriptionIntent(context));
        assertEquals(View.GONE, view(subscription, R.id.tvError).getVisibility());
        subscription.findViewById(R.id.btnToggle).performClick();
        assertEquals(context.getString(R.string.license_btn_start_subscription), view(subscription, R.id.btnPrimary).getText().toString());
    }
}
