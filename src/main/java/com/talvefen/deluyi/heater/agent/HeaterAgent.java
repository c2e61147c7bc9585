/*
 * Issues the GET calls for the weather (op code 2900) and for a device's timers of one type (op
 * code 3502).
 */
package com.talvefen.deluyi.heater.agent;

public class HeaterAgent extends BaseAgent {

    public HeaterAgent(String serverUrl) {
        super(serverUrl);
    }

    public void getAir() {
        request(2900, "GET", "air");
    }

    public void getTimerListData(String deviceId, String type) {
        request(3502, "GET", "timers?id=" + encode(deviceId) + "&type=" + encode(type));
    }
}
