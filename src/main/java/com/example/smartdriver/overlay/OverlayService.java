package com.example.smartdriver.overlay;

import android.animation.ValueAnimator;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.smartdriver.R;
import com.example.smartdriver.ScreenCaptureService;
import com.example.smartdriver.SmartDriverAccessibilityService;
import com.example.smartdriver.history.MarketWatch;
import com.example.smartdriver.history.TemporaryThreshold;
import com.example.smartdriver.utils.EvaluationResult;
import com.example.smartdriver.utils.OfferData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import app.capture.DriverWindowRegion;
import app.capture.MultiActionRunnable;
import app.capture.OfferManager;
import app.capture.SettingsPrefs;
import app.costs.CostStoreHelper;
import app.overlay.AdviceCardView2;
import app.overlay.AlertItem;
import app.overlay.DotMarkerView;
import app.overlay.DoubleTapListener;
import app.overlay.FabDragTouchListener;
import app.overlay.FeedbackSounds;
import app.overlay.GestureHandler;
import app.overlay.InfoCardView;
import app.overlay.ItemCleanupAction;
import app.overlay.ItemFilter;
import app.overlay.MarketItem;
import app.overlay.MarketSummary;
import app.overlay.MarkerTapListener;
import app.overlay.OfferRemovalAction;
import app.overlay.OverlayItem;
import app.overlay.OverlayMenuController;
import app.overlay.OverlayMenuView;
import app.overlay.OverlayPlacer;
import app.overlay.OverlayTask;
import app.overlay.PulseIndicatorView;
import app.overlay.ShiftState;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.RangesKt;
import math.MathUtils;
import overlaycontrol.OverlayController;
import shift.SegmentKind;
import shift.ShiftTracker;
import shift.TimeSegment;
import state.PendingPlatforms;

/**
 * Draws the offer card over the driver apps, with the floating button (fab), its menu, the panel
 * and the market card. The offer manager sends each rated offer (ACTION_SHOW_OFFER) and the
 * split-screen state; the other screens talk to the running service through their ACTION_* intents.
 *
 * One card shows the offers while the driver apps share no split screen. It fades into standby
 * behind the fab after a while, and a tap on the fab brings it back. In split screen each platform
 * gets its own card, placed inside that platform's window.
 */
public final class OverlayService extends Service {
    private static final String TAG = "OverlayService";
    public static final String ACTION_HIDE_OVERLAY = "com.example.smartdriver.ACTION_HIDE_OVERLAY";
    public static final String ACTION_UPDATE_SETTINGS = "com.example.smartdriver.ACTION_UPDATE_SETTINGS";
    public static final String ACTION_SET_NOGO = "com.example.smartdriver.ACTION_SET_NOGO";
    public static final String ACTION_SET_MARKET_ALERT = "com.example.smartdriver.ACTION_SET_MARKET_ALERT";
    /** A shown card fades into standby after this long. */
    private static final long AUTO_HIDE_MS = 15000L;
    private static final long MARKET_CARD_MS = 20000L;
    private static final long BANNER_MS = 4000L;
    private static final long HEARTBEAT_MS = 60000L;

    public static final AtomicBoolean running = new AtomicBoolean(false);
    public static OverlayService instance;

    public WindowManager windowManager;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final OverlayMenuController menuController = new OverlayMenuController(this);

    public OverlayView primaryView;
    public OverlayView secondaryView;
    public String primaryPlatform;
    public String secondaryPlatform;
    public boolean splitScreenMode;
    /** Last movement bounds given to each platform's card. */
    public final LinkedHashMap<String, Rect> lastBoundsByPlatform = new LinkedHashMap<>();
    /** Split cards that faded out and wait behind the fab. */
    public final PendingPlatforms pendingPlatforms = new PendingPlatforms();
    public final LinkedHashMap<String, ValueAnimator> fadeAnimators = new LinkedHashMap<>();
    public final LinkedHashMap<String, Runnable> fadeTasks = new LinkedHashMap<>();

    /** The primary card faded into standby; a tap on the fab shows it again. */
    public boolean wasStandby;
    public ValueAnimator animator;
    public OverlayTask autoHideTask;
    public OverlayTask fadingHideTask;
    public String fadingPlatform;

    public PulseIndicatorView fab;
    public int fabSizePx;
    public OverlayMenuView menuView;
    /** When the menu last closed, so the tap that closed it does not open it again. */
    public long menuClosedAt;
    public AdviceCardView2 panel;
    public View marketCard;
    public OverlayTask marketCardHideTask;
    public DotMarkerView touchIndicator;

    /** Alerts and market advice waiting in the panel. */
    public final ArrayList<OverlayItem> events = new ArrayList<>();
    private long nextEventId = 1L;
    private final Runnable heartbeat = this::heartbeat;

    public static void openActivity(Context context, Class<?> activity) {
        try {
            // NEW_TASK | CLEAR_TOP: a service starts activities in a task of their own.
            context.startActivity(new Intent(context, activity).addFlags(335544320));
        } catch (Exception e) {
            Log.e(TAG, "Erro ao abrir " + activity.getSimpleName() + ": " + e.getMessage());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        instance = this;
        running.set(true);
        FeedbackSounds.loadSounds(this);
        showFab(false);
        handler.postDelayed(heartbeat, HEARTBEAT_MS);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (OfferManager.ACTION_SHOW_OFFER.equals(action)) {
            EvaluationResult result = (EvaluationResult) intent.getSerializableExtra(OfferManager.EXTRA_RESULT);
            OfferData offer = (OfferData) intent.getSerializableExtra(OfferManager.EXTRA_OFFER);
            if (result != null && offer != null) {
                showOverlay(result, offer, intent.getStringExtra(OfferManager.EXTRA_PLATFORM));
            }
        } else if (OfferManager.ACTION_SET_SPLIT_SCREEN.equals(action)) {
            setSplitScreenMode(intent.getBooleanExtra(OfferManager.EXTRA_SPLIT_SCREEN, false));
        } else if (ACTION_HIDE_OVERLAY.equals(action)) {
            hideOverlay(intent.getStringExtra("extra_offer_platform"));
        } else if (ACTION_UPDATE_SETTINGS.equals(action)) {
            updateSettings();
        } else if (ACTION_SET_NOGO.equals(action)) {
            String platform = intent.getStringExtra("extra_offer_platform");
            OverlayView view = splitScreenMode && platform != null ? getViewForPlatform(platform) : primaryView;
            if (view != null) {
                view.setNoGoZone(intent.getStringExtra("extra_nogo_name"), intent.getStringExtra("extra_nogo_kind"));
            }
        } else if (ACTION_SET_MARKET_ALERT.equals(action)) {
            setMarketAlert(intent.getBooleanExtra("extra_market_alert", false),
                    intent.getBooleanExtra("extra_market_flash", false));
        }
        return START_STICKY;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Kind 6 keeps the fab and the cards inside the rotated screen.
        handler.post(new OverlayTask(this, 6));
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        cancelPendingFade();
        for (String platform : new ArrayList<>(fadeAnimators.keySet())) {
            cancelFade(platform);
        }
        removeMenu();
        removePanel();
        removeMarketCard();
        removeTouchIndicator();
        removeView(primaryView);
        removeView(secondaryView);
        removeView(fab);
        primaryView = null;
        secondaryView = null;
        fab = null;
        running.set(false);
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    // ── Offer cards ─────────────────────────────────────────────────────────────

    /** Shows a rated offer: on the platform's own card in split screen, else on the one card. */
    public void showOverlay(EvaluationResult result, OfferData offer, String platform) {
        removeMenu();
        if (splitScreenMode && platform != null) {
            OverlayView view = getViewForPlatform(platform);
            if (view == null) {
                if (primaryPlatform == null) {
                    primaryPlatform = platform;
                    if (primaryView == null) primaryView = addOverlayView();
                    view = primaryView;
                } else if (secondaryPlatform == null) {
                    secondaryPlatform = platform;
                    if (secondaryView == null) secondaryView = addOverlayView();
                    view = secondaryView;
                } else {
                    return;
                }
            }
            cancelFade(platform);
            pendingPlatforms.platforms.remove(platform);
            view.setSplitPlatformKey(platform);
            view.setOffer(result, offer);
            view.setAlpha(1.0f);
            view.setVisibility(View.VISIBLE);
            bindOverlay(view, platform, false);
            if (pendingPlatforms.platforms.isEmpty()) hideFab();
            scheduleAutoFade(platform);
            return;
        }
        if (primaryView == null) {
            primaryView = addOverlayView();
            placeSingleCard(primaryView);
        }
        cancelPendingFade();
        wasStandby = false;
        primaryView.setOffer(result, offer);
        primaryView.setAlpha(1.0f);
        primaryView.setVisibility(View.VISIBLE);
        hideFab();
        scheduleAutoHide();
        primaryView.post(new OverlayTask(this, 0));
    }

    /** Split-screen mode on or off, as the offer manager sees the driver apps' windows. */
    public void setSplitScreenMode(boolean split) {
        if (splitScreenMode == split) return;
        splitScreenMode = split;
        cancelPendingFade();
        wasStandby = false;
        for (String platform : new ArrayList<>(fadeTasks.keySet())) {
            cancelFade(platform);
        }
        pendingPlatforms.platforms.clear();
        lastBoundsByPlatform.clear();
        primaryPlatform = null;
        secondaryPlatform = null;
        removeView(secondaryView);
        secondaryView = null;
        if (primaryView != null) {
            primaryView.setVisibility(View.GONE);
            primaryView.setSplitPlatformKey(null);
            primaryView.setMovementBounds(null);
            if (!split) placeSingleCard(primaryView);
        }
        showFab(false);
    }

    public OverlayView getViewForPlatform(String platform) {
        if (platform == null) return null;
        if (platform.equals(primaryPlatform)) return primaryView;
        if (platform.equals(secondaryPlatform)) return secondaryView;
        return null;
    }

    /** Places a split card inside its platform's window (the crop the accessibility service found). */
    public void bindOverlay(OverlayView view, String platform, boolean forceReposition) {
        if (view == null) return;
        Rect bounds = null;
        for (Object region : (List<?>) SmartDriverAccessibilityService.lastCrops) {
            DriverWindowRegion r = (DriverWindowRegion) region;
            if (r.platform.equals(platform)) {
                bounds = new Rect(r.left, r.top, r.right, r.bottom);
                break;
            }
        }
        if (bounds == null) {
            view.setMovementBounds(null);
            return;
        }
        view.post(new OverlayPlacer(view, bounds, this, platform, forceReposition));
    }

    /** The saved place of a platform's card inside its window, in percent (x, y). */
    public Pair<Integer, Integer> getSplitPercents(String platform) {
        SharedPreferences prefs = getSharedPreferences("smartdriver_work_prefs", MODE_PRIVATE);
        return new Pair<>(prefs.getInt("splitXPercent_" + platform, 50), prefs.getInt("splitYPercent_" + platform, 6));
    }

    /** A double tap on a card hides it: a short fade, then OverlayTask kind 2 puts it away. */
    public void hideOverlay(String platform) {
        OverlayView view = splitScreenMode && platform != null ? getViewForPlatform(platform) : primaryView;
        if (view == null) return;
        if (splitScreenMode && platform != null) cancelFade(platform);
        else cancelPendingFade();
        if (fadingHideTask != null) handler.removeCallbacks(fadingHideTask);
        fadingPlatform = platform;
        view.animate().alpha(0.0f).setDuration(250L).start();
        fadingHideTask = new OverlayTask(this, 2);
        handler.postDelayed(fadingHideTask, 250L);
    }

    public void hideFadingView() {
        OverlayView view = splitScreenMode && fadingPlatform != null ? getViewForPlatform(fadingPlatform) : primaryView;
        fadingPlatform = null;
        if (view != null) {
            view.animate().cancel();
            view.setVisibility(View.GONE);
            view.setAlpha(1.0f);
        }
        // A card hidden on purpose does not come back with a tap on the fab.
        if (!splitScreenMode) wasStandby = false;
        showFab(false);
    }

    /** Double tap on the fab in standby: the card goes away and the fab with it, until the next offer. */
    public void hideAllOverlays() {
        cancelPendingFade();
        wasStandby = false;
        if (primaryView != null) primaryView.setVisibility(View.GONE);
        removePanel();
        removeMarketCard();
        hideFab();
    }

    public void scheduleAutoHide() {
        if (autoHideTask != null) handler.removeCallbacks(autoHideTask);
        autoHideTask = new OverlayTask(this, 1);
        handler.postDelayed(autoHideTask, AUTO_HIDE_MS);
    }

    /** Stops the primary card's pending or running fade into standby. */
    public void cancelPendingFade() {
        if (autoHideTask != null) handler.removeCallbacks(autoHideTask);
        autoHideTask = null;
        ValueAnimator running = animator;
        animator = null;
        if (running != null) {
            // The end listener would put the card into standby, so it goes before the cancel.
            running.removeAllListeners();
            running.cancel();
        }
    }

    public void scheduleAutoFade(String platform) {
        cancelFade(platform);
        Runnable task = new MultiActionRunnable(4, this, platform);
        fadeTasks.put(platform, task);
        handler.postDelayed(task, AUTO_HIDE_MS);
    }

    /** Stops a split card's pending or running fade; the card stays fully visible. */
    public void cancelFade(String platform) {
        Runnable task = fadeTasks.remove(platform);
        if (task != null) handler.removeCallbacks(task);
        ValueAnimator fade = fadeAnimators.remove(platform);
        if (fade != null) {
            fade.removeAllListeners();
            fade.cancel();
            OverlayView view = getViewForPlatform(platform);
            if (view != null) view.setAlpha(1.0f);
        }
    }

    private void updateSettings() {
        for (OverlayView view : new OverlayView[]{primaryView, secondaryView}) {
            if (view != null) view.updateFromSettings();
        }
        if (primaryView != null && !splitScreenMode) {
            placeSingleCard(primaryView);
            primaryView.post(new OverlayTask(this, 3));
        }
    }

    private OverlayView addOverlayView() {
        OverlayView view = new OverlayView(this);
        view.setVisibility(View.GONE);
        addWindow(view, newLayoutParams());
        return view;
    }

    /** Puts the one card where the settings say, in percent of the free screen. */
    private void placeSingleCard(OverlayView view) {
        if (!(view.getLayoutParams() instanceof WindowManager.LayoutParams)) return;
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view.getLayoutParams();
        int screenW = getResources().getDisplayMetrics().widthPixels;
        int screenH = getResources().getDisplayMetrics().heightPixels;
        view.measure(View.MeasureSpec.makeMeasureSpec(screenW, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(screenH, View.MeasureSpec.AT_MOST));
        lp.x = SettingsPrefs.getOverlayXPercent(this) * Math.max(screenW - view.getMeasuredWidth(), 0) / 100;
        lp.y = SettingsPrefs.getOverlayYPercent(this) * Math.max(screenH - view.getMeasuredHeight(), 0) / 100;
        updateWindow(view, lp);
    }

    // ── Floating button and menu ────────────────────────────────────────────────

    /** Shows the fab; standby marks a card waiting behind it. */
    public void showFab(boolean standby) {
        if (fab == null) {
            PulseIndicatorView button = new PulseIndicatorView(this);
            fabSizePx = button.getViewSizePx();
            WindowManager.LayoutParams lp = newLayoutParams();
            SharedPreferences prefs = getSharedPreferences("smartdriver_work_prefs", MODE_PRIVATE);
            int screenW = getResources().getDisplayMetrics().widthPixels;
            int screenH = getResources().getDisplayMetrics().heightPixels;
            lp.x = RangesKt.coerceIn(prefs.getInt("fabXPercent", 100), 0, 100) * Math.max(screenW - fabSizePx, 0) / 100;
            lp.y = RangesKt.coerceIn(prefs.getInt("fabYPercent", 40), 0, 100) * Math.max(screenH - fabSizePx, 0) / 100;
            GestureDetector detector = new GestureDetector(this, new GestureHandler(this, 0));
            button.setOnTouchListener(new FabDragTouchListener(detector, new Ref.FloatRef(), new Ref.FloatRef(),
                    new Ref.IntRef(), lp, new Ref.IntRef(), new Ref.BooleanRef(),
                    ViewConfiguration.get(this).getScaledTouchSlop(), this, 0));
            fab = button;
            addWindow(button, lp);
        }
        fab.setVisibility(View.VISIBLE);
        fab.setStandby(standby);
        updateFabState();
    }

    public void hideFab() {
        removeMenu();
        if (fab != null) fab.setVisibility(View.GONE);
    }

    /** The fab's corner dot: it pulses for unseen market advice and stays still for a temporary threshold. */
    public void updateFabState() {
        if (fab == null) return;
        boolean market = CollectionsKt.any(events, ItemFilter.IS_MARKET_ITEM);
        boolean threshold = TemporaryThreshold.INSTANCE.active(this) != null;
        fab.showAccent = market || threshold;
        fab.accentFrozen = !market;
        fab.invalidate();
    }

    /** Keeps the fab on screen. */
    public void clampToScreen(WindowManager.LayoutParams lp) {
        int screenW = getResources().getDisplayMetrics().widthPixels;
        int screenH = getResources().getDisplayMetrics().heightPixels;
        lp.x = RangesKt.coerceIn(lp.x, 0, Math.max(screenW - fabSizePx, 0));
        lp.y = RangesKt.coerceIn(lp.y, 0, Math.max(screenH - fabSizePx, 0));
    }

    public void showMenu() {
        removeMenu();
        if (fab == null) return;
        // With advice or alerts waiting the last item opens the panel, else it closes everything.
        OverlayMenuView menu = new OverlayMenuView(this, new OverlayController(this), !events.isEmpty());
        WindowManager.LayoutParams fabLp = (WindowManager.LayoutParams) fab.getLayoutParams();
        WindowManager.LayoutParams lp = newLayoutParams();
        lp.x = fabLp.x;
        lp.y = fabLp.y + fabSizePx;
        menuView = menu;
        addWindow(menu, lp);
        // Kind 2 keeps the measured menu on screen.
        menu.post(new MultiActionRunnable(2, menu, this));
    }

    public void removeMenu() {
        if (menuView == null) return;
        removeView(menuView);
        menuView = null;
        menuClosedAt = SystemClock.uptimeMillis();
    }

    // ── Panel ───────────────────────────────────────────────────────────────────

    /** The panel: shift clocks, the market, a temporary threshold and the waiting alerts and advice. */
    public void showPanel() {
        removeMenu();
        removePanel();
        MarketWatch.Snapshot snap = MarketWatch.INSTANCE.snapshot(System.currentTimeMillis());
        MarketSummary market = snap == null ? null : new MarketSummary(snap.getPerHour(), snap.getPerKm(),
                snap.getOffers(), SettingsPrefs.getEffectivePoorHour(this), SettingsPrefs.getEffectiveGoodHour(this));
        AdviceCardView2 card = new AdviceCardView2(this, menuController, currentShiftState(), market,
                TemporaryThreshold.INSTANCE.active(this), new ArrayList<>(events), true);
        int screenW = getResources().getDisplayMetrics().widthPixels;
        WindowManager.LayoutParams lp = newLayoutParams();
        lp.width = Math.min(screenW - (int) dpToPx(24.0f), (int) dpToPx(360.0f));
        lp.x = (screenW - lp.width) / 2;
        lp.y = (int) dpToPx(48.0f);
        Ref.BooleanRef dragging = new Ref.BooleanRef();
        // While the panel is dragged a long press does not close it.
        GestureDetector detector = new GestureDetector(this, new MarkerTapListener(card, this, dragging));
        card.setOnTouchListener(new FabDragTouchListener(detector, new Ref.FloatRef(), new Ref.FloatRef(),
                new Ref.IntRef(), lp, new Ref.IntRef(), dragging,
                ViewConfiguration.get(this).getScaledTouchSlop(), this, 1));
        panel = card;
        addWindow(card, lp);
        card.post(new MultiActionRunnable(5, card, this));
    }

    public void removePanel() {
        if (panel == null) return;
        removeView(panel);
        panel = null;
    }

    /** The shift's clocks for the panel, or null when no shift is open. */
    public ShiftState currentShiftState() {
        Long start = ShiftTracker.getShiftStart(this);
        if (start == null) return null;
        long now = System.currentTimeMillis();
        List<TimeSegment> segments = MathUtils.segmentsBetween(ShiftTracker.collectWorkTimes(this, now), start, now);
        // The unbroken stretch runs from the end of the last break, a rest of 15 min or more.
        List<TimeSegment> breaks = MathUtils.mergedSegments(segments, true);
        TimeSegment lastBreak = breaks.isEmpty() ? null : breaks.get(breaks.size() - 1);
        long stretchStart = lastBreak != null ? lastBreak.to : start;
        return new ShiftState(workBetween(segments, start, now), workBetween(segments, stretchStart, now),
                lastBreak != null ? lastBreak.getDuration() : 0L);
    }

    private static long workBetween(List<TimeSegment> segments, long from, long to) {
        long total = 0L;
        for (TimeSegment seg : MathUtils.segmentsBetween(segments, from, to)) {
            if (seg.state == SegmentKind.WORK) total += seg.getDuration();
        }
        return total;
    }

    public void removeEvent(long id) {
        Iterator<OverlayItem> it = events.iterator();
        while (it.hasNext()) {
            if (it.next().getId() == id) it.remove();
        }
        updateFabState();
        if (panel != null) showPanel();
    }

    // ── Market card, alerts and banner ──────────────────────────────────────────

    /** A card over the apps that hides itself after a while; a double tap dismisses it and runs onDismiss. */
    public void showMarketCard(View card, Function0 onDismiss) {
        removeMarketCard();
        int screenW = getResources().getDisplayMetrics().widthPixels;
        WindowManager.LayoutParams lp = newLayoutParams();
        lp.width = Math.min(screenW - (int) dpToPx(24.0f), (int) dpToPx(340.0f));
        lp.x = (screenW - lp.width) / 2;
        lp.y = (int) dpToPx(96.0f);
        GestureDetector detector = new GestureDetector(this, new DoubleTapListener(this, onDismiss));
        card.setOnTouchListener(new FabDragTouchListener(detector, new Ref.FloatRef(), new Ref.FloatRef(),
                new Ref.IntRef(), lp, new Ref.IntRef(), new Ref.BooleanRef(),
                ViewConfiguration.get(this).getScaledTouchSlop(), this, 2));
        marketCard = card;
        addWindow(card, lp);
        marketCardHideTask = new OverlayTask(this, 4);
        handler.postDelayed(marketCardHideTask, MARKET_CARD_MS);
    }

    public void removeMarketCard() {
        if (marketCardHideTask != null) handler.removeCallbacks(marketCardHideTask);
        marketCardHideTask = null;
        if (marketCard == null) return;
        removeView(marketCard);
        marketCard = null;
    }

    /** MarketWatch's advisory: kept in the panel while on, flashed with a banner when asked. */
    private void setMarketAlert(boolean on, boolean flash) {
        new ItemCleanupAction(this, 0).invoke();
        MarketWatch.Advice advice = MarketWatch.INSTANCE.current();
        if (on && advice != null) {
            events.add(new MarketItem(nextEventId++, advice));
            if (flash) {
                MarketWatch.INSTANCE.markFlashed();
                showBanner(getString(advice.getKind() == MarketWatch.Kind.BELOW
                        ? R.string.overlay_market_headline_below : R.string.overlay_market_headline_above));
            }
        }
        updateFabState();
        if (panel != null) showPanel();
    }

    private void showBanner(String text) {
        TextView banner = new TextView(this);
        banner.setText(text);
        banner.setTextColor(Color.WHITE);
        banner.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
        int pad = (int) dpToPx(10.0f);
        banner.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dpToPx(10.0f));
        bg.setColor(Color.parseColor("#F2202124"));
        banner.setBackground(bg);
        WindowManager.LayoutParams lp = newLayoutParams();
        lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        lp.y = (int) dpToPx(24.0f);
        lp.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        addWindow(banner, lp);
        // Kind 3 takes the banner down.
        handler.postDelayed(new MultiActionRunnable(3, this, banner), BANNER_MS);
    }

    /**
     * Once per unbroken stretch of work past 5.5 h (ShiftMonitor asks every 2 min): an alert card,
     * kept in the panel until dismissed.
     */
    public void checkBreakAlert() {
        ShiftState shift = currentShiftState();
        if (shift == null || shift.consecutiveMs < AdviceCardView2.thresholdMs) return;
        SharedPreferences prefs = getSharedPreferences("smartdriver_shift_prefs", MODE_PRIVATE);
        // The work before the stretch names the stretch; a new shift clears the marks.
        String key = "break@" + (shift.workMs - shift.consecutiveMs) / 60000L;
        Set<String> fired = new HashSet<>(prefs.getStringSet("alertsFired", Collections.emptySet()));
        if (!fired.add(key)) return;
        prefs.edit().putStringSet("alertsFired", fired).apply();
        String title = getString(R.string.overlay_alert_break_title);
        String body = getString(R.string.overlay_alert_break_body, CostStoreHelper.formatDuration(this, shift.consecutiveMs));
        AlertItem alert = new AlertItem(nextEventId++, title, body);
        events.add(alert);
        updateFabState();
        showMarketCard(new InfoCardView(this, title, body), new OfferRemovalAction(this, alert));
    }

    /** While the overlay runs the open shift session stays alive. */
    private void heartbeat() {
        ShiftTracker.touchLastSeen(this);
        handler.postDelayed(heartbeat, HEARTBEAT_MS);
    }

    public void removeTouchIndicator() {
        removeView(touchIndicator);
        touchIndicator = null;
    }

    /** Menu "close all": the app stops reading offers and the overlay goes away. */
    public void stopAll() {
        getSharedPreferences("SmartDriverPrefs", MODE_PRIVATE).edit().putBoolean("appActive", false).apply();
        try {
            stopService(new Intent(this, ScreenCaptureService.class));
        } catch (Exception ignored) {
        }
        stopSelf();
    }

    // ── Windows ─────────────────────────────────────────────────────────────────

    /** Screen rect of a shown overlay window; empty when the view is absent or hidden. */
    public Rect getViewBounds(View view) {
        if (view == null || view.getVisibility() != View.VISIBLE || !view.isAttachedToWindow()) return new Rect();
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        return new Rect(loc[0], loc[1], loc[0] + view.getWidth(), loc[1] + view.getHeight());
    }

    public float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private WindowManager.LayoutParams newLayoutParams() {
        int type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.TOP | Gravity.START;
        return lp;
    }

    private void addWindow(View view, WindowManager.LayoutParams lp) {
        try {
            windowManager.addView(view, lp);
        } catch (Exception e) {
            // Without the overlay permission nothing can be drawn over the apps.
            Log.e(TAG, "Erro ao mostrar o overlay: " + e.getMessage());
        }
    }

    private void updateWindow(View view, WindowManager.LayoutParams lp) {
        try {
            windowManager.updateViewLayout(view, lp);
        } catch (Exception ignored) {
        }
    }

    private void removeView(View view) {
        if (view == null) return;
        try {
            windowManager.removeView(view);
        } catch (Exception ignored) {
        }
    }
}
