package tester;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import errors.DistributionException;

// Stand-in for Firebase App Distribution (not served): no tester is signed in, so no new release is found.
// Runs requests for the signed-in tester. No tester is ever signed in, so each one fails with
// status 2 (authentication failure) without running.
public final class TesterClient {
    public final UploadHttpClient http;
    public final Executor executor = Executors.newSingleThreadExecutor();
    public String signedInToken;

    public TesterClient(UploadHttpClient http) {
        this.http = http;
    }

    public Task<Object> submit(TesterJob job) {
        if (signedInToken == null) {
            return Tasks.forException(new DistributionException("Tester is not signed in", 2));
        }
        return Tasks.call(executor, () -> job.run("", signedInToken));
    }
}
