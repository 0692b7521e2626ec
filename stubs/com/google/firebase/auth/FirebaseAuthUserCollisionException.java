// Stand-in for Firebase Auth's FirebaseAuthUserCollisionException (see FirebaseAuth): an account
// with the address exists already.
package com.google.firebase.auth;

public class FirebaseAuthUserCollisionException extends FirebaseAuthException {
    public FirebaseAuthUserCollisionException(String message) {
        super(message);
    }
}
