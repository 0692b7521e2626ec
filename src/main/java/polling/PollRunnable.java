package polling;

import android.accessibilityservice.AccessibilityService;
import android.graphics.Bitmap;
import android.hardware.HardwareBuffer;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;

import com.example.smartdriver.SmartDriverAccessibilityService;

import java.util.List;
import java.util.concurrent.Executor;

/**
 * The capture loop of the accessibility service (kind 20, the only one). Each tick, while polling
 * is allowed, capture is ready, the screen is on and a driver app's window is on screen, takes a
 * screenshot (API 30+) and hands it to maskOverlayRects and processCrops. One screenshot at a time;
 * ticks come every 700 ms while a driver window was seen in the last 10 s, else every 2 s.
 */
public final class PollRunnable implements Runnable, AccessibilityService.TakeScreenshotCallback {
    private static final String TAG = "SmartDriverAccess";

    public final SmartDriverAccessibilityService service;
    public final int kind;
    private volatile boolean screenshotPending = false;

    public PollRunnable(SmartDriverAccessibilityService service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public void run() {
        SmartDriverAccessibilityService s = service;
        if (!s.pollRunning) return;
        if (!s.isPollingAllowed()) {
            s.pollRunning = false;
            return;
        }
        long now = SystemClock.uptimeMillis();
        PowerManager pm = (PowerManager) s.powerManagerLazy.getValue();
        boolean screenOn = pm == null || pm.isInteractive();
        boolean driverOnScreen = !((List) SmartDriverAccessibilityService.lastCrops).isEmpty();
        if (driverOnScreen) s.lastSeenMillis = now;
        if (s.captureReady && screenOn && driverOnScreen && !screenshotPending && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            screenshotPending = true;
            s.lastDispatchMillis = now;
            try {
                s.takeScreenshot(Display.DEFAULT_DISPLAY, (Executor) s.executorLazy.getValue(), this);
            } catch (Exception e) {
                screenshotPending = false;
                Log.w(TAG, "Captura de ecrã falhou: " + e.getMessage());
            }
        }
        s.mainHandler.postDelayed(this, now - s.lastSeenMillis < 10000L ? 700L : 2000L);
    }

    @Override
    public void onSuccess(AccessibilityService.ScreenshotResult result) {
        Bitmap bitmap = null;
        try (HardwareBuffer buffer = result.getHardwareBuffer()) {
            Bitmap wrapped = Bitmap.wrapHardwareBuffer(buffer, result.getColorSpace());
            if (wrapped != null) {
                bitmap = wrapped.copy(Bitmap.Config.ARGB_8888, true);
                wrapped.recycle();
            }
        } catch (Exception e) {
            Log.w(TAG, "Captura de ecrã ilegível: " + e.getMessage());
        }
        try {
            if (bitmap != null) {
                SmartDriverAccessibilityService.maskOverlayRects(service, bitmap);
                // processCrops recycles the screenshot only when it takes it; otherwise it is ours.
                if (!SmartDriverAccessibilityService.processCrops(service, bitmap)) bitmap.recycle();
            }
        } finally {
            screenshotPending = false;
        }
    }

    @Override
    public void onFailure(int errorCode) {
        screenshotPending = false;
        Log.d(TAG, "Captura de ecrã recusada: " + errorCode);
    }
}
