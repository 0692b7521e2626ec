/*
 * Steps the user through a fixed sequence of setup pages, showing one fragment at a time in a
 * container and moving between them by an index. onCreate picks the start from saved state, from
 * an intent flag or as zero, clamps it to the list, wires the back and continue buttons, and calls
 * showPage. The index is saved with the instance state so it survives re-creation.
 */
package com.example.smartdriver.permissions;

import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import androidx.appcompat.app.AppCompatActivity;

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

import app.shift.ShiftMetaUtils;

import kotlin.collections.CollectionsKt;
import kotlin.collections.builders.ListBuilder;
import kotlin.jvm.internal.Intrinsics;

import permission.check.OnboardingClickListener;

import com.example.smartdriver.R;

public final class OnboardingActivity extends AppCompatActivity {
    public static final int START_INDEX = 0;
    public int pageIndex;
    public final ListBuilder pages;

    /**
     * Each construction creates new fragments; pageList holds 9 pages, or 10 on API 33 and above,
     * where the notification page shifts every later position by one.
     */
    public OnboardingActivity() {
        ListBuilder pageList = new ListBuilder();
        pageList.add(new IntroFragment());
        pageList.add(new DeviceCheckFragment());
        pageList.add(new OverlayPermissionFragment());
        pageList.add(new AccessibilityPermissionFragment());
        if (Build.VERSION.SDK_INT >= 33) {
            pageList.add(new NotificationPermissionFragment());
        }
        pageList.add(new BatteryExemption());
        pageList.add(new ThresholdSettingsFragment());
        pageList.add(new OverlayPreviewFragment());
        pageList.add(new SettingsActionFragment());
        pageList.add(new InfoFragment());
        this.pages = ShiftMetaUtils.buildReadOnly(pageList);
    }

    public final void showPage() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        int index = this.pageIndex;
        ListBuilder pages  = this.pages;
        // replace swaps out whatever fragment is in f_container; pageIndex must be within 0 to
        // size minus 1, or get throws.
        transaction.replace(R.id.f_container, (Fragment) pages.get(index), null);
        transaction.commit();
        Button button = (Button) findViewById(R.id.back);
        int cur = this.pageIndex;
        // INVISIBLE rather than GONE keeps the back button's layout space on the first page.
        button.setEnabled(cur > START_INDEX);
        button.setVisibility(cur > START_INDEX ? View.VISIBLE : View.INVISIBLE);
        ((Button) findViewById(R.id.continue_smart_driver_mate)).setText(getString(pageIndex == CollectionsKt.getLastIndex(pages) ? R.string.ask_disable_smart_driver_mate_text : R.string.onboarding_next));
    }

    @Override
    public final void onBackPressed() {
        // Above the first page, back steps one page back and redraws; on the first page the
        // default back handling runs.
        int cur = this.pageIndex;
        if (cur > START_INDEX) {
            if (cur > START_INDEX) {
                this.pageIndex = cur - 1;
                showPage();
                return;
            }
            finish();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_onboarding);
        if (bundle != null) {
            // A restored index wins over the intent flag, so re-creation keeps the current page
            // even when the activity was opened at the permissions step.
            pageIndex = bundle.getInt("state_idx");
        } else if (getIntent().getBooleanExtra("start_at_permissions", false)) {
            // With the flag set, the start is index 2, the overlay page, while drawing over other
            // apps is not yet allowed, and index 3, the accessibility page, once it is.
            this.pageIndex = Settings.canDrawOverlays(this) ? 3 : 2;
        } else {
            this.pageIndex = START_INDEX;
        }
        int dSize = pages.size();
        int cur = this.pageIndex;
        // A negative or too-large index, for example from a saved state, resets to the first page
        // so that get in showPage cannot go out of range.
        if (cur < 0 || cur >= dSize) {
            this.pageIndex = START_INDEX;
        }
        ((TextView) findViewById(R.id.toolbar_layout)).setText(getString(R.string.nav_setting_smart_driver_mate));
        ((Button) findViewById(R.id.back)).setOnClickListener(new OnboardingClickListener(this, 0));
        ((Button) findViewById(R.id.continue_smart_driver_mate)).setOnClickListener(new OnboardingClickListener(this, 1));
        showPage();
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        Intrinsics.checkNotNullParameter(bundle, "outState");
        super.onSaveInstanceState(bundle);
        // Uses the same key that onCreate reads back.
        bundle.putInt("state_idx", this.pageIndex);
    }
}
