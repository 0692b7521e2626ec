package platform;

// Stand-in for Firebase App Distribution (not served): no tester is signed in, so no new release is found.
// The app installation's auth token that a tester request carries.
public final class AuthToken {
    public final String token;
    public final long expiresAtMs;

    public AuthToken(String token, long expiresAtMs) {
        this.token = token;
        this.expiresAtMs = expiresAtMs;
    }
}
