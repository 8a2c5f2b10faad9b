/*
 * Shows stored smoke log entries one calendar day at a time, with controls to step between days,
 * clear the log, request a sync and pull to refresh. The log is kept as a JSON array string under
 * sp_smoke_log in the app's key-value store and parsed into logs. page filters logs to the day
 * held in cal, sorts the matches into mRecords and tells the adapter to redraw. Each control
 * reloads or changes logs or cal and then calls page again.
 */
package com.mibetia.vapor.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mibetia.vapor.App;
import com.mibetia.vapor.R;
import com.mibetia.vapor.adapter.RecordAdapter;
import com.mibetia.vapor.bean.SmokeLog;
import com.mibetia.vapor.common.T;
import com.mibetia.vapor.common.TimeUtils;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class HistoryChartActivity extends BasicActivity {
    final String TAG = HistoryChartActivity.class.getName();

    ListView mList;
    RecordAdapter mAdapter;
    TextView date;
    Button clear;
    Gson gson = new Gson();
    /**
     * Backing list shared with RecordAdapter; page clears and refills it in place, so the adapter
     * is notified after each refill.
     */
    List<SmokeLog> mRecords = new LinkedList<>();
    PtrClassicFrameLayout ptr;

    JSONArray logs;
    /**
     * Day being shown; it starts at the current time, prev and next shift it by whole days, and
     * page restores its time of day.
     */
    Calendar cal = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_history);
        // Must run before historyChartActivityTitle, which uses the toolbar views it looks up.
        initToolBar();
        initView();
        historyChartActivityTitle();
    }

    private RelativeLayout prev, next;

    protected void initView() {
        mList = (ListView) findViewById(R.id.mList);
        prev = (RelativeLayout) findViewById(R.id.prev_relativelayout_history);
        next = (RelativeLayout) findViewById(R.id.next_relativelayout_history);
        date = (TextView) findViewById(R.id.date);
        clear = (Button) findViewById(R.id.clear);
        ptr = (PtrClassicFrameLayout) findViewById(R.id.ptr);
        ptr.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                try {
                    // On a parse error logs keeps its previous contents, and the list is still
                    // repaged and the refresh indicator stopped.
                    logs = new JSONArray(App.getmKV(HistoryChartActivity.this).getString("sp_smoke_log", "[]"));
                } catch (JSONException e) {
                }
                page(cal);
            }
        });
        mAdapter = new RecordAdapter(mRecords, this);
        mList.setAdapter(mAdapter);
        try {
            logs = new JSONArray(App.getmKV(this).getString("sp_smoke_log", "[]"));
        } catch (JSONException e) {
            // Falls back to an empty array so page can still run and show no records.
            logs = new JSONArray();
            e.printStackTrace();
        }
        page(cal);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears both the stored key and the in-memory copy, so the shown day goes blank.
                App.getmKV(HistoryChartActivity.this).remove("sp_smoke_log").commit();
                logs = new JSONArray();
                page(cal);
            }
        });
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calendar.add rolls over month and year, so the first of a month minus one day
                // gives the last day of the previous month.
                cal.add(Calendar.DAY_OF_MONTH, -1);
                page(cal);
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cal.add(Calendar.DAY_OF_MONTH, 1);
                page(cal);
            }
        });

        findViewById(R.id.sync).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                T.showShort(HistoryChartActivity.this, R.string.sync);
                // Only requests the sync; this handler does not repage the list itself.
                MainActivity.callSyncSmokeLog();
            }
        });
    }

    // Shows the logs of the given calendar day and restores the calendar afterwards
    private void page(Calendar cal) {
        // Saved so the calendar can be put back at the end, because the truncation and day
        // arithmetic below move cal.
        Date record = cal.getTime();
        // The label is read before truncation, which changes only the time and not the date.
        date.setText(TimeUtils.toYYYY_MM_DD(cal.getTime()));
        // The window is 00:00:00.000 to 23:59:59.999 the same day, with both ends inclusive.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long start = cal.getTimeInMillis();
        // Calendar arithmetic, so days of other lengths still end at the next midnight minus one
        // millisecond.
        cal.add(Calendar.DAY_OF_MONTH, 1);
        // Example: with cal at 14:30 on some day, start is that day's 00:00:00.000 and end is
        // 23:59:59.999, so an entry at exactly the next midnight falls on the next day.
        cal.add(Calendar.MILLISECOND, -1);
        long end = cal.getTimeInMillis();
        mRecords.clear();
        for (int i = 0; i < logs.length(); i++) {
            try {
                // Each element is read with getString and parsed by Gson; its time is compared in
                // the same milliseconds as start and end.
                SmokeLog l = gson.fromJson(logs.getString(i), SmokeLog.class);
                if (l.time <= end && l.time >= start) {
                    mRecords.add(l);
                }
            } catch (JSONException e) {
            }
        }
        // No comparator is given, so this uses SmokeLog's own natural ordering.
        Collections.sort(mRecords);
        mAdapter.notifyDataSetChanged();
        // Stops the pull-to-refresh indicator started by onRefreshBegin.
        if (ptr != null)
            ptr.refreshComplete();
        // Restores the original instant, so the next prev or next step starts from the same time
        // of day.
        cal.setTime(record);
    }
}
