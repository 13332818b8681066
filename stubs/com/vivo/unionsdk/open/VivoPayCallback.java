// Stand-in for vivo's union SDK (not served by any registry): the payment's answer.
package com.vivo.unionsdk.open;

public interface VivoPayCallback {
    void onVivoPayResult(String orderNumber, boolean paid, String code);
}
