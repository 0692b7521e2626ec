// Stand-in for Firebase Auth's FirebaseAuth (a sign-in service that can't run here): a plain local
// sign-in. Sign-up keeps the account in memory, sign-in checks the password, a signed-in user has a
// uid, an email and an opaque ID token; a password reset succeeds for a known address and fails
// otherwise. No user is signed in at start. Results come back as completed Tasks, whose listeners
// run on the main thread as with the real service.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import appcore.AppHandle;
import authinternal.AuthProvider;
import authinternal.RefreshScheduler;
import listeners.TokenListener;

public final class FirebaseAuth implements AuthProvider {

    /** Told on registration and whenever the signed-in user changes, on the main thread. */
    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile FirebaseUser currentUser;

    // What the ID-token listener registration reaches: the app this instance belongs to, the
    // ID-token listeners, and their refresh scheduler, made on first registration.
    public final AppHandle a = new AppHandle();
    public final List<TokenListener> c = new CopyOnWriteArrayList<>();
    public RefreshScheduler r;

    /** One registered account: the password and the user it signs in as. */
    private static final class Account {
        final String password;
        final FirebaseUser user;

        Account(String password, FirebaseUser user) {
            this.password = password;
            this.user = user;
        }
    }

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        String key = email.trim().toLowerCase();
        if (!EMAIL.matcher(key).matches()) {
            return Tasks.forException(new FirebaseAuthException("The email address is badly formatted."));
        }
        if (password.length() < 6) {
            return Tasks.forException(new FirebaseAuthException("The given password is too weak: it must be at least 6 characters long."));
        }
        FirebaseUser user = new FirebaseUser(this, UUID.randomUUID().toString().replace("-", ""), key);
        if (accounts.putIfAbsent(key, new Account(password, user)) != null) {
            return Tasks.forException(new FirebaseAuthUserCollisionException("The email address is already in use by another account."));
        }
        setCurrentUser(user);
        return Tasks.forResult(new AuthResult(user));
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        Account account = accounts.get(email.trim().toLowerCase());
        if (account == null) {
            return Tasks.forException(new FirebaseAuthInvalidUserException("There is no user record for this email address."));
        }
        if (!account.password.equals(password)) {
            return Tasks.forException(new FirebaseAuthException("The password is invalid for this account."));
        }
        account.user.newToken();
        setCurrentUser(account.user);
        return Tasks.forResult(new AuthResult(account.user));
    }

    public Task<Void> sendPasswordResetEmail(String email) {
        if (!accounts.containsKey(email.trim().toLowerCase())) {
            return Tasks.forException(new FirebaseAuthInvalidUserException("There is no user record for this email address."));
        }
        return Tasks.forResult(null);
    }

    public void signOut() {
        setCurrentUser(null);
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        mainHandler.post(() -> listener.onAuthStateChanged(this));
    }

    /**
     * The uid of the signed-in user whose current ID token this is, or null: what a backend
     * checks a bearer token against.
     */
    public String uidForToken(String token) {
        for (Account account : accounts.values()) {
            if (account.user.token.equals(token)) {
                return account.user.getUid();
            }
        }
        return null;
    }

    /** Removes the account of this user and signs it out. */
    void delete(FirebaseUser user) {
        accounts.remove(user.getEmail());
        if (currentUser == user) {
            setCurrentUser(null);
        }
    }

    private void setCurrentUser(FirebaseUser user) {
        if (currentUser == user) {
            return;
        }
        currentUser = user;
        for (AuthStateListener listener : listeners) {
            mainHandler.post(() -> listener.onAuthStateChanged(this));
        }
    }
}
