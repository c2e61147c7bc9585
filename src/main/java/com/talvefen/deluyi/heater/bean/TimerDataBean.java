package com.talvefen.deluyi.heater.bean;

/** timer_data: a flag char, then the start and the end as HHMM, e.g. "x06301200". */
public class TimerDataBean {

    public String type, timer_data, timerDate, temp, timer;

    public String getType() {
        return type;
    }

    public String getTimer_data() {
        return timer_data;
    }

    public void setTimerDate(String timerDate) {
        this.timerDate = timerDate;
    }

    public String getTemp() {
        return temp;
    }

    public String getTimer() {
        return timer;
    }
}
