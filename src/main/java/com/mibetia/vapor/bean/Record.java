/*
 * Mutable holder for one reading with a long time, float voltage and power, and an int period, set
 * through the four-argument constructor or the public fields.
 */
package com.mibetia.vapor.bean;

public class Record {

    public Record() {
    }

    public Record(long time, float voltage, float power, int period) {
        this.time = time;
        this.voltage = voltage;
        this.power = power;
        this.period = period;
    }

    //时间,电压 功率 运行时间
    public long time;
    public float voltage;
    public float power;
    public int period;

    @Override
    public String toString() {
        return "Record{" +
                "time=" + time +
                ", voltage=" + voltage +
                ", power=" + power +
                ", period=" + period +
                '}';
    }
}
