/*
 * With no licence stored, the splash screen runs its intro, then starts LicenseGateActivity and
 * finishes itself.
 */
package com.example.smartdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.example.smartdriver.license.LicenseGateActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void withoutLicenceTheSplashOpensTheLicenceGate() {
        // setup() creates, starts and resumes the activity, which begins the intro on the main
        // looper.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Grow, type the tagline, wait, fade: about 5 s in all.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        // The gate is the next activity started after the intro.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LicenseGateActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
