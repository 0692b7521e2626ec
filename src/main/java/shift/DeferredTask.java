/*
 * Runs one deferred step chosen by taskId, casting target to whatever type that case needs. Cases
 * 0, 15, 20 and the default first return early when their activity is finishing or destroyed,
 * because by the time the step runs the screen may be gone. The steps cover a shift error toast,
 * tutorial relayout, update-state dispatch, completing a pending task, a terms dialog, leaving
 * split screen, restoring the overlay card position, a text-recognizer warm-up run, preview
 * scaling, a pending payment check and a costs header refresh. Ids with no case of their own, such
 * as 4 to 12 and 14, fall to the default branch and must carry a CostsActivity.
 */
package shift;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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
import com.example.smartdriver.utils.OcrCompleteListener;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import app.capture.MainDialogClickListener;
import app.capture.OfferManager;
import app.referral.DispatchRunnable;
import app.referral.MultiTaskHandler;
import app.tutorial.TutorialOverlay;
import app.update.AvailableState;
import app.update.ResultHandler;
import app.update.UpdateChecker;
import app.update.UpdateState;
import payment.api.PaymentClient;
import util.Results;
import j2.TaskHolder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public final class DeferredTask implements Runnable {
    /**
     * Handled ids are 0 to 3, 13 and 15 to 20; any other id reaches the CostsActivity branch.
     */
    public final int taskId;

    public final Object target;

    /**
     * Takes the target first and the id second, the reverse of ActionClickListener2's constructor.
     */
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
                Intrinsics.checkNotNullParameter(shiftsActivity, "this$0");
                if (shiftsActivity.isFinishing() || shiftsActivity.isDestroyed()) {
                    return;
                }
                // Toast length 1 is LENGTH_LONG.
                Toast.makeText(shiftsActivity, R.string.shift_active_error, 1).show();
                return;
            case 1:
                TutorialOverlay tutorialOverlay = (TutorialOverlay) this.target;
                Intrinsics.checkNotNullParameter(tutorialOverlay, "this$0");
                tutorialOverlay.updateLayout();
                return;
            case 2:
                ResultHandler resultHandler = (ResultHandler) this.target;
                UpdateState state = UpdateChecker.currentState();
                // Case 2 posts only when the current state is AvailableState and sets
                // availableNotified before posting; case 3 below posts whatever state is current,
                // unconditionally. Both deliver through UpdateChecker.mainHandler, so the result
                // handler runs on that handler's thread.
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
            // Completes the holder's TaskCompletionSource with a null result; the Tasks API throws
            // IllegalStateException if that task was already completed.
            case 13:
                ((TaskCompletionSource) ((TaskHolder) this.target).source).setResult(null);
                return;
            case 15:
                int mainIndex = MainActivity.DEFAULT_INDEX;
                MainActivity mainActivity = (MainActivity) this.target;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                if (mainActivity.isFinishing() || mainActivity.isDestroyed()) {
                    return;
                }
                // The currency symbol is the only format argument for terms_body. Accept is wired
                // to MainDialogClickListener code 9, and the negative button has no listener, so
                // it only dismisses the dialog.
                Object[] formatArgs = {CurrencyPref.INSTANCE.symbol(mainActivity)};
                MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(mainActivity);
                String string = mainActivity.getString(R.string.terms_title);
                dialogBuilder.setTitle(string);
                dialogBuilder.setMessage(mainActivity.getString(R.string.terms_body, formatArgs));
                dialogBuilder.setPositiveButton(mainActivity.getString(R.string.terms_accept), new MainDialogClickListener(mainActivity, 9));
                dialogBuilder.setNegativeButton(mainActivity.getString(R.string.terms_tvde), null);
                dialogBuilder.show();
                return;
            case 16:
                OfferManager offerManager = (OfferManager) this.target;
                // The pending exit marker is cleared before leaving split-screen mode for the
                // remembered platform, with false as the mode flag.
                offerManager.pendingSplitExit = null;
                offerManager.setSplitScreenMode(offerManager.pendingPlatform, false);
                return;
            case 17:
                OverlayPositionActivity overlayPositionActivity = (OverlayPositionActivity) this.target;
                Intrinsics.checkNotNullParameter(overlayPositionActivity, "this$0");
                View view = overlayPositionActivity.cardView;
                if (view == null) {
                    // cardView is a late-set property: if it was never assigned, this throws
                    // UninitializedPropertyAccessException naming "card", and the following throw
                    // is never reached.
                    Intrinsics.throwUninitializedPropertyAccessException("card");
                    throw null;
                }
                int maxTranslationX = overlayPositionActivity.getMaxTranslationX();
                // The stored percent (default 50) is clamped to 0..100 and scaled against the
                // maximum offset. The int product is divided by 100.0f, so for a 801 px maximum,
                // 50 gives 40050 / 100 = 400.5 px.
                view.setTranslationX((RangesKt.coerceIn(RangesKt.coerceIn(overlayPositionActivity.getSharedPreferences("SmartDriverSettings", 0).getInt("overlay_x_position_percent", 50), 0, 100), 0, 100) * maxTranslationX) / 100.0f);
                View view2 = overlayPositionActivity.cardView;
                if (view2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("card");
                    throw null;
                }
                int maxTranslationY = overlayPositionActivity.getMaxTranslationY();
                // The same mapping for Y, with a default of 6 percent: for a 1000 px maximum the
                // card sits 60.0 px down.
                view2.setTranslationY((RangesKt.coerceIn(RangesKt.coerceIn(overlayPositionActivity.getSharedPreferences("SmartDriverSettings", 0).getInt("overlay_y_position_percent", 6), 0, 100), 0, 100) * maxTranslationY) / 100.0f);
                return;
            case 18:
                AtomicBoolean atomicBoolean = ScreenCaptureService.running;
                ScreenCaptureService screenCaptureService = (ScreenCaptureService) this.target;
                Intrinsics.checkNotNullParameter(screenCaptureService, "this$0");
                // Any exception from creating the bitmap or starting recognition ends the step
                // silently.
                try {
                    // A throwaway 64x64 bitmap goes through the text recognizer, and the listener
                    // recycles it when processing completes. Exceptions are ignored.
                    Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
                    Intrinsics.checkNotNullExpressionValue(bitmap, "createBitmap(...)");
                    screenCaptureService.textRecognizer.process(bitmap, 0).addOnCompleteListener(new OcrCompleteListener(false, bitmap));
                    return;
                } catch (Exception unused) {
                    return;
                }
            case 19:
                int settingsIndex = SettingsActivity.DEFAULT_INDEX;
                SettingsActivity settingsActivity = (SettingsActivity) this.target;
                Intrinsics.checkNotNullParameter(settingsActivity, "this$0");
                settingsActivity.updatePreviewScale();
                return;
            case 20:
                int subscriptionIndex = SubscriptionActivity.INITIAL_STATE;
                SubscriptionActivity subscriptionActivity = (SubscriptionActivity) this.target;
                Intrinsics.checkNotNullParameter(subscriptionActivity, "this$0");
                // isBusy stops a second check while one is running; the check starts only when an
                // order id is stored in the "eupago_payment" preferences.
                if (subscriptionActivity.isBusy || subscriptionActivity.isFinishing() || subscriptionActivity.isDestroyed()) {
                    return;
                }
                SharedPreferences paymentPrefs = subscriptionActivity.getSharedPreferences("eupago_payment", 0);
                String pendingOrderId = paymentPrefs.getString("pending_order_id", null);
                if (pendingOrderId != null) {
                    // isBusy and the loading indicator are set before the request, so a repeat run
                    // during the request returns at the guard above.
                    subscriptionActivity.isBusy = true;
                    subscriptionActivity.setLoading(true);
                    ExecutorService executor = PaymentClient.executor;
                    SubscriptionPaymentCallback subscriptionPaymentCallback = new SubscriptionPaymentCallback(subscriptionActivity, paymentPrefs, 3);
                    FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                    // With no signed-in user, the callback is invoked at once with a boxed failure
                    // carrying "authentication_required". Otherwise the ID token is fetched (false
                    // means the cached token is used unless it has expired), and completion goes
                    // to MultiTaskHandler together with the order id.
                    if (currentUser == null) {
                        Object failure = ResultKt.createFailure(new IllegalStateException("authentication_required"));
                        subscriptionPaymentCallback.invoke(Results.box(failure));
                        return;
                    } else {
                        currentUser.getIdToken(false).addOnCompleteListener(new MultiTaskHandler(19, subscriptionPaymentCallback, pendingOrderId));
                        return;
                    }
                }
                return;
            default:
                CostsActivity costsActivity = (CostsActivity) this.target;
                Intrinsics.checkNotNullParameter(costsActivity, "this$0");
                // The header is refreshed only while the costs screen is still alive.
                if (!costsActivity.isFinishing() && !costsActivity.isDestroyed()) {
                    costsActivity.updateHeader();
                }
                return;
        }
    }
}
