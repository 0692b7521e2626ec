/*
 * Routes a view click to one of several unrelated screen actions, chosen by the integer kind given
 * at construction. The target field holds the screen or widget that the chosen action works on.
 * Each branch casts target to the type its kind expects, so a pair that does not match fails with
 * a ClassCastException on click rather than at construction. Kinds 0, 1 and 5 to 10 have their own
 * branch. Every other kind, including 2 to 4, takes the default branch, which opens the zones map
 * from a settings fragment.
 */
package shift;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import app.referral.ReferralAction;
import app.overlay.AdviceCardView2;
import app.exemption.IntroFragment;
import app.exemption.NotificationPermissionFragment;
import app.exemption.SettingsActionFragment;

import com.example.smartdriver.R;
import com.example.smartdriver.DeviceCheckActivity;
import com.example.smartdriver.OverlayPositionActivity;
import com.example.smartdriver.costs.CostsActivity;
import com.example.smartdriver.map.ZonesMapActivity;
import com.example.smartdriver.shifts.ShiftQrActivity;
import com.example.smartdriver.utils.DeviceCheck;

import java.util.ArrayList;
import java.util.Iterator;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick; any value without its own case falls through to the default
     * branch.
     */
    public final int kind;
    /**
     * Object the chosen branch acts on; its runtime type must match what that kind's branch casts
     * it to.
     */
    public final Object target;

    public ActionClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        Object target = this.target;
        switch (this.kind) {
            case 0:
                ShiftQrActivity shiftQrActivity = (ShiftQrActivity) target;
                int qrDefault = ShiftQrActivity.defaultValue;
                Intrinsics.checkNotNullParameter(shiftQrActivity, "this$0");
                // Each period is a pair: the first value is a string resource id used for the
                // label, and the second is the code that the dialog listener stores when that item
                // is picked.
                Iterable options = ShiftReport.periods;
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(shiftQrActivity);
                builder.setTitle(R.string.shifts_qr_period_title);
                // Labels are built in the same order as options, so the index the dialog reports
                // maps straight back to the matching pair.
                ArrayList labels = new ArrayList(CollectionsKt.collectionSizeOrDefault(options, 10));
                Iterator it = options.iterator();
                while (it.hasNext()) {
                    labels.add(shiftQrActivity.getString(((Number) ((Pair) it.next()).getFirst()).intValue()));
                }
                // DialogClickListener kind 0 gets the same options object and uses the clicked
                // index to look up the pair's second value.
                builder.setItems((CharSequence[]) labels.toArray(new String[0]), new DialogClickListener(0, shiftQrActivity, options));
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
                return;
            case 1:
                ((SwitchCompat) target).toggle();
                return;
            case 5:
                DeviceCheckActivity deviceCheckActivity = (DeviceCheckActivity) target;
                int deviceCheckInitial = DeviceCheckActivity.INITIAL_VALUE;
                AppCompatActivity appCompatActivity = deviceCheckActivity;
                Intrinsics.checkNotNullParameter(appCompatActivity, "this$0");
                DeviceCheck deviceCheck = DeviceCheck.INSTANCE;
                // The results container must exist in the current layout; a missing view fails the
                // not-null check before render runs.
                View findViewById = appCompatActivity.findViewById(R.id.checkResultsContainer);
                Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(...)");
                deviceCheck.render((LinearLayout) findViewById);
                return;
            case 6:
                OverlayPositionActivity overlayPositionActivity = (OverlayPositionActivity) target;
                int overlayInitial = OverlayPositionActivity.INITIAL_VALUE;
                Intrinsics.checkNotNullParameter(overlayPositionActivity, "this$0");
                // The position is saved before finish is called, so it is stored by the time the
                // screen closes.
                overlayPositionActivity.savePosition();
                overlayPositionActivity.finish();
                return;
            case 7:
                CostsActivity costsActivity = (CostsActivity) target;
                int costsInitial = CostsActivity.INITIAL_VALUE;
                Intrinsics.checkNotNullParameter(costsActivity, "this$0");
                // Called with null, so no existing entry is handed to the edit dialog.
                costsActivity.showEditDialog(null);
                return;
            case 8:
                AdviceCardView2 adviceCardView2 = (AdviceCardView2) target;
                Intrinsics.checkNotNullParameter(adviceCardView2, "this$0");
                // Dismissal is handed to whatever listener the card holds.
                adviceCardView2.listener.onDismiss();
                return;
            case 9:
                IntroFragment introFragment = (IntroFragment) target;
                Intrinsics.checkNotNullParameter(introFragment, "this$0");
                try {
                    // If starting the viewer fails, for example because no app handles the link,
                    // the exception is swallowed and the click does nothing.
                    introFragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://guide.example/downloads/install-guide.pdf")));
                    return;
                } catch (Exception ignored) {
                    return;
                }
            case 10:
                NotificationPermissionFragment permissionFragment = (NotificationPermissionFragment) target;
                Intrinsics.checkNotNullParameter(permissionFragment, "this$0");
                // Below API 33 notifications need no runtime grant, so the fragment is told
                // permission is granted. On 33 and above it is told so only when
                // checkSelfPermission returns 0, meaning the permission is already held.
                if (Build.VERSION.SDK_INT < 33 || Build.VERSION.SDK_INT < 33 || ContextCompat.checkSelfPermission(permissionFragment.requireContext(), "android.permission.POST_NOTIFICATIONS") == 0) {
                    permissionFragment.onNotificationPermission(true);
                    return;
                }
                // A private flags file records whether the prompt was already shown.
                // shouldShowRequestPermissionRationale alone is false both before the first
                // request and after a permanent denial, so it cannot tell these cases apart.
                SharedPreferences sharedPreferences = permissionFragment.requireContext().getSharedPreferences("perm_flags", 0);
                // Ask again when the flag says the prompt was never shown, or when the system says
                // a rationale applies. The flag is set before asking, so a later click with no
                // rationale goes to the settings branch.
                if (!sharedPreferences.getBoolean("post_notif_asked", false) || permissionFragment.shouldShowRequestPermissionRationale("android.permission.POST_NOTIFICATIONS")) {
                    sharedPreferences.edit().putBoolean("post_notif_asked", true).apply();
                    // Request code 1001 identifies this request when the permission result comes
                    // back to the fragment.
                    permissionFragment.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 1001);
                    return;
                }
                // Already asked and the system won't show the prompt again: open the notification settings instead.
                Context context = permissionFragment.getContext();
                // Without an attached context, nothing is opened.
                if (context != null) {
                    // The action object is called as a function that starts the given intent and
                    // returns whether that worked. The app-details screen is tried only when the
                    // notification settings screen cannot be opened.
                    ReferralAction referralAction = new ReferralAction(permissionFragment, 6);
                    Intent putExtra = new Intent("android.settings.APP_NOTIFICATION_SETTINGS").putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
                    Intrinsics.checkNotNullExpressionValue(putExtra, "putExtra(...)");
                    if (!((Boolean) referralAction.invoke(putExtra)).booleanValue()) {
                        referralAction.invoke(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + context.getPackageName())));
                        return;
                    }
                    return;
                }
                return;
            default:
                SettingsActionFragment settingsFragment = (SettingsActionFragment) target;
                Intrinsics.checkNotNullParameter(settingsFragment, "this$0");
                try {
                    // A failure to start the map screen is swallowed, so the click has no effect.
                    settingsFragment.startActivity(new Intent(settingsFragment.requireContext(), ZonesMapActivity.class));
                    return;
                } catch (Exception ignored) {
                    return;
                }
        }
    }
}
