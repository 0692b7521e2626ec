package distribution;

import com.google.firebase.appdistribution.AppDistributionRelease;

// Stand-in for Firebase App Distribution (not served): no tester is signed in, so no new release is found.
// A release as the tester service lists it.
public final class ReleaseRecord {
    public final String displayVersion;
    public final long versionCode;
    public final String releaseNotes;
    public final String downloadUrl;

    public ReleaseRecord(String displayVersion, long versionCode, String releaseNotes, String downloadUrl) {
        this.displayVersion = displayVersion;
        this.versionCode = versionCode;
        this.releaseNotes = releaseNotes;
        this.downloadUrl = downloadUrl;
    }

    public AppDistributionRelease toRelease() {
        return new AppDistributionRelease(displayVersion, versionCode, releaseNotes, downloadUrl);
    }
}
