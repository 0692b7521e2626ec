package deferred;

// Stand-in for Firebase common internals (not served): the component plumbing the dispatch classes call.
// Told once a deferred component becomes available.
public interface ProviderHandler {
    void handle(ValueProvider provider);
}
