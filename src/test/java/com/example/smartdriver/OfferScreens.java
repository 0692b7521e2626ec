package com.example.smartdriver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import app.capture.OfferManager;

/** Shared by the capture tests: offer cards drawn as a driver app shows them, and the wait for the card. */
final class OfferScreens {
    private OfferScreens() {}

    /** One line of text every 100 px from top, large enough for Tesseract. */
    static void draw(Canvas canvas, int top, String... lines) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(56);
        for (int i = 0; i < lines.length; i++) canvas.drawText(lines[i], 60, top + 90 + 100 * i, paint);
    }

    /** The offer manager is one per process; each test's app gets its own. */
    static void freshOfferManager() {
        ReflectionHelpers.setStaticField(OfferManager.class, "instance", null);
    }

    /** Runs the worker and main loopers until count offers went to OverlayService (OCR runs on its own thread), or 30 s pass. */
    static List<Intent> shownOffers(Application app, Looper worker, int count) throws InterruptedException {
        List<Intent> shown = new ArrayList<>();
        for (long end = System.currentTimeMillis() + 30000; shown.size() < count && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(worker).idle();
            ShadowLooper.idleMainLooper();
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                if (OfferManager.ACTION_SHOW_OFFER.equals(i.getAction())) shown.add(i);
            }
        }
        return shown;
    }
}
