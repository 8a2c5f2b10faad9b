package com.mibetia.vapor.bean;

/**
 * One puff as the device reports it in a stop or sync frame. Stored as Gson JSON in sp_smoke_log.
 */
public class SmokeLog implements Comparable<SmokeLog> {
    public long time;
    // power in watts as text, set in power mode only
    public String power;
    public int temp;
    // 1 Celsius, 0 Fahrenheit
    private int tempUnit;
    public int outputMode;
    public float atomizer;
    public float seconds;

    public void settempUnit(int tempUnit) {
        this.tempUnit = tempUnit;
    }

    public int gettempunit() {
        return tempUnit;
    }

    @Override
    public int compareTo(SmokeLog another) {
        return time < another.time ? -1 : (time == another.time ? 0 : 1);
    }
}
