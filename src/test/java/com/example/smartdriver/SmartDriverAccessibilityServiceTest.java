/*
 * Runs SmartDriverAccessibilityService under Robolectric with native graphics on a 1080 by 1920
 * pixel screen. The tests feed it fake windows, node trees and drawn screenshots, then read the
 * intents it starts for OfferManager. Offers arrive either from a node tree, handled on the
 * service's accessibility thread and then a delayed main-looper step, or from screenshot crops
 * read by OCR. Both paths end as show-offer intents that carry OfferData, a platform and an
 * EvaluationResult. connect() sets up each test afresh, and started() drains the application's
 * queue of started services, keeping only one action.
 */
package com.example.smartdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;

import com.example.smartdriver.overlay.OverlayService;
import com.example.smartdriver.utils.BorderRating;
import com.example.smartdriver.utils.EvaluationResult;
import com.example.smartdriver.utils.OfferData;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAccessibilityNodeInfo;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import app.capture.OfferManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = SmartDriverAccessibilityServiceTest.ShadowNodeById.class)
public class SmartDriverAccessibilityServiceTest {
    /**
     * Package names of the two driver apps. node() stamps BOLT on every node it builds.
     */
    static final String UBER = "com.ubercab.driver";
    static final String BOLT = "ee.mtakso.driver";
    /**
     * The two halves meet at y = 960.
     */
    static final Rect TOP_HALF = new Rect(0, 0, 1080, 960);
    static final Rect BOTTOM_HALF = new Rect(0, 960, 1080, 1920);

    /** The system's search by view id, over the tree the test builds. */
    @Implements(AccessibilityNodeInfo.class)
    public static class ShadowNodeById extends ShadowAccessibilityNodeInfo {
        /**
         * The node being shadowed; the search starts from it.
         */
        @RealObject AccessibilityNodeInfo self;

        @Implementation
        protected List<AccessibilityNodeInfo> findAccessibilityNodeInfosByViewId(String id) {
            List<AccessibilityNodeInfo> found = new ArrayList<>();
            // collect walks depth first, taking the parent before its children and the children in
            // the order they were added.
            collect(self, id, found);
            return found;
        }

        private static void collect(AccessibilityNodeInfo node, String id, List<AccessibilityNodeInfo> found) {
            // The whole resource name is compared, including the "package:id/" prefix that node()
            // adds.
            if (id.equals(node.getViewIdResourceName())) found.add(node);
            for (int i = 0; i < node.getChildCount(); i++) collect(node.getChild(i), id, found);
        }
    }

    static AccessibilityNodeInfo node(AccessibilityNodeInfo parent, String id, String text, int top) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setPackageName(BOLT);
        // A null id leaves the node without one, as for the root and the "Economy" label.
        if (id != null) node.setViewIdResourceName(BOLT + ":id/" + id);
        node.setText(text);
        // Each node spans the full width and is 60 pixels tall from its top.
        node.setBoundsInScreen(new Rect(0, top, 1080, top + 60));
        // addChild on the parent's shadow links the node into the tree, which collect then walks.
        if (parent != null) shadowOf(parent).addChild(node);
        return node;
    }

    /** Bolt's offer screen as its accessibility tree shows it. */
    static AccessibilityNodeInfo boltOffer(String price, String pickup, String trip) {
        AccessibilityNodeInfo root = node(null, null, null, 0);
        // This label carries no id; the expected service type is "Bolt Economy".
        node(root, null, "Economy", 1150);
        node(root, "tripInfo", price, 1200);
        // The trip row is added before the pickup row but sits lower (1420 against 1300). The
        // expected pickup values therefore show that screen position, not tree order, decides
        // which row is which.
        node(root, "routeTitle", trip, 1420);
        node(root, "routeSubtitle", "Avenida da Liberdade 200", 1480);
        node(root, "routeTitle", pickup, 1300);
        node(root, "routeSubtitle", "Rua Augusta 10", 1360);
        node(root, "buttonDecline", "Recusar", 1600);
        node(root, "actionText", "Aceitar", 1600);
        return root;
    }

    /**
     * Each window has an empty root carrying only the package name, plus a type and screen bounds.
     */
    static AccessibilityWindowInfo window(String pkg, Rect bounds) {
        AccessibilityWindowInfo window = AccessibilityWindowInfo.obtain();
        shadowOf(window).setType(AccessibilityWindowInfo.TYPE_APPLICATION);
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        root.setPackageName(pkg);
        shadowOf(window).setRoot(root);
        shadowOf(window).setBoundsInScreen(bounds);
        return window;
    }

    Application app;
    SmartDriverAccessibilityService service;

    /** The app is switched on and its card is up; the system connects the accessibility service. */
    @Before
    public void connect() {
        app = RuntimeEnvironment.getApplication();
        // A fresh OfferManager keeps offers from an earlier test out of this one.
        OfferScreens.freshOfferManager();
        // commit() writes synchronously, so the flag is stored before the services start.
        app.getSharedPreferences("SmartDriverPrefs", 0).edit().putBoolean("appActive", true).commit();
        Robolectric.buildService(OverlayService.class).create();
        // Robolectric's create() runs only onCreate, so the connection callback is called
        // directly.
        service = Robolectric.buildService(SmartDriverAccessibilityService.class).create().get();
        service.onServiceConnected();
    }

    void event(int type, String pkg) {
        AccessibilityEvent event = AccessibilityEvent.obtain(type);
        event.setPackageName(pkg);
        service.onAccessibilityEvent(event);
    }

    List<Intent> started(String action) {
        List<Intent> found = new ArrayList<>();
        // The loop pops until the queue is empty. Intents with other actions are discarded, so a
        // later call sees only services started after this one.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (action.equals(i.getAction())) found.add(i);
        }
        return found;
    }

    @Test
    public void windowsOfBothDriverAppsSplitTheCard() {
        shadowOf(service).setWindows(Arrays.asList(window(UBER, TOP_HALF), window(BOLT, BOTTOM_HALF)));
        event(AccessibilityEvent.TYPE_WINDOWS_CHANGED, BOLT);
        // There is one crop per driver-app window.
        assertEquals(2, ((List<?>) SmartDriverAccessibilityService.lastCrops).size());
        List<Intent> split = started(OfferManager.ACTION_SET_SPLIT_SCREEN);
        // Only the last split intent matters, and it must carry true.
        assertTrue(split.get(split.size() - 1).getBooleanExtra(OfferManager.EXTRA_SPLIT_SCREEN, false));

        // Uber closes: the split ends 1.5 s later, not at once.
        shadowOf(service).setWindows(Arrays.asList(window(BOLT, BOTTOM_HALF)));
        event(AccessibilityEvent.TYPE_WINDOWS_CHANGED, BOLT);
        // At this point the removal starts no split intent; the true one was drained by the
        // earlier started() call.
        assertTrue(started(OfferManager.ACTION_SET_SPLIT_SCREEN).isEmpty());
        // Advancing the main looper by 1500 ms runs the delayed end of the split.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        split = started(OfferManager.ACTION_SET_SPLIT_SCREEN);
        assertFalse(split.get(0).getBooleanExtra(OfferManager.EXTRA_SPLIT_SCREEN, true));
        // Only the window that is left keeps a crop.
        assertEquals(1, ((List<?>) SmartDriverAccessibilityService.lastCrops).size());
    }

    EvaluationResult showBoltTree(AccessibilityNodeInfo offer, String expected) {
        shadowOf(service).setRootInActiveWindow(offer);
        event(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED, BOLT);
        // The content change is handled on the service's accessibility thread, so that looper is
        // idled first. Then 300 ms on the main looper lets the show intent go out.
        shadowOf(service.accessibilityThread.getLooper()).idle();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // get(0) takes the first show intent. Earlier ones were drained by previous started()
        // calls.
        Intent shown = started(OfferManager.ACTION_SHOW_OFFER).get(0);
        OfferData data = (OfferData) shown.getSerializableExtra(OfferManager.EXTRA_OFFER);
        // Joining the fields with "|" checks every parsed value in one assertion. For example, "3
        // min • 1,0 km" yields pickup 1.0 km and 3 min.
        assertEquals(expected, data.getValue() + "|" + data.getPickupDistance() + "|" + data.getTripDistance() + "|"
                + data.getPickupDuration() + "|" + data.getTripDuration() + "|" + data.getServiceType() + "|"
                + data.getMoradaRecolha() + "|" + data.getMoradaDestino());
        assertEquals("bolt", shown.getStringExtra(OfferManager.EXTRA_PLATFORM));
        return (EvaluationResult) shown.getSerializableExtra(OfferManager.EXTRA_RESULT);
    }

    /**
     * The two prices are written "15,00 €" and "€4.00", and both are read as plain values, 15.00
     * and 4.00.
     */
    @Test
    public void boltOffersFromTheTreeAreRatedOnTheCard() {
        // 15 € for 9 km in 15 min: 1.67 €/km and 60 €/h, both above the default good thresholds.
        assertEquals(BorderRating.GREEN, showBoltTree(boltOffer("15,00 €", "3 min • 1,0 km", "12 min • 8,0 km"),
                "15.00|1.0|8.0|3|12|Bolt Economy|Rua Augusta 10|Avenida da Liberdade 200").getCombinedBorderRating());
        // An interrupt leaves the service connected, so it goes on reading offers.
        service.onInterrupt();
        // 4 € for 15 km in 32 min: 0.27 €/km and 7.5 €/h, both below the poor thresholds.
        assertEquals(BorderRating.RED, showBoltTree(boltOffer("€4.00", "12 min • 6,0 km", "20 min • 9,0 km"),
                "4.00|6.0|9.0|12|20|Bolt Economy|Rua Augusta 10|Avenida da Liberdade 200").getCombinedBorderRating());
    }

    @Test
    public void screenshotCropsGoThroughOcrToTheCard() throws Exception {
        // The two windows give two crops: UBER in the top half and BOLT in the bottom half.
        shadowOf(service).setWindows(Arrays.asList(window(UBER, TOP_HALF), window(BOLT, BOTTOM_HALF)));
        event(AccessibilityEvent.TYPE_WINDOWS_CHANGED, BOLT);
        // Capture is ready 500 ms after the connection; the loop's next tick asks for a screenshot.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // A positive lastDispatchMillis means the loop asked for a screenshot during those 3
        // seconds.
        assertTrue(service.lastDispatchMillis > 0);

        // The screenshot as the loop hands it on: Uber's offer in the top window, Bolt's below.
        Bitmap screen = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        // Each offer is drawn inside its own window half, at y = 100 and y = 1060.
        canvas.drawColor(Color.WHITE);
        OfferScreens.draw(canvas, 100, "UberX", "12,50 €", "6 min (1.8 km)", "Rua Augusta 10, Lisboa",
                "Viagem de 18 min (9.4 km)", "Avenida da Liberdade 200", "Aceitar");
        OfferScreens.draw(canvas, 1060, "Bolt Economy", "€4.40", "9 min • 3,6 km", "Rua do Ouro 5",
                "25 min • 14,2 km", "Aeroporto Humberto Delgado", "Aceitar");
        // The copy is taken before masking, so the second pass starts from the same pixels as the
        // first.
        Bitmap again = screen.copy(Bitmap.Config.ARGB_8888, true);
        SmartDriverAccessibilityService.maskOverlayRects(service, screen);
        assertTrue(SmartDriverAccessibilityService.processCrops(service, screen));

        // Waits, through the accessibility thread's looper, until two show-offer intents have been
        // collected.
        List<Intent> shown = OfferScreens.shownOffers(app, service.accessibilityThread.getLooper(), 2);
        StringBuilder cards = new StringBuilder();
        // The expected text lists the top crop's offer first. Totals add pickup and trip: 1.8 +
        // 9.4 = 11.2 km and 6 + 18 = 24 min, so 12.50 / 11.2 is about 1.12 €/km and 12.50 / 0.4 h
        // is 31.25 €/h.
        for (Intent i : shown) {
            OfferData data = (OfferData) i.getSerializableExtra(OfferManager.EXTRA_OFFER);
            EvaluationResult result = (EvaluationResult) i.getSerializableExtra(OfferManager.EXTRA_RESULT);
            cards.append(i.getStringExtra(OfferManager.EXTRA_PLATFORM)).append(' ').append(data.getValue()).append(' ')
                    .append(data.getTotalDistance()).append("km ").append(data.getTotalDuration()).append("min ")
                    .append(data.getMoradaDestino()).append(' ').append(result.getCombinedBorderRating()).append('\n');
        }
        // Uber 12.50 €: 1.12 €/km (medium), 31 €/h (good); Bolt 4.40 €: 0.25 €/km and 7.8 €/h (poor).
        assertEquals("uber 12.50 11.2km 24min Avenida da Liberdade 200 YELLOW\n"
                + "bolt 4.40 17.8km 34min Aeroporto Humberto Delgado RED\n", cards.toString());
        // The OCR warm-up at the connection went through the recognizer.
        assertTrue(ShadowLog.getLogsForTag("OcrTextRecognizer").stream().anyMatch(l -> l.msg.equals("OCR pronto (acessibilidade)")));

        // The same screen a second later: the crops are unchanged, so none is read again.
        long read = service.lastCaptureTimes.get("uber");
        // One second of main-looper time passes before the unchanged screen is handed in again.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        SmartDriverAccessibilityService.maskOverlayRects(service, again);
        assertTrue(SmartDriverAccessibilityService.processCrops(service, again));
        // The UBER capture time has not moved, so that crop was not read a second time.
        assertEquals(read, (long) service.lastCaptureTimes.get("uber"));
    }

    @Test
    public void anOfferWithoutItsTripIsRejectedWithANote() throws Exception {
        // Only the UBER window is present, so there is a single crop.
        shadowOf(service).setWindows(Arrays.asList(window(UBER, TOP_HALF)));
        event(AccessibilityEvent.TYPE_WINDOWS_CHANGED, UBER);
        Bitmap screen = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        canvas.drawColor(Color.WHITE);
        // This offer has a pickup line and an accept button but no trip line.
        OfferScreens.draw(canvas, 100, "UberX", "8,20 €", "5 min (2.0 km)", "Rua Augusta 10, Lisboa", "Aceitar");
        // processCrops still returns true, yet no card is shown; the rejection is written to the
        // file instead.
        assertTrue(SmartDriverAccessibilityService.processCrops(service, screen));

        File notes = new File(app.getFilesDir(), "reject_diag.txt");
        String text = "";
        // The note is written asynchronously. The loop therefore idles both loopers and rereads
        // the file every 20 ms, until it mentions "rejeitada" or 30 real seconds pass.
        for (long end = System.currentTimeMillis() + 30000; !text.contains("rejeitada") && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(service.accessibilityThread.getLooper()).idle();
            ShadowLooper.idleMainLooper();
            if (notes.exists()) text = new String(Files.readAllBytes(notes.toPath()), "UTF-8");
        }
        // Passing the text as the message prints the file's contents if the check fails. The note
        // records value 8.20, pickup 5 min and 2.0 km, and an empty trip.
        assertTrue(text, text.contains("rejeitada: sem etapa de viagem | valor=8.20 recolha=5min/2.0km viagem=0min/0km"));
        // The rejected offer starts no show intent.
        assertTrue(started(OfferManager.ACTION_SHOW_OFFER).isEmpty());
    }
}
