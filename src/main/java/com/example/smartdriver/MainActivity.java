/*
 * Builds the main screen from saved settings and wires each control to a listener object picked by
 * a kind number, so most behaviour runs outside these methods and calls back into the public ones
 * here. Starting reads offers through OverlayService, plus ScreenCaptureService or the
 * accessibility service depending on the capture mode, and "appActive" in SmartDriverPrefs records
 * the outcome for other components. onActivationChanged starts the service in a fixed order:
 * permission check, at most one start question, then either onCaptureAllowed directly or the
 * screen-capture consent. onResume calls retryLoad, which brings the switch, licence, shift,
 * language and currency rows back in line with the stored state.
 */
package com.example.smartdriver;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.PrefsFlagAction;

import com.example.smartdriver.costs.CostsActivity;
import com.example.smartdriver.license.LicenseGateActivity;
import com.example.smartdriver.license.LicenseInfo;
import com.example.smartdriver.license.LicenseManager;
import com.example.smartdriver.map.ZonesMapActivity;
import com.example.smartdriver.overlay.OverlayService;
import com.example.smartdriver.permissions.PermissionsCenterActivity;
import com.example.smartdriver.referral.ReferralActivity;
import com.example.smartdriver.shifts.ShiftsActivity;
import com.example.smartdriver.stats.StatsActivity;
import com.example.smartdriver.utils.Branding;
import com.example.smartdriver.utils.CaptureMode;
import com.example.smartdriver.utils.CapturePrefs;
import com.example.smartdriver.utils.CurrencyPref;
import com.example.smartdriver.zones.ZoneStore;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.capture.CostsInviteDialogListener;
import app.capture.DialogActionClickListener;
import app.capture.InviteDialogCancelListener;
import app.capture.MainCallbackAction;
import app.capture.MainDialogClickListener;
import app.capture.MainMenuClickListener;
import app.capture.MainSwitchListener;
import app.capture.PulseEffectSwitchListener;
import app.capture.SeekBarChangeHandler;
import app.capture.ZoneLoadCallback;
import app.costs.CostStoreHelper;
import app.costs2.VehicleRecord;
import app.overlay.AlertPrefs;
import app.referral.DispatchRunnable;
import app.shift.ShiftMetaUtils;
import app.update.DialogClickHandler;
import app.update.ResultHandler;
import app.update.UpdateChecker;
import app.update.UpdatePrefs;
import capture.CaptureState;
import databinding.ActivityBinding;
import heartbeat.FeatureCallbackAdapter;
import kotlin.Lazy;
import kotlin.LazyKt;
import shift.ActionClickListener2;
import shift.AutoClosed;
import shift.DeferredTask;
import shift.DialogClickListener;
import shift.ShiftReport;
import shift.ShiftState;
import shift.ShiftTracker;

/**
 * The main screen: the service switch, the capture options, shifts, and the menu that leads to
 * every other screen. The behaviour of its controls lives in the listener classes it wires.
 */
public final class MainActivity extends AppCompatActivity {
    /** Class constants that the listener classes read before they use the activity. */
    public static final int INIT_FLAG = 0;
    public static final int TAG = 0;
    public static final int INITIAL_STATE = 0;
    public static final int DEFAULT_INDEX = 0;
    public static final int stateCode = 0;

    /**
     * Set in onCreate before anything else touches a view, so every method here that uses binding
     * needs onCreate to have run first.
     */
    public ActivityBinding binding;
    /**
     * Holds this screen's keys (appActive, sound settings, main_panel_expanded, alert_categories,
     * the tutorial flag); HelpClickListener reads the same "sound_volume" with the same default of
     * 70.
     */
    public SharedPreferences sharedPreferences;
    /** Language codes offered by the language dialog, in its order. */
    public final List<String> languages = Arrays.asList("en", "pt");
    /** Currency symbols offered by the currency dialog; null is the language's own. */
    public final List<String> currencies = CurrencyPref.INSTANCE.getSYMBOLS();
    /**
     * Raised only around the setChecked in refreshShiftSection, so a listener that reads it can
     * tell a restored value from a tap by the driver.
     */
    public boolean suppressShiftToggle;
    /**
     * Set just before the consent dialog opens, so the onResume that follows the dialog leaves the
     * switch alone; resetState clears it here.
     */
    public boolean awaitingResult;
    public long lastResultTime;

    /**
     * These two flags let retryLoad notice that the overlay stopped while this screen thought it
     * was running.
     */
    private boolean captureActive;
    private boolean overlayActive;
    private boolean permissionGranted;
    /**
     * Kept as a field so updateCaptureUi can detach it and attach the same instance again.
     */
    private MainSwitchListener activationListener;
    /**
     * The fonts are built on the first applyToggleStyle call by MainCallbackAction kinds 4 and 5,
     * and reused after that.
     */
    private final Lazy titleFont = LazyKt.lazy(new MainCallbackAction(this, 4));
    private final Lazy bodyFont = LazyKt.lazy(new MainCallbackAction(this, 5));
    /**
     * Registered while the field initialises, because the result API only accepts registration
     * before the activity starts; the consent result goes to FeatureCallbackAdapter kind 1.
     */
    private final ActivityResultLauncher<Intent> captureConsent =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new FeatureCallbackAdapter(this, 1));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = getSharedPreferences("SmartDriverPrefs", 0);
        binding = ActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.root);
        binding.appTitle.setText(Branding.INSTANCE.mark("SmartDriver", "™"));

        CapturePrefs capturePrefs = CapturePrefs.INSTANCE;
        // Every switch is set before its listener is attached, so restoring the saved value does
        // not fire the listener; a disabled platform's row is dimmed to 35%.
        binding.uberSwitch.setChecked(capturePrefs.uberEnabled(this));
        binding.uberRow.setAlpha(capturePrefs.uberEnabled(this) ? 1.0f : 0.35f);
        binding.uberSwitch.setOnCheckedChangeListener(new MainSwitchListener(this, 0));
        binding.boltSwitch.setChecked(capturePrefs.boltEnabled(this));
        binding.boltRow.setAlpha(capturePrefs.boltEnabled(this) ? 1.0f : 0.35f);
        binding.boltSwitch.setOnCheckedChangeListener(new MainSwitchListener(this, 1));

        // Sound defaults to on; applySoundEnabled greys out the volume bar when it is off.
        boolean soundOn = sharedPreferences.getBoolean("sound_enabled", true);
        binding.soundEnabledSwitch.setChecked(soundOn);
        applyToggleStyle(binding.soundTitle, soundOn);
        applySoundEnabled(soundOn);
        binding.soundEnabledSwitch.setOnCheckedChangeListener(new MainSwitchListener(this, 2));
        int volume = sharedPreferences.getInt("sound_volume", 70);
        binding.volumeSeekBar.setProgress(volume);
        // The label shows the raw progress, e.g. 70 becomes "70%".
        binding.volumeValue.setText(volume + "%");
        binding.volumeSeekBar.setOnSeekBarChangeListener(new SeekBarChangeHandler(this, 2));

        boolean zonesOn = ZoneStore.INSTANCE.isFeatureEnabled(this);
        binding.zonesSwitch.setChecked(zonesOn);
        applyToggleStyle(binding.zonesTitle, zonesOn);
        binding.zonesSwitch.setOnCheckedChangeListener(new MainSwitchListener(this, 3));

        boolean accessibility = CaptureMode.INSTANCE.isAccessibility(this);
        binding.captureModeSwitch.setChecked(accessibility);
        applyToggleStyle(binding.captureModeTitle, accessibility);
        binding.captureModeDescription.setText(accessibility ? R.string.capture_mode_accessibility_desc : R.string.capture_mode_screen_desc);
        binding.captureModeSwitch.setOnCheckedChangeListener(new MainSwitchListener(this, 4));

        // The pulse setting is kept in smartdriver_work_prefs, the same file UpdatePrefs uses, not
        // in SmartDriverPrefs.
        SharedPreferences workPrefs = getSharedPreferences("smartdriver_work_prefs", 0);
        boolean pulseOn = workPrefs.getBoolean("pulseEffectEnabled", false);
        binding.pulseEffectSwitch.setChecked(pulseOn);
        applyToggleStyle(binding.pulseEffectTitle, pulseOn);
        binding.pulseEffectDescription.setText(pulseOn ? R.string.pulse_effect_desc_on : R.string.pulse_effect_desc_off);
        binding.pulseEffectSwitch.setOnCheckedChangeListener(new PulseEffectSwitchListener(workPrefs, this));

        // The shifts switch gets no value here; refreshShiftSection sets it from ShiftTracker each
        // time retryLoad runs on resume.
        binding.shiftsSwitch.setOnCheckedChangeListener(new MainSwitchListener(this, 5));
        activationListener = new MainSwitchListener(this, 6);
        binding.switchView.setOnCheckedChangeListener(activationListener);

        // Kinds 0 to 8 choose each button's action inside MainMenuClickListener.
        binding.menuButton.setOnClickListener(new MainMenuClickListener(this, 0));
        binding.settingsButton.setOnClickListener(new MainMenuClickListener(this, 1));
        binding.helpButton.setOnClickListener(new MainMenuClickListener(this, 2));
        binding.quickActionButton.setOnClickListener(new MainMenuClickListener(this, 3));
        binding.zonesButton.setOnClickListener(new MainMenuClickListener(this, 4));
        binding.languageButton.setOnClickListener(new MainMenuClickListener(this, 5));
        binding.themeButton.setOnClickListener(new MainMenuClickListener(this, 6));
        binding.profileButton.setOnClickListener(new MainMenuClickListener(this, 7));
        binding.panelToggle.setOnClickListener(new MainMenuClickListener(this, 8));
        binding.currencyButton.setOnClickListener(v -> showCurrencyDialog());
        binding.shareToggle.setOnClickListener(new ActionClickListener2(3, this, binding.shareToggle));
        // The panel starts collapsed on first run; onPanelToggled writes the same value back and
        // sets the matching "more" or "less" label.
        boolean expanded = sharedPreferences.getBoolean("main_panel_expanded", false);
        binding.expandablePanel.setVisibility(expanded ? View.VISIBLE : View.GONE);
        onPanelToggled(this, expanded);

        // First start: ask once about automatic update checks, then go on with the start.
        if (savedInstanceState == null) {
            // The key's absence means the question was never answered; the dialog cannot be
            // cancelled, so only yes or no leads on, and both pass MainCallbackAction kind 2 as
            // the next step.
            if (!UpdatePrefs.isAutoCheckAnswered(this)) {
                MainCallbackAction next = new MainCallbackAction(this, 2);
                new MaterialAlertDialogBuilder(this)
                        .setTitle(R.string.main_update_question_title)
                        .setMessage(R.string.main_update_question)
                        .setPositiveButton(android.R.string.yes, new DialogClickHandler(this, next, 0))
                        .setNegativeButton(android.R.string.no, new DialogClickHandler(this, next, 1))
                        .setCancelable(false)
                        .show();
            } else {
                // Only a fresh create gets here, so a recreated activity (e.g. after rotation)
                // skips the update check and tutorial.
                continueAfterPrompt();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The consent dialog pauses the screen; its result settles the switch instead.
        if (awaitingResult) {
            return;
        }
        // Runs on every resume, including the first one after onCreate.
        retryLoad();
        // After a language change, say once which currency now applies.
        if (sharedPreferences.getBoolean("pending_currency_notice", false)) {
            // The flag is removed before the toast, so a later resume does not show it again.
            sharedPreferences.edit().remove("pending_currency_notice").apply();
            Toast.makeText(this, getString(R.string.main_currency_notice, CurrencyPref.INSTANCE.symbol(this)), Toast.LENGTH_LONG).show();
        }
        // A summary left pending by the shift tracker opens once.
        long pendingSummary = ShiftTracker.takePendingSummary(this);
        if (pendingSummary > 0) {
            calc.ShiftCalculator.openSummary(this, pendingSummary);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // refreshShiftState calls invalidateOptionsMenu, so this runs again whenever the shift
        // state is refreshed.
        MenuItem shifts = menu.findItem(R.id.action_shifts);
        if (shifts != null) {
            shifts.setVisible(ShiftTracker.isShiftsEnabled(this));
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each item this handles returns true; an unknown id goes to the superclass.
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (id == R.id.action_help) {
            startActivity(new Intent(this, HelpCenterActivity.class));
        } else if (id == R.id.action_zones) {
            startActivity(new Intent(this, ZonesMapActivity.class));
        } else if (id == R.id.action_shifts) {
            startActivity(new Intent(this, ShiftsActivity.class));
        } else if (id == R.id.action_stats) {
            startActivity(new Intent(this, StatsActivity.class));
        } else if (id == R.id.action_costs) {
            startActivity(new Intent(this, CostsActivity.class));
        } else if (id == R.id.action_export) {
            // Export goes to DeferredTask kind 15, posted on the root view so it runs after this
            // callback returns.
            binding.root.post(new DeferredTask(this, 15));
        } else if (id == R.id.action_referral) {
            startActivity(new Intent(this, ReferralActivity.class));
        } else if (id == R.id.action_plans) {
            startActivity(new Intent(this, SubscriptionActivity.class));
        } else if (id == R.id.action_license) {
            showLicenseDialog();
        } else if (id == R.id.action_language) {
            // The menu reuses the button's listener, so both paths run the same language dialog.
            new MainMenuClickListener(this, 5).onClick(binding.languageButton);
        } else if (id == R.id.action_currency) {
            showCurrencyDialog();
        } else if (id == R.id.action_theme) {
            new MainMenuClickListener(this, 6).onClick(binding.themeButton);
        } else if (id == R.id.action_check_updates) {
            // checkNow reports every outcome, including "nothing newer" and errors, to
            // ResultHandler kind 0.
            UpdateChecker.checkNow(new ResultHandler(this, 0));
        } else if (id == R.id.action_permissions) {
            startActivity(new Intent(this, PermissionsCenterActivity.class));
        } else if (id == R.id.action_device_check) {
            startActivity(new Intent(this, DeviceCheckActivity.class));
        } else if (id == R.id.action_about) {
            startActivity(new Intent(this, AboutActivity.class));
        } else if (id == R.id.action_sign_out) {
            // Signing out happens only after confirmation, through MainDialogClickListener kind 2;
            // cancel just closes the dialog.
            new MaterialAlertDialogBuilder(this)
                    .setTitle(R.string.main_sign_out)
                    .setMessage(R.string.main_sign_out_message)
                    .setPositiveButton(R.string.main_sign_out, new MainDialogClickListener(this, 2))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    // ── Start-up ───────────────────────────────────────────────────────────────

    /** Runs after the start-up question: the update check on start, then the first-run tutorial. */
    public final void continueAfterPrompt() {
        // checkOnStart does nothing unless auto-check is on and no found release has been shown in
        // this process.
        UpdateChecker.checkOnStart(this, new ResultHandler(this, 1));
        // The same key PrefsFlagAction kind 1 sets; the tutorial starts 800 ms later, after the
        // first layout, through DispatchRunnable kind 26.
        if (!sharedPreferences.getBoolean(PrefsFlagAction.TUTORIAL_DONE, false)) {
            binding.root.postDelayed(new DispatchRunnable(26, this, sharedPreferences), 800L);
        }
    }

    /** Reads again what the screen shows: licence, service, shifts, language and currency. */
    public final void retryLoad() {
        reloadLicense();
        // Active only when the stored flag is set and the overlay is actually running; either one
        // alone reads as stopped.
        boolean active = sharedPreferences.getBoolean("appActive", false) && OverlayService.running.get();
        if (!active && (captureActive || overlayActive)) {
            // Stopped from the overlay's menu meanwhile: capture stops too.
            stopCapture();
            setCaptureActive(false);
            setOverlayActive(false);
        }
        // Writes the reconciled value back to appActive, so other readers of it match what the
        // switch shows.
        setServiceActive(active);
        refreshShiftSection();
        refreshCurrency();
        binding.languageButton.setText(getString(R.string.main_language_value, optionLabel(currentLanguage())));
        updateShareToggle(this, binding.shareToggle);
    }

    public final void reloadLicense() {
        // Three states: no cached licence, expired, or active with plan and days left.
        LicenseInfo info = LicenseManager.INSTANCE.cached(this);
        if (info == null) {
            binding.licenseStatus.setText(R.string.main_license_none);
        } else if (info.isExpired()) {
            binding.licenseStatus.setText(R.string.main_license_expired);
        } else {
            binding.licenseStatus.setText(getString(R.string.main_license_active, info.getPlan(), info.daysRemaining()));
        }
        // A device conflict takes priority; otherwise an expired licence shows its dialog. Because
        // this runs on every resume, the dialog is built again each time while the cached licence
        // is still expired.
        if (LicenseManager.INSTANCE.consumeDeviceConflict(this)) {
            new MaterialAlertDialogBuilder(this)
                    .setMessage(R.string.main_device_conflict)
                    .setPositiveButton(R.string.main_sign_in, new MainDialogClickListener(this, 0))
                    .setNegativeButton(R.string.main_later, new MainDialogClickListener(this, 3))
                    .show();
        } else if (info != null && info.isExpired()) {
            new MaterialAlertDialogBuilder(this)
                    .setTitle(R.string.main_license_expired)
                    .setMessage(R.string.main_license_expired_message)
                    .setPositiveButton(R.string.main_renew, (dialog, which) -> startActivity(new Intent(this, SubscriptionActivity.class)))
                    .setNegativeButton(R.string.main_later, new MainDialogClickListener(this, 8))
                    .show();
        }
    }

    private void showLicenseDialog() {
        // The message copies the status line that reloadLicense last wrote.
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.main_license)
                .setMessage(binding.licenseStatus.getText());
        // Without a licence the driver is offered a trial or sign-in; with one, only a refresh.
        if (LicenseManager.INSTANCE.cached(this) == null) {
            builder.setPositiveButton(R.string.main_trial, new MainDialogClickListener(this, 5));
            builder.setNeutralButton(R.string.main_sign_in, new MainDialogClickListener(this, 0));
        } else {
            builder.setPositiveButton(R.string.main_refresh, new MainDialogClickListener(this, 12));
        }
        builder.setNegativeButton(R.string.main_later, new MainDialogClickListener(this, 13));
        builder.show();
    }

    // ── The service ────────────────────────────────────────────────────────────

    /**
     * The service switch. Off stops capture and overlay (a running shift session pauses and the
     * driver chooses to end it or take a break). On checks the permissions, asks the start
     * questions unless they were answered (answered), then starts capture.
     */
    public final void onActivationChanged(boolean on, boolean answered) {
        if (!on) {
            stopCapture();
            stopOverlay();
            setCaptureActive(false);
            setOverlayActive(false);
            setServiceActive(false);
            if (ShiftTracker.hasOpenSession(this)) {
                // The start is read before the session is closed, so the end-shift button can pass
                // it to DialogActionClickListener kind 2.
                Long shiftStart = ShiftTracker.getShiftStart(this);
                ShiftTracker.closeOpenSession(this, ShiftState.PAUSE);
                new MaterialAlertDialogBuilder(this)
                        .setTitle(R.string.main_end_shift_title)
                        .setMessage(R.string.main_end_shift_message)
                        .setPositiveButton(R.string.shift_end_action, new DialogActionClickListener(this, null, shiftStart, 2))
                        .setNegativeButton(R.string.main_pause, new DialogClickListener(7, null, this))
                        .show();
            }
            // Reached even without an open session, so the shift rows always reflect the stop.
            refreshShiftState();
            return;
        }
        // Until it really starts, the switch shows off.
        updateCaptureUi(false);
        // The overlay permission is always needed; the accessibility service only in accessibility
        // mode.
        if (!Settings.canDrawOverlays(this) || (CaptureMode.INSTANCE.isAccessibility(this) && !ShiftMetaUtils.isAccessibilityServiceEnabled(this))) {
            new MaterialAlertDialogBuilder(this)
                    .setTitle(R.string.main_permissions)
                    .setMessage(R.string.main_permissions_message)
                    .setPositiveButton(R.string.main_grant, new MainDialogClickListener(this, 7))
                    .setNegativeButton(R.string.main_later, new MainDialogClickListener(this, 1))
                    .show();
            return;
        }
        // A true return means a question dialog is open, and its answer starts the service again
        // with answered set.
        if (!answered && showStartQuestion()) {
            return;
        }
        if (CaptureMode.INSTANCE.isAccessibility(this)) {
            // The accessibility service reads the screen itself; no consent is needed.
            setPermissionGranted(true);
            onCaptureAllowed();
            return;
        }
        // Screen capture: the consent's result comes back through FeatureCallbackAdapter.
        setBusy(true);
        awaitingResult = true;
        // Set before launch, so the consent's result can be matched to this request.
        CaptureState.consentPending.set(true);
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        captureConsent.launch(manager.createScreenCaptureIntent());
    }

    /**
     * At most one question before the start: a shift the app closed, today's vehicle, or the
     * invitation to add the vehicle's costs. Each answer goes on with the start.
     */
    private boolean showStartQuestion() {
        // The same instant is used for the auto-close check and the one-week invite interval.
        long now = System.currentTimeMillis();
        AutoClosed closed = ShiftTracker.autoCloseShift(this, now);
        // A shift the tracker closed takes priority; OK continues via MainCallbackAction kind 0,
        // and the neutral button shows the summary.
        if (closed != null) {
            DateFormat time = android.text.format.DateFormat.getTimeFormat(this);
            new MaterialAlertDialogBuilder(this)
                    .setTitle(R.string.main_auto_closed_title)
                    .setMessage(getString(R.string.main_auto_closed_message, time.format(new Date(closed.shiftStart)), time.format(new Date(closed.endedAt))))
                    .setPositiveButton(android.R.string.ok, new DialogActionClickListener(closed, this, new MainCallbackAction(this, 0)))
                    .setNeutralButton(R.string.main_view_summary, new DialogClickListener(4, this, closed))
                    .setCancelable(false)
                    .show();
            return true;
        }
        List<VehicleRecord> vehicles = CostStoreHelper.loadVehicles(this);
        SharedPreferences costsPrefs = getApplicationContext().getSharedPreferences("smartdriver_costs_prefs", 0);
        MainCallbackAction onDone = new MainCallbackAction(this, 1);
        // The vehicle question needs more than one vehicle and appears at most once per day key; a
        // missing stored day reads as null and never equals the current key.
        if (vehicles.size() > 1 && !CostStoreHelper.getDayKey().equals(costsPrefs.getString("vehicleAskedDay", null))) {
            String[] names = new String[vehicles.size()];
            // If no vehicle matches the active id, the first one is preselected and shown in bold.
            int active = 0;
            String activeId = CostStoreHelper.getActiveVehicleId(this);
            for (int i = 0; i < names.length; i++) {
                names[i] = vehicles.get(i).name;
                if (vehicles.get(i).id.equals(activeId)) {
                    active = i;
                }
            }
            new MaterialAlertDialogBuilder(this)
                    .setTitle(R.string.main_vehicle_title)
                    .setSingleChoiceItems(buildChoiceItems(names, active), active, new DialogActionClickListener(this, vehicles, onDone, 0))
                    .setOnCancelListener(new InviteDialogCancelListener(this, onDone, 1))
                    .show();
            return true;
        }
        // The invitation comes back a week after it was last answered.
        if (vehicles.isEmpty() && now - costsPrefs.getLong("vehicleInviteAt", 0L) > 7L * 24 * 3600 * 1000) {
            new MaterialAlertDialogBuilder(this)
                    .setTitle(R.string.main_costs_invite_title)
                    .setMessage(R.string.main_costs_invite_message)
                    .setPositiveButton(R.string.main_costs_invite_setup, new CostsInviteDialogListener(this, onDone, 1))
                    .setNegativeButton(R.string.main_later, new CostsInviteDialogListener(this, onDone, 0))
                    .setOnCancelListener(new InviteDialogCancelListener(this, onDone, 0))
                    .show();
            return true;
        }
        // No question was needed, so onActivationChanged goes straight on to start.
        return false;
    }

    /** Capture may run: the overlay starts, the service is marked active and shift time counts. */
    public final void onCaptureAllowed() {
        // The overlay starts before appActive is set, so when retryLoad runs,
        // OverlayService.running should already match the stored flag.
        setCaptureActive(true);
        startService(new Intent(this, OverlayService.class));
        setOverlayActive(true);
        setServiceActive(true);
        // Returns at once while shift tracking is off.
        ShiftTracker.startTracking(this);
        refreshShiftState();
    }

    public final void stopCapture() {
        // CaptureState.stop also forgets the granted consent, so the next screen-capture start
        // asks again.
        stopService(new Intent(this, ScreenCaptureService.class));
        CaptureState.INSTANCE.stop();
    }

    public final void stopOverlay() {
        stopService(new Intent(this, OverlayService.class));
    }

    public final void setCaptureActive(boolean active) {
        captureActive = active;
    }

    public final void setOverlayActive(boolean active) {
        overlayActive = active;
    }

    /** "appActive" is what the accessibility service and the overlay read; the switch follows. */
    public final void setServiceActive(boolean active) {
        // apply writes in the background; the switch is updated at once without waiting for it.
        sharedPreferences.edit().putBoolean("appActive", active).apply();
        updateCaptureUi(active);
    }

    /** Whether the screen-capture consent was given in this screen's life. */
    public final void setPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }

    /** Shows whether offers are read: the switch (without firing it) and the status line. */
    public final void updateCaptureUi(boolean capturing) {
        // With the listener detached, setChecked does not fire MainSwitchListener kind 6 and
        // cannot start or stop the service again.
        binding.switchView.setOnCheckedChangeListener(null);
        binding.switchView.setChecked(capturing);
        binding.switchView.setOnCheckedChangeListener(activationListener);
        binding.statusText.setText(capturing ? R.string.main_status_on : R.string.main_status_off);
        // Also ends the busy state that the consent request began.
        setBusy(false);
    }

    public final void setBusy(boolean busy) {
        binding.busyProgress.setVisibility(busy ? View.VISIBLE : View.GONE);
        // The switch cannot be used while busy, so it cannot be toggled twice during one request.
        binding.switchView.setEnabled(!busy);
    }

    /** Sign-out, first step: what runs stops. */
    public final void clearSession() {
        // Called before resetState; order matters because the services stop before the flags that
        // track them are cleared.
        stopCapture();
        stopOverlay();
        setServiceActive(false);
    }

    /** Sign-out, second step: the screen's own state goes back to its start. */
    public final void resetState() {
        setCaptureActive(false);
        setOverlayActive(false);
        setPermissionGranted(false);
        awaitingResult = false;
    }

    /** Offer history recording, which feeds the statistics and the market watch. */
    public final void setHistoryEnabled(boolean enabled) {
        com.example.smartdriver.history.OfferLedger.INSTANCE.setEnabled(this, enabled);
    }

    /** The offer-category alerts on the overlay card (the shared ride alert among them). */
    public final void setAlertsEnabled(boolean enabled) {
        // On stores the full default category set, off an empty set; the share toggle then reads
        // whether "share" is in the set.
        sharedPreferences.edit().putStringSet("alert_categories", enabled ? AlertPrefs.DEFAULT_CATEGORIES : Collections.emptySet()).apply();
        updateShareToggle(this, binding.shareToggle);
    }

    // ── Shifts ─────────────────────────────────────────────────────────────────

    public final void refreshShiftSection() {
        boolean enabled = ShiftTracker.isShiftsEnabled(this);
        // Raised only around setChecked, so the switch's listener can ignore this programmatic
        // change.
        suppressShiftToggle = true;
        binding.shiftsSwitch.setChecked(enabled);
        suppressShiftToggle = false;
        applyToggleStyle(binding.shiftsTitle, enabled);
        // The status line is shown only while shifts are enabled.
        binding.shiftStatus.setVisibility(enabled ? View.VISIBLE : View.GONE);
        refreshShiftState();
    }

    public final void refreshShiftState() {
        updateShiftState(ShiftTracker.hasActiveShift(this));
        updateTrackingState(ShiftTracker.hasOpenSession(this));
        // This makes onPrepareOptionsMenu run again, so the shifts menu item follows the setting.
        invalidateOptionsMenu();
    }

    public final void updateShiftState(boolean inShift) {
        // No active shift, or an active one with no stored start, shows the "no shift" text.
        Long start = inShift ? ShiftTracker.getShiftStart(this) : null;
        if (start != null) {
            String time = android.text.format.DateFormat.getTimeFormat(this).format(new Date(start));
            binding.shiftStatus.setText(getString(R.string.main_shift_since, time));
        } else {
            binding.shiftStatus.setText(R.string.main_shift_none);
        }
    }

    /** Bold while shift time is being counted. */
    public final void updateTrackingState(boolean tracking) {
        applyToggleStyle(binding.shiftStatus, tracking);
    }

    /** The footer's quick action: the odometer at the start of the running shift. */
    public final void handleQuickAction() {
        Long shiftStart = ShiftTracker.getShiftStart(this);
        // Without a running shift there is no start to attach the reading to, so only a toast
        // appears.
        if (shiftStart == null) {
            Toast.makeText(this, R.string.main_no_shift, Toast.LENGTH_SHORT).show();
            return;
        }
        EditText input = new EditText(this);
        // Digits only, so the reading is a whole number.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.main_odometer_title)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogClickListener(3, input, new ZoneLoadCallback(this, shiftStart)))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** After the export notice: the shift report of all shifts, as PDF or CSV, shared. */
    public final void openExportDialog() {
        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.main_export)
                .setItems(new String[]{"PDF", "CSV"}, (dialog, which) -> new Thread(() -> {
                    if (which == 0) {
                        ShiftReport.exportPdf(this, 0);
                    } else {
                        ShiftReport.exportCsv(this, 0);
                    }
                }).start())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    // ── Display ────────────────────────────────────────────────────────────────

    public final void refreshCurrency() {
        // A null override means the currency of the language is used, which currencyLabel marks as
        // automatic.
        binding.currencyButton.setText(getString(R.string.main_currency_value, currencyLabel(CurrencyPref.INSTANCE.override(this))));
    }

    private String currencyLabel(String symbol) {
        // For example, with no override the label is the "auto" string filled with the resource's
        // own currency.
        return symbol != null ? symbol : getString(R.string.main_currency_auto, getString(R.string.currency));
    }

    private void showCurrencyDialog() {
        String[] labels = new String[currencies.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = currencyLabel(currencies.get(i));
        }
        // The list includes null for the language's own currency, so no override selects that
        // entry; an override not in the list gives -1, which max turns into 0.
        int index = Math.max(0, currencies.indexOf(CurrencyPref.INSTANCE.override(this)));
        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.main_currency_title)
                .setSingleChoiceItems(buildChoiceItems(labels, index), index, new MainDialogClickListener(this, 11))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** The labels of a choice dialog, the current one in bold. */
    public final CharSequence[] buildChoiceItems(String[] labels, int selected) {
        CharSequence[] items = new CharSequence[labels.length];
        for (int i = 0; i < labels.length; i++) {
            SpannableString item = new SpannableString(labels[i]);
            if (i == selected) {
                // Only the selected row is bold; the others stay plain SpannableStrings.
                item.setSpan(new StyleSpan(Typeface.BOLD), 0, item.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            items[i] = item;
        }
        return items;
    }

    /** A row's title: in the bold font and full colour when on, the regular one and faded when off. */
    public final void applyToggleStyle(TextView view, boolean on) {
        // Resolving the Lazy here is what builds the font the first time.
        Typeface font = (Typeface) (on ? titleFont : bodyFont).getValue();
        view.setTypeface(font, on ? Typeface.BOLD : Typeface.NORMAL);
        view.setAlpha(on ? 1.0f : 0.6f);
    }

    /** The volume follows the sound switch. */
    public final void applySoundEnabled(boolean enabled) {
        binding.volumeSeekBar.setEnabled(enabled);
        binding.volumeValue.setAlpha(enabled ? 1.0f : 0.6f);
    }

    public static String currentLanguage() {
        // The process default locale, so after a language change it shows the new language.
        return Locale.getDefault().getLanguage();
    }

    /** A language code's name in that language, e.g. "pt" → "Português". */
    public static String optionLabel(String code) {
        Locale locale = Locale.forLanguageTag(code);
        String name = locale.getDisplayLanguage(locale);
        // The first letter is capitalised in the language's own locale, e.g. "en" gives "English";
        // an unknown code with an empty name shows the code itself.
        return name.isEmpty() ? code : name.substring(0, 1).toUpperCase(locale) + name.substring(1);
    }

    public static void onPanelToggled(MainActivity activity, boolean expanded) {
        // Saves the state, so onCreate restores the panel the way it was left.
        activity.sharedPreferences.edit().putBoolean("main_panel_expanded", expanded).apply();
        activity.binding.panelToggle.setText(expanded ? R.string.main_less_options : R.string.main_more_options);
    }

    public static void updateShareToggle(MainActivity activity, TextView view) {
        // The share alert is on only while "share" is among the stored alert categories;
        // setAlertsEnabled toggles it along with all the others.
        boolean on = AlertPrefs.loadAlertCategories(activity).contains("share");
        view.setText(on ? R.string.main_share_alert_on : R.string.main_share_alert_off);
        activity.applyToggleStyle(view, on);
    }
}
