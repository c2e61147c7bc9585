/*
 * Bean for the weather data of the air call, with fields named after its JSON keys, such as
 * city_name and temperature_current.
 */
package com.talvefen.deluyi.heater.bean;

public class WeatherBean {

    public String city_name, temperature_current, weather, humidity, quality;

    public String getCity_name() {
        return city_name;
    }

    public String getTemperature_current() {
        return temperature_current;
    }

    public String getWeather() {
        return weather;
    }

    public String getHumidity() {
        return humidity;
    }

    public String getQuality() {
        return quality;
    }
}
