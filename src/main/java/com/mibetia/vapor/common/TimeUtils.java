/*
 * Converts between Date or millisecond values and display strings or the seven-byte time array. It
 * provides pattern formatters, a weekday name from string resources, toTimeArray and its reverse
 * dataArr2TimeStamp, and month bounds computed on a caller's Calendar. toTimeArray needs a Context
 * to read the stored time format.
 */
package com.mibetia.vapor.common;

import android.content.Context;
import android.util.Log;

import com.mibetia.vapor.App;
import com.mibetia.vapor.R;
import com.mibetia.vapor.common.ble.util.DataUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {
    /**
     * Each call builds its own SimpleDateFormat, which is not thread-safe, so no formatter is
     * shared; output follows the default time zone.
     */
    public static final String toYYYY_MM_DD_HHMMSS(Date date) {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }

    public static final String toYYYY_MM_DD(Date date) {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    public static final String toYYYY_MM(Date date) {
        DateFormat format = new SimpleDateFormat("yyyy-MM");
        return format.format(date);
    }

    public static final int toDayOfMonth(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.DAY_OF_MONTH);
    }

    public static final byte[] toTimeArray(long time, Context context) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        byte[] data = new byte[7];
        // Keeps the year's last two digits: 2024 becomes "24", which is parsed to byte 24.
        byte year = Byte.parseByte(Integer.toString(cal.get(Calendar.YEAR)).substring(2));
        // Calendar months are zero-based, so March (2) is sent as 3.
        byte month = (byte) (cal.get(Calendar.MONTH) + 1);
        byte day = (byte) (cal.get(Calendar.DAY_OF_MONTH));
        // Always 0 to 23, whatever the format byte says; 2024-03-05 14:07:09 yields
        // {24,3,5,14,7,9,format}.
        byte hour = (byte) cal.get(Calendar.HOUR_OF_DAY);
        byte min = (byte) cal.get(Calendar.MINUTE);
        byte second = (byte) cal.get(Calendar.SECOND);
        int timeFormat = App.getmKV(context).getInt(Constants.TIME_FORMAT, Constants.TIME_24_FORMAT);
        Log.e("wang1", "time:"+year+":"+month+":"+day+":"+hour+":"+min+":"+second+"H"+timeFormat);
        // the last byte selects 12 or 24 hour format
        data[0] = year;
        data[1] = month;
        data[2] = day;
        data[3] = hour;
        data[4] = min;
        data[5] = second;
        // Masking keeps the low byte, so a stored TIME_12_FORMAT_AM (1) is sent as 0x01.
        data[6] = (byte) (timeFormat & 0xff);
        return data;
    }

    public static final String toDayOfWeek(Date date, Context ctx) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int day = cal.get(Calendar.DAY_OF_WEEK);
        String str;
        switch (day) {
            // Calendar.SUNDAY is 1 and reaches this default branch, as would any value outside 2
            // to 7.
            default:
                str = ctx.getString(R.string.sun);
                break;
            case 2:
                str = ctx.getString(R.string.mon);
                break;
            case 3:
                str = ctx.getString(R.string.tue);
                break;
            case 4:
                str = ctx.getString(R.string.wen);
                break;
            case 5:
                str = ctx.getString(R.string.thu);
                break;
            case 6:
                str = ctx.getString(R.string.fri);
                break;
            case 7:
                str = ctx.getString(R.string.sat);
                break;
        }
        return str;
    }

    /**
     * Reverses the first six bytes of toTimeArray, adding 2000 to the year and subtracting 1 from
     * the month: {24,3,5,14,7,9} gives 2024-03-05 14:07:09 local time. It needs at least six
     * bytes, and a seventh is ignored.
     */
    public static long dataArr2TimeStamp(byte[] timeArr) {
        L.d("time is " + DataUtil.byteArrayToHex(timeArr));
        int year = 2000 + (timeArr[0] & 0xff);
        int month = timeArr[1] & 0xff;
        int day = timeArr[2] & 0xff;
        int hour = timeArr[3] & 0xff;
        int min = timeArr[4] & 0xff;
        int second = timeArr[5] & 0xff;
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month - 1);
        cal.set(Calendar.DAY_OF_MONTH, day);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, min);
        cal.set(Calendar.SECOND, second);
        return cal.getTimeInMillis();
    }

    public static Date getFirstOfthisMonth(Calendar cal) {
        Date origin = cal.getTime();
        // Moves to day 1 at 01:01:01, then setTime(origin) restores cal so the caller's calendar
        // keeps its time.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 1);
        cal.set(Calendar.MINUTE, 1);
        cal.set(Calendar.SECOND, 1);
        Date firstDate = cal.getTime();
        cal.setTime(origin);
        return firstDate;
    }

    public static Date getLastOfthisMonth(Calendar cal) {
        Date origin = cal.getTime();
        // Going to day 1 first stops add(MONTH, 1) from clamping at month end. From March it
        // reaches April 1, and one day back gives March 31 at 01:23:59.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 1);
        cal.set(Calendar.MINUTE, 23);
        cal.set(Calendar.SECOND, 59);
        cal.add(Calendar.MONTH, 1);
        cal.add(Calendar.DAY_OF_MONTH, -1);
        Date lastDate = cal.getTime();
        cal.setTime(origin);
        return lastDate;
    }

}
