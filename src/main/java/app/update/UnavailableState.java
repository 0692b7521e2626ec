/*
 * Two distinct instances, compared by identity, mark no update and failure.
 */
package app.update;

public final class UnavailableState extends UpdateState {
    public static final UnavailableState unavailable = new UnavailableState();
    public static final UnavailableState error = new UnavailableState();
}
