// Stand-in for the payment provider's client (payment.api), whose service can't be reached here:
// creating a payment fails, so no checkout opens, and no order is ever paid, so a status check
// finds the order still pending. Calls block: callers run them on the executor and hand the result
// to the main handler.
package payment.api;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PaymentClient {
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private PaymentClient() {
    }

    /** Asks for a checkout of the plan; the provider can't be reached, so it always fails. */
    public static CheckoutResult createPayment(String plan, String deviceId, String token) throws IOException {
        throw new IOException("payment_unavailable: no payment can be created for " + plan);
    }

    /** The status of an order: never paid, so it stays pending. */
    public static PaymentOrder fetchPaymentStatus(String orderId, String token) {
        return new PaymentOrder("pending", 0.0);
    }
}
