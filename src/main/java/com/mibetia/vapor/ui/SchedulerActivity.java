/*
 * Edits a month-by-month plan of daily puff counts, stored as a JSON object from yyyy-MM-dd
 * strings to ints in App's key-value store under "sp_scheduler". page rebuilds one row per day of
 * the shown month from the in-memory schedule. saveSchedule reads the typed values back from those
 * rows into it and persists the whole object, and it runs before each page change, before leaving
 * and before OK. A batch dialog answers through mHandler with a start count and a daily step,
 * which fill the shown month before it is redrawn.
 */
package com.mibetia.vapor.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibetia.vapor.App;
import com.mibetia.vapor.R;
import com.mibetia.vapor.adapter.DayAdapter;
import com.mibetia.vapor.bean.Day;
import com.mibetia.vapor.common.Constants;
import com.mibetia.vapor.common.L;
import com.mibetia.vapor.common.T;
import com.mibetia.vapor.common.TimeUtils;
import com.mibetia.vapor.common.UIHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SchedulerActivity extends BasicActivity {

    private static final String TAG = SchedulerActivity.class.getName();
    TextView date;
    private LinearLayout mList;
    private RelativeLayout prevRelativelayout;
    private RelativeLayout nextRelativelayout;
    DayAdapter mAdapter;
    private List<Day> dayList = new LinkedList<Day>();
    /**
     * The month on screen. page and the prev/next buttons read and move it.
     */
    Calendar cal = Calendar.getInstance();
    private Handler mHandler;
    JSONObject schedule = new JSONObject();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_scheduler);
        try {
            // If the stored text is not valid JSON, schedule keeps its empty initial object.
            schedule = new JSONObject(App.getmKV(this).getString("sp_scheduler", "{}"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        L.d(TAG, "schedule is " + schedule);
        initToolBar();
        initView();
        schedulerActivityTitle();
        // Created after initView, which only hands mHandler to the dialog on a later click, so the
        // dialog never gets null.
        mHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                // batch puff result from the dialog
                case Constants.SET_PUFF:
                    // arg1 is the first day's count and arg2 is the daily step.
                    T.showShort(SchedulerActivity.this, "receive" + msg.arg1 + msg.arg2);
                    Calendar dayCal = Calendar.getInstance();
                    Calendar lastDayCal = Calendar.getInstance();
                    dayCal.setTime(TimeUtils.getFirstOfthisMonth(cal));
                    lastDayCal.setTime(TimeUtils.getLastOfthisMonth(cal));
                    int i = 0;
                    while (dayCal.before(lastDayCal)) {
                        try {
                            // Day i of the month gets arg1 + arg2*i, capped at 1000. For example,
                            // 10 and 5 give 10, 15, 20 and so on. Existing entries for these days
                            // are overwritten in memory and are persisted by the next
                            // saveSchedule.
                            int cnt = msg.arg1 + msg.arg2 * (i++);
                            if (cnt > 1000) {
                                cnt = 1000;
                            }
                            schedule.put(TimeUtils.toYYYY_MM_DD(dayCal.getTime()), cnt);
                        } catch (JSONException e) {
                        }
                        dayCal.add(Calendar.DATE, 1);
                    }
                    page(cal);
                    break;
                }
            };
        };
    }

    protected void initView() {
        if (toolbar_action != null) {
            toolbar_action.setText(R.string.ok);
            toolbar_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Typed values are saved first so today's count below includes any edit made
                    // on the current page.
                    saveSchedule();
                    //更新puff数目
                    int todayPuffs=0;
                    Calendar c = Calendar.getInstance();
                    String today=TimeUtils.toYYYY_MM_DD(c.getTime());
                    if(schedule.has(today)){
                        try{
                            todayPuffs = schedule.getInt(today);
                        }catch(JSONException ee){
                        }
                    }
                    // Passes today's planned count to MainActivity, or 0 when there is no entry or
                    // it cannot be read as an int.
                    MainActivity.setMaxPuff(todayPuffs);
                    finish();
                }
            });
            mBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveSchedule();
                    finish();
                }
            });
        }

        date = (TextView) findViewById(R.id.date);

        prevRelativelayout = (RelativeLayout) findViewById(R.id.prev_relativelayout);
        prevRelativelayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveSchedule();
                Calendar start = Calendar.getInstance();
                // Goes back only while the shown month is not the current one, so paging cannot go
                // before this month.
                if (!TimeUtils.toYYYY_MM(start.getTime()).equals(TimeUtils.toYYYY_MM(cal.getTime()))) {
                    cal.add(Calendar.MONTH, -1);
                    page(cal);
                }
            }
        });
        nextRelativelayout = (RelativeLayout) findViewById(R.id.next_relativelayout);
        nextRelativelayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveSchedule();
                cal.add(Calendar.MONTH, 1);
                page(cal);
            }
        });
        mList = (LinearLayout) findViewById(R.id.mList);
        // mAdapter reads dayList, which page fills before asking it for each row view.
        mAdapter = new DayAdapter(this, dayList);
        page(cal);
        findViewById(R.id.batchSet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.showBatchPuffDialog(SchedulerActivity.this, mHandler);
            }
        });
        findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Erases the plan for all months, both stored and in memory, and then redraws with
                // empty rows.
                App.getmKV(SchedulerActivity.this).put("sp_scheduler", "{}").commit();
                schedule = new JSONObject();
                page(cal);
            }
        });
    }

    private void saveSchedule() {
        for (int i = 0; i < mList.getChildCount(); i++) {
            ViewGroup vg = (ViewGroup) mList.getChildAt(i);
            // Each row's date view must carry its Date as a tag, which is the key under which the
            // row's count is stored.
            Date d = (Date) vg.findViewById(R.id.date).getTag();
            EditText puff = (EditText) vg.findViewById(R.id.puff);
            try {
                String puffTxt = puff.getText().toString();
                // Blank, "0" or a number too long for an int leaves any existing entry for that
                // day in place. Only the clear button removes entries.
                if (TextUtils.isEmpty(puffTxt) || puffTxt.equals("0")) {
                    continue;
                }
                // Out-of-range numbers are clamped, for example "1500" is stored as 1000 and "-5"
                // as 0.
                int num = Integer.parseInt(puffTxt);
                if (num > 1000) {
                    num = 1000;
                }
                if (num < 0) {
                    num = 0;
                }
                schedule.put(TimeUtils.toYYYY_MM_DD(d), num);
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
        }
        L.d(TAG, "save schedule" + schedule);
        // The whole object is written on each save, so months outside the shown one keep their
        // entries.
        App.getmKV(this).put("sp_scheduler", schedule.toString()).commit();
    }

    private void page(Calendar cal) {
        // Walks from the month's first day while before its last-day value, adding one row per
        // step.
        Calendar dayCal = Calendar.getInstance();
        Calendar lastDayCal = Calendar.getInstance();
        dayCal.setTime(TimeUtils.getFirstOfthisMonth(cal));
        lastDayCal.setTime(TimeUtils.getLastOfthisMonth(cal));
        date.setText(TimeUtils.toYYYY_MM(cal.getTime()));
        // Old rows are dropped so the list only holds the newly shown month.
        dayList.clear();
        mList.removeAllViews();
        int i = 0;
        while (dayCal.before(lastDayCal)) {
            Day d = new Day();
            d.time = dayCal.getTimeInMillis();
            dayList.add(d);
            String index = TimeUtils.toYYYY_MM_DD(new Date(d.time));
            if (schedule.has(index)) {
                try {
                    // A stored value that is not an int leaves the day at 0.
                    d.puffs = schedule.getInt(index);
                } catch (JSONException e) {
                    d.puffs = 0;
                }
            }
            L.d(TAG, "day " + d);
            dayCal.add(Calendar.DATE, 1);
            // Row i is built from dayList index i, so each Day is added before its view is
            // requested.
            mList.addView(mAdapter.getView(i++, null, null));
        }
    }
}
