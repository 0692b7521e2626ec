package app.capture;

import android.graphics.Bitmap;

import com.example.smartdriver.ScreenCaptureService;
import com.example.smartdriver.utils.OfferData;

import java.util.concurrent.Executor;

import app.referral.MultiTaskHandler;
import heartbeat.FeatureCallbackAdapter;
import app.referral.OfferCaptureLambda;

/**
 * Kind 2 (the only one): the full-screen pass for an offer whose first read missed a metric. The
 * whole last frame goes through OCR and fills the offer's missing fields (OfferCaptureLambda kind
 * 5); on failure the offer is saved as it is. The frame is recycled and the capture freed at the end.
 */
public final class CaptureTask implements Runnable {
    public final ScreenCaptureService service;
    public final OfferData offer;
    public final int kind;

    public CaptureTask(ScreenCaptureService service, OfferData offer, int kind) {
        this.service = service;
        this.offer = offer;
        this.kind = kind;
    }

    @Override
    public final void run() {
        Bitmap frame = service.lastFrame;
        Executor executor = service.processingHandler::post;
        try {
            service.textRecognizer.process(frame, 0)
                    .addOnSuccessListener(executor, new FeatureCallbackAdapter(new OfferCaptureLambda(offer, service, frame, 5), 23))
                    .addOnFailureListener(executor, new MultiTaskHandler(18, service, offer))
                    .addOnCompleteListener(executor, new MultiTaskHandler(16, frame, service));
        } catch (Exception e) {
            // No frame to read (or a recycled one): the offer goes on as it is.
            service.validateAndSaveOffer(offer);
            service.captureInProgress.set(false);
        }
    }
}
