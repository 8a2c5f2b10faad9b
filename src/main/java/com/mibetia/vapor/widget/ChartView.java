/*
 * Draws the chart by hand in onDraw: two axes, x labels spread evenly along the bottom, y labels
 * spread evenly up the left, and a green line through the values. SetInfo swaps in new arrays and
 * asks for a redraw. Each value is text and must parse as a float, or the draw throws
 * NumberFormatException.
 */
package com.mibetia.vapor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.Display;
import android.view.View;

import com.mibetia.vapor.R;

/**
 * The DIY curve: axes labelled with the x and y labels, and a line through the values on the
 * scale of SettingDIYModeDialog, 36.2 at the bottom and 37.6 at the top.
 */
public class ChartView extends View {

    private static final float BOTTOM_VALUE = 36.2f;
    private static final float TOP_VALUE = 37.6f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String[] xLabels = new String[0];
    private String[] yLabels = new String[0];
    private String[] values = new String[0];

    public ChartView(Context context) {
        super(context);
        paint.setTextSize(getResources().getDisplayMetrics().density * 10);
    }

    public void SetInfo(String[] xLabels, String[] yLabels, String[] values, Display display) {
        this.xLabels = xLabels;
        this.yLabels = yLabels;
        this.values = values;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float textSize = paint.getTextSize();
        // Margins are measured in text sizes: three on the left for the y labels, one on the right
        // and top, and two below for the x labels.
        float left = textSize * 3;
        float right = getWidth() - textSize;
        float top = textSize;
        float bottom = getHeight() - textSize * 2;

        paint.setColor(Color.DKGRAY);
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawLine(left, top, left, bottom, paint);
        canvas.drawLine(left, bottom, right, bottom, paint);

        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < xLabels.length; i++) {
            canvas.drawText(xLabels[i], xAt(i, xLabels.length, left, right), bottom + textSize * 1.5f, paint);
        }
        for (int i = 0; i < yLabels.length; i++) {
            // Label 0 sits on the bottom axis and the last label at the top. With a single label
            // the divisor stays 1, so that label sits on the axis.
            float y = bottom - (bottom - top) * i / Math.max(1, yLabels.length - 1);
            canvas.drawText(yLabels[i], 0, y, paint);
        }

        Path path = new Path();
        for (int i = 0; i < values.length; i++) {
            float v = Float.parseFloat(values[i]);
            // The scale is linear: 36.9 is (36.9 - 36.2) / 1.4 = 0.5 of the height up. Values
            // outside 36.2..37.6 fall below the axis or above the top.
            float y = bottom - (v - BOTTOM_VALUE) / (TOP_VALUE - BOTTOM_VALUE) * (bottom - top);
            float x = xAt(i, values.length, left, right);
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        paint.setColor(getResources().getColor(R.color.text_green));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        canvas.drawPath(path, paint);
    }

    private static float xAt(int i, int count, float left, float right) {
        // Spreads count points from left to right; with 5 points over 400 px, i = 2 lands 200 px
        // in. A count of 1 puts the point on the left axis instead of dividing by zero.
        return left + (right - left) * i / Math.max(1, count - 1);
    }
}
