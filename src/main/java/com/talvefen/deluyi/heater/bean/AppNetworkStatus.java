/*
 * Bean for a reply that carries a single s00 string field.
 */
package com.talvefen.deluyi.heater.bean;

public class AppNetworkStatus {

    public String s00;

    public String getS00() {
        return s00;
    }
}
