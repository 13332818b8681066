// Stand-in for vivo's union SDK (not served by any registry): one order to pay.
package com.vivo.unionsdk.open;

public class VivoPayInfo {
    private final String orderNumber;

    public VivoPayInfo(String desc, String name, String amount, String signature, String appId,
                       String orderNumber, String userId) {
        // This stub keeps only the order number and drops the description, name, amount,
        // signature, app id and user id, while the real pay info carries all of them into the
        // payment.
        this.orderNumber = orderNumber;
    }

    public String getOrderNumber() {
        return orderNumber;
    }
}
