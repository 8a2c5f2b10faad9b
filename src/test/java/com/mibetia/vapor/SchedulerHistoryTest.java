/*
 * Checks the scheduler and history screens opened from the connected main screen: the batch fill
 * of the month's daily puff limits, today's limit written to the device, every day saved as JSON,
 * and puff logs that arrive in stop and synced frames, listed by day and cleared. puff builds
 * those device frames dated today, so the tests need no fixed date.
 */
package com.mibetia.vapor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mibetia.vapor.common.TimeUtils;
import com.mibetia.vapor.ui.MainActivity;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SchedulerHistoryTest {

    private final Phone phone = new Phone();
    /**
     * Read once per test; the scheduler test moves its day while it checks the saved entries.
     */
    private final Calendar now = Calendar.getInstance();

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static Activity open(MainActivity main, int id) throws Exception {
        main.findViewById(id).performClick();
        return Phone.next(main);
    }

    /** A stop (0x07) or synced (0x16) frame at hour:00:00 today: 0.456 Ω, 3.5 s. */
    private int[] puff(int cmd, int hour, int kind, int value, int mode) {
        // Values over 255 are split into two bytes, which Phone.frame cuts to 8 bits: 2563 becomes
        // 0x0A, 0x03. The last four bytes are 0x01C8 (456) and 0x0DAC (3500), the resistance and
        // time named above.
        return new int[] {0x03, cmd, 0, 15, now.get(Calendar.YEAR) - 2000, now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DAY_OF_MONTH), hour, 0, 0, kind, value >> 8, value, mode, 0x01, 0xC8, 0x0D, 0xAC};
    }

    private static ListView rows(Activity history) {
        return history.findViewById(R.id.mList);
    }

    @Test
    public void batchFillAndTodaysEditAreSavedAndTodaysLimitSent() throws Exception {
        MainActivity main = phone.connect();
        Activity scheduler = open(main, R.id.scheduler_setting);
        int days = now.getActualMaximum(Calendar.DAY_OF_MONTH);
        int today = now.get(Calendar.DAY_OF_MONTH);
        LinearLayout list = scheduler.findViewById(R.id.mList);
        assertEquals(days, list.getChildCount());
        scheduler.findViewById(R.id.batchSet).performClick();
        Dialog plan = ShadowDialog.getLatestDialog();
        ((EditText) plan.findViewById(R.id.dailyMaxPuff)).setText("100");
        ((EditText) plan.findViewById(R.id.increasePuff)).setText("");
        // An empty increase is refused, so confirm leaves the dialog open.
        plan.findViewById(R.id.plan_button_confirm).performClick();
        assertTrue(plan.isShowing());
        ((EditText) plan.findViewById(R.id.increasePuff)).setText("10");
        plan.findViewById(R.id.plan_button_confirm).performClick();
        Phone.idle();
        // Day d gets 100 + 10 × (d − 1), which is 90 + 10 × d; in a 30-day month the last row
        // shows 390.
        assertEquals(String.valueOf(90 + 10 * days), text(list.getChildAt(days - 1), R.id.puff));
        ((EditText) list.getChildAt(today - 1).findViewById(R.id.puff)).setText("7");
        ((EditText) list.getChildAt(today % days).findViewById(R.id.puff)).setText("99999999999"); // keeps its fill
        // Before saving, today's row was set to 7, and the next row (today % days, which is the
        // first row on the last day) to a number too big for an int, which leaves that row at its
        // fill.
        scheduler.findViewById(R.id.toolbar_action).performClick();
        Phone.idle(50);
        // Only today's limit goes out: cmd 0x0B with the two bytes 0 and 7.
        assertArrayEquals(Phone.frame(0x02, 0x0B, 0x00, 0x02, 0, 7), phone.lastFrame());
        assertEquals("7", text(main.getWindow().getDecorView(), R.id.todayMaxPuff));
        JSONObject saved = new JSONObject(App.getmKV(main).getString("sp_scheduler", ""));
        assertEquals(days, saved.length());
        // Each day is keyed by TimeUtils.toYYYY_MM_DD of its date; today holds the edited 7 and
        // every other day keeps its fill.
        for (int d = 1; d <= days; d++) {
            now.set(Calendar.DAY_OF_MONTH, d);
            assertEquals(d == today ? 7 : 90 + 10 * d, saved.getInt(TimeUtils.toYYYY_MM_DD(now.getTime())));
        }
    }

    @Test
    public void stopFrameIsListedOnItsDayOnlyAndClearEmptiesHistory() throws Exception {
        MainActivity main = phone.connect();
        // Kind 2, value 2563 and mode 2 at noon; the main screen shows the 3.5 s time.
        phone.receive(puff(0x07, 12, 2, 2563, 2));
        assertEquals("3.5s", text(main.getWindow().getDecorView(), R.id.time));
        Activity history = open(main, R.id.history);
        ListView list = rows(history);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(TimeUtils.toYYYY_MM_DD(now.getTime()) + " 12:00:00", text(row, R.id.time));
        // 0.456 Ω shows with two decimals and 2563 shows as 25.6 W.
        assertEquals("Power   Resistance:0.46Ω     Power:25.6W     3.5S", text(row, R.id.detail));
        // The previous day has no log, and moving forward to today lists it again.
        history.findViewById(R.id.prev_relativelayout_history).performClick();
        assertEquals(0, list.getAdapter().getCount());
        history.findViewById(R.id.next_relativelayout_history).performClick();
        assertEquals(1, list.getAdapter().getCount());
        history.findViewById(R.id.clear).performClick();
        assertEquals(0, list.getAdapter().getCount());
        // Clearing removes the stored log key as well as the rows.
        assertFalse(App.getmKV(main).contains("sp_smoke_log"));
    }

    @Test
    public void syncAsksTheDeviceAndASyncedLogIsStored() throws Exception {
        MainActivity main = phone.connect();
        open(main, R.id.history).findViewById(R.id.sync).performClick();
        Phone.idle(50);
        // Sync writes a read request with cmd 0x16.
        assertArrayEquals(Phone.frame(0x03, 0x16), phone.lastFrame());
        phone.receive(puff(0x16, 13, 1, 200, 0));
        // A fresh history screen is opened, so the row it lists comes from what was stored.
        ListView list = rows(open(main, R.id.history));
        assertEquals(1, list.getAdapter().getCount());
        // Kind 1 with value 200 shows as a TI temperature in °C.
        assertEquals("TI   Resistance:0.46Ω     Temperature:200°C     3.5S",
                text(list.getAdapter().getView(0, null, list), R.id.detail));
    }
}
