/*
 * Date and time helpers that read the system clock and the default Calendar time zone, and turn
 * dates into strings or relative labels. Most day-level methods share the compact yyyyMMdd form:
 * they shift a millisecond value by whole days and hand it to getDateByTime, which builds that
 * string from Calendar fields. Parse failures are printed and end in an empty string, an empty
 * list or null, depending on the method. There are no fields, so methods share no state and each
 * call builds its own SimpleDateFormat.
 */
package com.mibetia.vapor.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class DateUtil {
    /***
     * 获取今天的日期
     *
     * @return
     */
    public static String getToday() {
        long systemTime = System.currentTimeMillis();
        // Yields today's date as yyyyMMdd, for example "20240310".
        String dateStr = getDateByTime(systemTime);
        return dateStr;
    }

    /***
     * 获取今天的日期
     *
     * @return
     */
    public static int getTodayDate() {
        long systemTime = System.currentTimeMillis();
        // The eight-digit yyyyMMdd value fits in an int, so the same date comes back as a number
        // that sorts in date order.
        return Integer.valueOf(getDateByTime(systemTime));
    }

    /***
     * 获取半年前的日期
     *
     * @return
     */
    public static int getBeforeHalfYear() {
        // The L suffixes keep the product in long arithmetic, since 180 days is 15,552,000,000 ms
        // and overflows an int. This moves back a fixed span of milliseconds, not six calendar
        // months.
        return Integer.valueOf(getDateByTime(System.currentTimeMillis()
                - 180L * 24L * 60L * 60L * 1000L));
    }

    /***
     * 获取一个月前的日期
     *
     * @return
     */
    public static int getBeforeOneMonth() {
        // Steps back a fixed 29 days of milliseconds, not to the same day of the previous calendar
        // month.
        return Integer.valueOf(getDateByTime(System.currentTimeMillis() - 29L * 24L * 60L * 60L * 1000L));
    }

    /***
     * 获取当前时间
     *
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public static String getNowTime() {
        String strReturn = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Formats the current moment; if anything throws, the trace is printed and the empty
            // string set above is returned.
            strReturn = sdf.format(new Date());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strReturn;
    }

    /***
     * 获取当前时间
     *
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public static String updateNowTime() {
        String strReturn = "";
        try {
            // Two-digit year and hyphens between all fields, for example "24-03-10-14-05-09".
            SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd-HH-mm-ss");
            strReturn = sdf.format(new Date());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strReturn;
    }

    /***
     * 获取当前时间
     *
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public static String getNowTimeWest() {
        String strReturn = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            strReturn = sdf.format(new Date());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strReturn;
    }


    /***
     * 获取当前时间（时分秒）
     *
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public static String getNowHMSTime() {
        String strReturn = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            strReturn = sdf.format(new Date());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strReturn;
    }


    /***
     * 获取今天之后或之前若干天的日期
     *
     * @param
     * @return
     */
    public static String getSpecifyDay(int differ) {
        long systemTime = System.currentTimeMillis();
        // Because 24L is a long, the product with differ is long too, and a negative differ moves
        // backward, so -1 gives yesterday.
        long specifyTime = systemTime + differ * 24L * 3600 * 1000;
        String dateStr = getDateByTime(specifyTime);

        return dateStr;
    }

    /***
     * 获取从昨天开始以前的某长时间的所有日期
     *
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public static List<String> getMaxDateToToday(String maxDate) {
        List<String> list = new ArrayList<String>();
        long systemTime = System.currentTimeMillis();
        long t = 0;
        String oneDate = "";
        SimpleDateFormat myFormatter = new SimpleDateFormat("yyyyMMdd");
        Date date = null;
        try {
            // The input must be yyyyMMdd; it parses to midnight of that day, which becomes the
            // lower bound for the loop.
            date = myFormatter.parse(maxDate);
            long DateTime = date.getTime();
            int days = 0;
            // Starts at this clock time yesterday, so today is never in the list. 24 * 3600 * 1000
            // is 86,400,000 and still fits in an int.
            t = systemTime - 24 * 3600 * 1000;
            // Walks back one day at a time while still after maxDate's midnight, capped at 30
            // entries. Example: at noon on 20240310 with maxDate 20240307 the steps land on the
            // 9th, 8th and 7th at noon, and the 7th passes because noon is after its midnight,
            // giving ["20240309","20240308","20240307"], newest first.
            while (t > DateTime && days < 30) {
                oneDate = getDateByTime(t);
                list.add(oneDate);
                t = t - 24 * 3600 * 1000;
                days++;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // On a parse failure the list is returned empty.
        return list;
    }

    /***
     * 获取前天开始以前的30天的所有日期
     *
     * @return
     */
    public static List<String> getDateIn30Days() {
        List<String> list = new ArrayList<String>();
        long systemTime = System.currentTimeMillis();
        long t = 0;
        String oneDate = "";
        t = systemTime - 24 * 3600 * 1000;
        int days = 0;
        while (days < 30) {
            // The first subtraction happens before the first add, so the list starts at the day
            // before yesterday and holds exactly 30 dates, newest first.
            t = t - 24 * 3600 * 1000;
            oneDate = getDateByTime(t);
            list.add(oneDate);
            days++;
        }
        return list;
    }

    /***
     * 依据指定日期，加减n天得日期
     *
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public static String getDifferDate(String latestDate, int differ) {
        String resultDate = null;
        SimpleDateFormat myFormatter = new SimpleDateFormat("yyyyMMdd");
        try {
            Date date = myFormatter.parse(latestDate);
            long time = date.getTime();
            // Adds differ whole days of milliseconds to the parsed midnight; a parse failure
            // leaves resultDate null.
            resultDate = getDateByTime(time + 24L * 3600
                    * 1000 * differ);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return resultDate;
    }

    /**
     * 自动计算的时间
     *
     * @param dateStr
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public static String calculateTimeLag(String dateStr) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date srcDate;
        try {
            srcDate = simpleDateFormat.parse(dateStr);
            Date nowDate = new Date();
            // Elapsed milliseconds from the parsed moment to now; the next lines split it into
            // whole days, the hours left after those days, and the minutes left after those hours.
            long time1 = nowDate.getTime() - srcDate.getTime();
            long day1 = time1 / (3600 * 24 * 1000);
            long hour1 = time1 / (60 * 60 * 1000) - day1 * 24;
            long min1 = time1 / (60 * 1000) - day1 * 24 * 60 - hour1 * 60;
            // Checks run from coarsest to finest: 360 days or more gives the long-ago label, 30
            // days or more gives a month count from day1 / 30, then days, hours, minutes, else
            // "just now". Example: 45 days 3 hours gives day1 = 45, 45 / 360 = 0 and 45 / 30 = 1,
            // so "1月前". A future time makes every value zero or negative and also ends in "刚刚".
            return day1 / 360 > 0 ? "很久前" : day1 / 30 > 0 ? day1 / 30 + "月前" : day1 > 0 ? day1 + "天前" : hour1 > 0 ? hour1 + "小时前" :
                    min1 > 0 ? min1 + "分钟前" : "刚刚";
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 自动计算的时间
     *
     * @param dateStr
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public static String calculateTime(String dateStr) {
        // Input uses a two-digit year and no seconds, for example "24-03-10 14:05".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yy-MM-dd HH:mm");
        String result = "";

        Date srcDate;
        try {
            srcDate = simpleDateFormat.parse(dateStr);
            Date nowDate = new Date();
            // 创建时间
            Calendar srcCalendar = Calendar.getInstance();
            srcCalendar.setTime(srcDate);

            // 当前时间
            Calendar thisCalendar = Calendar.getInstance();
            thisCalendar.setTime(nowDate);

            // Labels come from comparing calendar fields, not elapsed time, so a time late
            // yesterday and one early yesterday both count as one day back.
            int srcYear = srcCalendar.get(Calendar.YEAR);
            int nowYear = thisCalendar.get(Calendar.YEAR);
            int diffYear = nowYear - srcYear;

            int srcMonth = srcCalendar.get(Calendar.MONTH) + 1;
            int nowMonth = thisCalendar.get(Calendar.MONTH) + 1;
            int diffMonth = nowMonth - srcMonth;

            int srcDay = srcCalendar.get(Calendar.DAY_OF_MONTH);
            int nowDay = thisCalendar.get(Calendar.DAY_OF_MONTH);
            int diffDay = nowDay - srcDay;

            int srcHour = srcCalendar.get(Calendar.HOUR_OF_DAY);

            int srcMinute = srcCalendar.get(Calendar.MINUTE);

            // Today, yesterday and the day before get word labels only when year and month match,
            // so a date one day back that falls in the previous month takes the month-day form
            // instead.
            if (diffYear == 0) {
                if (diffMonth == 0) {
                    if (diffDay == 0) {
                        result = "今天";
                    } else if (diffDay == 1) {
                        result = "昨天";
                    } else if (diffDay == 2) {
                        result = "前天";
                    } else {
                        result = srcMonth + "月" + srcDay + "日";
                    }
                    // Hour and minute are appended as plain integers straight after the label,
                    // with no separator.
                    result = result + srcHour + ":" + srcMinute;
                } else {
                    result = srcMonth + "月" + srcDay + "日" + srcHour + ":" + srcMinute;
                }
            } else {
                result = srcYear + "年" + srcMonth + "月" + srcHour + ":" + srcMinute;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }

    /***
     * 获取指定日期后一天的日期
     *
     * @param startDate
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public static Integer getFollowDate(int startDate) {
        String resultDate = null;
        SimpleDateFormat myFormatter = new SimpleDateFormat("yyyyMMdd");
        try {
            // The int is read back as yyyyMMdd. SimpleDateFormat is lenient by default, so a day
            // past the month end rolls into the next month.
            Date date = myFormatter.parse(String.valueOf(startDate));
            resultDate = getDateByTime(date.getTime() + 24 * 3600
                    * 1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // If parsing failed, resultDate is still null and Integer.valueOf throws
        // NumberFormatException instead of returning a value.
        return Integer.valueOf(resultDate);
    }

    /**
     * 根据一个毫秒时间得到时间字符串
     *
     * @param time
     * @return
     */
    public static String getDateByTime(long time) {
        // Uses the default time zone, so the same millisecond value can give a different date on a
        // device set to another zone.
        Calendar thisCalendar = Calendar.getInstance();
        thisCalendar.setTimeInMillis(time);
        int thisYear = thisCalendar.get(Calendar.YEAR);

        int thisMonth = thisCalendar.get(Calendar.MONTH) + 1;

        int thisDay = thisCalendar.get(Calendar.DAY_OF_MONTH);
        String strYear = "" + thisYear;
        String strMonth = "" + thisMonth;
        // Month and day are padded to two digits so every result is eight characters, for example
        // 5 March 2024 gives "20240305"; the year is not padded.
        if (strMonth.length() == 1) {
            strMonth = "0" + strMonth;
        }
        String strDay = "" + thisDay;
        if (strDay.length() == 1) {
            strDay = "0" + strDay;
        }

        String dateStr = strYear + strMonth + strDay;
        return dateStr;
    }

    /**
     * 根据年月日得到时间字符串
     *
     * @param year
     * @param month
     * @param day
     * @return
     */
    public static String getDateByYMD(int year, int month, int day) {
        // Expects a 1-based month, unlike Calendar.MONTH, and pads only single-digit month and day
        // values.
        String strYear = "" + year;
        String strMonth = "" + month;
        if (strMonth.length() == 1) {
            strMonth = "0" + strMonth;
        }
        String strDay = "" + day;
        if (strDay.length() == 1) {
            strDay = "0" + strDay;
        }

        String dateStr = strYear + strMonth + strDay;
        return dateStr;
    }

    /**
     * 把yyyyMMdd转换为yyyy-MM-dd
     *
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatDate(String dateStr) {
        Date date;
        String dateResultString = "";
        SimpleDateFormat myFormatter = new SimpleDateFormat("yyyyMMdd");
        try {
            // Turns yyyyMMdd into yyyy-MM-dd, for example "20240305" into "2024-03-05"; a parse
            // failure returns the empty string.
            date = myFormatter.parse(dateStr);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            dateResultString = formatter.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateResultString;
    }

    /**
     * 把mm:ss或HH:mm:ss转换为时分秒的中文形式
     *
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatTime(String dateStr) {
        String dateResultString = "";
        // Two parts are read as minutes and seconds, three as hours, minutes and seconds; any
        // other count returns the empty string.
        String time[] = dateStr.split(":");
        if (time.length == 2) {
            if (!"00".equals(time[0])) {
                dateResultString = stripLeadingZero(time[0]) + "分" + stripLeadingZero(time[1]) + "秒";
            } else {
                dateResultString = stripLeadingZero(time[1]) + "秒";
            }
        } else if (time.length == 3) {
            // Only leading "00" parts are dropped. Example: "00:05:30" gives "5分30秒", while
            // "01:00:09" keeps its middle part and gives "1小时00分9秒".
            if (!"00".equals(time[0])) {
                dateResultString = stripLeadingZero(time[0]) + "小时" + stripLeadingZero(time[1]) + "分" + stripLeadingZero(time[2]) + "秒";
            } else if (!"00".equals(time[1])) {
                dateResultString = stripLeadingZero(time[1]) + "分" + stripLeadingZero(time[2]) + "秒";
            } else {
                dateResultString = stripLeadingZero(time[2]) + "秒";
            }
        }
        return dateResultString;
    }

    /**
     * Maps only "01" to "09" to single digits; "00" and every other string come back unchanged.
     */
    private static String stripLeadingZero(String data) {
        if ("01".equals(data)) {
            data = "1";
        } else if ("02".equals(data)) {
            data = "2";
        } else if ("03".equals(data)) {
            data = "3";
        } else if ("04".equals(data)) {
            data = "4";
        } else if ("05".equals(data)) {
            data = "5";
        } else if ("06".equals(data)) {
            data = "6";
        } else if ("07".equals(data)) {
            data = "7";
        } else if ("08".equals(data)) {
            data = "8";
        } else if ("09".equals(data)) {
            data = "9";
        }
        return data;
    }

    /**
     * 把秒数转换为天时分秒的字符串
     */
    public static String surplusLongToString(long between) {
        // Splits a count of seconds into days, the hours left in the last day, the minutes left in
        // the last hour and the seconds left. Example: 90061 gives 1, 1, 1 and 1.
        long day1 = between / (24 * 3600);
        long hour1 = between % (24 * 3600) / 3600;
        long minute1 = between % 3600 / 60;
        long second1 = between % 60;
        // Leading zero units are left out, so 125 seconds gives "2分5秒", but zero units after the
        // first non-zero one are kept.
        if (day1 != 0) {
            return day1 + "天" + hour1 + "小时" + minute1 + "分" + second1 + "秒";
        } else if (hour1 != 0) {
            return hour1 + "小时" + minute1 + "分" + second1 + "秒";
        } else if (minute1 != 0) {
            return minute1 + "分" + second1 + "秒";
        } else if (day1 == 0 && hour1 == 0 && minute1 == 0) {
            return second1 + "秒";
        }
        return day1 + "天" + hour1 + "小时" + minute1 + "分" + second1 + "秒";
    }

    /**
     * 把yyyy-mm-dd转成yyyymmdd
     *
     * @param dateStr
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatDateTwo(String dateStr) {
        Date date;
        String dateResultString = "";
        SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // Reverse of formatDate: "2024-03-05" becomes "20240305"; a parse failure returns the
            // empty string.
            date = myFormatter.parse(dateStr);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
            dateResultString = formatter.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateResultString;
    }

    /***
     * 获取指定月份之前或之后若干个月的月份
     *
     * @param
     * @return
     */
    public static String getDifferMonth(String specificMonth, int differ) {
        // Reads the year and month from the first six characters, so specificMonth must be in
        // yyyyMM form and at least six characters long.
        int year = Integer.valueOf(specificMonth.substring(0, 4));
        int month = Integer.valueOf(specificMonth.substring(4, 6));
        Calendar thisCalendar = Calendar.getInstance();
        // Day 1 first, so today's day of month cannot roll a shorter month into the next one.
        thisCalendar.set(Calendar.DAY_OF_MONTH, 1);
        thisCalendar.set(Calendar.YEAR, year);
        thisCalendar.set(Calendar.MONTH, month - 1);
        // Calendar carries overflow into the year, so "202311" with differ 3 gives "202402", and a
        // negative differ goes back across year ends.
        thisCalendar.add(Calendar.MONTH, differ);

        int thisYear = thisCalendar.get(Calendar.YEAR);

        int thisMonth = thisCalendar.get(Calendar.MONTH) + 1;
        String strMonth = "" + thisMonth;
        if (strMonth.length() == 1) {
            strMonth = "0" + strMonth;
        }
        String dateStr = thisYear + strMonth;
        return dateStr;
    }

    /**
     * 获取本周周一的年月日
     *
     * @return
     */
    public static String getThisMondayStr() {
        // Same yyyyMMdd padding as getDateByTime, applied to this week's Monday.
        Calendar thisCalendar = getCurrentMonday();

        int thisYear = thisCalendar.get(Calendar.YEAR);

        int thisMonth = thisCalendar.get(Calendar.MONTH) + 1;

        int thisDay = thisCalendar.get(Calendar.DAY_OF_MONTH);

        String strYear = "" + thisYear;
        String strMonth = "" + thisMonth;
        if (strMonth.length() == 1) {
            strMonth = "0" + strMonth;
        }
        String strDay = "" + thisDay;
        if (strDay.length() == 1) {
            strDay = "0" + strDay;
        }

        String dateStr = strYear + strMonth + strDay;
        return dateStr;
    }

    private static int getMondayPlus() {
        int dd = 0;
        Calendar cd = Calendar.getInstance();
        // Calendar numbers the days from Sunday as 1 to Saturday as 7, so Monday is 2.
        int dayOfWeek = cd.get(Calendar.DAY_OF_WEEK);
        // Sunday steps back six days, so a week runs from Monday to Sunday and Sunday belongs to
        // the week that has already started.
        if (dayOfWeek == 1) {
            dd = -6;
        } else {
            // Days after Monday give a negative offset, for example Wednesday (4) gives -2, and
            // Monday gives 0.
            dd = 2 - dayOfWeek;
        }
        return dd;
    }

    public static Calendar getCurrentMonday() {
        int mondayPlus = getMondayPlus();
        GregorianCalendar currentDate = new GregorianCalendar();
        // Moves the current moment by the day offset, keeping the time of day, then copies the
        // result into a new Calendar.
        currentDate.add(GregorianCalendar.DATE, mondayPlus);
        Date monday = currentDate.getTime();
        Calendar c = Calendar.getInstance();
        c.setTime(monday);
        return c;
    }

    /**
     * 把yyyyMMdd转换为dd-MM-yyyy
     *
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatDateWest(String dateStr) {
        Date date;
        String dateResultString = "";
        SimpleDateFormat myFormatter = new SimpleDateFormat("yyyyMMdd");
        try {
            // Turns yyyyMMdd into day-month-year order, for example "20240305" into "05-03-2024";
            // a parse failure returns the empty string.
            date = myFormatter.parse(dateStr);
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
            dateResultString = formatter.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateResultString;
    }
}
