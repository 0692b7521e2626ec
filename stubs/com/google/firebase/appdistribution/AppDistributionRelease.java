package com.google.firebase.appdistribution;

// Stand-in for Firebase App Distribution (not served): no tester is signed in, so no new release is found.
// A release offered to testers.
public final class AppDistributionRelease {
    private final String displayVersion;
    private final long versionCode;
    private final String releaseNotes;
    private final String downloadUrl;

    public AppDistributionRelease(String displayVersion, long versionCode, String releaseNotes, String downloadUrl) {
        this.displayVersion = displayVersion;
        this.versionCode = versionCode;
        this.releaseNotes = releaseNotes;
        this.downloadUrl = downloadUrl;
    }

    public String getDisplayVersion() {
        return displayVersion;
    }

    public long getVersionCode() {
        return versionCode;
    }

    public String getReleaseNotes() {
        return releaseNotes;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
