/*
 * Exercises the main screen. It covers start-up questions, the service switch and its permissions,
 * platform and option switches, capture mode, shifts, menu navigation, export, sign-out, language
 * and currency, licence refresh, the update check and screen-capture consent. startController
 * seeds SharedPreferences before building the activity, so later starts skip the update question,
 * the tutorial and the costs invitation. The dialog, click and tap helpers idle the main looper,
 * so posted dialogs, clicks and delayed steps have run before assertions. Results are read from
 * application shadows (services started or stopped, activities started, toasts) and from the named
 * preference files.
 */
package com.example.smartdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.LocaleManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.example.smartdriver.costs.CostsActivity;
import com.example.smartdriver.license.LicenseGateActivity;
import com.example.smartdriver.license.LicenseInfo;
import com.example.smartdriver.license.LicenseManager;
import com.example.smartdriver.map.ZonesMapActivity;
import com.example.smartdriver.overlay.OverlayService;
import com.example.smartdriver.permissions.OnboardingActivity;
import com.example.smartdriver.permissions.PermissionsCenterActivity;
import com.example.smartdriver.referral.ReferralActivity;
import com.example.smartdriver.shifts.ShiftsActivity;
import com.example.smartdriver.stats.StatsActivity;
import com.example.smartdriver.utils.CaptureMode;
import com.example.smartdriver.utils.CapturePrefs;
import com.example.smartdriver.utils.CurrencyPref;
import com.example.smartdriver.zones.ZoneStore;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import app.tutorial.TutorialOverlay;
import app.update.UpdatePrefs;
import heartbeat.FeatureCallbackAdapter;
import shift.ShiftTracker;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * One application serves every helper, so preferences and service records written in a test
     * are seen by the activity it builds.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The main screen on a later start: the update question answered and the tutorial seen. */
    private MainActivity start() {
        return startController().get();
    }

    private ActivityController<MainActivity> startController() {
        UpdatePrefs.setAutoCheckEnabled(app, false);
        app.getSharedPreferences("SmartDriverPrefs", 0).edit().putBoolean("tutorial_done", true).apply();
        // The costs invitation was answered a moment ago, so the switch starts at once.
        app.getSharedPreferences("smartdriver_costs_prefs", 0).edit().putLong("vehicleInviteAt", System.currentTimeMillis()).apply();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Idling after setup runs work the activity posted while starting, so each test begins
        // with that work done.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    private static AlertDialog dialog() {
        // Dialogs may be shown from posted work, so the looper is idled before taking the latest
        // one; the cast fails if that dialog is not an AlertDialog.
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        // The message is read from the platform's android.R.id.message view inside the
        // AlertDialog.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Button handlers may post their follow-up work, such as the next dialog or a service
        // start, so the looper is idled after the click.
        ShadowLooper.idleMainLooper();
    }

    private void grantPermissions() {
        // Overlay permission plus the app's accessibility service entry are what activation needs;
        // without them the switch leads to onboarding instead.
        ShadowSettings.setCanDrawOverlays(true);
        Settings.Secure.putString(app.getContentResolver(), "enabled_accessibility_services",
                app.getPackageName() + "/.SmartDriverAccessibilityService");
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // A lone ACTION_UP at (1, 1) is enough to count as a tap for the tutorial overlay; idling
        // 300 ms of main-looper time lets its delayed steps run before the next tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1f, 1f, 0));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    @Test
    public void firstStartAsksAboutUpdatesThenShowsTheTutorialOnce() {
        // No preferences are seeded here, so the update question appears before anything else.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog question = dialog();
        assertEquals(main.getString(R.string.main_update_question), message(question));
        click(question, DialogInterface.BUTTON_POSITIVE);
        assertTrue(UpdatePrefs.isAutoCheckEnabled(main));
        // Idling two seconds of looper time gives the start-up update check time to finish.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // The check on start found no release (no tester signed in): no notice.
        assertSame(question, ShadowDialog.getLatestDialog());
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        // The tutorial is added on top of the decor view, so it is taken as the last child.
        TutorialOverlay tutorial = (TutorialOverlay) decor.getChildAt(decor.getChildCount() - 1);
        // Three taps go through the tutorial's steps; after the last one, dismissed is set and
        // tutorial_done is saved.
        for (int i = 0; i < 3; i++) tap(tutorial);
        assertTrue(tutorial.dismissed);
        assertTrue(main.sharedPreferences.getBoolean("tutorial_done", false));
        // The second start shares the saved tutorial_done flag, so the top decor child must not be
        // a tutorial this time.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        ViewGroup decor2 = (ViewGroup) again.getWindow().getDecorView();
        assertFalse(decor2.getChildAt(decor2.getChildCount() - 1) instanceof TutorialOverlay);
    }

    @Test
    public void activationWithPermissionsStartsTheOverlayAndOffStopsBoth() {
        grantPermissions();
        MainActivity main = start();
        // Clearing the costs preferences after start makes the invitation show on the next
        // activation.
        app.getSharedPreferences("smartdriver_costs_prefs", 0).edit().clear().apply();
        main.binding.switchView.performClick();
        AlertDialog invite = dialog();
        assertEquals(main.getString(R.string.main_costs_invite_message), message(invite));
        // No service starts while the invitation is open; starting waits for the answer.
        assertNull(shadowOf(app).getNextStartedService());
        // Declining the invitation still goes on to start OverlayService and save appActive.
        click(invite, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(OverlayService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(main.sharedPreferences.getBoolean("appActive", false));
        assertTrue(main.binding.switchView.isChecked());
        main.binding.switchView.performClick();
        // Switching off stops ScreenCaptureService before OverlayService; the stopped-service
        // queue is read in that order.
        assertEquals(ScreenCaptureService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(OverlayService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(main.sharedPreferences.getBoolean("appActive", false));
    }

    @Test
    public void activationWithoutPermissionsAsksForThemAndStaysOff() {
        MainActivity main = start();
        main.binding.switchView.performClick();
        // Without permissions the switch is turned back off at once and no service is started.
        assertFalse(main.binding.switchView.isChecked());
        assertNull(shadowOf(app).getNextStartedService());
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(OnboardingActivity.class.getName(), next.getComponent().getClassName());
        // The extra start_at_permissions makes onboarding open at its permissions step.
        assertTrue(next.getBooleanExtra("start_at_permissions", false));
    }

    @Test
    public void platformSwitchesFollowTheOffersPlatformAndWarnWhenBothAreOff() {
        MainActivity main = start();
        main.binding.boltSwitch.performClick();
        CapturePrefs prefs = CapturePrefs.INSTANCE;
        // Switching Bolt off disables the key platformKey derives from a Bolt offer name, while an
        // Uber offer name keeps its platform on.
        assertFalse(prefs.isPlatformEnabled(main, prefs.platformKey("Bolt Economy")));
        assertTrue(prefs.isPlatformEnabled(main, prefs.platformKey("UberX")));
        main.binding.uberSwitch.performClick();
        assertEquals(main.getString(R.string.platforms_none_warning), ShadowToast.getTextOfLatestToast());
        // With both platforms off, a warning toast is shown and the Uber row is drawn at 35 %
        // opacity.
        assertEquals(0.35f, main.binding.uberRow.getAlpha(), 0f);
    }

    @Test
    public void optionRowsSaveTheirSettings() {
        MainActivity main = start();
        main.binding.soundEnabledSwitch.performClick();
        assertFalse(main.sharedPreferences.getBoolean("sound_enabled", true));
        // With sound off, the volume bar is disabled so the volume cannot be changed.
        assertFalse(main.binding.volumeSeekBar.isEnabled());
        main.binding.soundEnabledSwitch.performClick();
        // The seek bar listener is called directly with fromUser true, as a drag would; progress
        // 40 is saved and shown as "40%".
        shadowOf(main.binding.volumeSeekBar).getOnSeekBarChangeListener().onProgressChanged(main.binding.volumeSeekBar, 40, true);
        assertEquals(40, main.sharedPreferences.getInt("sound_volume", 0));
        assertEquals("40%", main.binding.volumeValue.getText().toString());
        main.binding.pulseEffectSwitch.performClick();
        assertTrue(app.getSharedPreferences("smartdriver_work_prefs", 0).getBoolean("pulseEffectEnabled", false));
        assertEquals(main.getString(R.string.pulse_effect_desc_on), main.binding.pulseEffectDescription.getText().toString());
        // The zones switch's starting state is read rather than assumed, so the check holds
        // whatever its default is.
        boolean zones = main.binding.zonesSwitch.isChecked();
        main.binding.zonesSwitch.performClick();
        assertEquals(!zones, ZoneStore.INSTANCE.isFeatureEnabled(main));
    }

    @Test
    public void changingTheCaptureModeWhileRunningStopsTheService() {
        grantPermissions();
        MainActivity main = start();
        main.binding.switchView.performClick();
        // Changing the capture mode while the service runs switches to "screen", turns the service
        // off and toasts that a restart is needed.
        main.binding.captureModeSwitch.performClick();
        assertEquals("screen", CaptureMode.INSTANCE.get(main));
        assertEquals(main.getString(R.string.capture_mode_screen_desc), main.binding.captureModeDescription.getText().toString());
        assertFalse(main.sharedPreferences.getBoolean("appActive", true));
        assertFalse(main.binding.switchView.isChecked());
        assertEquals(main.getString(R.string.capture_mode_restart), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shiftsSwitchStartsTrackingAndStaysOnUntilTheShiftEnds() {
        grantPermissions();
        MainActivity main = start();
        main.binding.switchView.performClick();
        main.binding.shiftsSwitch.performClick();
        // Turning shifts on while the service runs opens a tracking session with a recorded start
        // time.
        assertTrue(ShiftTracker.hasOpenSession(main));
        assertNotNull(ShiftTracker.getShiftStart(main));
        // Off while capture runs: refused.
        main.binding.shiftsSwitch.performClick();
        // The refused switch stays checked, and the dialog explains why.
        assertTrue(main.binding.shiftsSwitch.isChecked());
        assertEquals(main.getString(R.string.shifts_off_message_running), message(dialog()));
        // The service off pauses the session and offers to end the shift.
        main.binding.switchView.performClick();
        // Stopping the service closes the session with reason "PAUSE", stored in the shift
        // preferences.
        assertEquals("PAUSE", app.getSharedPreferences("smartdriver_shift_prefs", 0).getString("lastCloseReason", null));
        // Accepting the end-of-shift offer clears the shift start.
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertNull(ShiftTracker.getShiftStart(main));
        main.binding.shiftsSwitch.performClick();
        assertFalse(ShiftTracker.isShiftsEnabled(main));
        // With the shift ended, shifts can be switched off, which hides the shift status line.
        assertEquals(View.GONE, main.binding.shiftStatus.getVisibility());
    }

    @Test
    public void menuItemsOpenTheirScreens() {
        MainActivity main = start();
        main.binding.menuButton.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's click listener comes from its shadow and is called directly with each item.
        PopupMenu.OnMenuItemClickListener listener = shadowOf(popup).getOnMenuItemClickListener();
        int[] items = {R.id.action_settings, R.id.action_help, R.id.action_zones, R.id.action_shifts, R.id.action_stats,
                R.id.action_costs, R.id.action_referral, R.id.action_plans, R.id.action_permissions, R.id.action_device_check, R.id.action_about};
        Class<?>[] screens = {SettingsActivity.class, HelpCenterActivity.class, ZonesMapActivity.class,
                ShiftsActivity.class, StatsActivity.class,
                CostsActivity.class, ReferralActivity.class,
                SubscriptionActivity.class, PermissionsCenterActivity.class,
                DeviceCheckActivity.class, AboutActivity.class};
        // items and screens are parallel arrays: entry i of items must open the activity at entry
        // i of screens, and the listener must report each click as handled.
        for (int i = 0; i < items.length; i++) {
            assertTrue(listener.onMenuItemClick(popup.getMenu().findItem(items[i])));
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void exportFromTheMenuSharesTheShiftReport() throws Exception {
        shift.ShiftTestSupport.forgetFileProviderRoots();
        MainActivity main = start();
        // The menu action is delivered by calling onOptionsItemSelected with a RoboMenuItem
        // carrying only the item id.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_export));
        AlertDialog terms = dialog();
        // The terms text is formatted with the currency symbol, "€" when none has been chosen.
        assertEquals(main.getString(R.string.terms_body, "€"), message(terms));
        click(terms, DialogInterface.BUTTON_POSITIVE);
        // Picks the second entry of the export list that follows the terms.
        dialog().getListView().performItemClick(null, 1, 1);
        // The share intent arrives later than the click, so the loop polls up to 100 × 50 ms = 5 s
        // for a started activity.
        for (int i = 0; i < 100 && shadowOf(main).peekNextStartedActivity() == null; i++) Thread.sleep(50);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual share intent in EXTRA_INTENT, whose type must be CSV.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/csv", share.getType());
    }

    @Test
    public void signOutStopsTheServiceAndReturnsToTheLicenceGate() {
        MainActivity main = start();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_sign_out));
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LicenseGateActivity.class.getName(), next.getComponent().getClassName());
        // The licence gate is opened with license_flow "login", and the main screen finishes.
        assertEquals("login", next.getStringExtra("license_flow"));
        assertTrue(main.isFinishing());
        // Signing out stops the capture service and clears appActive.
        assertEquals(ScreenCaptureService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(main.sharedPreferences.getBoolean("appActive", true));
    }

    @Test
    public void languageAndCurrencyChoicesAreAppliedAndShown() {
        // The controller is kept so the same activity can later be paused, resumed and recreated.
        ActivityController<MainActivity> controller = startController();
        MainActivity main = controller.get();
        main.binding.languageButton.performClick();
        // List position 1 in the language dialog selects Portuguese, which is set as the
        // application locale.
        dialog().getListView().performItemClick(null, 1, 1);
        assertEquals("pt", main.getSystemService(LocaleManager.class).getApplicationLocales().toLanguageTags());
        // A pause and resume makes the screen show the currency notice, here with the default "€".
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(main.getString(R.string.main_currency_notice, "€"), ShadowToast.getTextOfLatestToast());
        main.binding.currencyButton.performClick();
        // List position 3 in the currency dialog selects "$", which is saved and shown on the
        // currency button.
        dialog().getListView().performItemClick(null, 3, 3);
        assertEquals("$", CurrencyPref.INSTANCE.symbol(main));
        assertEquals(main.getString(R.string.main_currency_value, "$"), main.binding.currencyButton.getText().toString());
        // The app running in the chosen locale shows the main screen's Portuguese texts.
        RuntimeEnvironment.setQualifiers("+pt");
        // recreate gives a new activity instance, so main is reassigned and the old one is no
        // longer read.
        main = controller.recreate().get();
        ShadowLooper.idleMainLooper();
        assertEquals("Serviço", main.binding.switchView.getText().toString());
        assertEquals("Som", main.binding.soundTitle.getText().toString());
        assertEquals("Moeda: $", main.binding.currencyButton.getText().toString());
    }

    @Test
    public void licenceRefreshWithoutConnectionSaysSo() {
        // A licence saved before start is shown in the status line; with these values it reads as
        // expired.
        LicenseManager.INSTANCE.save(app, new LicenseInfo(
                "u1", "a@b.pt", "CODE", "month_1", 30, 1L, 2L, "dev", "active"));
        MainActivity main = start();
        assertEquals(main.getString(R.string.main_license_expired), main.binding.licenseStatus.getText().toString());
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_license));
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        // Confirming the refresh tries the licence server; with no server reachable, the toast
        // text is the no-connection message.
        assertEquals("Sem ligação ao servidor.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkForUpdatesFindsNoReleaseAndTheAutoCheckSwitchSaves() {
        MainActivity main = start();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_check_updates));
        AlertDialog notice = dialog();
        assertEquals(main.getString(R.string.update_none_message), message(notice));
        SwitchCompat autoCheck = notice.findViewById(R.id.cb_auto_update);
        // The auto-check switch in the notice starts off because startController stored false.
        assertFalse(autoCheck.isChecked());
        autoCheck.performClick();
        // Clicking the switch saves the automatic check as on and confirms it with a toast.
        assertTrue(UpdatePrefs.isAutoCheckEnabled(main));
        assertEquals(main.getString(R.string.update_auto_check_on_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void screenCaptureConsentStartsCaptureOrLeavesTheSwitchOff() {
        MainActivity main = start();
        // The adapter hands consent results to the main screen, as the system's screen-capture
        // consent would.
        FeatureCallbackAdapter consent = new FeatureCallbackAdapter(main, 1);
        consent.onActivityResult(new ActivityResult(Activity.RESULT_CANCELED, null));
        // A cancelled consent leaves the switch off and starts nothing.
        assertFalse(main.binding.switchView.isChecked());
        assertNull(shadowOf(app).getNextStartedService());
        Intent data = new Intent("projection");
        consent.onActivityResult(new ActivityResult(Activity.RESULT_OK, data));
        // An accepted consent starts OverlayService first and then ScreenCaptureService; the
        // started-service queue is read in that order.
        assertEquals(OverlayService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Intent capture = shadowOf(app).getNextStartedService();
        assertEquals(ScreenCaptureService.class.getName(), capture.getComponent().getClassName());
        // The result code and data are passed on unchanged as result_code and result_data, so the
        // service can create the projection.
        assertEquals(Activity.RESULT_OK, capture.getIntExtra("result_code", 0));
        assertEquals(data, capture.getParcelableExtra("result_data"));
        assertTrue(main.binding.switchView.isChecked());
    }
}
