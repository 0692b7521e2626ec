/*
 * Runs the screen capture service with native graphics and hand-drawn frames. ShadowFrames
 * replaces ImageReader.acquireLatestImage, so a capture reads the one Image the test has set;
 * frame wraps a Bitmap's pixels as a single RGBA plane. Before each test, a consent result built
 * by consent goes through MainActivity to start the service. The tests then request a capture and
 * wait, via OfferScreens, for the offer sent to OverlayService, or check that the settings screen
 * pauses reading.
 */
package com.example.smartdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;

import androidx.activity.result.ActivityResult;

import com.example.smartdriver.overlay.OverlayService;
import com.example.smartdriver.utils.OfferData;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNativeImageReader;

import app.capture.OfferManager;
import heartbeat.FeatureCallbackAdapter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ScreenCaptureServiceTest.ShadowFrames.class)
public class ScreenCaptureServiceTest {

    /** The projected screen: Robolectric's ImageReader holds no pixels, so the test hands each frame in. */
    @Implements(ImageReader.class)
    public static class ShadowFrames extends ShadowNativeImageReader {
        /**
         * One frame at a time: it is returned once and cleared, so a second read finds null until
         * the test sets another.
         */
        static Image next;

        @Implementation
        protected Image acquireLatestImage() {
            Image image = next;
            next = null;
            return image;
        }
    }

    static Image frame(Bitmap screen) {
        // The Bitmap's pixels are copied into a buffer the size of its byte count; rewind puts the
        // position back to 0, since the copy leaves it at the end.
        ByteBuffer pixels = ByteBuffer.allocate(screen.getByteCount());
        screen.copyPixelsToBuffer(pixels);
        pixels.rewind();
        Image.Plane plane = new Image.Plane() {
            // Row stride comes from the Bitmap, and pixel stride is 4 bytes per pixel.
            @Override public int getRowStride() { return screen.getRowBytes(); }
            @Override public int getPixelStride() { return 4; }
            @Override public ByteBuffer getBuffer() { return pixels; }
        };
        return new Image() {
            // An ARGB_8888 Bitmap stores its bytes in R, G, B, A order, so the plane is reported
            // as RGBA_8888.
            @Override public int getFormat() { return PixelFormat.RGBA_8888; }
            @Override public int getWidth() { return screen.getWidth(); }
            @Override public int getHeight() { return screen.getHeight(); }
            @Override public long getTimestamp() { return 0; }
            @Override public int getTransform() { return 0; }
            @Override public int getScalingMode() { return 0; }
            @Override public Plane[] getPlanes() { return new Plane[]{plane}; }
            // close does nothing; the buffer simply stays with the Image object.
            @Override public void close() {}
        };
    }

    /** A Bolt offer in the lower part of a 1080x1920 screen, where the service reads first. */
    static Image boltOfferFrame() {
        Bitmap screen = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        canvas.drawColor(Color.WHITE);
        // With top 1000, the seven lines are drawn at baselines 1090, 1190 … 1690, in the lower
        // part of the 1920 px screen.
        OfferScreens.draw(canvas, 1000, "Bolt Comfort", "€9.80", "3 min • 1,2 km", "Rua do Ouro 5",
                "16 min • 8,5 km", "Avenida de Berlim 15", "Aceitar");
        return frame(screen);
    }

    /** The consent's result data: the system's projection token, one that allows everything. */
    static Intent consent() {
        Binder token = new Binder() {
            // The proxy stands in for the projection interface: asBinder returns the enclosing
            // Binder (this inside the lambda), boolean methods return true, int methods return 0
            // and all other methods return null.
            final Object projection = Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(), new Class<?>[]{IMediaProjection.class},
                    (proxy, method, args) -> method.getName().equals("asBinder") ? this
                            : method.getReturnType() == boolean.class ? Boolean.TRUE : method.getReturnType() == int.class ? 0 : null);

            @Override
            public IInterface queryLocalInterface(String descriptor) {
                // Returning the proxy from queryLocalInterface lets the projection interface be
                // taken from this Binder directly, without a remote call.
                return (IInterface) projection;
            }
        };
        Bundle extras = new Bundle();
        // The token is placed under the extra key from which the projection is read out of the
        // consent data.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        return new Intent().putExtras(extras);
    }

    Application app;
    ServiceController<ScreenCaptureService> capture;

    /** The consent's result reaches MainActivity, which starts the capture service with it. */
    @Before
    public void consentStartsTheCapture() {
        app = RuntimeEnvironment.getApplication();
        // The offer manager is reset so this test does not inherit an instance left by an earlier
        // one.
        OfferScreens.freshOfferManager();
        Robolectric.buildService(OverlayService.class).create();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        new FeatureCallbackAdapter(main, 1).onActivityResult(new ActivityResult(Activity.RESULT_OK, consent()));
        // MainActivity starts OverlayService first; the loop skips other starts until the capture
        // service's intent, and fails with a null pointer if none was started.
        Intent start = shadowOf(app).getNextStartedService();
        while (!start.getComponent().getClassName().equals(ScreenCaptureService.class.getName())) start = shadowOf(app).getNextStartedService();
        // The service is built with the intent MainActivity produced, so it receives the consent
        // data the way it would at run time.
        capture = Robolectric.buildService(ScreenCaptureService.class, start).create().startCommand(0, 1);
        assertTrue(ScreenCaptureService.running.get());
    }

    @After
    public void stop() {
        // Destroying the service after each test means the next test's setup starts a new one.
        capture.destroy();
    }

    @Test
    public void captureNowReadsTheLatestFrameOntoTheCard() throws Exception {
        ShadowFrames.next = boltOfferFrame();
        // The capture request is sent as a second start command to the same running service.
        capture.withIntent(new Intent(ScreenCaptureService.ACTION_CAPTURE_NOW)).startCommand(0, 2);
        // Waits on the service's processing looper and the main looper until one offer reaches
        // OverlayService.
        List<Intent> shown = OfferScreens.shownOffers(app, capture.get().processingThread.getLooper(), 1);
        assertEquals(1, shown.size());
        assertEquals("bolt", shown.get(0).getStringExtra(OfferManager.EXTRA_PLATFORM));
        OfferData offer = (OfferData) shown.get(0).getSerializableExtra(OfferManager.EXTRA_OFFER);
        // "1,2 km" and "8,5 km" are read with a decimal comma as 1.2 and 8.5, "3 min" and "16 min"
        // become the pickup and trip durations, and the last address drawn is the destination.
        assertEquals("9.80|1.2|8.5|3|16|Bolt Comfort|Avenida de Berlim 15", offer.getValue() + "|" + offer.getPickupDistance() + "|"
                + offer.getTripDistance() + "|" + offer.getPickupDuration() + "|" + offer.getTripDuration() + "|"
                + offer.getServiceType() + "|" + offer.getMoradaDestino());
        // The OCR warm-up at the service's start went through the recognizer.
        assertTrue(ShadowLog.getLogsForTag("OcrTextRecognizer").stream().anyMatch(l -> l.msg.equals("OCR pronto (captura de ecrã)")));
    }

    @Test
    public void theSettingsScreenPausesTheReading() {
        ScreenCaptureService service = capture.get();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        ShadowLooper.idleMainLooper();
        // Opening the settings screen sets ocrPaused on the running service.
        assertTrue(service.ocrPaused);
        ShadowFrames.next = boltOfferFrame();
        capture.withIntent(new Intent(ScreenCaptureService.ACTION_CAPTURE_NOW)).startCommand(0, 2);
        shadowOf(service.processingThread.getLooper()).idle();
        // While paused, the frame is still taken (next is null) but not kept as lastFrame, so
        // nothing is read from it.
        assertNull(ShadowFrames.next);
        assertNull(service.lastFrame);
        settings.pause();
        ShadowLooper.idleMainLooper();
        // Pausing the settings screen lets the service read frames again.
        assertFalse(service.ocrPaused);
    }
}
