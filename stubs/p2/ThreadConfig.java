package p2;

import android.os.StrictMode;

// Stand-in for Firebase common internals (not served): the component plumbing the dispatch classes call.
// Priority and StrictMode policy for the threads of one executor.
public final class ThreadConfig {
    public final int priority;
    public final StrictMode.ThreadPolicy policy;

    public ThreadConfig(int priority, StrictMode.ThreadPolicy policy) {
        this.priority = priority;
        this.policy = policy;
    }
}
