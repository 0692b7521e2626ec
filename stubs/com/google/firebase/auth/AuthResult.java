// Stand-in for Firebase Auth's AuthResult (see FirebaseAuth): the user that a sign-up or sign-in
// signed in.
package com.google.firebase.auth;

public final class AuthResult {
    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser getUser() {
        return user;
    }
}
