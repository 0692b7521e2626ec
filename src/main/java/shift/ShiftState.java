package shift;

/**
 * Why the last session closed, stored by name as lastCloseReason: END ends the shift, AUTO marks
 * a shift the app closed, PAUSE keeps it resumable for 11 h and LOST (the app stopped seeing the
 * driver) for 30 min.
 */
public enum ShiftState {
    END,
    AUTO,
    PAUSE,
    LOST
}
