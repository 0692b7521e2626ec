package components;

// Stand-in for Firebase common internals (not served): the component plumbing the dispatch classes call.
// A registered component and the factory that builds it.
public final class ComponentEntry {
    public final Factory factory;

    public ComponentEntry(Factory factory) {
        this.factory = factory;
    }
}
