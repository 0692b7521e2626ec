/*
 * Gesture listener shared by two kinds of target, selected by the mode code: mode 0 drives the
 * OverlayService's floating button and overlays, and any other mode drives a single OverlayView.
 * On the service, a single tap reveals pending split-screen overlays, or wakes the standby primary
 * overlay, or toggles the menu, tried in that order. A double tap hides all overlays and a long
 * press toggles the panel. On an OverlayView, a single tap on the back side opens the pickup or
 * destination address in maps when it lands on that row, and otherwise flips the card. A double
 * tap hides the view unless it is a preview.
 */
package app.overlay;

import state.PendingPlatforms;

import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.example.smartdriver.overlay.OverlayService;
import com.example.smartdriver.overlay.OverlayView;
import com.example.smartdriver.utils.OfferData;

import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class GestureHandler extends GestureDetector.SimpleOnGestureListener {
    public final int mode;
    /**
     * This is an OverlayService in mode 0 and an OverlayView otherwise; each handler casts it, so
     * a mismatched mode and target throws ClassCastException.
     */
    public final Object target;

    public GestureHandler(Object obj, int i) {
        this.mode = i;
        this.target = obj;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e) {
        switch (this.mode) {
            case 0: {
                Intrinsics.checkNotNullParameter(e, "e");
                OverlayService overlayService = (OverlayService) this.target;
                // Hiding happens only in single-overlay mode while in standby with a primary view;
                // in every other case the tap is still reported as handled.
                if (!overlayService.splitScreenMode && overlayService.wasStandby && overlayService.primaryView != null) {
                    overlayService.hideAllOverlays();
                }
                return true;
            }
            default: {
                Intrinsics.checkNotNullParameter(e, "e");
                OverlayView overlayView = (OverlayView) this.target;
                // Preview cards ignore the double tap, but it is still reported as handled.
                if (!overlayView.isPreview()) {
                    overlayView.hideOverlay();
                }
                return true;
            }
        }
    }

    @Override
    public void onLongPress(MotionEvent e) {
        switch (this.mode) {
            case 0: {
                Intrinsics.checkNotNullParameter(e, "e");
                OverlayService overlayService = (OverlayService) this.target;
                // A non-null panel means it is showing, so the long press works as a toggle.
                if (overlayService.panel != null) {
                    overlayService.removePanel();
                    return;
                } else {
                    overlayService.showPanel();
                    return;
                }
            }
            default:
                // OverlayView targets keep the default long-press behaviour.
                super.onLongPress(e);
                return;
        }
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent e) {
        OfferData offer;
        switch (this.mode) {
            case 0: {
                Intrinsics.checkNotNullParameter(e, "e");
                OverlayService overlayService = (OverlayService) this.target;
                if (overlayService.splitScreenMode) {
                    // Reveal the split overlays that are waiting behind the fab
                    PendingPlatforms pendingPlatforms = overlayService.pendingPlatforms;
                    Set set = CollectionsKt.toSet((LinkedHashSet) pendingPlatforms.platforms);
                    // With nothing pending, the tap falls through to the standby and menu handling
                    // below.
                    if (!set.isEmpty()) {
                        // Iterating a snapshot lets the live set be cleared before the loop
                        // without disturbing it.
                        Set platformsToReveal = CollectionsKt.toSet((LinkedHashSet) pendingPlatforms.platforms);
                        if (platformsToReveal.isEmpty()) {
                            return true;
                        }
                        ((LinkedHashSet) pendingPlatforms.platforms).clear();
                        overlayService.hideFab();
                        // Each pending platform that has a view is made visible, rebound and given
                        // its own auto-fade. A platform without a view is dropped, because the set
                        // was already cleared.
                        for (String plat : (Set<String>) platformsToReveal) {
                            OverlayView splitView = overlayService.getViewForPlatform(plat);
                            if (splitView != null) {
                                splitView.setAlpha(1.0f);
                                splitView.setVisibility(0);
                                overlayService.bindOverlay(splitView, plat, false);
                                overlayService.scheduleAutoFade(plat);
                            }
                        }
                        return true;
                    }
                }
                // This reverses the standby that AnimationEndListener sets after a fade. There the
                // view is hidden and the button shown; here the view is shown and the button
                // hidden. The menu is left alone.
                if (overlayService.wasStandby) {
                    OverlayView overlayView = overlayService.primaryView;
                    if (overlayView != null) {
                        overlayService.cancelPendingFade();
                        overlayService.wasStandby = false;
                        overlayService.hideFab();
                        overlayView.setAlpha(1.0f);
                        overlayView.setVisibility(0);
                        overlayService.scheduleAutoHide();
                        return true;
                    }
                }
                if (overlayService.menuView != null) {
                    overlayService.removeMenu();
                } else if (SystemClock.uptimeMillis() - overlayService.menuClosedAt >= 300) {
                    overlayService.showMenu();
                }
                return true;
            }
            default: {
                Intrinsics.checkNotNullParameter(e, "e");
                OverlayView overlayView = (OverlayView) this.target;
                // Without offer data the tap is ignored and false is returned, so the detector
                // sees it as unhandled.
                boolean hasCurrentOfferData = overlayView.currentOfferData != null;
                if (hasCurrentOfferData) {
                    if (overlayView.showBack) {
                        // The tap's y is tested against the pickup and destination row bands, with
                        // inclusive bounds. Pickup is checked first, so any overlap goes to
                        // pickup.
                        float y = e.getY();
                        if (y >= overlayView.pickupTopY && y <= overlayView.pickupBottomY) {
                            offer = overlayView.currentOfferData;
                            overlayView.openAddressInMaps(offer != null ? offer.getMoradaRecolha() : null);
                        } else if (y >= overlayView.destTopY && y <= overlayView.destBottomY) {
                            offer = overlayView.currentOfferData;
                            overlayView.openAddressInMaps(offer != null ? offer.getMoradaDestino() : null);
                        } else if (!overlayView.isPreview()) {
                            overlayView.flipFrontBack();
                        }
                    } else {
                        if (!overlayView.isPreview()) {
                            overlayView.flipFrontBack();
                        }
                    }
                }
                return hasCurrentOfferData;
            }
        }
    }
}
