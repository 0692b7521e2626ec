package permission.check;

import android.content.Intent;
import android.view.View;

import com.example.smartdriver.MainActivity;
import com.example.smartdriver.permissions.OnboardingActivity;

import kotlin.collections.CollectionsKt;

/**
 * The setup wizard's two buttons: kind 0 steps back one page, kind 1 goes to the next page, and
 * on the last page finishes the wizard: onboarding_done is set in smartdriver_prefs and the main
 * screen opens.
 */
public final class OnboardingClickListener implements View.OnClickListener {
    public final OnboardingActivity activity;
    public final int kind;

    public OnboardingClickListener(OnboardingActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        OnboardingActivity activity = this.activity;
        if (kind == 0) {
            activity.onBackPressed();
            return;
        }
        if (activity.pageIndex < CollectionsKt.getLastIndex(activity.pages)) {
            activity.pageIndex++;
            activity.showPage();
            return;
        }
        activity.getSharedPreferences("smartdriver_prefs", 0).edit().putBoolean("onboarding_done", true).apply();
        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
    }
}
