package versions;

// Stand-in for Firebase common internals (not served): the component plumbing the dispatch classes call.
// Which value a version entry reads from the context: 3 target SDK, 4 min SDK, 5 form factor, else installer.
public final class VersionSource {
    public final int kind;

    public VersionSource(int kind) {
        this.kind = kind;
    }
}
