package com.example.smartdriver.history;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.capture.OfferManager;
import app.referral.DispatchRunnable;

import com.example.smartdriver.SmartDriverAccessibilityService;
import com.example.smartdriver.overlay.OverlayService;
import com.example.smartdriver.utils.*;
import com.example.smartdriver.zones.ZoneChecker;
import com.example.smartdriver.zones.ZoneStore;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs read offers through the accessibility service's hand-off, with the overlay running, and
 * passes the intents the app starts on to the overlay. App singletons outlive a test: reset first.
 */
public final class OfferRun {
    public final Application app = RuntimeEnvironment.getApplication();
    public final ServiceController<OverlayService> overlay;
    public final SmartDriverAccessibilityService service;

    public OfferRun() {
        ReflectionHelpers.setStaticField(OfferManager.class, "instance", null);
        ZoneStore.INSTANCE.clear();
        ZoneChecker.INSTANCE.clearCache();
        ((List<?>) ReflectionHelpers.getField(MarketWatch.INSTANCE, "window")).clear();
        MarketWatch.INSTANCE.reset();
        resetLedger(app);
        overlay = Robolectric.buildService(OverlayService.class).create();
        service = Robolectric.buildService(SmartDriverAccessibilityService.class).create().get();
    }

    public static OfferData bolt(String price, String pickupKm, String pickupMin, String tripKm, String tripMin,
                                 String from, String to) {
        return new OfferData(price, null, pickupKm, tripKm, null, pickupMin, tripMin, "Bolt Economy", from, to,
                "", "BOLT_TREE", false, false);
    }

    public void read(OfferData offer) {
        service.mainHandler.post(new DispatchRunnable(29, service, offer));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands each intent started for the overlay to it; returns those with the given action. */
    public List<Intent> deliver(String action) {
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> found = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            overlay.withIntent(i).startCommand(0, 1);
            if (action.equals(i.getAction())) found.add(i);
        }
        return found;
    }

    public static void resetLedger(Context context) {
        OfferLedger.INSTANCE.clear(context);
        onLedger(() -> null);
    }

    /** Records offers through the ledger as the pipeline does, and writes them. */
    public static void record(Context context, OfferData... offers) {
        EvaluationResult rated = new EvaluationResult(IndividualRating.GOOD, IndividualRating.GOOD, BorderRating.GREEN);
        for (OfferData offer : offers) OfferLedger.INSTANCE.record(context, offer, rated);
        flush(context);
    }

    /** Writes each platform's pending offer now, as its 8 s timer would. */
    public static void flush(Context context) {
        onLedger(() -> {
            OfferLedger.INSTANCE.flushNow(context, "bolt");
            OfferLedger.INSTANCE.flushNow(context, "uber");
            return null;
        });
    }

    /** Runs a job on the ledger's io thread after what it holds. */
    public static <T> T onLedger(Callable<T> job) {
        return await("io", job);
    }

    /** Waits for the ledger's loads, then runs what they posted to the main thread. */
    public static void awaitLoads() {
        await("reader", () -> null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T> T await(String executor, Callable<T> job) {
        try {
            return ((ExecutorService) ReflectionHelpers.getField(OfferLedger.INSTANCE, executor)).submit(job).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }
}
