package tester;

// Stand-in for Firebase App Distribution (not served): no tester is signed in, so no new release is found.
// A request made on behalf of the signed-in tester.
public interface TesterJob {
    Object run(String installationId, String token);
}
