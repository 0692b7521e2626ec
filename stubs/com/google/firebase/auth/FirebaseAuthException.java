// Stand-in for Firebase Auth's FirebaseAuthException (see FirebaseAuth): a refused auth request.
package com.google.firebase.auth;

public class FirebaseAuthException extends Exception {
    public FirebaseAuthException(String message) {
        super(message);
    }
}
