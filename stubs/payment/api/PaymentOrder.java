// Stand-in for the payment client's order (see PaymentClient): its status (creating, pending, paid,
// or another that ends it) and its amount in euros.
package payment.api;

public final class PaymentOrder {
    public final String status;
    public final double amount;

    public PaymentOrder(String status, double amount) {
        this.status = status;
        this.amount = amount;
    }
}
