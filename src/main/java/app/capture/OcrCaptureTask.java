/*
 * Runnable that sends a 64×64 ARGB bitmap to the shared OcrTextRecognizer and attaches an
 * OcrCompleteListener that is given that same bitmap.
 */
package app.capture;

import android.graphics.Bitmap;

import com.example.smartdriver.utils.OcrCompleteListener;
import com.example.smartdriver.utils.OcrTextRecognizer;

import kotlin.jvm.internal.Intrinsics;

public final class OcrCaptureTask implements Runnable {
    @Override
    public final void run() {
        // Runs a small blank bitmap through the recognizer
        try {
            // Any exception from creating the bitmap or from the process call is swallowed, so
            // running this task never passes a failure to its caller.
            Bitmap createBitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            Intrinsics.checkNotNullExpressionValue(createBitmap, "createBitmap(...)");
            OcrTextRecognizer.Companion.getInstance().process(createBitmap, 0).addOnCompleteListener(new OcrCompleteListener(true, createBitmap));
        } catch (Exception ignored) {
        }
    }
}
