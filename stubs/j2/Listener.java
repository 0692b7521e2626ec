package j2;

import errors.DistributionException;

// Stand-in for Firebase App Distribution (not served): no tester is signed in, so no new release is found.
public interface Listener {
    void onSuccess(ResultValue value);

    void onFailure(DistributionException e);
}
