package distribution;

// Stand-in for Firebase App Distribution (not served): no tester is signed in, so no new release is found.
// Text of the new-release dialog: version name, version code and optional release notes.
public final class DialogInfo {
    public final String arg1;
    public final String arg2;
    public final String extra;

    public DialogInfo(String arg1, String arg2, String extra) {
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.extra = extra;
    }
}
