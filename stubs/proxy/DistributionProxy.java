package proxy;

import com.google.firebase.appdistribution.FirebaseAppDistribution;

import java.util.concurrent.atomic.AtomicReference;

// Stand-in for Firebase App Distribution (not served): no tester is signed in, so no new release is found.
// Stands for the App Distribution API until it is provided; delegate is empty until then.
public final class DistributionProxy {
    public final AtomicReference<FirebaseAppDistribution> delegate = new AtomicReference<>();
}
