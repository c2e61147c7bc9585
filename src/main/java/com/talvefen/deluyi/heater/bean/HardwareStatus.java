/*
 * Parses the seven-field comma status string into fields and derives toggle commands and display
 * values from them. parse validates the whole string before assigning anything, so a rejected
 * string leaves the previous state in place.
 */
package com.talvefen.deluyi.heater.bean;

import java.io.Serializable;

/** "power,lock,mode,frequency,temperature,gear,consumption"; power, lock, frequency: "1" on, "2" off. */
public class HardwareStatus implements Serializable {

    private String power, lock, frequency;
    public int keepWarmTemp;
    public String gear, mode, powerConsumption;

    /** False, with nothing changed, when the string is malformed. */
    public boolean parse(String status) {
        // A limit of -1 keeps trailing empty fields, so "1,2,3,1,26,2," yields seven fields whose
        // last one is empty. A null status throws here.
        String[] fields = status.split(",", -1);
        if (fields.length != 7) {
            return false;
        }
        // Both numbers are checked before any field is assigned, so a bad number changes nothing.
        int temp;
        try {
            temp = Integer.parseInt(fields[4]);
            // An empty consumption is accepted; any other value must parse as a double, but only
            // the string is stored.
            if (!fields[6].isEmpty()) {
                Double.parseDouble(fields[6]);
            }
        } catch (NumberFormatException e) {
            return false;
        }
        power = fields[0];
        lock = fields[1];
        mode = fields[2];
        frequency = fields[3];
        keepWarmTemp = temp;
        gear = fields[5];
        powerConsumption = fields[6];
        return true;
    }

    public boolean isPowerOn() {
        return "1".equals(power);
    }

    public boolean isLockOn() {
        return "1".equals(lock);
    }

    public boolean isFrequency() {
        return "1".equals(frequency);
    }

    public String getPowerCmd() {
        // Gives the opposite state: on ("1") gives "2", and anything else, including null before
        // any parse, gives "1".
        return isPowerOn() ? "2" : "1";
    }

    public String getChildLockCmd() {
        return isLockOn() ? "2" : "1";
    }

    public String getShowTemp() {
        return String.valueOf(keepWarmTemp);
    }

    public double getPowerConsumption() {
        // Throws NumberFormatException for an empty consumption and NullPointerException before
        // any successful parse.
        return Double.parseDouble(powerConsumption);
    }
}
