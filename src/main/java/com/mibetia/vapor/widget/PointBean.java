/*
 * Plain holder pairing a Point with two text fields, title and dushu.
 */
package com.mibetia.vapor.widget;

import android.graphics.Point;

public class PointBean {
    public Point point;
    public String title;
    public String dushu;
}
