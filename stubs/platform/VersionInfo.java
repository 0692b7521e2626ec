package platform;

// Stand-in for Firebase common internals (not served): the component plumbing the dispatch classes call.
// One library name and version, as reported in the user agent.
public final class VersionInfo {
    public final String name;
    public final String version;

    public VersionInfo(String name, String version) {
        this.name = name;
        this.version = version;
    }
}
