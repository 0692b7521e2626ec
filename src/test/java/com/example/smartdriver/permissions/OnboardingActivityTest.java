/*
 * Drives OnboardingActivity through Robolectric. open builds the activity with the
 * start_at_permissions flag. page lets the main looper run so a pending fragment change is in
 * place before it reads the fragment in f_container, and next clicks the continue button. The
 * cases walk the whole page list forward, step back, and go on to the finish. They compare the
 * page list built at API 32 with the one at the runner's level. They also check that permission
 * pages open settings or request permissions and update their status, and that settings pages
 * store their choices when they are left.
 */
package com.example.smartdriver.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.exemption.AccessibilityPermissionFragment;
import app.exemption.BatteryExemption;
import app.exemption.DeviceCheckFragment;
import app.exemption.InfoFragment;
import app.exemption.IntroFragment;
import app.exemption.NotificationPermissionFragment;
import app.exemption.OverlayPermissionFragment;
import app.exemption.OverlayPreviewFragment;
import app.exemption.SettingsActionFragment;
import app.exemption.ThresholdSettingsFragment;

import com.example.smartdriver.MainActivity;
import com.example.smartdriver.R;
import com.example.smartdriver.map.ZonesMapActivity;
import com.example.smartdriver.ui.ThresholdRangeSlider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class OnboardingActivityTest {

    /**
     * setup runs the activity up to a visible, resumed state, so its first page has already been
     * requested.
     */
    private static OnboardingActivity open(boolean atPermissions) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnboardingActivity.class)
                .putExtra("start_at_permissions", atPermissions);
        return Robolectric.buildActivity(OnboardingActivity.class, intent).setup().get();
    }

    private static Fragment page(OnboardingActivity activity) {
        // Fragment changes are committed on the main looper; without this idle, the page asked for
        // last may not be attached yet.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.f_container);
    }

    private static void next(OnboardingActivity activity) {
        activity.findViewById(R.id.continue_smart_driver_mate).performClick();
    }

    /**
     * Classes rather than instances, so the lists of two separate activities can be compared.
     */
    private static List<Class<?>> pageTypes(OnboardingActivity activity) {
        List<Class<?>> types = new ArrayList<>();
        for (Object page : activity.pages) types.add(page.getClass());
        return types;
    }

    @Test
    public void nextWalksThePagesBackStepsAndFinishingOpensTheMainScreen() {
        OnboardingActivity activity = open(false);
        // Full order when starting from the beginning at the runner's API level: ten pages, the
        // notification page included.
        List<Class<?>> expected = Arrays.asList(IntroFragment.class, DeviceCheckFragment.class,
                OverlayPermissionFragment.class, AccessibilityPermissionFragment.class,
                NotificationPermissionFragment.class, BatteryExemption.class, ThresholdSettingsFragment.class,
                OverlayPreviewFragment.class, SettingsActionFragment.class, InfoFragment.class);
        Button back = activity.findViewById(R.id.back);
        Button next = activity.findViewById(R.id.continue_smart_driver_mate);
        // There is nothing to go back to from the first page, so the back button is hidden while
        // keeping its space (INVISIBLE, not GONE).
        assertEquals(View.INVISIBLE, back.getVisibility());
        for (int i = 0; i < expected.size(); i++) {
            // Index 0 is the page shown on open, so clicks start only from the second check.
            if (i > 0) next.performClick();
            assertEquals(expected.get(i), page(activity).getClass());
        }
        // On the last page the continue button carries a different label, and going back restores
        // the usual one.
        assertEquals(activity.getString(R.string.ask_disable_smart_driver_mate_text), next.getText().toString());
        back.performClick();
        assertEquals(SettingsActionFragment.class, page(activity).getClass());
        assertEquals(activity.getString(R.string.onboarding_next), next.getText().toString());
        // The first click returns to InfoFragment and the second finishes: it stores
        // onboarding_done, starts MainActivity and closes onboarding.
        next.performClick();
        next.performClick();
        assertTrue(activity.getSharedPreferences("smartdriver_prefs", 0).getBoolean("onboarding_done", false));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageOrderFollowsTheApiLevelAndThePermissionsStart() {
        // Built without any lifecycle call, so the page list is expected to exist from
        // construction.
        List<Class<?>> withNotifications = pageTypes(new OnboardingActivity());
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is changed by reflection and restored in finally, so a failing assertion cannot
        // leave later tests on API 32.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        List<Class<?>> without;
        try {
            without = pageTypes(new OnboardingActivity());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // At API 32 the list must equal the default one with only the notification page removed
        // and the order unchanged.
        withNotifications.remove(NotificationPermissionFragment.class);
        assertEquals(withNotifications, without);

        // Started at permissions, onboarding opens on the first permission not yet granted:
        // overlay while it is missing, accessibility once it is granted.
        assertEquals(OverlayPermissionFragment.class, page(open(true)).getClass());
        ShadowSettings.setCanDrawOverlays(true);
        assertEquals(AccessibilityPermissionFragment.class, page(open(true)).getClass());
    }

    @Test
    public void permissionPagesOpenTheirSettingsAndShowTheStateOnReturn() {
        OnboardingActivity activity = open(true);
        View overlayPage = page(activity).requireView();
        TextView state = overlayPage.findViewById(R.id.history_accept_status);
        // The overlay page shows the missing status and hides its accept button; its close button
        // is the one that opens the overlay settings.
        assertEquals(activity.getString(R.string.permission_missing), state.getText().toString());
        assertEquals(View.GONE, overlayPage.findViewById(R.id.history_accept_button).getVisibility());
        overlayPage.findViewById(R.id.history_close_button).performClick();
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", shadowOf(activity).getNextStartedActivity().getAction());
        // Granting while on the page and letting one second of looper time pass is enough for the
        // status to change, with no lifecycle step in between.
        ShadowSettings.setCanDrawOverlays(true);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(activity.getString(R.string.permission_granted), state.getText().toString());

        // The next page is accessibility, whose accept button opens this app's details screen.
        next(activity);
        page(activity).requireView().findViewById(R.id.history_accept_button).performClick();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());

        next(activity);
        View notificationPage = page(activity).requireView();
        // On the notification page, the close button requests POST_NOTIFICATIONS at runtime
        // instead of opening settings.
        notificationPage.findViewById(R.id.history_close_button).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals("android.permission.POST_NOTIFICATIONS", request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        // The grant is recorded in the shadow before the result is delivered, so the status read
        // afterwards finds it; 0 is PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        assertEquals(activity.getString(R.string.permission_granted),
                ((TextView) notificationPage.findViewById(R.id.history_accept_status)).getText().toString());
    }

    @Test
    public void settingsPagesSaveTheirChoicesAndTheZonePageOpensTheMap() {
        OnboardingActivity activity = open(false);
        // Index 6 is ThresholdSettingsFragment in the order above; setting pageIndex and calling
        // showPage jumps straight to it.
        activity.pageIndex = 6;
        activity.showPage();
        View thresholds = page(activity).requireView();
        ThresholdRangeSlider distance = thresholds.findViewById(R.id.distanceRangeSlider);
        ThresholdRangeSlider time = thresholds.findViewById(R.id.timeRangeSlider);
        // The lower distance bound starts at 0.7.
        assertEquals(0.7f, distance.getMau(), 1e-6);
        // Moves the distance range to 0.9–1.4; choosing minutes switches the time slider's unit to
        // /min.
        distance.setRange(0.9f, 1.4f);
        thresholds.findViewById(R.id.timeMinuteRadioButton).performClick();
        assertEquals("/min", time.unit);
        next(activity);
        View style = page(activity).requireView();
        // Values are stored when the page is left: the lower distance bound as poor_km_threshold,
        // and the time choice as minute.
        assertEquals(0.9f, activity.getSharedPreferences("SmartDriverSettings", 0).getFloat("poor_km_threshold", 0f), 1e-6);
        assertEquals("minute", activity.getSharedPreferences("SmartDriverSettings", 0).getString("time_metric", null));

        // On the style page, the gradient choice reveals its tint group, and both choices are
        // written to smartdriver_work_prefs.
        style.findViewById(R.id.styleGradientRadio).performClick();
        assertEquals(View.VISIBLE, style.findViewById(R.id.gradientColorRadioGroup).getVisibility());
        style.findViewById(R.id.gradientTintWhiteRadio).performClick();
        assertEquals("gradient", activity.getSharedPreferences("smartdriver_work_prefs", 0).getString("overlayStyle", null));
        assertEquals("white", activity.getSharedPreferences("smartdriver_work_prefs", 0).getString("gradientTint", null));

        next(activity);
        // On the following page, logoutButton opens the zones map.
        page(activity).requireView().findViewById(R.id.logoutButton).performClick();
        assertEquals(ZonesMapActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
