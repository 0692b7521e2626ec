package anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;

import com.example.smartdriver.MainActivity;
import com.example.smartdriver.SplashActivity;
import com.example.smartdriver.license.LicenseGateActivity;
import com.example.smartdriver.license.LicenseManager;
import com.example.smartdriver.permissions.OnboardingActivity;

/**
 * End of the splash's exit fade (kind 6): opens the next screen and finishes the splash. An active
 * licence goes on as the licence gate does, to MainActivity once onboarding is done and to
 * OnboardingActivity before; without one, the licence gate opens.
 */
public final class AnimatorEndListener extends AnimatorListenerAdapter {
    public final SplashActivity activity;
    public final int kind;

    public AnimatorEndListener(SplashActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        SplashActivity activity = this.activity;
        Class<?> next;
        if (LicenseManager.INSTANCE.isActive(activity)) {
            // A missing onboarding flag reads as false, so the first entry goes to onboarding.
            next = activity.getSharedPreferences("smartdriver_prefs", 0).getBoolean("onboarding_done", false)
                    ? MainActivity.class : OnboardingActivity.class;
        } else {
            next = LicenseGateActivity.class;
        }
        activity.startActivity(new Intent(activity, next));
        activity.finish();
    }
}
