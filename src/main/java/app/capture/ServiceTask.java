/*
 * Runnable jobs queued against SmartDriverAccessibilityService that share its captureScheduled and
 * captureReady fields with the service and with one another. The ready-marking job must have run
 * before a capture request can reach ScreenCaptureService. The tree-reading job hands its result
 * back by posting to the service's mainHandler.
 */
package app.capture;

import android.content.Intent;
import android.util.Log;
import android.view.accessibility.AccessibilityNodeInfo;

import com.example.smartdriver.ScreenCaptureService;
import com.example.smartdriver.SmartDriverAccessibilityService;
import com.example.smartdriver.utils.BoltTreeReader;
import com.example.smartdriver.utils.OfferData;

import app.referral.DispatchRunnable;

/**
 * kind picks the job: 0 requests a screen capture, 1 marks capture ready, 2 takes the first look at
 * the driver apps' windows, any other reads a Bolt offer from the accessibility tree.
 */
public final class ServiceTask implements Runnable {
    public final int kind;
    public final SmartDriverAccessibilityService service;

    public ServiceTask(SmartDriverAccessibilityService smartDriverAccessibilityService, int kind) {
        this.kind = kind;
        this.service = smartDriverAccessibilityService;
    }

    @Override
    public final void run() {
        SmartDriverAccessibilityService smartDriverAccessibilityService = this.service;
        switch (this.kind) {
            case 0:
                // Ask the capture service for a frame if everything is ready
                smartDriverAccessibilityService.captureScheduled = false;
                // All three must hold: the ready flag set by kind 1, the static connection flag,
                // and the capture service's running flag.
                if (smartDriverAccessibilityService.captureReady && SmartDriverAccessibilityService.serviceConnected
                        && ScreenCaptureService.running.get()) {
                    Intent intent = new Intent(smartDriverAccessibilityService, ScreenCaptureService.class);
                    intent.setAction("com.example.smartdriver.screen_capture.CAPTURE_NOW");
                    try {
                        // A failure to start the service is ignored, and this run simply sends no
                        // request.
                        smartDriverAccessibilityService.startService(intent);
                    } catch (Exception ignored) {
                    }
                }
                return;
            case 1:
                smartDriverAccessibilityService.captureReady = true;
                return;
            case 2:
                smartDriverAccessibilityService.refreshWindows("");
                return;
            default:
                try {
                    // Any exception in finding or reading the tree is caught below and logged with
                    // its message, never rethrown.
                    AccessibilityNodeInfo accessibilityNodeInfo = smartDriverAccessibilityService.findBoltRoot();
                    if (accessibilityNodeInfo != null) {
                        OfferData read;
                        try {
                            read = BoltTreeReader.INSTANCE.read(accessibilityNodeInfo);
                        } finally {
                            try {
                                accessibilityNodeInfo.recycle();
                            } catch (Exception ignored) {
                            }
                        }
                        if (read != null) {
                            // Logs the parsed offer's value, pickup duration and distance, and
                            // trip duration and distance.
                            Log.i("SmartDriverAccess", "\ud83c\udf33 Oferta Bolt lida da \u00e1rvore: \u20ac" + read.getValue() + " recolha=" + read.getPickupDuration() + "min/" + read.getPickupDistance() + "km viagem=" + read.getTripDuration() + "min/" + read.getTripDistance() + "km");
                            // The offer is posted to mainHandler together with the service, so it
                            // is handled on that handler's thread rather than on this one.
                            smartDriverAccessibilityService.mainHandler.post(new DispatchRunnable(29, smartDriverAccessibilityService, read));
                        }
                    }
                } catch (Exception e) {
                    Log.e("SmartDriverAccess", "Erro na leitura da \u00e1rvore Bolt: " + e.getMessage());
                }
                return;
        }
    }
}
