/*
 * Routes clicks from the main screen's dialogs to MainActivity operations, chosen by the action
 * code fixed at construction. Most branches only start another screen or call back into the
 * activity. The heavier branches sign the user out and wipe local state, switch the app language,
 * change the currency and notify a running overlay, or refresh the license. For the list dialogs
 * (codes 10 and 11), the which argument indexes the activity's languages or currencies list, so
 * the dialog's items must follow that list's order.
 */
package app.capture;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.app.LocaleManager;
import android.os.LocaleList;
import android.os.Build;
import android.widget.Toast;

import com.example.smartdriver.MainActivity;
import com.example.smartdriver.license.FirebaseLicenseService;
import com.example.smartdriver.license.LicenseGateActivity;
import com.example.smartdriver.license.LicenseManager;
import com.example.smartdriver.overlay.OverlayService;
import com.example.smartdriver.permissions.OnboardingActivity;
import com.example.smartdriver.shifts.DriverProfileActivity;
import com.example.smartdriver.utils.CurrencyPref;
import com.example.smartdriver.zones.ZoneStore;
import com.google.firebase.auth.FirebaseAuth;

import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import androidx.core.os.LocaleListCompat;
import kotlin.jvm.internal.Intrinsics;

import app.update.ResultHandler;
import capture.CaptureState;
import shift.ShiftState;
import shift.ShiftTracker;

public final class MainDialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final MainActivity activity;

    public MainDialogClickListener(MainActivity activity, int i1) {
        action = i1;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface di, int which) {
        // Codes 1, 3 and 8, and any code not listed, only retry loading.
        switch (this.action) {
            case 0:
                {
                    int tag = MainActivity.TAG;
                    Context context = this.activity;
                    Intrinsics.checkNotNullParameter(context, "this$0");
                    // Opens the license gate's login flow; this branch does not finish the main
                    // screen, so it stays underneath.
                    context.startActivity(LicenseGateActivity.Companion.loginIntent(context));
                    return;
                }
            case 1:
                {
                    int tag = MainActivity.TAG;
                    MainActivity activity = this.activity;
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    activity.retryLoad();
                    return;
                }
            case 2:
                {
                    int tag = MainActivity.TAG;
                    MainActivity activity = this.activity;
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    // Sign-out runs in this order: session and screen state are reset and capture
                    // stops, an open shift is closed with the END state, and busy is cleared.
                    // Local zone data is then dropped before the Firebase sign-out and the
                    // clearing of the stored license and remembered account.
                    activity.clearSession();
                    activity.resetState();
                    CaptureState.INSTANCE.stop();
                    ScheduledThreadPoolExecutor scheduler = ShiftTracker.scheduler;
                    // A shift is closed only when one is open, so with no open shift this step
                    // does nothing.
                    if (ShiftTracker.hasOpenSession(activity)) {
                        ShiftTracker.closeOpenSession(activity, ShiftState.END);
                    }
                    activity.setBusy(false);
                    ZoneStore.INSTANCE.clearLocalForAccountSwitch();
                    FirebaseAuth.getInstance().signOut();
                    LicenseManager manager = LicenseManager.INSTANCE;
                    manager.clear(activity);
                    manager.forgetRememberedAccount(activity);
                    // The login screen is started with extra intent flags before finish(), so the
                    // user lands on login and back does not return to this signed-out screen.
                    activity.startActivity(LicenseGateActivity.Companion.loginIntent(activity).addFlags(335544320));
                    activity.finish();
                    return;
                }
            case 3:
                {
                    int tag = MainActivity.TAG;
                    MainActivity activity = this.activity;
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    activity.retryLoad();
                    return;
                }
            case 4:
                {
                    int tag = MainActivity.TAG;
                    MainActivity activity = this.activity;
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    // Turns off history and alerts together and changes nothing else.
                    activity.setHistoryEnabled(false);
                    activity.setAlertsEnabled(false);
                    return;
                }
            case 5:
                {
                    int tag = MainActivity.TAG;
                    Context context = this.activity;
                    Intrinsics.checkNotNullParameter(context, "this$0");
                    // Opens the same license gate as code 0, but through its trial intent.
                    context.startActivity(LicenseGateActivity.Companion.trialIntent(context));
                    return;
                }
            case 6:
                {
                    int tag = MainActivity.TAG;
                    Context context = this.activity;
                    Intrinsics.checkNotNullParameter(context, "this$0");
                    context.startActivity(new Intent(context, DriverProfileActivity.class));
                    return;
                }
            case 7:
                {
                    int tag = MainActivity.TAG;
                    Context context = this.activity;
                    Intrinsics.checkNotNullParameter(context, "this$0");
                    Intent intent = new Intent(context, OnboardingActivity.class).putExtra("start_at_permissions", true);
                    Intrinsics.checkNotNullExpressionValue(intent, "putExtra(...)");
                    context.startActivity(intent);
                    return;
                }
            case 8:
                {
                    int tag = MainActivity.TAG;
                    MainActivity activity = this.activity;
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    activity.retryLoad();
                    return;
                }
            case 9:
                {
                    int tag = MainActivity.TAG;
                    MainActivity activity = this.activity;
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    activity.openExportDialog();
                    return;
                }
            case 10:
                {
                    MainActivity activity = this.activity;
                    int tag = MainActivity.TAG;
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    // The dialog is dismissed before the locale work, which may recreate the
                    // activity.
                    di.dismiss();
                    // which is the tapped row. For example, with a languages list of [en, pt],
                    // which = 1 selects pt.
                    String language = (String) activity.languages.get(which);
                    // Choosing the language already in effect does nothing beyond closing the
                    // dialog.
                    if (!Intrinsics.areEqual(language, MainActivity.currentLanguage())) {
                        // The pending_currency_notice flag is saved only when no manual currency
                        // override is set; with an override, the preferences are left untouched.
                        if (CurrencyPref.INSTANCE.override(activity) == null) {
                            SharedPreferences prefs = activity.sharedPreferences;
                            if (prefs == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("sharedPreferences");
                                throw null;
                            }
                            // apply() writes asynchronously, and the flag is queued before any
                            // recreate() below.
                            prefs.edit().putBoolean("pending_currency_notice", true).apply();
                        }
                        // Apply the chosen app language (system API on 33+, stored locales below).
                        LocaleListCompat locales = LocaleListCompat.forLanguageTags(language);
                        Objects.requireNonNull(locales);
                        // On API 33 and above, the tags go to the LocaleManager system service.
                        // Nothing is applied when that is null.
                        if (Build.VERSION.SDK_INT >= 33) {
                            LocaleManager manager = activity.getSystemService(LocaleManager.class);
                            if (manager != null) {
                                manager.setApplicationLocales(LocaleList.forLanguageTags(locales.toLanguageTags()));
                            }
                        } else if (!locales.equals(LocaleListCompat.getAdjustedDefault())) {
                            // Below 33 the process's locale changes and the screen is rebuilt in it.
                            Locale.setDefault(locales.get(0));
                            // The branch runs only when the requested locales differ from the
                            // adjusted default, so repeating the current language causes no
                            // recreate. A copy of the live configuration gets the new locale, and
                            // updateConfiguration pushes it into the activity's resources before
                            // recreate() rebuilds the UI.
                            Configuration config = new Configuration(activity.getResources().getConfiguration());
                            config.setLocale(locales.get(0));
                            activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
                            activity.recreate();
                        }
                    }
                    return;
                }
            case 11:
                {
                    int tag = MainActivity.TAG;
                    MainActivity activity = this.activity;
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    di.dismiss();
                    // which indexes the currencies list the dialog showed. The chosen code is
                    // saved first, and then the screen's currency display is refreshed.
                    CurrencyPref.INSTANCE.set(activity, (String) activity.currencies.get(which));
                    activity.refreshCurrency();
                    // Only a running overlay is sent the ACTION_UPDATE_SETTINGS intent through
                    // startService; when the overlay is not running, no service is started.
                    if (OverlayService.running.get()) {
                        try {
                            Intent intent = new Intent(activity, OverlayService.class);
                            intent.setAction("com.example.smartdriver.ACTION_UPDATE_SETTINGS");
                            activity.startService(intent);
                        } catch (Throwable error) {
                            android.util.Log.e("MainActivity", "ACTION_UPDATE_SETTINGS", error);
                        }
                    }
                    return;
                }
            case 12:
                {
                    int tag = MainActivity.TAG;
                    MainActivity activity = this.activity;
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    // Shows a short toast, then asks the license service to refresh, with the
                    // outcome going to a ResultHandler in mode 2.
                    Toast.makeText(activity, "A atualizar…", 0).show();
                    FirebaseLicenseService.INSTANCE.refreshIfPossible(activity, new ResultHandler(activity, 2));
                    return;
                }
            default:
                {
                    int tag = MainActivity.TAG;
                    MainActivity activity = this.activity;
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    activity.retryLoad();
                    return;
                }
        }
    }
}
