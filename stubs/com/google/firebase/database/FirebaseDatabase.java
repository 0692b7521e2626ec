// Stand-in for Firebase Realtime Database's FirebaseDatabase (a cloud database that can't be had
// here). It holds the licences, so it answers as a locked database: reads find nothing and writes
// are refused with a permission error. No licence is ever found or written; zone sync finds no
// cloud copy and its upload fails quietly.
package com.google.firebase.database;

public final class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }
}
