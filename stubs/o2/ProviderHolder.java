package o2;

import deferred.ProviderHandler;
import deferred.ValueProvider;

// Stand-in for Firebase common internals (not served): the component plumbing the dispatch classes call.
// An optional component: empty until provided, then hands the provider to the waiting handler.
public final class ProviderHolder {
    public static final ValueProvider EMPTY_PROVIDER = () -> null;
    public ValueProvider delegate = EMPTY_PROVIDER;
    public ProviderHandler handler;
}
