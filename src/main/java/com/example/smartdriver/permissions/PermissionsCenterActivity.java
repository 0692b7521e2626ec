/*
 * Builds a screen of permission rows and keeps each row in step with the live system state.
 * onCreate inflates one row per permission and stores, for each, a closure in refreshers that
 * re-reads and redraws that row. onResume and the notification prompt's result run every closure
 * in order. bindState reads the checker and fills the title and state text, and bindRow and
 * bindCheckRow then show or hide the action button. Rows added by addRow are not bound in
 * onCreate, so they first show their state when onResume refreshes them.
 */
package com.example.smartdriver.permissions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.example.smartdriver.R;
import com.example.smartdriver.history.HistoryActionClickListener;

import java.util.ArrayList;
import java.util.List;

import app.capture.DeferredUiAction;
import app.shift.ShiftMetaUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import permission.PermissionChecker;
import permission.check.PermissionCheck;
import permission.check.PermissionItem;

/**
 * One row per permission the app needs, with its state and the button that asks for it. A tap
 * runs the item's action and re-reads the row 800 ms later (HistoryActionClickListener kind 1);
 * every row is read again when the screen returns to the front.
 */
public final class PermissionsCenterActivity extends AppCompatActivity {
    /** Request code of the notification permission prompt. */
    public static final int requestCode = 1002;

    /**
     * One entry per row, in screen order. It is filled only in onCreate, so a refresh never adds
     * entries.
     */
    private final List<Function0<Unit>> refreshers = new ArrayList<>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions_center);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setTitle(R.string.permissions_center_title);
        }
        LinearLayout rows = findViewById(R.id.permissionRows);
        addRow(rows, new PermissionItem(getString(R.string.permission_overlay), Settings::canDrawOverlays,
                () -> openSettings(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, packageUri()))));
        addRow(rows, new PermissionItem(getString(R.string.permission_accessibility), ShiftMetaUtils::isAccessibilityServiceEnabled,
                () -> openSettings(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))));
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so only there can the row
        // offer a prompt.
        if (Build.VERSION.SDK_INT >= 33) {
            addRow(rows, new PermissionItem(getString(R.string.permission_notifications),
                    context -> ContextCompat.checkSelfPermission(context, "android.permission.POST_NOTIFICATIONS") == 0,
                    () -> {
                        // The answer comes back through onRequestPermissionsResult under this same
                        // code, which refreshes the rows.
                        ActivityCompat.requestPermissions(this, new String[]{"android.permission.POST_NOTIFICATIONS"}, requestCode);
                        return Unit.INSTANCE;
                    }));
        } else {
            // Below API 33 there is nothing to ask for: the row only shows whether notifications are on.
            addCheckRow(rows, new PermissionCheck(getString(R.string.permission_notifications),
                    context -> NotificationManagerCompat.from(context).areNotificationsEnabled()));
        }
        // Granted here means the system already exempts this package from battery optimizations.
        addRow(rows, new PermissionItem(getString(R.string.permission_battery),
                context -> ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isIgnoringBatteryOptimizations(context.getPackageName()),
                () -> openSettings(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, packageUri()))));
    }

    private Uri packageUri() {
        // For a package named a.b this yields "package:a.b", which the overlay and battery intents
        // use to open this app's own entry.
        return Uri.parse("package:" + getPackageName());
    }

    /**
     * Returns Unit so it can serve directly as a PermissionItem action. Any failure to start the
     * screen is swallowed, so a tap never crashes the activity.
     */
    private Unit openSettings(Intent intent) {
        try {
            startActivity(intent);
        } catch (Exception ignored) {
            // No screen for it on this device: the row keeps showing the state.
        }
        return Unit.INSTANCE;
    }

    private View inflateRow(LinearLayout rows) {
        // With attachToRoot false, the row gets the layout params of rows but is not yet added,
        // and addView then appends it below the earlier rows.
        View row = getLayoutInflater().inflate(R.layout.item_permission_row, rows, false);
        rows.addView(row);
        return row;
    }

    private void addRow(LinearLayout rows, PermissionItem item) {
        View row = inflateRow(rows);
        row.findViewById(R.id.permAction).setOnClickListener(new HistoryActionClickListener(item, row, this, 1));
        // Refreshes pass animate false, so returning to the screen redraws the rows without a
        // fade.
        refreshers.add(() -> {
            bindRow(item, row, this, false);
            return Unit.INSTANCE;
        });
    }

    private void addCheckRow(LinearLayout rows, PermissionCheck check) {
        // The DeferredUiAction object goes into the list directly as the refresher for this
        // state-only row.
        refreshers.add(new DeferredUiAction(check, inflateRow(rows), this));
    }

    /** Shows the title and the state; returns whether it is granted. */
    private static boolean bindState(PermissionChecker checker, View row, PermissionsCenterActivity activity, boolean animate) {
        // The checker is asked again on every bind, so each refresh reflects any change made in
        // system settings.
        boolean granted = checker.isGranted(activity);
        ((TextView) row.findViewById(R.id.permTitle)).setText(checker.getTitle());
        TextView state = row.findViewById(R.id.permState);
        state.setText(granted ? R.string.permission_granted : R.string.permission_missing);
        state.setTextColor(ContextCompat.getColor(activity, granted ? R.color.sd_primary : R.color.sd_text_secondary));
        if (animate) {
            // Fades the state text from fully transparent to opaque over 180 ms.
            state.setAlpha(0.0f);
            state.animate().alpha(1.0f).setDuration(180L).start();
        }
        return granted;
    }

    /** A permission row: its button shows only while the permission is missing. */
    public static void bindRow(PermissionChecker checker, View row, PermissionsCenterActivity activity, boolean animate) {
        boolean granted = bindState(checker, row, activity, animate);
        // GONE, not INVISIBLE, so a granted row also gives up the button's space.
        row.findViewById(R.id.permAction).setVisibility(granted ? View.GONE : View.VISIBLE);
    }

    /** A state-only row: it has no button. */
    public static void bindCheckRow(PermissionCheck check, View row, PermissionsCenterActivity activity, boolean animate) {
        bindState(check, row, activity, animate);
        row.findViewById(R.id.permAction).setVisibility(View.GONE);
    }

    private void refreshRows() {
        for (Function0<Unit> refresh : refreshers) refresh.invoke();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Back from a settings screen, the user may have changed any of them.
        refreshRows();
    }

    @Override
    public final void onRequestPermissionsResult(int code, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(code, permissions, grantResults);
        // Results for any other request code leave the rows as they are.
        if (code == requestCode) refreshRows();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up goes through the back dispatcher, so it follows the same path as the back button.
        // Returning true marks the event as handled.
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }
}
