/*
 * Reacts to MainActivity's switches, chosen by kind: two platform capture toggles, sound, no-go
 * zones, capture mode, shift tracking and the main activation switch. Most branches first persist
 * the new state through CapturePrefs, ZoneStore, CaptureMode or SharedPreferences, then restyle
 * the matching row or title through the activity's binding. A null binding or preference field
 * throws. The shift branch can refuse to turn off, close a session and log untracked time, and it
 * relies on the activity's suppressShiftToggle flag to ignore the change event that its own switch
 * reset causes.
 */
package app.capture;

import shift.TimeSegment;
import shift.SegmentKind;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.smartdriver.R;
import com.example.smartdriver.MainActivity;
import com.example.smartdriver.utils.CaptureMode;
import com.example.smartdriver.utils.CapturePrefs;
import com.example.smartdriver.zones.ZoneStore;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.concurrent.ScheduledThreadPoolExecutor;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;

import shift.ShiftTracker;
import shift.ShiftState;
import databinding.ActivityBinding;
import shift.DialogClickListener;

public final class MainSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final MainActivity activity;

    public MainSwitchListener(MainActivity mainActivity, int i) {
        this.kind = i;
        this.activity = mainActivity;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        String str;
        MainActivity this$0 = this.activity;
        switch (this.kind) {
            case 0:
                int i = MainActivity.INIT_FLAG;
                boolean anyPlatformEnabled = true;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                CapturePrefs capturePrefs = CapturePrefs.INSTANCE;
                capturePrefs.setUberEnabled(this$0, z);
                ActivityBinding activityBinding = this$0.binding;
                if (activityBinding != null) {
                    // Full opacity marks an enabled platform, and 0.35 dims a disabled one.
                    activityBinding.uberRow.setAlpha(z ? 1.0f : 0.35f);
                    // The flags are read back after the write, so the warning appears whenever a
                    // change leaves both platforms disabled, whichever switch caused it. The
                    // switch itself stays off.
                    if (!capturePrefs.uberEnabled(this$0) && !capturePrefs.boltEnabled(this$0)) {
                        anyPlatformEnabled = false;
                    }
                    if (!anyPlatformEnabled) {
                        Toast.makeText(this$0, this$0.getString(R.string.platforms_none_warning), 1).show();
                        return;
                    }
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            case 1:
                int i2 = MainActivity.INIT_FLAG;
                boolean anyPlatformEnabled2 = true;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                CapturePrefs capturePrefs2 = CapturePrefs.INSTANCE;
                capturePrefs2.setBoltEnabled(this$0, z);
                ActivityBinding activityBinding2 = this$0.binding;
                if (activityBinding2 != null) {
                    activityBinding2.boltRow.setAlpha(z ? 1.0f : 0.35f);
                    if (!capturePrefs2.uberEnabled(this$0) && !capturePrefs2.boltEnabled(this$0)) {
                        anyPlatformEnabled2 = false;
                    }
                    if (!anyPlatformEnabled2) {
                        Toast.makeText(this$0, this$0.getString(R.string.platforms_none_warning), 1).show();
                        return;
                    }
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            case 2:
                int i3 = MainActivity.INIT_FLAG;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                SharedPreferences sharedPreferences = this$0.sharedPreferences;
                if (sharedPreferences != null) {
                    // The flag is saved before applySoundEnabled and the title restyling, so a
                    // binding failure afterwards still leaves the preference updated.
                    sharedPreferences.edit().putBoolean("sound_enabled", z).apply();
                    this$0.applySoundEnabled(z);
                    ActivityBinding activityBinding3 = this$0.binding;
                    if (activityBinding3 != null) {
                        TextView textView = activityBinding3.soundTitle;
                        Intrinsics.checkNotNullExpressionValue(textView, "soundTitle");
                        this$0.applyToggleStyle(textView, z);
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("sharedPreferences");
                throw null;
            case 3:
                int i4 = MainActivity.INIT_FLAG;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                // Only the global zones feature flag changes here; no individual zone is touched.
                ZoneStore.INSTANCE.setFeatureEnabled(this$0, z);
                ActivityBinding activityBinding4 = this$0.binding;
                if (activityBinding4 != null) {
                    TextView textView2 = activityBinding4.zonesTitle;
                    Intrinsics.checkNotNullExpressionValue(textView2, "zonesTitle");
                    this$0.applyToggleStyle(textView2, z);
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            case 4:
                int i5 = MainActivity.INIT_FLAG;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                // Checked selects the accessibility capture mode and unchecked selects the screen
                // mode; the description text below follows the same choice.
                CaptureMode.INSTANCE.set(this$0, z ? "accessibility" : "screen");
                ActivityBinding activityBinding5 = this$0.binding;
                if (activityBinding5 != null) {
                    TextView textView3 = activityBinding5.captureModeTitle;
                    Intrinsics.checkNotNullExpressionValue(textView3, "captureModeTitle");
                    this$0.applyToggleStyle(textView3, z);
                    ActivityBinding activityBinding6 = this$0.binding;
                    if (activityBinding6 != null) {
                        if (z) {
                            str = this$0.getString(R.string.capture_mode_accessibility_desc);
                        } else {
                            str = this$0.getString(R.string.capture_mode_screen_desc);
                        }
                        activityBinding6.captureModeDescription.setText(str);
                        SharedPreferences sharedPreferences2 = this$0.sharedPreferences;
                        if (sharedPreferences2 != null) {
                            // When appActive is set, capture and overlay are stopped and their
                            // active flags cleared, and a toast asks for a restart. Nothing is
                            // restarted here, so the app stays inactive until the user acts.
                            if (sharedPreferences2.getBoolean("appActive", false)) {
                                this$0.stopCapture();
                                this$0.stopOverlay();
                                this$0.setCaptureActive(false);
                                this$0.setOverlayActive(false);
                                this$0.setServiceActive(false);
                                Toast.makeText(this$0, this$0.getString(R.string.capture_mode_restart), 1).show();
                                return;
                            }
                            return;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("sharedPreferences");
                        throw null;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            case 5:
                int i6 = MainActivity.INIT_FLAG;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                // suppressShiftToggle is true only while the refusal path resets the switch
                // programmatically, so the callback that reset produces returns here without
                // acting.
                if (!this$0.suppressShiftToggle) {
                    // Turning on is always allowed, and turning off is allowed only when no shift
                    // is active; otherwise control falls through to the refusal dialog.
                    if (z || !ShiftTracker.hasActiveShift(this$0)) {
                        ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = ShiftTracker.scheduler;
                        Context applicationContext2 = this$0.getApplicationContext();
                        if (!z) {
                            Intrinsics.checkNotNull(applicationContext2);
                            // A session still open when tracking is switched off is closed with
                            // the LOST state.
                            if (ShiftTracker.hasOpenSession(applicationContext2)) {
                                ShiftTracker.closeOpenSession(applicationContext2, ShiftState.LOST);
                            }
                            SharedPreferences sharedPreferences3 = applicationContext2.getSharedPreferences("smartdriver_shift_prefs", 0);
                            // Gap logging only runs when a positive close time is stored.
                            long j = sharedPreferences3.getLong("lastCloseAt", 0);
                            if (j > 0) {
                                String reasonName = sharedPreferences3.getString("lastCloseReason", null);
                                ShiftState lastReason;
                                if (reasonName != null) {
                                    Object parsed;
                                    try {
                                        // A stored reason that is not a ShiftState name makes
                                        // valueOf throw. The failure is wrapped as a Result
                                        // failure and then turned into null.
                                        parsed = ShiftState.valueOf(reasonName);
                                    } catch (Throwable th) {
                                        parsed = ResultKt.createFailure(th);
                                    }
                                    lastReason = (ShiftState) (parsed instanceof Result.Failure ? null : parsed);
                                } else {
                                    lastReason = null;
                                }
                                // Closes that ended in END or AUTO log nothing. Any other reason
                                // counts, including an unreadable one, and null is treated as
                                // LOST.
                                if (lastReason != ShiftState.END && lastReason != ShiftState.AUTO) {
                                    long currentTimeMillis = System.currentTimeMillis();
                                    if (lastReason == null) {
                                        lastReason = ShiftState.LOST;
                                    }
                                    TimeSegment segment;
                                    // The time since the last close becomes a segment only when
                                    // the clock moved forward. LOST gaps become UNCLASSIFIED and
                                    // other reasons REST, so lastCloseAt 1000 and now 61000 after
                                    // a PAUSE close give a 60000 ms REST segment.
                                    if (currentTimeMillis <= j) {
                                        segment = null;
                                    } else {
                                        segment = new TimeSegment(j, currentTimeMillis, lastReason == ShiftState.LOST ? SegmentKind.UNCLASSIFIED : SegmentKind.REST);
                                    }
                                    if (segment != null) {
                                        ScheduledThreadPoolExecutor scheduledThreadPoolExecutor2 = ShiftTracker.scheduler;
                                        ShiftTracker.appendWorkTime(applicationContext2, segment);
                                    }
                                    // The close marker moves to now with reason LOST through
                                    // commit(), which writes synchronously. A later switch-off
                                    // therefore measures its gap from this moment rather than from
                                    // the old close.
                                    sharedPreferences3.edit().putLong("lastCloseAt", currentTimeMillis).putString("lastCloseReason", "LOST").commit();
                                }
                            }
                        }
                        Intrinsics.checkNotNull(applicationContext2);
                        // The enabled flag is stored on every allowed path, after any gap logging.
                        applicationContext2.getSharedPreferences("smartdriver_shift_prefs", 0).edit().putBoolean("shiftsEnabled", z).apply();
                        if (z) {
                            SharedPreferences prefs = applicationContext2.getSharedPreferences("SmartDriverPrefs", 0);
                            // Tracking restarts on enable only if appActive is set in the separate
                            // main preferences file.
                            if (prefs.getBoolean("appActive", false)) {
                                ShiftTracker.startTracking(applicationContext2);
                            }
                        }
                        this$0.refreshShiftSection();
                        // invalidateOptionsMenu makes the activity prepare its options menu again
                        // with the new flag.
                        this$0.invalidateOptionsMenu();
                        return;
                    }
                    // Switching off during an active shift: restore the switch and explain instead
                    this$0.suppressShiftToggle = true;
                    ActivityBinding activityBinding7 = this$0.binding;
                    if (activityBinding7 != null) {
                        activityBinding7.shiftsSwitch.setChecked(true);
                        this$0.suppressShiftToggle = false;
                        boolean isSessionActive = ShiftTracker.isSessionActive(this$0);
                        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(this$0);
                        alertDialogBuilder.setTitle(R.string.shifts_off_title);
                        int i7 = R.string.shifts_off_message_idle;
                        // With a session running, the dialog only informs and its positive button
                        // has no listener. Otherwise it offers ending the shift through
                        // DialogClickListener with the shift start, plus a cancel button.
                        if (isSessionActive) {
                            i7 = R.string.shifts_off_message_running;
                        }
                        alertDialogBuilder.setMessage(i7);
                        if (isSessionActive) {
                            alertDialogBuilder.setPositiveButton(17039370, null);
                        } else {
                            alertDialogBuilder.setPositiveButton(R.string.shift_end_action, new DialogClickListener(5, this$0, ShiftTracker.getShiftStart(this$0)));
                            alertDialogBuilder.setNegativeButton(R.string.cancel, null);
                        }
                        alertDialogBuilder.show();
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                return;
            default:
                int i8 = MainActivity.INIT_FLAG;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                // The activation switch passes its state to onActivationChanged with false as the
                // second argument, whereas MainCallbackAction passes true, true.
                this$0.onActivationChanged(z, false);
                return;
        }
    }
}
