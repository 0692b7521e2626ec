/*
 * Drives ReferralActivity under Robolectric against the loopback backend that LocalBackend serves,
 * using Firebase Auth accounts made afresh in each test. Every test starts and ends signed out.
 * Tests sign up a random account, open the screen and run the main looper until the spinner is
 * gone, then read the shown fields. The claim test creates a second account that redeems the
 * owner's code through ReferralApi.captureOffer, then signs the owner back in to see the count.
 * The error test blocks ReferralApi's executor on a latch so the account can be deleted before the
 * screen's request goes out.
 */
package com.example.smartdriver.referral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.referral.ReferralApi;

import com.example.smartdriver.R;
import com.example.smartdriver.license.LicenseGateActivity;
import com.google.firebase.auth.FirebaseAuth;

import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Result;
import kotlin.Unit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReferralActivityTest {

    @Before
    @After
    public void signedOut() throws Exception {
        LocalBackend.start();
        FirebaseAuth.getInstance().signOut();
    }

    private static void signUp() {
        // A random address makes each call create a new account rather than reuse one that an
        // earlier test has already used or claimed with.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("driver-" + UUID.randomUUID() + "@example.com", "secret1");
    }

    private static ReferralActivity loaded() throws InterruptedException {
        ReferralActivity activity = Robolectric.buildActivity(ReferralActivity.class).setup().get();
        // The screen hides referralProgress once its request has answered. waitFor stops after
        // about 10 s without failing, so a timeout shows up as a failed assertion further on.
        LocalBackend.waitFor(() -> activity.findViewById(R.id.referralProgress).getVisibility() == View.GONE);
        return activity;
    }

    private static String text(ReferralActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheUsersCodeAndRewardAndSharesAndCopiesIt() throws Exception {
        signUp();
        ReferralActivity activity = loaded();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.referralInfoContainer).getVisibility());
        String code = text(activity, R.id.referralCode);
        // The code is matched against ReferralApi's pattern rather than a fixed value, because
        // each new account is given its own code.
        assertTrue(code, ReferralApi.INSTANCE.getREFERRAL_CODE_PATTERN().matcher(code).matches());
        assertEquals(activity.getString(R.string.referral_reward, 30), text(activity, R.id.referralReward));
        assertEquals(activity.getString(R.string.referral_progress_none), text(activity, R.id.referralProgressText));
        // A new account has no claims, so the full cap of 12 remains; one claim lowers it to 11 in
        // the next test.
        assertEquals(activity.getString(R.string.referral_cap_left, 12), text(activity, R.id.referralCapLeft));

        activity.findViewById(R.id.btnShareReferral).performClick();
        // Share starts a chooser whose EXTRA_INTENT holds the actual send intent carrying the
        // code.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(code));

        activity.findViewById(R.id.btnCopyReferral).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.driver_referral_copied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aClaimOfTheCodeCountsInTheOwnersProgress() throws Exception {
        signUp();
        // The owner's address is kept so the owner can sign in again after the second signUp makes
        // another user current.
        String owner = FirebaseAuth.getInstance().getCurrentUser().getEmail();
        String code = text(loaded(), R.id.referralCode);
        signUp();
        AtomicReference<Object> claim = new AtomicReference<>();
        // The claim sends the code in lower case, so this test passes only if the backend matches
        // codes regardless of case. A random device id keeps each claim distinct.
        ReferralApi.INSTANCE.captureOffer(code.toLowerCase(), "device-" + UUID.randomUUID(), result -> {
            claim.set(result);
            return Unit.INSTANCE;
        });
        LocalBackend.waitFor(() -> claim.get() != null);
        // The Kotlin Result arrives boxed as an Object, and a failed one is a Result.Failure
        // instance; its string form becomes the assertion message.
        assertTrue(String.valueOf(claim.get()), !(claim.get() instanceof Result.Failure));
        FirebaseAuth.getInstance().signInWithEmailAndPassword(owner, "secret1");
        ReferralActivity activity = loaded();
        assertEquals(code, text(activity, R.id.referralCode));
        // One claim at a reward of 30 gives the plural for a count of 1 and 30, and the remaining
        // cap drops from 12 to 11.
        assertEquals(activity.getResources().getQuantityString(R.plurals.referral_progress, 1, 1, 30),
                text(activity, R.id.referralProgressText));
        assertEquals(activity.getString(R.string.referral_cap_left, 11), text(activity, R.id.referralCapLeft));
    }

    @Test
    public void aTokenTheBackendRefusesShowsTheError() throws Exception {
        signUp();
        // The account is deleted while the screen waits for its request.
        CountDownLatch hold = new CountDownLatch(1);
        // This task holds ReferralApi's executor until the latch is released, so the screen's
        // request cannot run before the account is deleted below.
        ReferralApi.INSTANCE.getExecutor().execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException ignored) {
            }
        });
        ReferralActivity activity = Robolectric.buildActivity(ReferralActivity.class).setup().get();
        FirebaseAuth.getInstance().getCurrentUser().delete();
        // Releasing the latch only after the delete means the screen's request carries a token for
        // an account that no longer exists.
        hold.countDown();
        LocalBackend.waitFor(() -> activity.findViewById(R.id.referralError).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.referral_error_fetch), text(activity, R.id.referralError));
        // On a refused token the screen shows only the error, hiding both the info block and the
        // spinner.
        assertEquals(View.GONE, activity.findViewById(R.id.referralInfoContainer).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.referralProgress).getVisibility());
    }

    @Test
    public void signedOutTheScreenSendsToTheSubscriptionGate() {
        // No signUp here, so the @Before leaves the screen with no user.
        ReferralActivity activity = Robolectric.buildActivity(ReferralActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LicenseGateActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("subscription", next.getStringExtra("license_flow"));
        // The screen finishes itself after starting the gate, so Back does not return to it.
        assertTrue(activity.isFinishing());
    }
}
