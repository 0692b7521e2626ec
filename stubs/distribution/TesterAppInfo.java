package distribution;

// Stand-in for Firebase App Distribution (not served): no tester is signed in, so no new release is found.
// The app's identity towards the tester service.
public final class TesterAppInfo {
    public final String appId;

    public TesterAppInfo(String appId) {
        this.appId = appId;
    }
}
