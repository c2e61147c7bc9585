/*
 * Sends device control commands as POST control calls under op code 2206, URL-encoding the device
 * id and value.
 */
package com.talvefen.deluyi.heater.agent;

public class ControlAgent extends BaseAgent {

    public ControlAgent(String serverUrl) {
        super(serverUrl);
    }

    public void control(int op, String deviceId, String value) {
        request(2206, "POST", "control?op=" + op + "&id=" + encode(deviceId) + "&value=" + encode(value));
    }
}
