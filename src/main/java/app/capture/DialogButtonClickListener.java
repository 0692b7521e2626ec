/*
 * Dialog button handler whose kind selects the action and fixes the host's expected class. Kind 0
 * closes the subscription screen, opening onboarding first if it has not been completed. Any other
 * kind wipes the stored zones and redraws the zone map. The host is cast on each click, so a kind
 * paired with the wrong activity type fails with ClassCastException.
 */
package app.capture;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

import com.example.smartdriver.SubscriptionActivity;
import com.example.smartdriver.map.ZonesMapActivity;
import com.example.smartdriver.permissions.OnboardingActivity;
import com.example.smartdriver.zones.ZoneStore;

import kotlin.jvm.internal.Intrinsics;

public final class DialogButtonClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final AppCompatActivity host;

    public DialogButtonClickListener(AppCompatActivity host, int i) {
        kind = i;
        this.host = host;
    }

    @Override
    public final void onClick(DialogInterface di, int i) {
        AppCompatActivity host = this.host;
        switch (kind) {
            case 0:
                {
                    SubscriptionActivity activity = (SubscriptionActivity) host;
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    SharedPreferences sharedPreferences = activity.getSharedPreferences("smartdriver_prefs", 0);
                    Intrinsics.checkNotNullExpressionValue(sharedPreferences, "getSharedPreferences(...)");
                    // Reads onboarding_done from the private smartdriver_prefs file with a default
                    // of false, so an install that never saved the flag is sent to onboarding
                    // before this screen finishes.
                    if (!sharedPreferences.getBoolean("onboarding_done", false)) {
                        activity.startActivity(new Intent(activity, OnboardingActivity.class));
                    }
                    activity.finish();
                    return;
                }
            default:
                {
                    int state = ZonesMapActivity.STATE;
                    ZonesMapActivity activity = (ZonesMapActivity) host;
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    ZoneStore.INSTANCE.clear();
                    // The map is redrawn right after the store is cleared so it stops showing the
                    // removed zones.
                    activity.drawZones();
                    return;
                }
        }
    }
}
