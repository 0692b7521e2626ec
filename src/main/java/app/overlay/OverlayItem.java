/*
 * Base of card entries; getId keys each entry's view there.
 */
package app.overlay;

public abstract class OverlayItem {
    public abstract long getId();
}
