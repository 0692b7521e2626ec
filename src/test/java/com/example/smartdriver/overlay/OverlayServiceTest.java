/*
 * Drives the overlay service directly. Offer intents from OverlayTestKit go through
 * onStartCommand, and the cards it adds to the shadow window manager are drawn to read text and
 * path colours. Tests cover the verdict colours and sounds, the fade to the floating button,
 * hiding, settings updates, and the button's menu. They also check split-screen placement per
 * platform and dragging that clamps and keeps positions. A fresh service is built before each test
 * and destroyed after, and the accessibility service's static crop list is emptied, because static
 * state outlives a test.
 */
package com.example.smartdriver.overlay;

import static com.example.smartdriver.overlay.OverlayTestKit.doubleTap;
import static com.example.smartdriver.overlay.OverlayTestKit.drag;
import static com.example.smartdriver.overlay.OverlayTestKit.draw;
import static com.example.smartdriver.overlay.OverlayTestKit.goodOffer;
import static com.example.smartdriver.overlay.OverlayTestKit.offerIntent;
import static com.example.smartdriver.overlay.OverlayTestKit.poorOffer;
import static com.example.smartdriver.overlay.OverlayTestKit.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.example.smartdriver.MainActivity;
import com.example.smartdriver.R;
import com.example.smartdriver.SettingsActivity;
import com.example.smartdriver.SmartDriverAccessibilityService;
import com.example.smartdriver.stats.StatsActivity;
import com.example.smartdriver.utils.DriverWindowPlan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import app.capture.DriverWindowRegion;
import app.capture.OfferManager;

@RunWith(RobolectricTestRunner.class)
public class OverlayServiceTest {
    /**
     * The colours the card draws a verdict in: good offers in GREEN, poor ones in RED.
     */
    private static final int GREEN = Color.parseColor("#4CAF50");
    private static final int RED = Color.parseColor("#F44336");

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<OverlayService> controller;
    private OverlayService service;

    @Before
    public void startOverlay() {
        controller = Robolectric.buildService(OverlayService.class).create();
        service = controller.get();
    }

    @After
    public void stopOverlay() {
        // Destroying removes the service's windows; the static crops set by the split-screen test
        // are emptied so they cannot affect placement elsewhere.
        controller.destroy();
        SmartDriverAccessibilityService.lastCrops = Collections.emptyList();
    }

    /**
     * Calls onStartCommand directly instead of through the controller, then idles so the UI work
     * it posts is done before assertions.
     */
    private void send(Intent intent) {
        service.onStartCommand(intent, 0, 1);
        ShadowLooper.idleMainLooper();
    }

    /**
     * The views currently added through the service's window manager, as recorded by the
     * Robolectric shadow.
     */
    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(service.windowManager)).getViews();
    }

    /**
     * OverlayView.soundPool is static, so plays from earlier tests are cleared first. A good offer
     * adds a visible card, hides the floating button, draws its figures and one path in green and
     * plays the good sound. A poor offer reuses the same card view with red figures and path and
     * plays the bad sound.
     */
    @Test
    public void goodAndPoorOffersShowTheirVerdictOnTheCard() {
        ShadowSoundPool sounds = shadowOf(OverlayView.soundPool);
        sounds.clearPlayed();
        send(offerIntent(app, goodOffer(), "bolt"));
        OverlayView card = service.primaryView;
        assertTrue(windows().contains(card));
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals(View.GONE, service.fab.getVisibility());
        OverlayTestKit.Drawn good = draw(card);
        assertEquals(GREEN, (int) good.texts.get("36.00"));
        assertEquals(GREEN, (int) good.texts.get("2.00"));
        assertEquals(Arrays.asList(GREEN), good.paths);
        assertTrue(sounds.wasResourcePlayed(R.raw.feedback_good_pitch));

        send(offerIntent(app, poorOffer(), "bolt"));
        assertEquals(card, service.primaryView);
        OverlayTestKit.Drawn poor = draw(card);
        assertEquals(RED, (int) poor.texts.get("7.50"));
        assertEquals(RED, (int) poor.texts.get("0.50"));
        assertEquals(Arrays.asList(RED), poor.paths);
        assertTrue(sounds.wasResourcePlayed(R.raw.feedback_bad_pitch));
    }

    /**
     * Sixteen seconds of idle time hide the card, show the floating button and set wasStandby. A
     * tap brings the card back. After another fade, a double tap hides both views.
     */
    @Test
    public void cardFadesToStandbyAndTheFabBringsItBackOrHidesAll() {
        send(offerIntent(app, goodOffer(), "bolt"));
        ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);
        assertEquals(View.GONE, service.primaryView.getVisibility());
        assertEquals(View.VISIBLE, service.fab.getVisibility());
        assertTrue(service.wasStandby);

        tap(service.fab);
        assertEquals(View.VISIBLE, service.primaryView.getVisibility());
        assertEquals(View.GONE, service.fab.getVisibility());

        ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);
        doubleTap(service.fab);
        assertEquals(View.GONE, service.primaryView.getVisibility());
        assertEquals(View.GONE, service.fab.getVisibility());
    }

    /**
     * Double-tapping the card does not hide it itself; it starts the service with
     * ACTION_HIDE_OVERLAY, which the test passes back in. After 300 ms the card is gone and the
     * button shows, but wasStandby stays false, unlike the timed fade.
     */
    @Test
    public void doubleTapOnTheCardHidesItThroughTheService() {
        send(offerIntent(app, goodOffer(), "bolt"));
        doubleTap(service.primaryView);
        Intent hide = shadowOf(app).getNextStartedService();
        assertEquals(OverlayService.ACTION_HIDE_OVERLAY, hide.getAction());
        send(hide);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, service.primaryView.getVisibility());
        assertEquals(View.VISIBLE, service.fab.getVisibility());
        assertFalse(service.wasStandby);
    }

    /**
     * The time_metric preference is read again on ACTION_UPDATE_SETTINGS, so the unit changes to
     * per minute: 36.00 per hour divided by 60 gives the 0.60 drawn, still in green.
     */
    @Test
    public void updateSettingsShowsTheHourlyValuePerMinute() {
        send(offerIntent(app, goodOffer(), "bolt"));
        assertTrue(draw(service.primaryView).texts.containsKey("€/h"));
        app.getSharedPreferences("SmartDriverSettings", 0).edit().putString("time_metric", "minute").commit();
        send(new Intent(app, OverlayService.class).setAction(OverlayService.ACTION_UPDATE_SETTINGS));
        OverlayTestKit.Drawn drawn = draw(service.primaryView);
        assertTrue(drawn.texts.containsKey("€/min"));
        assertEquals(GREEN, (int) drawn.texts.get("0.60"));
    }

    @Test
    public void fabMenuOpensTheAppsScreensAndClosesAll() {
        // Menu children 0 to 2 open the main, stats and settings screens in turn, and each click
        // closes the menu. The fourth child marks the app inactive and stops the service, and
        // destroying it removes every window and clears the running flag.
        int[] items = {0, 1, 2};
        Class<?>[] screens = {MainActivity.class, StatsActivity.class, SettingsActivity.class};
        for (int i = 0; i < items.length; i++) {
            tap(service.fab);
            assertNotNull(service.menuView);
            ((ViewGroup) service.menuView).getChildAt(items[i]).performClick();
            assertNull(service.menuView);
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        }
        tap(service.fab);
        ((ViewGroup) service.menuView).getChildAt(3).performClick();
        assertFalse(app.getSharedPreferences("SmartDriverPrefs", 0).getBoolean("appActive", true));
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
        assertTrue(windows().isEmpty());
        assertFalse(OverlayService.running.get());
    }

    @Test
    public void splitScreenPutsEachPlatformsCardInsideItsWindow() {
        int w = app.getResources().getDisplayMetrics().widthPixels;
        int h = app.getResources().getDisplayMetrics().heightPixels;
        // Uber gets the top half of the screen and Bolt the bottom half; the plan's crops are
        // copied into the static list the service reads.
        DriverWindowPlan.Plan plan = DriverWindowPlan.INSTANCE.build(Arrays.asList(
                new DriverWindowPlan.Window("uber", 0, 0, w, h / 2),
                new DriverWindowPlan.Window("bolt", 0, h / 2, w, h)), w, h);
        List<DriverWindowRegion> crops = new ArrayList<>();
        for (DriverWindowPlan.Window c : plan.getCrops()) {
            crops.add(new DriverWindowRegion(c.getPlatform(), c.getLeft(), c.getTop(), c.getRight(), c.getBottom()));
        }
        SmartDriverAccessibilityService.lastCrops = crops;
        send(new Intent(OfferManager.ACTION_SET_SPLIT_SCREEN).putExtra(OfferManager.EXTRA_SPLIT_SCREEN, plan.getSplitOverlay()));
        send(offerIntent(app, goodOffer(), "bolt"));
        send(offerIntent(app, poorOffer(), "uber"));
        WindowManager.LayoutParams bolt = (WindowManager.LayoutParams) service.getViewForPlatform("bolt").getLayoutParams();
        WindowManager.LayoutParams uber = (WindowManager.LayoutParams) service.getViewForPlatform("uber").getLayoutParams();
        // A card lies within its window only if its top y and its top plus measured height both
        // fall inside that half.
        assertTrue("bolt card at " + bolt.y, bolt.y >= h / 2 && bolt.y + service.getViewForPlatform("bolt").getMeasuredHeight() <= h);
        assertTrue("uber card at " + uber.y, uber.y >= 0 && uber.y + service.getViewForPlatform("uber").getMeasuredHeight() <= h / 2);
        assertEquals(RED, (int) draw(service.getViewForPlatform("uber")).paths.get(0));

        // Both fade behind the fab; a tap brings both back in their windows.
        ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, service.fab.getVisibility());
        assertEquals(View.GONE, service.getViewForPlatform("bolt").getVisibility());
        assertEquals(View.GONE, service.getViewForPlatform("uber").getVisibility());
        tap(service.fab);
        assertEquals(View.VISIBLE, service.getViewForPlatform("bolt").getVisibility());
        assertEquals(View.VISIBLE, service.getViewForPlatform("uber").getVisibility());
        assertEquals(View.GONE, service.fab.getVisibility());
        assertTrue(bolt.y >= h / 2);
    }

    /**
     * A drag far past the bottom-left corner clamps the button to x 0 and y equal to screen height
     * minus its size, and opens no menu. A newly created service reads back the same position.
     */
    @Test
    public void fabDraggedOffScreenStaysOnItAndKeepsItsPlace() {
        drag(service.fab, -5000f, 5000f);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) service.fab.getLayoutParams();
        int bottom = app.getResources().getDisplayMetrics().heightPixels - service.fabSizePx;
        assertEquals(0, lp.x);
        assertEquals(bottom, lp.y);
        assertNull(service.menuView);

        controller.destroy();
        controller = Robolectric.buildService(OverlayService.class).create();
        lp = (WindowManager.LayoutParams) controller.get().fab.getLayoutParams();
        assertEquals(0, lp.x);
        assertEquals(bottom, lp.y);
    }

    /**
     * A drag far past the left edge docks the card at x 0 and narrows it, and the stored
     * horizontal position is 0 percent.
     */
    @Test
    public void cardDraggedToTheEdgeDocksCompactAndKeepsItsPlace() {
        send(offerIntent(app, goodOffer(), "bolt"));
        OverlayView card = service.primaryView;
        int fullWidth = card.getMeasuredWidth();
        drag(card, -5000f, 0f);
        assertEquals(0, ((WindowManager.LayoutParams) card.getLayoutParams()).x);
        assertTrue(card.getMeasuredWidth() < fullWidth);
        assertEquals(0, app.getSharedPreferences("SmartDriverSettings", 0).getInt("overlay_x_position_percent", -1));
    }
}
