/*
 * Keeps track of where the two driver platforms' app windows sit on screen, and cuts captured
 * frames into per-platform crops that are fed to offer pipelines. Window-state and window-list
 * events call refreshWindows. It rebuilds the shared static window, crop and split fields through
 * DriverWindowPlan and moves the OfferManager into or out of split-screen mode. Content and window
 * events also start main-thread polling and, for Bolt packages, post work to a background
 * HandlerThread. A captured bitmap is first blacked out over the overlay bounds by
 * maskOverlayRects, then split by processCrops, which sends only the crops that changed. The
 * worker handler built in onCreate is used by onServiceConnected and by event dispatch.
 */
package com.example.smartdriver;

import shift.DeferredTask;

import polling.PollRunnable;

import kotlin.text.StringsKt;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;
import android.widget.Toast;

import com.example.smartdriver.overlay.OverlayService;
import com.example.smartdriver.utils.CaptureMode;
import com.example.smartdriver.utils.DriverWindowPlan;
import com.example.smartdriver.utils.FrameHash;
import com.example.smartdriver.utils.OfferPipeline;
import com.example.smartdriver.utils.RejectDiag;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.costs.CostStoreHelper;

import app.capture.ServiceTask;
import app.capture.OcrCaptureTask;
import app.capture.DriverWindowRegion;
import app.capture.ImageAnalysisFactory;
import app.capture.OcrRecognizerFactory;
import app.capture.ServiceLazyFactory;
import app.capture.RegionFormatter;
import app.capture.OfferManager;

import kotlin.ranges.RangesKt;

import kotlin.collections.SetsKt;

import kotlin.Lazy;
import kotlin.Pair;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

/**
 * Serviço de Acessibilidade — detecção de janelas, polling e limpeza.
 */
public final class SmartDriverAccessibilityService extends AccessibilityService {

    // ─── Constantes ─────────────────────────────────────────────────────────────
    private static final String TAG = "SmartDriverAccess";

    /**
     * Package names recognised by platformOf; both Bolt packages map to the same "bolt" platform.
     */
    private static final String PKG_UBER  = "com.ubercab.driver";
    private static final String PKG_BOLT  = "ee.mtakso.driver";
    private static final String PKG_BOLT2 = "com.bolt.driver";

    /**
     * Minimum wall-clock gap between capture schedules in non-accessibility capture mode. For
     * example, events at 1000 ms and 1300 ms schedule one capture, at 1000 ms.
     */
    private static final long MIN_ANALYZE_INTERVAL_MS = 400L;

    // ─── Estado estático partilhado ──────────────────────────────────────────────
    public static volatile String  currentPlatform = null;
    /**
     * Set on connection and cleared by resetState; onAccessibilityEvent ignores every event while
     * it is false.
     */
    public static volatile boolean serviceConnected = false;

    /**
     * Holds at most one DriverWindowRegion per platform, the largest visible window of each. It is
     * replaced as a whole list, never edited in place.
     */
    public static volatile List    lastWindows = CollectionsKt.emptyList();
    /**
     * Declared as Object but always assigned a List of DriverWindowRegion, which processCrops and
     * refreshWindows cast back.
     */
    public static volatile Object  lastCrops   = CollectionsKt.emptyList();
    /**
     * Whether the last window plan asked for a split overlay.
     */
    public static volatile boolean splitOverlay = false;

    static {
        // Pacotes das apps de motorista.
        SetsKt.setOf(new String[]{"com.ubercab.driver", "ee.mtakso.driver", "com.bolt.driver"});
    }

    // ─── Thread de Acessibilidade ─────────────────────────────────────────────────
    public HandlerThread accessibilityThread;
    /**
     * Posting here keeps OCR and Bolt work off the main thread.
     */
    public Handler       accessibilityHandler;

    // ─── Timers ──────────────────────────────────────────────────────────────────
    public volatile long lastPollMillis     = 0L;
    /**
     * Runs pollRunnable and the delayed ServiceTasks on the main looper.
     */
    public final Handler  mainHandler       = new Handler(Looper.getMainLooper());
    /**
     * Set on each window-state or window-list event from another app, and cleared on connection.
     */
    public boolean        scanPending       = false;
    public long           lastScheduleMillis = 0L;
    /**
     * Together with lastScheduleMillis, this throttles capture scheduling. While it stays true,
     * onAccessibilityEvent schedules no further capture.
     */
    public boolean        captureScheduled  = false;

    // ─── Estado de Polling ───────────────────────────────────────────────────────
    public volatile boolean bridgeReady  = false;
    /** Posto a true 500 ms depois da ligação (ServiceTask 1); até lá não há capturas. */
    public volatile boolean captureReady = false;
    /**
     * Guards startPolling against a second run; resetState clears it and removes the pending
     * runnable.
     */
    public volatile boolean pollRunning  = false;
    public volatile long    pollStartMillis = 0L;

    public volatile long lastSeenMillis     = 0L;
    public volatile long lastDispatchMillis = 0L;

    public final Lazy powerManagerLazy = CostStoreHelper.lazy(new ServiceLazyFactory(this, 1));
    /**
     * Its value is read in processCrops as a Map from platform name to OfferPipeline.
     */
    public final Lazy pipelinesLazy = CostStoreHelper.lazy(new ServiceLazyFactory(this, 3));

    /**
     * Solid black fill used by maskOverlayRects to paint over overlay areas.
     */
    public final Paint maskPaint = new Paint();

    // ─── Hash por janela ──────────────────────────────────────────────────────────
    public final ConcurrentHashMap<String, Integer> lastHashes        = new ConcurrentHashMap<>();
    /**
     * Per platform, the frame hash and uptime of the last crop sent on. Both maps are cleared
     * whenever the crops or the split state change.
     */
    public final ConcurrentHashMap<String, Long>    lastCaptureTimes    = new ConcurrentHashMap<>();

    /**
     * The combined state string from the last OfferManager update; an equal signature skips that
     * update.
     */
    public String lastSignature = null;

    {
        // Instâncias preguiçosas criadas e descartadas.
        CostStoreHelper.lazy(OcrRecognizerFactory.INSTANCE);
        CostStoreHelper.lazy(ImageAnalysisFactory.INSTANCE);

        maskPaint.setColor(Color.BLACK);
        maskPaint.setStyle(Paint.Style.FILL);
    }

    public final Lazy treePipelineLazy = CostStoreHelper.lazy(new ServiceLazyFactory(this, 0));

    public final Lazy executorLazy = CostStoreHelper.lazy(new ServiceLazyFactory(this, 2));

    public final PollRunnable pollRunnable = new PollRunnable(this, 20);

    // ─────────────────────────────────────────────────────────────────────────────
    // Lifecycle da Acessibilidade
    // ─────────────────────────────────────────────────────────────────────────────

    @Override
    public void onCreate() {
        super.onCreate();
        // Background-priority worker thread for accessibility work, alive until onDestroy.
        HandlerThread thread = new HandlerThread("AccessibilityWorkerThread",
                android.os.Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        accessibilityThread = thread;
        // Must exist before onServiceConnected, which posts OcrCaptureTask through it.
        accessibilityHandler = new Handler(accessibilityThread.getLooper());
    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        serviceConnected = true;
        Log.i(TAG, ">>> Serviço de Acessibilidade CONECTADO <<<");
        ScreenCaptureService.running.get();
        scanPending = false;
        Toast.makeText(this, "SmartDriver Ativado", Toast.LENGTH_SHORT).show();

        // On failure the error is only logged, and the service keeps its existing configuration.
        try {
            AccessibilityServiceInfo info = getServiceInfo();
            if (info == null) info = new AccessibilityServiceInfo();
            // Interactive windows must be retrievable for getWindows in findBoltRoot and
            // refreshWindows to return the other apps' windows.
            info.flags |= AccessibilityServiceInfo.FLAG_REPORT_VIEW_IDS
                    | AccessibilityServiceInfo.FLAG_RETRIEVE_INTERACTIVE_WINDOWS
                    | AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS;
            // Only these three event types are handled by onAccessibilityEvent.
            info.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
                    | AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED
                    | AccessibilityEvent.TYPE_WINDOWS_CHANGED;
            // Events of the same type closer than 100 ms apart are batched by the system.
            info.notificationTimeout = 100L;
            setServiceInfo(info);
        } catch (Exception e) {
            Log.e(TAG, "Erro ao aplicar ServiceInfo: " + e.getMessage());
        }

        accessibilityHandler.post(new OcrCaptureTask());
        // Both tasks run 500 ms after connection on the main thread.
        mainHandler.postDelayed(new ServiceTask(this, 1), 500L);
        mainHandler.postDelayed(new ServiceTask(this, 2), 500L);
        // Does nothing unless polling is allowed; later events call it again.
        startPolling();
    }

    @Override
    public void onInterrupt() {
        // Same reset as onDestroy, but the worker thread stays alive and events keep being handled,
        // since the service remains connected.
        resetState();
        serviceConnected = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears shared state first. quitSafely then lets messages already due on the worker run
        // before the looper stops.
        resetState();
        if (accessibilityThread != null && accessibilityThread.isAlive()) {
            accessibilityThread.quitSafely();
        }
    }

    /**
     * Returns the shared static and per-instance state to its unconnected defaults and cancels the
     * pending poll. The next connection then starts with no platform, no crops and no stored
     * hashes.
     */
    private void resetState() {
        serviceConnected         = false;
        currentPlatform          = null;
        splitOverlay               = false;
        lastWindows = CollectionsKt.emptyList();
        lastCrops   = CollectionsKt.emptyList();
        lastHashes.clear();
        lastCaptureTimes.clear();
        ScreenCaptureService.running.get();
        pollRunning = false;
        mainHandler.removeCallbacks(pollRunnable);
    }

    // ─────────────────────────────────────────────────────────────────────────────
    // Detecção de plataforma
    // ─────────────────────────────────────────────────────────────────────────────

    public static String platformOf(String pkg) {
        // Callers pass "" rather than null, because a switch on a null String throws
        // NullPointerException.
        switch (pkg) {
            case PKG_UBER: return "uber";
            case PKG_BOLT:
            case PKG_BOLT2: return "bolt";
            default: return null;
        }
    }

    // ─── Raiz da janela da Bolt ─────────────────────────────────────────────────
    public AccessibilityNodeInfo findBoltRoot() {
        // Tries the active window first, then each application window in list order, and returns
        // the first root whose package is Bolt. Roots that do not match are recycled; the caller
        // owns the returned node. The method returns null when nothing matches or when the windows
        // cannot be read.
        AccessibilityNodeInfo active = null;
        try { active = getRootInActiveWindow(); } catch (Exception ignored) {}
        if (active != null) {
            String pkg = active.getPackageName() != null ? active.getPackageName().toString() : "";
            if ("bolt".equals(platformOf(pkg))) return active;
            try { active.recycle(); } catch (Exception ignored) {}
        }

        java.util.List<AccessibilityWindowInfo> infos = null;
        try { infos = getWindows(); } catch (Exception ignored) {}
        if (infos == null) return null;

        for (AccessibilityWindowInfo w : infos) {
            // Skips system, input-method and overlay windows.
            if (w.getType() != AccessibilityWindowInfo.TYPE_APPLICATION) continue;
            AccessibilityNodeInfo root = null;
            try { root = w.getRoot(); } catch (Exception ignored) {}
            if (root == null) continue;

            String pkg = root.getPackageName() != null ? root.getPackageName().toString() : "";
            if ("bolt".equals(platformOf(pkg))) return root;

            try { root.recycle(); } catch (Exception ignored) {}
        }
        return null;
    }

    /**
     * Needs Android R or later, no poll already running, and isPollingAllowed. Removing before
     * posting leaves at most one queued pollRunnable.
     */
    public void startPolling() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return;
        if (pollRunning) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && isPollingAllowed()) {
            pollRunning = true;
            pollStartMillis = SystemClock.uptimeMillis();
            mainHandler.removeCallbacks(pollRunnable);
            mainHandler.post(pollRunnable);
        }
    }

    /**
     * True only on Android R+, in accessibility capture mode, and with the "appActive" preference
     * set. The preference defaults to false when missing.
     */
    public boolean isPollingAllowed() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return false;
        if (!CaptureMode.INSTANCE.isAccessibility(this)) return false;
        return getSharedPreferences("SmartDriverPrefs", MODE_PRIVATE).getBoolean("appActive", false);
    }

    // ─────────────────────────────────────────────────────────────────────────────
    // Máscara e recortes
    // ─────────────────────────────────────────────────────────────────────────────

    // Pinta de preto as áreas do overlay no bitmap capturado.
    public static void maskOverlayRects(SmartDriverAccessibilityService service, Bitmap bitmap) {
        // Any failure while reading the overlay bounds skips masking entirely. Each rect is
        // clamped to the bitmap. For example, rect (-20, 50, 300, 40) on a 200x400 bitmap becomes
        // (0, 50, 200, 50), which has zero height and is not drawn.
        List rects;
        try {
            OverlayService.running.get();
            rects = CostStoreHelper.getOverlayBounds();
        } catch (Throwable ignored) {
            return;
        }
        if (rects.isEmpty()) return;
        // Drawing errors are swallowed, so the bitmap may be left partly masked.
        try {
            Canvas canvas = new Canvas(bitmap);
            for (Rect rect : (List<Rect>) rects) {
                int left   = RangesKt.coerceIn(rect.left, 0, bitmap.getWidth());
                int top    = RangesKt.coerceIn(rect.top, 0, bitmap.getHeight());
                int right  = RangesKt.coerceIn(rect.right, left, bitmap.getWidth());
                int bottom = RangesKt.coerceIn(rect.bottom, top, bitmap.getHeight());
                if (right > left && bottom > top) {
                    canvas.drawRect(left, top, right, bottom, service.maskPaint);
                }
            }
        } catch (Throwable ignored) {}
    }

    // Divide o bitmap pelos recortes actuais e envia cada recorte alterado ao pipeline da plataforma.
    public static boolean processCrops(SmartDriverAccessibilityService service, Bitmap bitmap) {
        // Reads the volatile field once, so a concurrent refreshWindows cannot change the list
        // during the loop.
        Object crops = lastCrops;
        boolean processed = false;
        // Return rule: true means the input bitmap has been recycled. False (no crops, an unusable
        // crop, or a crop copy failure) leaves the bitmap with the caller.
        if (!((List) crops).isEmpty()) {
            List<Pair> regions = new ArrayList<>(((List) crops).size());
            for (DriverWindowRegion region : (List<DriverWindowRegion>) crops) {
                // Clamping can shrink a region. For example, (1000, 0, 1200, 800) on a 1080-wide
                // bitmap becomes 80 px wide and fails the 100 px minimum below.
                int left   = RangesKt.coerceIn(region.left, 0, bitmap.getWidth());
                int top    = RangesKt.coerceIn(region.top, 0, bitmap.getHeight());
                int right  = RangesKt.coerceIn(region.right, left, bitmap.getWidth());
                int bottom = RangesKt.coerceIn(region.bottom, top, bitmap.getHeight());
                regions.add(new Pair(region.platform, new Rect(left, top, right, bottom)));
            }
            List<Pair> usable = new ArrayList<>();
            for (Pair pair : regions) {
                Rect rect = (Rect) pair.getSecond();
                if (rect.width() >= 100 && rect.height() >= 100) {
                    usable.add(pair);
                }
            }
            // All or nothing: if any crop is under 100x100 after clamping, the whole frame is
            // skipped and false is returned.
            if (usable.size() == ((List) crops).size()) {
                long now = SystemClock.uptimeMillis();
                // Forced processing sends every crop, whatever its hash or age.
                boolean force = OfferManager.FACTORY.getOfferManager(service.getApplicationContext()).isForceProcessing();
                List<Pair> changed = new ArrayList<>();
                for (Pair pair : usable) {
                    String platform = (String) pair.getFirst();
                    Rect rect = (Rect) pair.getSecond();
                    int sample;
                    try {
                        // If hashing fails, the crop is treated as changed and sent without
                        // updating the stored hash.
                        sample = FrameHash.INSTANCE.sample(bitmap, rect);
                    } catch (Throwable ignored) {
                        changed.add(pair);
                        continue;
                    }
                    Integer lastHash = service.lastHashes.get(platform);
                    Long lastTime = service.lastCaptureTimes.get(platform);
                    long last = lastTime == null ? 0L : lastTime;
                    // Mesmo conteúdo há menos de 2 s: ignora o recorte.
                    if (!force && lastHash != null && lastHash.intValue() == sample && now - last < 2000L) {
                        continue;
                    }
                    // Hash and time are stored only for crops that pass. For example, with the
                    // same hash, last=3500 and now=5000, the gap is 1500, so the crop is skipped.
                    // At now=5600 the gap is 2100, so it is sent and last becomes 5600.
                    service.lastHashes.put(platform, sample);
                    service.lastCaptureTimes.put(platform, now);
                    changed.add(pair);
                }
                // Nothing changed: the frame is recycled but still counts as processed.
                if (changed.isEmpty()) {
                    try { bitmap.recycle(); } catch (Throwable ignored) {}
                } else {
                    List<Pair> cropped = new ArrayList<>();
                    try {
                        for (Pair pair : changed) {
                            String platform = (String) pair.getFirst();
                            Rect rect = (Rect) pair.getSecond();
                            // Each crop is copied into its own ARGB_8888 bitmap, so the source
                            // frame can be recycled before the pipelines run.
                            Bitmap crop = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
                            new Canvas(crop).drawBitmap(bitmap, rect, new Rect(0, 0, rect.width(), rect.height()), null);
                            cropped.add(new Pair(platform, crop));
                        }
                    } catch (Throwable e) {
                        // On a copy failure, the crops made so far are recycled and false is
                        // returned with the source bitmap intact.
                        for (Pair pair : cropped) {
                            try { ((Bitmap) pair.getSecond()).recycle(); } catch (Throwable ignored) {}
                        }
                        return processed;
                    }
                    try { bitmap.recycle(); } catch (Throwable ignored) {}
                    // MapsKt.getValue throws NoSuchElementException if the pipeline map has no
                    // entry for a platform. The third argument passed to process is always true
                    // here.
                    for (Pair pair : cropped) {
                        String platform = (String) pair.getFirst();
                        Bitmap crop = (Bitmap) pair.getSecond();
                        ((OfferPipeline) MapsKt.getValue((Map) service.pipelinesLazy.getValue(), platform)).process(crop, platform, true);
                    }
                }
                processed = true;
            }
        }
        return processed;
    }

    // Plataforma única entre as janelas visíveis, ou null se houver zero ou várias.
    public static String soleWindowPlatform(SmartDriverAccessibilityService service) {
        // Order-preserving de-duplication: windows [uber, bolt] give null, and [bolt] gives
        // "bolt".
        List<DriverWindowRegion> windows = (List<DriverWindowRegion>) lastWindows;
        List<String> platforms = new ArrayList<>(windows.size());
        for (DriverWindowRegion region : windows) {
            platforms.add(region.platform);
        }
        List<String> distinct = new ArrayList<>(new LinkedHashSet<>(platforms));
        return distinct.size() == 1 ? distinct.get(0) : null;
    }

    /**
     * Rebuilds the shared window and crop fields from the current window list and decides the
     * active platform. It resets crop hashes when the layout changes, then updates the
     * OfferManager split mode only when the combined state signature differs from the last one.
     */
    public void refreshWindows(String eventPkg) {
        String activePkg = null;
        Map<String, DriverWindowRegion> newest = new LinkedHashMap<>();

        java.util.List<AccessibilityWindowInfo> infos = null;
        try { infos = getWindows(); } catch (Exception ignored) {}

        if (infos != null) {
            for (AccessibilityWindowInfo w : infos) {
                if (w.getType() != AccessibilityWindowInfo.TYPE_APPLICATION) continue;

                AccessibilityNodeInfo root = null;
                try {
                    root = w.getRoot();
                    if (root == null) continue;
                    final String pkg = root.getPackageName() != null ? root.getPackageName().toString() : "";
                    final String platform = platformOf(pkg);
                    if (platform == null) continue;

                    Rect bounds = new Rect();
                    w.getBoundsInScreen(bounds);
                    // Windows with an empty area are ignored. Per platform the largest window
                    // wins; for example, Bolt windows of 1080x1000 and 1080x1340 keep the second.
                    // A prevArea of -1 makes the first window always win.
                    if (bounds.width() > 0 && bounds.height() > 0) {
                        DriverWindowRegion spec = new DriverWindowRegion(platform, bounds.left, bounds.top, bounds.right, bounds.bottom);
                        DriverWindowRegion prev = newest.get(platform);
                        long area     = (long) bounds.width() * bounds.height();
                        long prevArea = prev == null ? -1 : (long) (prev.right - prev.left) * (prev.bottom - prev.top);
                        if (area > prevArea) newest.put(platform, spec);
                    }
                    // Among active application windows, the last one in list order decides the
                    // active platform.
                    if (w.isActive()) activePkg = platform;
                } catch (Exception ignored) {
                } finally {
                    // Every root fetched is recycled here, including on the continue paths.
                    if (root != null) try { root.recycle(); } catch (Exception ignored) {}
                }
            }
        }

        // Precedence for the active platform: the event's own package, then an active driver
        // window, then the previous currentPlatform.
        String eventPlatform = platformOf(eventPkg);
        if (eventPlatform != null) activePkg = eventPlatform;
        else if (activePkg == null) activePkg = currentPlatform;

        java.util.List<DriverWindowRegion> windows = (List<DriverWindowRegion>) CollectionsKt.toList(newest.values());

        DisplayMetrics dm = getResources().getDisplayMetrics();
        List<DriverWindowPlan.Window> planWindows = new ArrayList<>(windows.size());
        for (DriverWindowRegion region : windows) {
            planWindows.add(new DriverWindowPlan.Window(region.platform, region.left, region.top, region.right, region.bottom));
        }
        // The plan is built from the chosen windows and the full screen size in pixels.
        DriverWindowPlan.Plan plan = DriverWindowPlan.INSTANCE.build(planWindows, dm.widthPixels, dm.heightPixels);
        List<DriverWindowRegion> crops = new ArrayList<>();
        for (DriverWindowPlan.Window s : plan.getCrops()) {
            crops.add(new DriverWindowRegion(s.getPlatform(), s.getLeft(), s.getTop(), s.getRight(), s.getBottom()));
        }
        boolean dual = plan.getSplitOverlay();

        boolean dualChanged = dual != splitOverlay;
        // Compared element by element with the previous list through List.equals.
        boolean cropsChanged = !crops.equals(lastCrops);

        currentPlatform         = activePkg;
        lastWindows = windows;
        lastCrops   = crops;
        splitOverlay               = dual;

        // Clearing the stored hashes lets the first frame under a new layout pass the 2 s
        // duplicate check in processCrops.
        if (dualChanged || cropsChanged) {
            lastHashes.clear();
            lastCaptureTimes.clear();
            Log.i(TAG, "Janelas motorista: dividido=" + (dual ? "ON" : "OFF")
                    + " recortes=" + CollectionsKt.joinToString(crops, ", ", "", "", -1, "...", RegionFormatter.DESCRIBE));
            String views = CollectionsKt.joinToString(windows, "+", "", "", -1, "...", RegionFormatter.PLATFORM_NAME);
            String cropSizes = CollectionsKt.joinToString(crops, "+", "", "", -1, "...", RegionFormatter.SIZE_LABEL);
            RejectDiag.INSTANCE.note(getApplicationContext(),
                    "janelas dividido=" + (dual ? "ON" : "OFF")
                            + " ecra=" + dm.widthPixels + "x" + dm.heightPixels
                            + " vistas=" + (StringsKt.isBlank(views) ? "nenhuma" : views)
                            + " recortes=" + (StringsKt.isBlank(cropSizes) ? "ecra-inteiro" : cropSizes));
        }

        // Includes whether the overlay service is running, so starting or stopping it alone also
        // triggers a manager update.
        String signature = dual + "|" + activePkg + "|" + crops + "|" + OverlayService.running.get();
        if (signature.equals(lastSignature)) return;
        lastSignature = signature;

        OfferManager manager = OfferManager.FACTORY.getOfferManager(getApplicationContext());
        // splitPlatform is the active platform only when it is "uber" or "bolt", and null
        // otherwise.
        String splitPlatform = ("uber".equals(activePkg) || "bolt".equals(activePkg)) ? activePkg : null;
        if (dual) {
            // Entering split mode cancels any pending delayed exit before switching on.
            DeferredTask earlier = manager.pendingSplitExit;
            if (earlier != null) manager.handler.removeCallbacks(earlier);
            manager.pendingSplitExit = null;
            manager.setSplitScreenMode(splitPlatform, true);
        } else {
            // Leaving split mode waits 1500 ms with at most one pending task, so a brief drop out
            // of split mode does not toggle the manager back and forth. pendingPlatform is
            // overwritten each time, so the task sees the most recent platform.
            if (manager.splitScreenMode) {
                manager.pendingPlatform = splitPlatform;
                if (manager.pendingSplitExit == null) {
                    DeferredTask task = new DeferredTask(manager, 16);
                    manager.pendingSplitExit = task;
                    manager.handler.postDelayed(task, 1500L);
                }
            } else {
                // Already out of split mode, so the manager is updated at once.
                manager.setSplitScreenMode(splitPlatform, false);
            }
        }
    }

    // ─────────────────────────────────────────────────────────────────────────────
    // Dispatch de Eventos
    // ─────────────────────────────────────────────────────────────────────────────

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Null events and events arriving while disconnected are dropped before any work.
        if (event == null || !serviceConnected) return;

        final int eventType   = event.getEventType();
        final String pkg = event.getPackageName() != null ? event.getPackageName().toString() : "";

        final boolean isLifecycle = eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
                || eventType == AccessibilityEvent.TYPE_WINDOWS_CHANGED;
        final boolean isContent   = eventType == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED;
        final boolean isBolt      = PKG_BOLT.equals(pkg) || PKG_BOLT2.equals(pkg);

        // The window refresh runs before the package filters below, so system UI, input-method and
        // own-app events still update the window layout.
        if (isLifecycle) {
            refreshWindows(pkg);
        }

        // Events from system UI, input methods and this app do not trigger scans, polling or
        // captures.
        if (pkg.equals("com.android.systemui") || StringsKt.contains(pkg, "inputmethod", false)) return;
        if (pkg.equals(getPackageName())) return;

        if (isLifecycle) {
            scanPending = true;
            ScreenCaptureService.running.get();
        }

        // Aciona o polling global
        if (isLifecycle || isContent) {
            startPolling();
            // Bolt work is posted to the worker at most once per 250 ms of uptime. For example,
            // events at 0, 100 and 260 ms post at 0 and 260 ms.
            if (isBolt && isPollingAllowed()) {
                long now = SystemClock.uptimeMillis();
                if (now - lastPollMillis >= 250L) {
                    lastPollMillis = now;
                    accessibilityHandler.post(new ServiceTask(this, 3));
                }
            }
            // Agendamento de captura quando o modo não é acessibilidade
            if (!CaptureMode.INSTANCE.isAccessibility(this)) {
                // This throttle uses wall-clock time, unlike the uptime-based Bolt throttle above.
                long now = System.currentTimeMillis();
                if (now - lastScheduleMillis >= MIN_ANALYZE_INTERVAL_MS && !captureScheduled) {
                    lastScheduleMillis = now;
                    captureScheduled = true;
                    // The capture task runs 100 ms later on the main thread.
                    mainHandler.postDelayed(new ServiceTask(this, 0), 100L);
                }
            }
        }
    }
}
