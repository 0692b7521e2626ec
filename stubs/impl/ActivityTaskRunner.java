package impl;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

// Stand-in for Firebase App Distribution (not served): no tester is signed in, so no new release is found.
// Runs tester steps against the activity in the foreground, which activityTasks follows.
public final class ActivityTaskRunner {
    public final ForegroundActivity activityTasks;

    public ActivityTaskRunner(Application application) {
        this.activityTasks = new ForegroundActivity();
        application.registerActivityLifecycleCallbacks(activityTasks);
    }

    /** Follows the resumed activity and hands it to those waiting for one. */
    public static final class ForegroundActivity implements Application.ActivityLifecycleCallbacks {
        private Activity current;
        private final List<TaskCompletionSource<Activity>> waiting = new ArrayList<>();

        /** The foreground activity other than the given one, at once or as soon as one resumes. */
        public synchronized Task<Activity> awaitActivity(Activity other) {
            if (current != null && current != other) {
                return Tasks.forResult(current);
            }
            TaskCompletionSource<Activity> source = new TaskCompletionSource<>();
            waiting.add(source);
            return source.getTask();
        }

        @Override
        public synchronized void onActivityResumed(Activity activity) {
            current = activity;
            for (TaskCompletionSource<Activity> source : waiting) {
                source.trySetResult(activity);
            }
            waiting.clear();
        }

        @Override
        public synchronized void onActivityPaused(Activity activity) {
            if (current == activity) {
                current = null;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
