/*
 * Checks PermissionsCenterActivity, which lists one row per permission in permissionRows, each
 * with a title, a status and an action button. row fetches a row by index, and state reads its
 * status text. The first case works through the four actions and expects each status to be read
 * again after its change. The second forces API 32 and expects the notification row to show
 * granted with no action.
 */
package com.example.smartdriver.permissions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.smartdriver.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PermissionsCenterActivityTest {

    private static String state(PermissionsCenterActivity activity, int row) {
        return ((TextView) row(activity, row).findViewById(R.id.permState)).getText().toString();
    }

    private static View row(PermissionsCenterActivity activity, int row) {
        return ((LinearLayout) activity.findViewById(R.id.permissionRows)).getChildAt(row);
    }

    @Test
    public void eachPermissionHasItsRowAndActionAndIsReadAgainOnReturn() {
        ActivityController<PermissionsCenterActivity> controller = Robolectric.buildActivity(PermissionsCenterActivity.class).setup();
        PermissionsCenterActivity activity = controller.get();
        String missing = activity.getString(R.string.permission_missing);
        String granted = activity.getString(R.string.permission_granted);
        // Rows in order: overlay, accessibility, notifications, and one whose action opens a
        // screen for this package; all four start as missing.
        assertEquals(4, ((LinearLayout) activity.findViewById(R.id.permissionRows)).getChildCount());
        assertEquals(activity.getString(R.string.permission_overlay),
                ((TextView) row(activity, 0).findViewById(R.id.permTitle)).getText().toString());
        for (int i = 0; i < 4; i++) assertEquals(missing, state(activity, i));

        row(activity, 0).findViewById(R.id.permAction).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        // Once the overlay grant is seen after a second of looper time, the row shows granted and
        // hides its action.
        ShadowSettings.setCanDrawOverlays(true);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(granted, state(activity, 0));
        assertEquals(View.GONE, row(activity, 0).findViewById(R.id.permAction).getVisibility());

        row(activity, 1).findViewById(R.id.permAction).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // Enabling the service means writing a secure setting that holds
        // package/.SmartDriverAccessibilityService; the row changes only after a pause and resume,
        // where the state is read again.
        Settings.Secure.putString(activity.getContentResolver(), "enabled_accessibility_services",
                activity.getPackageName() + "/.SmartDriverAccessibilityService");
        controller.pause().resume();
        assertEquals(granted, state(activity, 1));

        row(activity, 2).findViewById(R.id.permAction).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals("android.permission.POST_NOTIFICATIONS", request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        // 0 is PERMISSION_GRANTED, and the grant is recorded before the result so that reading the
        // state again finds it.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        assertEquals(granted, state(activity, 2));

        row(activity, 3).findViewById(R.id.permAction).performClick();
        // The fourth action targets this app through a package: data URI.
        assertEquals("package:" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void belowApi33NotificationsOnlyShowTheirState() {
        int sdk = Build.VERSION.SDK_INT;
        // Notifications need no runtime permission below API 33, so the row is expected to show
        // granted with its action hidden; SDK_INT is restored in finally.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            PermissionsCenterActivity activity = Robolectric.buildActivity(PermissionsCenterActivity.class).setup().get();
            assertEquals(activity.getString(R.string.permission_notifications),
                    ((TextView) row(activity, 2).findViewById(R.id.permTitle)).getText().toString());
            assertEquals(activity.getString(R.string.permission_granted), state(activity, 2));
            assertEquals(View.GONE, row(activity, 2).findViewById(R.id.permAction).getVisibility());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
