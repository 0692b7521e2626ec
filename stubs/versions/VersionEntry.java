package versions;

// Stand-in for Firebase common internals (not served): the component plumbing the dispatch classes call.
// One library name and version, as reported in the user agent.
public final class VersionEntry {
    public final String name;
    public final String version;

    public VersionEntry(String name, String version) {
        this.name = name;
        this.version = version;
    }
}
