package distribution;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.firebase.appdistribution.AppDistributionRelease;

// Stand-in for Firebase App Distribution (not served): no tester is signed in, so no new release is found.
// Shows a found release to the tester; never reached here, as no release is found.
public interface UpdatePresenter {
    Task<Object> present(Activity activity, AppDistributionRelease release);
}
