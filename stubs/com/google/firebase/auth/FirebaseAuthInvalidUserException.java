// Stand-in for Firebase Auth's FirebaseAuthInvalidUserException (see FirebaseAuth): no account for
// the address.
package com.google.firebase.auth;

public class FirebaseAuthInvalidUserException extends FirebaseAuthException {
    public FirebaseAuthInvalidUserException(String message) {
        super(message);
    }
}
