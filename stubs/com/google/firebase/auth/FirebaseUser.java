// Stand-in for Firebase Auth's FirebaseUser (see FirebaseAuth): a local account's uid, email and
// opaque ID token, which a new sign-in or a forced refresh replaces.
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

public final class FirebaseUser {
    private static final SecureRandom RANDOM = new SecureRandom();

    private final FirebaseAuth auth;
    private final String uid;
    private final String email;
    volatile String token;

    FirebaseUser(FirebaseAuth auth, String uid, String email) {
        this.auth = auth;
        this.uid = uid;
        this.email = email;
        newToken();
    }

    void newToken() {
        byte[] bytes = new byte[32];
        RANDOM.nextBytes(bytes);
        token = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        if (forceRefresh) {
            newToken();
        }
        return Tasks.forResult(new GetTokenResult(token));
    }

    public Task<Void> delete() {
        auth.delete(this);
        return Tasks.forResult(null);
    }
}
