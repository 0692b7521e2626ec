/*
 * Checks that signing out from the main screen's menu, once confirmed in its dialog, signs out the
 * Firebase user and clears both the cached licence and the remembered email. The main activity
 * must then start the licence gate in its login flow and finish itself. The user created here is
 * signed out again after the test, so it does not leak into others.
 */
package com.example.smartdriver.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.example.smartdriver.MainActivity;
import com.example.smartdriver.R;
import com.google.firebase.auth.FirebaseAuth;

import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SignOutTest {

    @After
    public void signedOut() {
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void signOutClearsTheLicenceAndTheAccountAndOpensTheLogIn() {
        // A random address keeps this registration from meeting an account made by another test.
        String email = "driver-" + UUID.randomUUID() + "@example.com";
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        LicenseManager.INSTANCE.rememberAccountEmail(RuntimeEnvironment.getApplication(), email);
        LicenseManager.INSTANCE.save(RuntimeEnvironment.getApplication(), new LicenseInfo("uid", email, "", "month_1", 30,
                0L, System.currentTimeMillis() - 1000L, "", "active"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        // The menu item opens a confirmation dialog; only its positive button signs out, and
        // idling afterwards runs the work that click posted.
        shadowOf(main).clickMenuItem(R.id.action_sign_out);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(LicenseManager.INSTANCE.cached(main));
        assertNull(LicenseManager.INSTANCE.lastAccountEmail(main));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LicenseGateActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("login", next.getStringExtra("license_flow"));
        assertTrue(main.isFinishing());
    }
}
