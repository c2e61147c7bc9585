/*
 * Serializable device passed between screens as an intent extra, carrying its id, its title, an
 * online flag and its latest HardwareStatus.
 */
package com.talvefen.deluyi.heater.bean;

import java.io.Serializable;

public class Device implements Serializable {

    private final String id, title;
    /**
     * Starts as "1", so a new device counts as online until setOnline changes the flag.
     */
    private String online = "1";
    public HardwareStatus mHardwareStatus = new HardwareStatus();

    public Device(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public boolean isOnline() {
        return "1".equals(online);
    }
}
