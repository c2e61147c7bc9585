package com.talvefen.deluyi.heater.bean;

/** One 8-char timer slot; its first two chars are the week. */
public class HeaterTimer {

    private final String line;

    public HeaterTimer(String line, int index) {
        this.line = line;
    }

    public String getWeek() {
        return line.substring(0, 2);
    }
}
