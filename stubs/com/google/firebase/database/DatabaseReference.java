// Stand-in for Firebase Realtime Database's DatabaseReference (see FirebaseDatabase): a path in the
// locked database; reading it finds nothing, writing to it is refused.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public final class DatabaseReference {
    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public Task<DataSnapshot> get() {
        return Tasks.forResult(new DataSnapshot(null));
    }

    public Task<Void> setValue(Object value) {
        return refused();
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        return refused();
    }

    private Task<Void> refused() {
        return Tasks.forException(new DatabaseException("Permission denied: no write access to /" + path));
    }
}
