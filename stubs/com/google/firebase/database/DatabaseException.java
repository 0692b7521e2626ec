// Stand-in for Firebase Realtime Database's DatabaseException (see FirebaseDatabase): a refused
// request.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }
}
