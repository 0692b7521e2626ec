package auth;

import app.capture.RedeemResultHandler;

import com.example.smartdriver.history.OfferTask;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.GetTokenResult;

import kotlin.ResultKt;

import payment.api.PaymentClient;
import util.Results;

/**
 * Token step of a plan purchase: with the user's ID token, the payment for plan and deviceId is
 * created on the payment client's executor; without one, onResult gets an
 * "authentication_failed" failure at once.
 */
public final class AuthCompleteListener implements OnCompleteListener<GetTokenResult> {
    public final RedeemResultHandler onResult;
    public final String plan;
    public final String deviceId;

    public AuthCompleteListener(RedeemResultHandler onResult, String plan, String deviceId) {
        this.onResult = onResult;
        this.plan = plan;
        this.deviceId = deviceId;
    }

    @Override
    public void onComplete(Task<GetTokenResult> task) {
        String token = task.isSuccessful() ? task.getResult().getToken() : null;
        if (token == null || token.trim().isEmpty()) {
            onResult.invoke(Results.box(ResultKt.createFailure(new IllegalStateException("authentication_failed"))));
            return;
        }
        PaymentClient.executor.execute(new OfferTask(plan, deviceId, token, onResult, 2));
    }
}
