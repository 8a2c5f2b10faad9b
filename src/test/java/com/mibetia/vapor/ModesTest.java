/*
 * Drives the output-mode screens of a connected app and checks the frames they write to
 * phone.vaporizer, the values they store and what the main screen then shows. Each test connects
 * its own Phone, then either opens the mode list from the main screen or picks a mode from the
 * mode pick dialog; frames from the device are fed in with Phone.receive. Frames are compared as
 * whole 20-byte arrays, so every byte after the expected ones must be zero.
 */
package com.mibetia.vapor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mibetia.vapor.common.KV;
import com.mibetia.vapor.common.UIHelper;
import com.mibetia.vapor.ui.MainActivity;
import com.mibetia.vapor.widget.ChartView;
import com.mibetia.vapor.widget.SeekView;
import com.mibetia.vapor.widget.SettingDIYModeDialog;
import com.mibetia.vapor.widget.SettingModeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ModesTest {

    /**
     * JUnit builds a new test instance for each test, so each test starts from a fresh Phone whose
     * constructor clears App's store and the live main screen.
     */
    private final Phone phone = new Phone();

    /**
     * Connects, feeds the READ_ALL reply, then opens the mode list; the 50 ms idle lets the list
     * screen's first frame go out before callers check it.
     */
    private MainActivity openModes() throws Exception {
        MainActivity main = phone.connect();
        // ALL_ONE: temperature limit 500 °F, other-mode power limit 60 W, one temperature and one power DIY
        phone.receive(0x03, 0x14, 0x01, 0x0F, 1, 90, 0, 0, 0, 0x01, 0xF4, 80, 0, 1, 60, 1);
        main.findViewById(R.id.vapor_setting).performClick();
        Phone.idle(50);
        return main;
    }

    private static void tapRow(Activity modes, int pos) {
        ListView list = modes.findViewById(R.id.setting_mode_list);
        // Goes through the list's item-click path with a freshly built row view, as a tap on that
        // row would.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, 0);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * setProgress reports to the bar's change listener with fromUser false, and these tests rely
     * on the dialogs reacting to that.
     */
    private static void setBar(Dialog d, int id, int progress) {
        ((SeekBar) d.findViewById(id)).setProgress(progress);
    }

    @Test
    public void temperatureModeRowSendsAndSavesItsSettings() throws Exception {
        MainActivity main = openModes();
        // Opening the list writes a read of the output mode, 0x03 then 0x0C.
        assertArrayEquals(Phone.frame(0x03, 0x0C), phone.lastFrame());
        Activity modes = Phone.next(main);
        assertEquals(6, ((ListView) modes.findViewById(R.id.setting_mode_list)).getAdapter().getCount());
        tapRow(modes, 2); // rows: Power, NI 200, TI, SS, DIY 1, DIY 4
        SettingModeDialog dialog = (SettingModeDialog) ShadowDialog.getLatestDialog();
        // These are bar positions, not values: temperature progress 188 shows as 400°F, power
        // progress 25 becomes 30 W and time progress 2 becomes 12, as the frame and stored string
        // below show.
        setBar(dialog, R.id.setting_mode_dialog_temp_seekbar, 188);
        setBar(dialog, R.id.setting_mode_dialog_wattge_seekbar, 25);
        setBar(dialog, R.id.setting_mode_dialog_worktime_seekbar, 2);
        assertEquals("400°F", ((TextView) dialog.findViewById(R.id.setting_mode_dialog_temp_seekbar_data)).getText().toString());
        dialog.findViewById(R.id.setting_mode_dialog_back).performClick();
        Phone.idle(50);
        // 0x0190 is 400, the time 12 follows, and 0x0BB8 is 3000, the 30 W in hundredths.
        assertArrayEquals(Phone.frame(0x02, 0x0C, 0x00, 0x06, 0x00, 0x01, 0x90, 12, 0x0B, 0xB8), phone.lastFrame());
        KV kv = App.getmKV(main);
        assertEquals(0, kv.getInt("device_model_type", -1));
        // The temperature is kept in Celsius: (400 − 32) × 5 / 9 is 204.4, stored as 204 beside 30
        // W and 12.
        assertEquals("204#30#12", kv.getString("sp_model_type_ti_value", ""));
        // The main screen shows the chosen Fahrenheit value rather than the stored Celsius one.
        assertEquals("400", text(main, R.id.tempVal));
        assertEquals("30.0", text(main, R.id.powerVal));
    }

    @Test
    public void diyRowSendsTheCurveOfItsBars() throws Exception {
        MainActivity main = openModes();
        Activity modes = Phone.next(main);
        // Row 5 is DIY 4; the extra idle lets queued work settle before the dialog is fetched.
        tapRow(modes, 5);
        Phone.idle();
        SettingDIYModeDialog dialog = (SettingDIYModeDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ib_icon)).setText("20");
        View bar = dialog.findViewById(R.id.vertical_Seekbar0); // dragged to half height: progress 50
        // A real touch rather than setProgress, so the bar's touch path runs; after it the curve's
        // ChartView is in place.
        Phone.touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() / 2f);
        assertTrue(((ViewGroup) dialog.findViewById(R.id.rela)).getChildAt(0) instanceof ChartView);
        setBar(dialog, R.id.vertical_Seekbar3, 75);
        setBar(dialog, R.id.vertical_Seekbar6, 100);
        setBar(dialog, R.id.vertical_Seekbar9, 25);
        dialog.findViewById(R.id.setting_mode_dialog_back).performClick();
        Phone.idle(50);
        // Ten points follow cmd2 0x07 and length 0x0A; each set bar gives 20 plus four fifths of
        // its progress (50→60, 75→80, 100→100, 25→40), and each untouched bar gives 20.
        assertArrayEquals(Phone.frame(0x02, 0x0C, 0x07, 0x0A, 60, 20, 20, 80, 20, 20, 100, 20, 20, 40), phone.lastFrame());
        KV kv = App.getmKV(main);
        assertEquals(7, kv.getInt("device_model_type", -1));
        // The first field is the number typed into ib_icon; both stored curves hold eleven
        // numbers, one more than the frame.
        assertEquals("20#3#36.9#36.2#36.2#37.25#36.2#36.2#37.6#36.2#36.2#36.55#36.2", kv.getString("sp_model_type_diy4", ""));
        assertEquals("60#20#20#80#20#20#100#20#20#40#20", kv.getString("sp_model_type_diy4_value", ""));
        tapRow(modes, 5); // reopened, the bars stand where they were left
        Phone.idle();
        dialog = (SettingDIYModeDialog) ShadowDialog.getLatestDialog();
        // The reopened bars read back as progress 75 and 25, the inverse of the mapping above
        // applied to 80 and 40.
        assertEquals(75, ((SeekBar) dialog.findViewById(R.id.vertical_Seekbar3)).getProgress());
        assertEquals(25, ((SeekBar) dialog.findViewById(R.id.vertical_Seekbar9)).getProgress());
    }

    @Test
    public void diyModeFrameScalesDevicePointsIntoTheStoredCurve() throws Exception {
        MainActivity main = phone.connect();
        // An output-mode frame from the device for DIY 4 (cmd2 0x07) with ten points, only the
        // first four non-zero; no dialog is opened.
        phone.receive(0x03, 0x0C, 0x07, 0x0A, 90, 85, 45, 5, 0, 0, 0, 0, 0, 0);
        assertEquals("5#3#37.6#37.6#36.9#36.2#36.2#36.2#36.2#36.2#36.2#36.2#0", App.getmKV(main).getString("sp_model_type_diy4", ""));
        // The main screen shows 90.0, the value of the first point.
        assertEquals("90.0", text(main, R.id.powerVal));
        assertEquals("DIY 4", text(main, R.id.choice_mode));
    }

    private static void pickMode(MainActivity main, String tag) {
        // Shows the mode pick dialog and clicks the option whose view tag matches; in these tests
        // "2" leads to the power screen and "1" to the temperature screen.
        UIHelper.showModePickDialog(main, main.handler);
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(tag).performClick();
    }

    @Test
    public void powerPickOpensPowerScreenWhoseOkSendsWattsAndTime() throws Exception {
        MainActivity main = phone.connect();
        pickMode(main, "2");
        Activity power = Phone.next(main);
        // The soft preset gives 25 W, and time progress 3 becomes 8, the last byte of the frame.
        power.findViewById(R.id.soft).performClick();
        ((SeekView) power.findViewById(R.id.timeSeek)).seekBar.setProgress(3);
        power.findViewById(R.id.toolbar_action).performClick();
        Phone.idle(50);
        // Power mode write: cmd2 0x02 with two data bytes, watts then time.
        assertArrayEquals(Phone.frame(0x02, 0x0C, 0x02, 0x02, 25, 8), phone.lastFrame());
        // The power limit is stored in hundredths of a watt, so 25 W is 2500.
        assertEquals(2500, App.getmKV(main).getInt("power_limit", 0));
        assertEquals("25.0", text(main, R.id.powerVal));
    }

    @Test
    public void temperaturePickOpensTemperatureScreenWhoseOkSendsTheTemperature() throws Exception {
        MainActivity main = phone.connect();
        pickMode(main, "1");
        Activity temp = Phone.next(main);
        // The normal preset gives 392°F, sent as 0x0188 and stored under ni_limit as its Celsius
        // value 200.
        temp.findViewById(R.id.normal).performClick();
        ((SeekView) temp.findViewById(R.id.powerSeeker)).seekBar.setProgress(25);
        temp.findViewById(R.id.toolbar_action).performClick();
        Phone.idle(50);
        assertArrayEquals(Phone.frame(0x02, 0x0C, 0x01, 0x05, 0x00, 0x01, 0x88, 10, 30), phone.lastFrame());
        assertEquals(200, App.getmKV(main).getInt("ni_limit", 0));
        assertEquals("392", text(main, R.id.tempVal));
        assertEquals("Mode: NI", text(main, R.id.choice_mode));
        SeekView time = temp.findViewById(R.id.timeSeek);
        time.setCurrent(15);
        time.setMin(12); // a higher floor keeps the value shown
        assertEquals(15, time.getCurrent());
    }
}
