/*
 * Holds a timestamp and a puff count as public fields, printed by toString.
 */
package com.mibetia.vapor.bean;

public class Day {
    public long time;
    public int puffs;

    @Override
    public String toString() {
        return "Day{" +
                "time=" + time +
                ", puffs=" + puffs +
                '}';
    }
}
