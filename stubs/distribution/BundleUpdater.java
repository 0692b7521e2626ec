package distribution;

// Stand-in for Firebase App Distribution (not served): no tester is signed in, so no new release is found.
// An update that goes through the store page; redirected once the tester was sent there.
public final class BundleUpdater {
    public final UpdateTask updateTask;
    public boolean redirected;

    public BundleUpdater(UpdateTask updateTask) {
        this.updateTask = updateTask;
    }
}
