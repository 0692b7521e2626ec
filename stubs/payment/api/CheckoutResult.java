// Stand-in for the payment client's checkout (see PaymentClient): the new order's id and the URL of
// its payment page.
package payment.api;

public final class CheckoutResult {
    public final String orderId;
    public final String url;

    public CheckoutResult(String orderId, String url) {
        this.orderId = orderId;
        this.url = url;
    }
}
