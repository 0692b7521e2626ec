package tester;

import android.content.Context;

import java.util.Map;

import distribution.Operation;

// Stand-in for Firebase App Distribution (not served): no tester is signed in, so no new release is found.
// The HTTP client of the tester service. There is no service to upload to, so uploads fail.
public final class UploadHttpClient {
    public final Context context;

    public UploadHttpClient(Context context) {
        this.context = context;
    }

    public void sendUpload(String label, String path, String token, String contentType, Map<String, String> headers, Operation body) {
        throw new IllegalStateException(label + " failed: no App Distribution service to send " + path + " to");
    }
}
