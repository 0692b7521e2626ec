package app.update;

/**
 * Outcome of an update check: AvailableState with the release found, or one of the two
 * UnavailableState instances (nothing newer, or the check failed).
 */
public abstract class UpdateState {
}
