/*
 * Exercises SubscriptionActivity against LocalBackend and FirebaseAuth, covering plan checkout,
 * the payment-status poll on return, code redemption and the signed-out redirect. Each test signs
 * in as a new random user and signs out afterwards. LocalBackend.waitFor holds the test until a
 * condition on the activity becomes true, which gives the backend's answers time to arrive.
 */
package com.example.smartdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.smartdriver.license.LicenseGateActivity;
import com.example.smartdriver.referral.LocalBackend;
import com.google.firebase.auth.FirebaseAuth;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionActivityTest {

    @Before
    public void signedIn() {
        // A random address gives each test its own account; the returned task is not awaited here.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("driver-" + UUID.randomUUID() + "@example.com", "secret1");
    }

    @After
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    /**
     * Each call builds, starts and resumes a new activity with an explicit intent.
     */
    private static ActivityController<SubscriptionActivity> plans() {
        return Robolectric.buildActivity(SubscriptionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SubscriptionActivity.class)).setup();
    }

    private static TextView status(SubscriptionActivity activity) {
        return activity.findViewById(R.id.subscriptionStatus);
    }

    @Test
    public void aPlanAsksForACheckoutAndTheUnpaidAnswerShowsTheError() throws Exception {
        SubscriptionActivity activity = plans().get();
        // While the checkout request runs, the spinner shows and the plan buttons are disabled.
        activity.findViewById(R.id.btnPlanMonth3).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.subscriptionProgress).getVisibility());
        assertFalse(activity.findViewById(R.id.btnPlanMonth1).isEnabled());
        // The test waits until the status text becomes visible, which marks the checkout answer.
        LocalBackend.waitFor(() -> status(activity).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.subscription_checkout_failed), status(activity).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.subscriptionProgress).getVisibility());
        assertTrue(activity.findViewById(R.id.btnPlanMonth12).isEnabled());
        // A failed checkout stores no pending order and opens no payment page.
        assertNull(activity.getSharedPreferences("eupago_payment", 0).getString("pending_order_id", null));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Once signed out, a plan tap shows the sign-in message at once, with no wait.
        FirebaseAuth.getInstance().signOut();
        activity.findViewById(R.id.btnPlanMonth1).performClick();
        assertEquals(activity.getString(R.string.subscription_auth_required), status(activity).getText().toString());
    }

    @Test
    public void theStatusPollOnReturnRunsItsRoundsAndEndsUnpaid() throws Exception {
        ActivityController<SubscriptionActivity> controller = plans();
        SubscriptionActivity activity = controller.get();
        // What a created checkout leaves behind before the payment page opens.
        activity.getSharedPreferences("eupago_payment", 0).edit().putString("pending_order_id", "order-1").apply();
        activity.awaitingPayment = true;
        // Pausing and resuming lets the activity see the return from the payment page.
        controller.pause().resume();
        // Twelve rounds: the first comes 1 s after resume and each later one 5 s after the
        // previous. Every round waits until pollAttempts has counted it and the activity is no
        // longer busy, and the status must still read pending.
        for (int round = 1; round <= 12; round++) {
            ShadowLooper.idleMainLooper(round == 1 ? 1 : 5, TimeUnit.SECONDS);
            int done = round;
            LocalBackend.waitFor(() -> activity.pollAttempts == done && !activity.isBusy);
            assertEquals(activity.getString(R.string.subscription_payment_pending), status(activity).getText().toString());
        }
        // Ten more seconds start no thirteenth attempt, so polling stops at 12.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(12, activity.pollAttempts);
        assertEquals(View.GONE, activity.findViewById(R.id.subscriptionProgress).getVisibility());
        // After giving up, the order id is kept and the screen stays open.
        assertEquals("order-1", activity.getSharedPreferences("eupago_payment", 0).getString("pending_order_id", null));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void redeemingACodeIsRefusedWithItsMessage() {
        SubscriptionActivity activity = plans().get();
        // Tapping redeem with an empty field shows the empty-code message.
        activity.findViewById(R.id.btnRedeemCode).performClick();
        assertEquals(activity.getString(R.string.subscription_code_empty), status(activity).getText().toString());

        ((EditText) activity.findViewById(R.id.etRedeemCode)).setText(" sd-code-1 ");
        activity.findViewById(R.id.btnRedeemCode).performClick();
        // Idling the main looper delivers the refusal for the code.
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.error_code_invalid), status(activity).getText().toString());
        assertEquals(View.VISIBLE, status(activity).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.subscriptionProgress).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void signedOutThePlansSendToTheSubscriptionGate() {
        // Signing out before the screen opens makes setup redirect to the gate with license_flow
        // "subscription" and finish the activity.
        FirebaseAuth.getInstance().signOut();
        SubscriptionActivity activity = plans().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LicenseGateActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("subscription", next.getStringExtra("license_flow"));
        assertTrue(activity.isFinishing());
    }
}
