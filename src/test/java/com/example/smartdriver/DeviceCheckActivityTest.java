/*
 * Drives the device check screen and reads its result list. It first checks the host's default
 * state: Android passes, the GPS check fails hard and four other checks warn. It then changes
 * memory, overlay, accessibility and battery settings through Robolectric shadows and presses
 * retry, to confirm the screen reads the device again. rowTitles reads each row's first TextView,
 * which holds a status mark followed by the check's title.
 */
package com.example.smartdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.smartdriver.utils.DeviceCheck;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class DeviceCheckActivityTest {

    /** The first line of each row: its mark and its title. */
    private static List<String> rowTitles(DeviceCheckActivity activity) {
        LinearLayout rows = activity.findViewById(R.id.checkResultsContainer);
        List<String> titles = new ArrayList<>();
        // The loop steps by two, so only even-index children are read as rows; stepping by one
        // would also treat the children between rows as rows.
        for (int i = 0; i < rows.getChildCount(); i += 2) {
            titles.add(((TextView) ((ViewGroup) rows.getChildAt(i)).getChildAt(0)).getText().toString());
        }
        return titles;
    }

    @Test
    public void eachCheckShowsItsStateAndRetryReadsTheDeviceAgain() {
        DeviceCheckActivity activity = Robolectric.buildActivity(DeviceCheckActivity.class).setup().get();
        List<String> before = rowTitles(activity);
        assertEquals(6, before.size());
        assertEquals("✅ " + activity.getString(R.string.diag_android), before.get(0));
        // No Play services in this host: the one hard failure.
        assertEquals("❌ " + activity.getString(R.string.diag_gps), before.get(1));
        for (int i = 2; i < 6; i++) assertTrue(before.get(i), before.get(i).startsWith("⚠️ "));
        // Running the checks directly gives the same verdict as the ❌ row: at least one result
        // counts as critical.
        assertTrue(DeviceCheck.INSTANCE.hasCritical(DeviceCheck.INSTANCE.run(activity)));

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 3L << 30 is 3 × 1,073,741,824 = 3,221,225,472 bytes of total memory reported by the
        // shadowed ActivityManager.
        memory.totalMem = 3L << 30;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        ShadowSettings.setCanDrawOverlays(true);
        // Listing "<package>/.SmartDriverAccessibilityService" in the secure setting marks the
        // app's accessibility service as enabled for the check.
        Settings.Secure.putString(activity.getContentResolver(), "enabled_accessibility_services",
                activity.getPackageName() + "/.SmartDriverAccessibilityService");
        shadowOf((PowerManager) activity.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(activity.getPackageName(), true);
        // Retry must re-read the changed shadows; only rows 2 to 5 are asserted afterwards, so the
        // GPS row may stay failed.
        activity.findViewById(R.id.buttonRetry).performClick();
        List<String> after = rowTitles(activity);
        assertEquals(6, after.size());
        for (int i = 2; i < 6; i++) assertTrue(after.get(i), after.get(i).startsWith("✅ "));
    }
}
