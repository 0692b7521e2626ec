package distribution;

// Stand-in for Firebase App Distribution (not served): no tester is signed in, so no new release is found.
// Progress of an update: bytes downloaded, total bytes (-1 when unknown) and a status code.
public final class UpdateProgress {
    public final long downloaded;
    public final long total;
    public final int status;

    public UpdateProgress(long downloaded, long total, int status) {
        this.downloaded = downloaded;
        this.total = total;
        this.status = status;
    }
}
