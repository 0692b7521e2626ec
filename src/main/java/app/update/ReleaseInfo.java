/*
 * Immutable description of an offered app release: version code and name, APK download URL and
 * release notes, with value equality over all four fields.
 */
package app.update;

import kotlin.jvm.internal.Intrinsics;

import util.HashUtils;

public final class ReleaseInfo {
    public final String apkUrl;
    public final String notes;
    public final int versionCode;
    public final String versionName;

    public ReleaseInfo(int versionCode, String versionName, String apkUrl, String notes) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.apkUrl = apkUrl;
        this.notes = notes;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ReleaseInfo)) {
            return false;
        }
        ReleaseInfo releaseInfo = (ReleaseInfo) obj;
        // The cheap int comparison runs first; the strings are then compared with null-tolerant
        // areEqual.
        if (this.versionCode != releaseInfo.versionCode) {
            return false;
        }
        if (!Intrinsics.areEqual(this.versionName, releaseInfo.versionName)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.apkUrl, releaseInfo.apkUrl)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.notes, releaseInfo.notes)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds versionCode, versionName and apkUrl through HashUtils.combine with multiplier 31,
        // then adds the notes hash. It uses the same four fields as equals, so equal releases hash
        // alike.
        int combine = HashUtils.combine(HashUtils.combine(Integer.hashCode(this.versionCode) * 31, 31, this.versionName), 31, this.apkUrl);
        return this.notes.hashCode() + combine;
    }

    @Override
    public final String toString() {
        return "Release(versionCode=" + this.versionCode + ", versionName=" + this.versionName + ", apkUrl=" + this.apkUrl + ", notes=" + this.notes + ")";
    }
}
