package monitor;

import android.content.Context;

import com.example.smartdriver.overlay.OverlayService;

/**
 * The 2-minute look at an open shift (ShiftTask kind 1). While the overlay runs, it checks the
 * shift's unbroken stretch and raises the break alert once per stretch (the alertsFired marks,
 * cleared when a new shift starts).
 */
public final class ShiftMonitor {
    private ShiftMonitor() {
    }

    public static void refresh(Context context) {
        OverlayService service = OverlayService.instance;
        // The alert touches the overlay's windows, so it runs on the overlay's thread.
        if (service != null) {
            service.handler.post(service::checkBreakAlert);
        }
    }
}
