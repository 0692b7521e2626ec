package idtoken;

// Stand-in for Firebase Auth's ID-token callback (see com.google.firebase.auth.FirebaseAuth): told
// the signed-in user's new ID token after each refresh.
public interface IdTokenCallback {
    void onIdTokenChanged(String token);
}
