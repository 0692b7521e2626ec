/*
 * Starts a paid subscription from this screen and checks for a payment when the user comes back to
 * it. onCreate sends a signed-out user to the license gate and finishes; otherwise it wires five
 * buttons to one click listener class, told apart by an index. checkSubscription shows loading and
 * passes the chosen plan, the device id and a result handler into the Firebase ID-token request.
 * onResume schedules one delayed check on the main-thread handler when a pending order id is
 * stored and awaitingPayment is set. onDestroy drops anything still queued on that handler.
 */
package com.example.smartdriver;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;

import app.capture.RedeemResultHandler;
import app.capture.SubscriptionClickListener;

import auth.AuthCompleteListener;

import com.example.smartdriver.license.LicenseGateActivity;
import com.example.smartdriver.license.LicenseManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.concurrent.ExecutorService;

import kotlin.ResultKt;

import payment.api.PaymentClient;

import shift.DeferredTask;

import util.Results;

/**
 * Activity para subscrição Eupago.
 */
public final class SubscriptionActivity extends AppCompatActivity {
    public static final int INITIAL_STATE = 0;
    /**
     * onResume schedules its check only when this is true and a pending order id is stored, and it
     * clears the flag first, so one return to the screen posts one task.
     */
    public boolean awaitingPayment;
    public boolean isBusy;
    /**
     * Reset to zero in onResume just before the delayed task is posted.
     */
    public int pollAttempts;
    /**
     * Bound to the main looper, so posted tasks run on the UI thread; onDestroy clears it.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Hides the old status text and disables the buttons before any network work starts, so one
     * plan can't be sent twice while a request is in flight.
     */
    public final void checkSubscription(String plan) {
        TextView statusText = (TextView) findViewById(2131297144);
        statusText.setVisibility(View.GONE);
        setLoading(true);
        ExecutorService executor = PaymentClient.executor;
        String deviceId = LicenseManager.INSTANCE.deviceId(this);
        RedeemResultHandler onResult = new RedeemResultHandler(this, statusText, 1);
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            // Sem sessão: o resultado é entregue logo como falha
            Object failure = ResultKt.createFailure(new IllegalStateException("authentication_required"));
            onResult.invoke(Results.box(failure));
        } else {
            // With forceRefresh false Firebase can return a cached token; the listener gets the
            // result handler, plan and device id and carries the request on from there.
            user.getIdToken(false).addOnCompleteListener(new AuthCompleteListener(onResult, plan, deviceId));
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView, so a signed-out user never gets a layout; the return skips
        // the findViewById calls below.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            startActivity(LicenseGateActivity.Companion.subscriptionIntent(this));
            finish();
            return;
        }

        setContentView(2131492915);

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        ActionBar titleActionBar = getSupportActionBar();
        if (titleActionBar != null) {
            titleActionBar.setTitle(getString(2131887099));
        }

        ((TextView) findViewById(2131297041)).setText(HtmlCompat.fromHtml(getString(2131887076), 63));

        ((Button) findViewById(2131296418)).setOnClickListener(new SubscriptionClickListener(this, 0));
        ((Button) findViewById(2131296419)).setOnClickListener(new SubscriptionClickListener(this, 1));
        ((Button) findViewById(2131296420)).setOnClickListener(new SubscriptionClickListener(this, 2));
        ((Button) findViewById(2131296424)).setOnClickListener(new SubscriptionClickListener(this, 3));
        ((Button) findViewById(2131296401)).setOnClickListener(new SubscriptionClickListener(this, 4));
    }

    @Override
    public final void onDestroy() {
        // A null token removes every pending post, so the delayed task from onResume can't run
        // against a destroyed activity.
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Verificar retorno de pagamento pendente
        if (getSharedPreferences("eupago_payment", 0).getString("pending_order_id", null) != null && awaitingPayment) {
            awaitingPayment = false;
            pollAttempts = 0;
            mainHandler.postDelayed(new DeferredTask(this, 20), 1000L);
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }

    /**
     * Shows the progress bar and disables the named buttons while loading; false hides the bar and
     * enables them again.
     */
    public final void setLoading(boolean loading) {
        ((ProgressBar) findViewById(2131297042)).setVisibility(loading ? View.VISIBLE : View.GONE);
        View actionButton = (Button) findViewById(2131296401);
        boolean enabled = !loading;
        actionButton.setEnabled(enabled);
        ((Button) findViewById(2131296418)).setEnabled(enabled);
        ((Button) findViewById(2131296419)).setEnabled(enabled);
        ((Button) findViewById(2131296420)).setEnabled(enabled);
    }
}
