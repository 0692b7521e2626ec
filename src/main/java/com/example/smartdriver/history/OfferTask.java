package com.example.smartdriver.history;

import android.content.Context;

import com.example.smartdriver.license.TrialActivationService;

import app.capture.MultiActionRunnable;
import app.capture.RedeemResultHandler;
import payment.api.PaymentClient;

import kotlin.jvm.functions.Function1;
import kotlin.ResultKt;

/**
 * Runnable that performs one of several operations, selected by the task type,
 * on two captured strings and two captured values.
 *
 * <ul>
 *   <li>0 — records an offer in the ledger</li>
 *   <li>1 — runs the trial activation</li>
 *   <li>otherwise — creates a payment and posts the result to the main handler</li>
 * </ul>
 */
public final class OfferTask implements Runnable {

    public final int taskType;
    public final String text;
    public final String secondText;
    public final Object payload;
    public final Object context;

    /**
     * The argument order here is text, secondText, payload, context, type. It differs from the
     * ledger constructor below.
     */
    public OfferTask(String text, String secondText, Object payload, Object context, int taskType) {
        this.taskType = taskType;
        this.text       = text;
        this.secondText = secondText;
        this.payload    = payload;
        this.context    = context;
    }

    /**
     * This constructor always builds a type-0 ledger task. Note that payload comes second in its
     * argument order.
     */
    public OfferTask(String text, OfferRecord payload, String secondText, Context context) {
        this.taskType   = 0;
        this.text       = text;
        this.payload    = payload;
        this.secondText = secondText;
        this.context    = context;
    }

    @Override
    public final void run() {
        // Any type other than 0 or 1 runs the payment branch. There, context holds the result
        // sink, not a Context.
        switch (taskType) {
            case 0:
                OfferLedger.INSTANCE.recordOffer(text, (OfferRecord) payload, secondText, (Context) context);
                break;
            case 1:
                TrialActivationService.runActivationInBackground(
                        text, secondText,
                        (Function1) payload,
                        (Context) context);
                break;
            default: {
                // In this branch text carries the SKU, secondText the referral and payload the
                // receipt JSON.
                String receiptJson = (String) payload;
                String sku = text;
                String referral = secondText;
                RedeemResultHandler sink = (RedeemResultHandler) this.context;
                Object result;
                // Every Throwable, Errors included, is caught and turned into a result. The sink
                // therefore always receives something.
                try {
                    result = PaymentClient.createPayment(sku, referral, receiptJson);
                } catch (Throwable t) {
                    result = ResultKt.createFailure(t);
                }
                // The result is handed to PaymentClient.mainHandler, not delivered on the thread
                // running this task.
                PaymentClient.mainHandler.post(
                        new MultiActionRunnable(7, sink, result));
                break;
            }
        }
    }
}
