/*
 * Mutable holder pairing an order id with a session token; setters store values unchecked, so
 * getters return null until set.
 */
package napas.payment;

public final class PaymentParams {
    private String orderId;
    private String sessionToken;

    public final String getOrderId() {
        return orderId;
    }

    public final String getSessionToken() {
        return sessionToken;
    }

    public final void setOrderId( String orderId){
        this.orderId = orderId;
    }

    public final void setSessionToken( String token){
        sessionToken = token;
    }



}
