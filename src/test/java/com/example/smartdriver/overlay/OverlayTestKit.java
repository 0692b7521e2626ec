package com.example.smartdriver.overlay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.example.smartdriver.utils.OfferData;
import com.example.smartdriver.utils.OfferEvaluator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;

import app.capture.OfferManager;

/** Shared by the overlay tests: offers sent as the offer manager sends them, gestures, and a canvas that keeps what the card draws. */
public final class OverlayTestKit {
    /** 12 € for 6 km in 20 min: 36 €/h and 2 €/km, good on both at the default thresholds. */
    public static OfferData goodOffer() {
        return new OfferData("12,00 €", null, "1.0", "5.0", null, "4", "16", "Bolt Comfort",
                "Rua do Ouro 1", "Avenida da Liberdade 200", "", "BOLT_TREE", false, false);
    }

    /** 5 € for 10 km in 40 min: 7.50 €/h and 0.50 €/km, poor on both. */
    public static OfferData poorOffer() {
        return new OfferData("5,00 €", null, "2.0", "8.0", null, "10", "30", "Bolt", null, null, "", "BOLT_TREE", false, false);
    }

    /** ACTION_SHOW_OFFER as OfferManager.showOffer builds it. */
    public static Intent offerIntent(Context context, OfferData offer, String platform) {
        offer.updateCalculatedTotals();
        return new Intent(OfferManager.ACTION_SHOW_OFFER).putExtra(OfferManager.EXTRA_OFFER, offer)
                .putExtra(OfferManager.EXTRA_RESULT, new OfferEvaluator(context).evaluateOffer(offer))
                .putExtra(OfferManager.EXTRA_PLATFORM, platform);
    }

    /** What one draw of a view put on screen: each text with its colour, the path (ring) colours, the saved layers (a swollen value). */
    public static final class Drawn {
        public final Map<String, Integer> texts = new LinkedHashMap<>();
        public final List<Integer> paths = new ArrayList<>();
        public int saves;
    }

    public static Drawn draw(View view) {
        Drawn drawn = new Drawn();
        Canvas canvas = new Canvas(Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888)) {
            @Override public void drawText(String text, float x, float y, Paint paint) { drawn.texts.put(text, paint.getColor()); }
            @Override public void drawPath(Path path, Paint paint) { drawn.paths.add(paint.getColor()); }
            @Override public int save() { drawn.saves++; return super.save(); }
        };
        view.draw(canvas);
        return drawn;
    }

    private static void touch(View view, int action, long downTime, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void press(View view, long holdMs, float x, float y) {
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, down, x, y);
        ShadowLooper.idleMainLooper(holdMs, TimeUnit.MILLISECONDS);
        touch(view, MotionEvent.ACTION_UP, down, x, y);
    }

    private static void press(View view, long holdMs) {
        press(view, holdMs, 10f, 10f);
    }

    /** A finger put down, moved by (dx, dy) and lifted. */
    public static void drag(View view, float dx, float dy) {
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, down, 10f, 10f);
        touch(view, MotionEvent.ACTION_MOVE, down, 10f + dx, 10f + dy);
        touch(view, MotionEvent.ACTION_UP, down, 10f + dx, 10f + dy);
    }

    public static void tapAt(View view, float x, float y) {
        press(view, 50, x, y);
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }

    public static void tap(View view) {
        tapAt(view, 10f, 10f);
    }

    public static void doubleTapAt(View view, float x, float y) {
        press(view, 50, x, y);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        tapAt(view, x, y);
    }

    public static void doubleTap(View view) {
        doubleTapAt(view, 10f, 10f);
    }

    public static void longPress(View view) {
        press(view, 800);
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }
}
