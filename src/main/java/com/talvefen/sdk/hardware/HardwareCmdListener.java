/*
 * Callback that HardwarePushReader calls on the main thread for each pushed command.
 */
package com.talvefen.sdk.hardware;

public interface HardwareCmdListener {

    void onHardwareCmdReceived(HardwareCmd cmd);
}
