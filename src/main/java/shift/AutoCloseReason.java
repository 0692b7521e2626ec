package shift;

/**
 * Why the app closed a shift on its own: a long rest, the 10 h work cap or the 24 h window. Stored
 * by name as autoClosedReason.
 */
public enum AutoCloseReason {
    REST,
    WORK_CAP,
    WINDOW
}
