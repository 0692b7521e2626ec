package components;

// Stand-in for Firebase common internals (not served): the component plumbing the dispatch classes call.
// A type a component needs; required ones must be registered.
public final class DependencySpec {
    public final Class<?> type;
    public final boolean required;

    private DependencySpec(Class<?> type, boolean required) {
        this.type = type;
        this.required = required;
    }

    public static DependencySpec required(Class<?> type) {
        return new DependencySpec(type, true);
    }
}
