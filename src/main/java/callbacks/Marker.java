package callbacks;

/** Marker interface without members. */
public interface Marker {}
