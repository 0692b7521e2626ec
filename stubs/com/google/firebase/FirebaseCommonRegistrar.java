package com.google.firebase;

// Stand-in for Firebase common internals (not served): the component plumbing the dispatch classes call.
public final class FirebaseCommonRegistrar {
    /** Makes a value safe for the user agent: spaces and slashes become underscores. */
    public static String safeValue(String value) {
        return value.replace(' ', '_').replace('/', '_');
    }
}
