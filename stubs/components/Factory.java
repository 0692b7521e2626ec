package components;

import container.ComponentSource;

// Stand-in for Firebase common internals (not served): the component plumbing the dispatch classes call.
public interface Factory {
    Object create(ComponentSource source);
}
