/*
 * Runnable that carries one of eight small tasks, picked by kind, with two untyped arguments whose
 * meaning depends on that kind. The tasks are: showing the payment-confirmed dialog, completing a
 * TaskCompletionSource, clamping an overlay window inside the screen, removing a banner, fading a
 * platform's overlay, or delivering a result to a subscription or redeem callback. Each branch
 * casts first and second to the types it expects, so callers must pair the kind with matching
 * arguments or the cast fails.
 */
package app.capture;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.smartdriver.R;
import com.example.smartdriver.SubscriptionActivity;
import com.example.smartdriver.overlay.OverlayService;
import com.example.smartdriver.overlay.OverlayView;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.ranges.RangesKt;

import kotlin.jvm.internal.Intrinsics;

import app.animation.OverlayAnimatorListener;
import app.overlay.AdviceCardView2;
import app.overlay.OverlayAnimationListener;
import app.overlay.OverlayMenuView;
import payment.api.PaymentOrder;
import shift.SubscriptionPaymentCallback;
import util.Results;

public final class MultiActionRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public MultiActionRunnable(int i, Object o, Object o1) {
        kind = i;
        first = o;
        second = o1;
    }

    @Override
    public final void run() {
        Object second = this.second;
        Object first = this.first;
        switch (this.kind) {
            case 0:
                {
                    SubscriptionActivity activity = (SubscriptionActivity) first;
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    Object[] args = new Object[1];
                    PaymentOrder payment = (PaymentOrder) second;
                    Intrinsics.checkNotNullParameter(payment, "$payment");
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
                    String title = activity.getString(R.string.subscription_paid_title);
                    builder.setTitle(title);
                    // The payment amount fills the single format argument of the paid message.
                    args[0] = payment.amount;
                    builder.setMessage(activity.getString(R.string.subscription_paid_message, args));
                    // Tapping OK goes through DialogButtonClickListener kind 0, which opens
                    // onboarding if it is unfinished and then closes the subscription screen.
                    builder.setPositiveButton(android.R.string.ok, new DialogButtonClickListener(activity, 0));
                    builder.show();
                    return;
                }
            case 1:
                {
                    ((TaskCompletionSource) first).trySetResult(second);
                    return;
                }
            case 2:
                {
                    AtomicBoolean running = OverlayService.running;
                    View menu = (OverlayMenuView) first;
                    Intrinsics.checkNotNullParameter(menu, "$menu");
                    OverlayService service = (OverlayService) second;
                    Intrinsics.checkNotNullParameter(service, "this$0");
                    ViewGroup.LayoutParams layoutParams = menu.getLayoutParams();
                    WindowManager.LayoutParams params;
                    // Only views added through the WindowManager carry WindowManager.LayoutParams;
                    // under any other parent, the position is left unchanged.
                    if (layoutParams instanceof WindowManager.LayoutParams) {
                        params = (WindowManager.LayoutParams) layoutParams;
                    } else {
                        params = null;
                    }
                    // Keep the menu inside the screen bounds.
                    if (params != null) {
                        int widthPixels = service.getResources().getDisplayMetrics().widthPixels;
                        int heightPixels = service.getResources().getDisplayMetrics().heightPixels;
                        int x = params.x;
                        int maxX = widthPixels - menu.getWidth();
                        // Clamps x to [0, screen width - menu width]. For example, a width of 1080
                        // and a 300-pixel menu give maxX 780, so x = 900 becomes 780 and x = -40
                        // becomes 0. A negative maxX, from a menu wider than the screen, is raised
                        // to 0 because coerceIn throws when min exceeds max.
                        params.x = RangesKt.coerceIn(x, 0, maxX < 0 ? 0 : maxX);
                        int y = params.y;
                        int maxY = heightPixels - menu.getHeight();
                        // y is clamped the same way against the screen height and the menu height.
                        params.y = RangesKt.coerceIn(y, 0, maxY < 0 ? 0 : maxY);
                        try {
                            ViewManager manager = service.windowManager;
                            if (manager == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("windowManager");
                                throw null;
                            }
                            // Updating a view that is no longer attached throws; such failures are
                            // swallowed, and the new position is simply not applied.
                            manager.updateViewLayout(menu, params);
                        } catch (Exception e1) {}
                    }
                    return;
                }
            case 3:
                {
                    AtomicBoolean running = OverlayService.running;
                    OverlayService service = (OverlayService) first;
                    Intrinsics.checkNotNullParameter(service, "this$0");
                    TextView bannerView = (TextView) second;
                    Intrinsics.checkNotNullParameter(bannerView, "$bannerView");
                    try {
                        ViewManager manager = service.windowManager;
                        if (manager == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("windowManager");
                            throw null;
                        }
                        // Removal errors, such as the banner already being gone, are ignored.
                        manager.removeView(bannerView);
                    } catch (Exception e1) {}
                    return;
                }
            case 4:
                {
                    AtomicBoolean running = OverlayService.running;
                    OverlayService service = (OverlayService) first;
                    Intrinsics.checkNotNullParameter(service, "this$0");
                    String platform = (String) second;
                    Intrinsics.checkNotNullParameter(platform, "$platform");
                    OverlayView view = service.getViewForPlatform(platform);
                    // Fades only a view that exists and is VISIBLE (0); hidden or missing overlays
                    // are skipped.
                    if (view != null && view.getVisibility() == 0) {
                        // Any running fade for this platform is cancelled before a new animator
                        // replaces it in fadeAnimators.
                        service.cancelFade(platform);
                        // Starts from the current alpha, so a partly faded view continues down to
                        // 0 over the full 800 ms instead of jumping.
                        ValueAnimator animator = ValueAnimator.ofFloat(view.getAlpha(), 0.0F);
                        animator.setDuration(800L);
                        animator.addUpdateListener(new OverlayAnimationListener(view, 0));
                        animator.addListener(new OverlayAnimatorListener(service, platform));
                        // The animator is stored under the platform key so it can be found by
                        // platform later.
                        service.fadeAnimators.put(platform, animator);
                        animator.start();
                    }
                    return;
                }
            case 5:
                {
                    AtomicBoolean running = OverlayService.running;
                    View panel = (AdviceCardView2) first;
                    Intrinsics.checkNotNullParameter(panel, "$panel");
                    OverlayService service = (OverlayService) second;
                    Intrinsics.checkNotNullParameter(service, "this$0");
                    ViewGroup.LayoutParams layoutParams = panel.getLayoutParams();
                    WindowManager.LayoutParams params;
                    if (layoutParams instanceof WindowManager.LayoutParams) {
                        params = (WindowManager.LayoutParams) layoutParams;
                    } else {
                        params = null;
                    }
                    // Keep the panel inside the screen bounds.
                    if (params != null) {
                        int widthPixels = service.getResources().getDisplayMetrics().widthPixels;
                        int heightPixels = service.getResources().getDisplayMetrics().heightPixels;
                        int x = params.x;
                        int maxX = widthPixels - panel.getWidth();
                        // Applies the same clamping as the menu branch, using the panel's width
                        // and height.
                        params.x = RangesKt.coerceIn(x, 0, maxX < 0 ? 0 : maxX);
                        int y = params.y;
                        int maxY = heightPixels - panel.getHeight();
                        params.y = RangesKt.coerceIn(y, 0, maxY < 0 ? 0 : maxY);
                        try {
                            ViewManager manager = service.windowManager;
                            if (manager == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("windowManager");
                                throw null;
                            }
                            manager.updateViewLayout(panel, params);
                        } catch (Exception e1) {}
                    }
                    return;
                }
            case 6:
                {
                    // The status fetch already hands over a boxed Result.
                    ((SubscriptionPaymentCallback) first).invoke(second);
                    return;
                }
            default:
                {
                    ((RedeemResultHandler) first).invoke(Results.box(second));
                    return;
                }
        }
    }
}
