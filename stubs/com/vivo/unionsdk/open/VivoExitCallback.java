// Stand-in for vivo's union SDK (not served by any registry): the exit dialog's answer.
package com.vivo.unionsdk.open;

public interface VivoExitCallback {
    void onExitCancel();

    void onExitConfirm();
}
