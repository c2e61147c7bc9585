package com.talvefen.sdk.hardware;

/** One push of a device: optionCode 0 status, -1 online state, -100 error code. */
public class HardwareCmd {

    public String deviceId;
    public int optionCode;
    public String data;
}
