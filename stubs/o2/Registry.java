package o2;

import java.util.HashSet;
import java.util.Set;

import deferred.ValueProvider;

// Stand-in for Firebase common internals (not served): the component plumbing the dispatch classes call.
// A set of components: providers wait in pending until the set is resolved.
public final class Registry {
    public final Set<ValueProvider> pending = new HashSet<>();
    public Set<Object> resolved;
}
