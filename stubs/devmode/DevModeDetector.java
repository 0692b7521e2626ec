package devmode;

// Stand-in for Firebase App Distribution (not served): no tester is signed in, so no new release is found.
// Dev mode lets a developer try the tester flows on a local build; it is on only when the JVM
// property firebase.appdistribution.devmode is "true". It picks the key the sign-in flag is kept under.
public final class DevModeDetector {
    private DevModeDetector() {
    }

    public static boolean isEnabled() {
        return Boolean.getBoolean("firebase.appdistribution.devmode");
    }
}
