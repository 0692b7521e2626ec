package shift;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Trace;
import android.view.View;
import android.widget.Toast;

import com.example.smartdriver.MainActivity;
import com.example.smartdriver.OverlayPositionActivity;
import com.example.smartdriver.R;
import com.example.smartdriver.ScreenCaptureService;
import com.example.smartdriver.SettingsActivity;
import com.example.smartdriver.SubscriptionActivity;
import com.example.smartdriver.costs.CostsActivity;
import com.example.smartdriver.shifts.ShiftsActivity;
import com.example.smartdriver.utils.CurrencyPref;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.firebase.auth.FirebaseAuth;

import app.capture.MainDialogClickListener;
import app.capture.OfferManager;
import app.capture.RecycleTask;
import app.referral.DispatchRunnable;
import app.referral.MultiTaskHandler;
import app.tutorial.TutorialOverlay;
import app.update.AvailableState;
import app.update.ResultHandler;
import app.update.UpdateChecker;
import app.update.UpdateState;
import payment.api.PaymentClient;
import L3.Intrinsics;
import j2.i0_2;
import j2.s0_2;

import java.nio.MappedByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runnable posted from many places. taskId picks the branch, and target is cast to that branch's
 * type, so the pair must match.
 */
public final class DeferredTask implements Runnable {
    public final int taskId;

    public final Object target;

    public DeferredTask(Object target, int taskId) {
        this.taskId = taskId;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.taskId) {
            case 0:
                int shiftsIndex = ShiftsActivity.DEFAULT_INDEX;
                ShiftsActivity shiftsActivity = (ShiftsActivity) this.target;
                Intrinsics.e(shiftsActivity, "this$0");
                // A posted runnable can fire after the activity has closed, and in that case no
                // toast is shown.
                if (shiftsActivity.isFinishing() || shiftsActivity.isDestroyed()) {
                    return;
                }
                Toast.makeText(shiftsActivity, R.string.shift_active_error, 1).show();
                return;
            case 1:
                TutorialOverlay tutorialOverlay = (TutorialOverlay) this.target;
                Intrinsics.e(tutorialOverlay, "this$0");
                tutorialOverlay.updateLayout();
                return;
            case 2:
                ResultHandler resultHandler = (ResultHandler) this.target;
                UpdateState state = UpdateChecker.currentState();
                // Only an available update is forwarded, and availableNotified records that it
                // was. Task 3 forwards whatever the current state is.
                if (state instanceof AvailableState) {
                    UpdateChecker.availableNotified = true;
                    UpdateChecker.mainHandler.post(new DispatchRunnable(8, resultHandler, state));
                }
                return;
            case 3:
                ResultHandler resultHandler2 = (ResultHandler) this.target;
                UpdateState state2 = UpdateChecker.currentState();
                UpdateChecker.mainHandler.post(new DispatchRunnable(9, resultHandler2, state2));
                return;
            case 4:
                B2.b_2 settlingTracker = (B2.b_2) this.target;
                // The pending flag is cleared before deciding whether settling continues.
                settlingTracker.e = false;
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) settlingTracker.g;
                X.e_2 dragHelper = sideSheetBehavior.i_3;
                // While the drag helper still reports true, the tracker runs again with the same
                // target state. Otherwise the sheet is moved to that state directly, and only
                // while its state is 2.
                if (dragHelper != null && dragHelper.f()) {
                    settlingTracker.e(settlingTracker.b);
                    return;
                } else {
                    if (sideSheetBehavior.h == 2) {
                        sideSheetBehavior.r(settlingTracker.b);
                        return;
                    }
                    return;
                }
            case 5:
                ((androidx.fragment.app.F_2) this.target).invalidateMenu();
                return;
            case 6:
                androidx.activity.i_2 pendingHolder = (androidx.activity.i_2) this.target;
                // The pending runnable runs at most once. It is cleared afterwards so a later post
                // does not repeat it.
                Runnable runnable = pendingHolder.b;
                if (runnable != null) {
                    runnable.run();
                    pendingHolder.b = null;
                    return;
                }
                return;
            case 7:
                androidx.activity.k_2.a((androidx.activity.k_2) this.target);
                return;
            case 8:
                androidx.emoji2.text.p_2 loader = (androidx.emoji2.text.p_2) this.target;
                // Nothing is loaded when no callback is registered. Every read of the callback
                // happens under the same lock.
                synchronized (loader.d) {
                    if (loader.h == null) {
                        return;
                    }
                }
                try {
                    I.i_2 fontInfo = loader.c();
                    int resultCode = fontInfo.e;
                    if (resultCode == 2) {
                        synchronized (loader.d) {
                        }
                    }
                    // Any result other than 0 fails the load through the catch branch below, which
                    // reports to the failure callback.
                    if (resultCode != 0) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
                    }
                    B2.e_2 metadataRepo;
                    // Each Trace.beginSection is paired with an endSection in a finally block so a
                    // throw never leaves a section open.
                    try {
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        g3.a_2 fontProvider = loader.c;
                        Context context = loader.a;
                        fontProvider.getClass();
                        Typeface typeface = C.h_2.a(context, new I.i_2[]{fontInfo}, 0);
                        MappedByteBuffer buffer = x1.d_2.v(loader.a, fontInfo.a);
                        // A missing font file buffer or typeface counts as a failure.
                        if (buffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create");
                            metadataRepo = new B2.e_2(typeface, w1.c_2.G(buffer));
                        } finally {
                            Trace.endSection();
                        }
                    } finally {
                        Trace.endSection();
                    }
                    // The callback is re-read under the lock. If it has gone, the built metadata
                    // is dropped.
                    synchronized (loader.d) {
                        n1.a_2 callback = loader.h;
                        if (callback != null) {
                            callback.C(metadataRepo);
                        }
                    }
                    // loader.b() runs on both the success path and the failure path.
                    loader.b();
                } catch (Throwable th) {
                    synchronized (loader.d) {
                        n1.a_2 failureCallback = loader.h;
                        if (failureCallback != null) {
                            failureCallback.B(th);
                        }
                    }
                    loader.b();
                }
                return;
            case 9:
                androidx.lifecycle.G processOwner = (androidx.lifecycle.G) this.target;
                Intrinsics.e(processOwner, "this$0");
                int resumedCount = processOwner.b;
                androidx.lifecycle.v_2 registry = processOwner.h;
                // Pause is dispatched only when resumedCount is zero. Stop additionally needs
                // field a to be zero and pause to have been dispatched, and f records that stop
                // was sent.
                if (resumedCount == 0) {
                    processOwner.e = true;
                    registry.e(androidx.lifecycle.m.ON_PAUSE);
                }
                if (processOwner.a == 0 && processOwner.e) {
                    registry.e(androidx.lifecycle.m.ON_STOP);
                    processOwner.f = true;
                    return;
                }
                return;
            case 10:
                ((b2.d_2) this.target).t(true);
                return;
            case 11:
                b2.i_2 dropdownDelegate = (b2.i_2) this.target;
                // The delegate is synced to whether the popup is showing at this moment.
                boolean popupShowing = dropdownDelegate.h.isPopupShowing();
                dropdownDelegate.t(popupShowing);
                dropdownDelegate.m = popupShowing;
                return;
            case 12:
                ((com.google.android.material.timepicker.e_2) this.target).m();
                return;
            case 13:
                ((TaskCompletionSource) ((i0_2) this.target).e).setResult(null);
                return;
            case 14:
                ((s0_2) ((i0_2) this.target).e).d();
                return;
            case 15:
                int mainIndex = MainActivity.DEFAULT_INDEX;
                MainActivity mainActivity = (MainActivity) this.target;
                Intrinsics.e(mainActivity, "this$0");
                // No dialog is built once the activity is finishing or destroyed.
                if (mainActivity.isFinishing() || mainActivity.isDestroyed()) {
                    return;
                }
                // The terms body is formatted with the user's currency symbol.
                Object[] formatArgs = {CurrencyPref.INSTANCE.symbol(mainActivity)};
                N1.b_2 dialogBuilder = new N1.b_2(mainActivity);
                String string = mainActivity.getString(R.string.terms_title);
                e.d_2 alertParams = (e.d_2) dialogBuilder.b;
                alertParams.d = string;
                alertParams.f = mainActivity.getString(R.string.terms_body, formatArgs);
                // MainDialogClickListener mode 9 handles accept. The second button has no
                // listener.
                dialogBuilder.m(mainActivity.getString(R.string.terms_accept), new MainDialogClickListener(mainActivity, 9));
                dialogBuilder.k(mainActivity.getString(R.string.terms_tvde), null);
                dialogBuilder.g();
                return;
            case 16:
                OfferManager offerManager = (OfferManager) this.target;
                // The pending overlay task is cleared before split-screen mode is switched off for
                // the last signature.
                offerManager.overlayTask = null;
                offerManager.setSplitScreenMode(offerManager.lastSignature, false);
                return;
            case 17:
                int overlayIndex = OverlayPositionActivity.INITIAL_VALUE;
                OverlayPositionActivity overlayPositionActivity = (OverlayPositionActivity) this.target;
                Intrinsics.e(overlayPositionActivity, "this$0");
                View view = overlayPositionActivity.cardView;
                if (view == null) {
                    Intrinsics.h("card");
                    throw null;
                }
                int maxTranslationX = overlayPositionActivity.getMaxTranslationX();
                // The stored percentage is clamped to 0..100 and scaled by the maximum
                // translation. For example, the default x of 50 with a 400 px maximum gives 200
                // px. The default y is 6.
                view.setTranslationX((w1.c_2.k(w1.c_2.k(overlayPositionActivity.getSharedPreferences("SmartDriverSettings", 0).getInt("overlay_x_position_percent", 50), 0, 100), 0, 100) * maxTranslationX) / 100.0f);
                View view2 = overlayPositionActivity.cardView;
                if (view2 == null) {
                    Intrinsics.h("card");
                    throw null;
                }
                int maxTranslationY = overlayPositionActivity.getMaxTranslationY();
                view2.setTranslationY((w1.c_2.k(w1.c_2.k(overlayPositionActivity.getSharedPreferences("SmartDriverSettings", 0).getInt("overlay_y_position_percent", 6), 0, 100), 0, 100) * maxTranslationY) / 100.0f);
                return;
            case 18:
                AtomicBoolean atomicBoolean = ScreenCaptureService.running;
                ScreenCaptureService screenCaptureService = (ScreenCaptureService) this.target;
                Intrinsics.e(screenCaptureService, "this$0");
                try {
                    // A throwaway 64x64 bitmap goes through the text recognizer, and RecycleTask
                    // recycles it when processing completes. Exceptions are ignored.
                    Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
                    Intrinsics.d(bitmap, "createBitmap(...)");
                    screenCaptureService.textRecognizer.process(bitmap, 0).addOnCompleteListener(new RecycleTask(bitmap, 0));
                    return;
                } catch (Exception unused) {
                    return;
                }
            case 19:
                int settingsIndex = SettingsActivity.DEFAULT_INDEX;
                SettingsActivity settingsActivity = (SettingsActivity) this.target;
                Intrinsics.e(settingsActivity, "this$0");
                settingsActivity.updatePreviewScale();
                return;
            case 20:
                int subscriptionIndex = SubscriptionActivity.INITIAL_STATE;
                SubscriptionActivity subscriptionActivity = (SubscriptionActivity) this.target;
                Intrinsics.e(subscriptionActivity, "this$0");
                // Skipped while a check is already running or the activity is closing. isBusy is
                // set before the request starts, so checks cannot overlap.
                if (subscriptionActivity.isBusy || subscriptionActivity.isFinishing() || subscriptionActivity.isDestroyed()) {
                    return;
                }
                SharedPreferences paymentPrefs = subscriptionActivity.getSharedPreferences("eupago_payment", 0);
                String pendingOrderId = paymentPrefs.getString("pending_order_id", null);
                // Only a stored pending order id triggers a check.
                if (pendingOrderId != null) {
                    subscriptionActivity.isBusy = true;
                    subscriptionActivity.setLoading(true);
                    ExecutorService executor = PaymentClient.executor;
                    SubscriptionPaymentCallback subscriptionPaymentCallback = new SubscriptionPaymentCallback(subscriptionActivity, paymentPrefs, 3);
                    m2.o_2 currentUser = FirebaseAuth.getInstance().f_2;
                    // With no signed-in user, the callback receives an authentication_required
                    // failure at once and no user request is made.
                    if (currentUser == null) {
                        x3.d_2 failure = n1.a_2.i(new IllegalStateException("authentication_required"));
                        subscriptionPaymentCallback.invoke(new x3.e_2(failure));
                        return;
                    } else {
                        currentUser.b().addOnCompleteListener(new MultiTaskHandler(19, subscriptionPaymentCallback, pendingOrderId));
                        return;
                    }
                }
                return;
            default:
                CostsActivity costsActivity = (CostsActivity) this.target;
                Intrinsics.e(costsActivity, "this$0");
                // Costs reload only while the activity is alive.
                if (!costsActivity.isFinishing() && !costsActivity.isDestroyed()) {
                    costsActivity.reloadCosts();
                }
                return;
        }
    }
}
