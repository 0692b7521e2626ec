package executors;

import java.util.concurrent.Executor;

// Stand-in for Firebase App Distribution (not served): no tester is signed in, so no new release is found.
// Runs each task at once on the calling thread.
public enum DirectExecutor implements Executor {
    INSTANCE;

    @Override
    public void execute(Runnable runnable) {
        runnable.run();
    }
}
