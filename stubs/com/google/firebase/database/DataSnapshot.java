// Stand-in for Firebase Realtime Database's DataSnapshot (see FirebaseDatabase): the value read at a
// path, null where nothing is stored (always, in the locked database), with its children.
package com.google.firebase.database;

import java.util.Map;

public final class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(value instanceof Map ? ((Map<?, ?>) value).get(path) : null);
    }

    /** The value as the given type; Kotlin's Long::class.java and the like name primitive classes. */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) value;
    }
}
