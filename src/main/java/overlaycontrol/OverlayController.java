package overlaycontrol;

import android.app.Service;

/**
 * Host of the overlay menu: the service whose actions the menu items run.
 */
public final class OverlayController {
    public final Service service;

    public OverlayController(Service service) {
        this.service = service;
    }
}
