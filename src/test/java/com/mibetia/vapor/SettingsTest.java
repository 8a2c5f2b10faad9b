/*
 * Checks the settings screen reached from the connected main screen: each row opens a dialog, and
 * confirming it writes one frame to the device, stores a value and updates the row or the main
 * screen. The @Before step connects a fresh Phone and opens the screen, and the helpers tap a row
 * and take the latest dialog, click a dialog button, and read a row's text or a stored int. Some
 * tests first feed a device frame with Phone.receive so that the dialog starts from the device's
 * values. The time tests use the real clock, and one of them moves the default time zone.
 */
package com.mibetia.vapor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mibetia.vapor.ui.MainActivity;
import com.mibetia.vapor.ui.SettingActivity;
import com.mibetia.vapor.ui.VersionActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Phone phone;
    private MainActivity main;
    private SettingActivity settings;

    @Before
    public void openSettings() throws Exception {
        phone = new Phone();
        main = phone.connect();
        main.findViewById(R.id.setting).performClick();
        settings = Phone.next(main);
        // Lets the settings screen's queued work run before any test taps a row.
        Phone.idle(600);
    }

    /**
     * Taps a settings row and returns the newest dialog after 100 ms; the tests rely on the row
     * having opened one.
     */
    private Dialog tap(int row) {
        settings.findViewById(row).performClick();
        Phone.idle(100);
        return ShadowDialog.getLatestDialog();
    }

    private void click(Dialog dialog, int button) {
        dialog.findViewById(button).performClick();
        Phone.idle(50);
    }

    private String row(int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    private int stored(String key) {
        // Gives -1 for a key that was never stored.
        return App.getmKV(settings).getInt(key, -1);
    }

    @Test
    public void deviceNameRefusesEmptyAndOverTwelveUtf8BytesAndSendsAGoodOne() {
        Dialog dialog = tap(R.id.setName_LinearLayout);
        EditText name = dialog.findViewById(R.id.input_edit_text);
        int sent = phone.vaporizer.written().size();
        // The empty name, and five CJK characters of three UTF-8 bytes each (15 in all), are
        // refused: the dialog stays open and nothing is written.
        for (String bad : new String[] { "", "\u7535\u5b50\u70df\u7535\u5b50" }) {
            name.setText(bad);
            click(dialog, R.id.text_button_confirm);
            assertTrue(dialog.isShowing());
            assertEquals(sent, phone.vaporizer.written().size());
        }
        // Exactly twelve ASCII bytes, the longest name accepted, sent with length 12.
        name.setText("Vapor-Lounge");
        click(dialog, R.id.text_button_confirm);
        assertFalse(dialog.isShowing());
        assertArrayEquals(Phone.frame(0x02, 0x0D, 0, 12, 'V', 'a', 'p', 'o', 'r', '-', 'L', 'o', 'u', 'n', 'g', 'e'),
                phone.lastFrame());
        assertEquals("Vapor-Lounge", row(R.id.setName));
    }

    @Test
    public void temperatureUnitSwitchesBetweenFahrenheitAndCentigrade() {
        Dialog dialog = tap(R.id.setUnit_LinearLayout);
        dialog.findViewById(R.id.temp_f).performClick();
        click(dialog, R.id.text_button_confirm);
        // The unit goes out as an ASCII letter, 0x46 'F' or 0x43 'C'; Fahrenheit is stored as 0
        // and Centigrade as 1.
        assertArrayEquals(Phone.frame(0x02, 0x20, 0, 1, 0x46), phone.lastFrame());
        assertEquals("Fahrenheit", row(R.id.setUnit));
        assertEquals(0, stored("device_temp_unit"));

        dialog = tap(R.id.setUnit_LinearLayout);
        dialog.findViewById(R.id.temp_c).performClick();
        click(dialog, R.id.text_button_confirm);
        assertArrayEquals(Phone.frame(0x02, 0x20, 0, 1, 0x43), phone.lastFrame());
        assertEquals("Centigrade", row(R.id.setUnit));
        assertEquals(1, stored("device_temp_unit"));
    }

    @Test
    public void autoOffSendsTheChosenMinutes() {
        Dialog dialog = tap(R.id.setTimeOut_LinearLayout);
        ((SeekBar) dialog.findViewById(R.id.power_seek)).setProgress(10);
        // Progress 10 is sent, shown and stored as 15 minutes.
        click(dialog, R.id.text_button_confirm);
        assertArrayEquals(Phone.frame(0x02, 0x05, 0, 1, 15), phone.lastFrame());
        assertEquals("15min", row(R.id.setTimeOut));
        assertEquals(15, stored("device_timeout"));
    }

    private static byte[] timeFrame(Calendar c) {
        // The expected clock frame: two-digit year, month counted from 1, day, hour of day, minute
        // and second, then 0 for the 24-hour format.
        return Phone.frame(0x02, 0x10, 0, 7, c.get(Calendar.YEAR) % 100, c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
                c.get(Calendar.SECOND), 0);
    }

    private static View okButton(Dialog dialog) {
        ArrayList<View> found = new ArrayList<View>();
        // Finds the OK button by its text and takes the first view that matches.
        dialog.getWindow().getDecorView().findViewsWithText(found, "OK", View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    @Test
    public void deviceTimeSendsNowIn24HourFormat() {
        phone.receive(0x03, 0x23, 0, 8, 1, 10, 0, 100, 5, 5, 1, 1);
        Calendar before = Calendar.getInstance();
        Dialog dialog = tap(R.id.setTime_LinearLayout);
        okButton(dialog).performClick();
        Calendar after = Calendar.getInstance();
        Phone.idle(50);
        byte[] sent = phone.lastFrame(), openedThenClicked = timeFrame(before);
        // The second can tick between opening and clicking, so three frames are accepted: all from
        // before, all from after, or before with after's second; the failure message prints the
        // frame that was sent.
        openedThenClicked[9] = (byte) after.get(Calendar.SECOND);
        assertTrue(Arrays.toString(sent), Arrays.equals(timeFrame(before), sent) || Arrays.equals(timeFrame(after), sent)
                || Arrays.equals(openedThenClicked, sent));
        assertFalse(dialog.isShowing());
    }

    /** Turns a picker as a finger would, so its listener hears of it. */
    private static void pick(Dialog dialog, int id, int value) throws Exception {
        // NumberPicker.setValue does not notify its OnValueChangeListener, but the private
        // setValueInternal with notify true does, as a turn by a finger would.
        Method turn = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        turn.setAccessible(true);
        turn.invoke(dialog.findViewById(id), value, true);
    }

    @Test
    public void deviceTimeIn12HourModesSendsTheAfternoonHourAndAValidDay() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Finds a GMT offset that puts local time near 15:30. System.currentTimeMillis() / 60000 %
        // 1440 is the UTC minute of the day; adding 2160, taking % 1440 and subtracting 720 keeps
        // the offset between −12 h and +12 h. At 10:00 UTC, (930 − 600 + 2160) % 1440 − 720 is
        // 330, so the zone is GMT+05:30.
        int minutes = (int) ((15 * 60 + 30 - System.currentTimeMillis() / 60000 % 1440 + 2160) % 1440) - 720;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", minutes < 0 ? "-" : "+",
                Math.abs(minutes) / 60, Math.abs(minutes) % 60))); // about half past three in the afternoon
        try {
            Dialog dialog = tap(R.id.setTime_LinearLayout); // opens in 24H
            View left = dialog.findViewById(R.id.iv_left);
            // A down then an up on the left arrow switches the dialog from 24H to the PM display.
            Phone.touch(left, MotionEvent.ACTION_DOWN, 1, 1);
            Phone.touch(left, MotionEvent.ACTION_UP, 1, 1);
            assertEquals("PM", ((TextView) dialog.findViewById(R.id.np_pm)).getText().toString());
            okButton(dialog).performClick();
            Phone.idle(50);
            // In 12-hour mode the afternoon hour still goes out as 15.
            assertEquals(15, phone.lastFrame()[7]);

            dialog = tap(R.id.setTime_LinearLayout); // opens in PM, the mode last chosen
            // The hour picker shows 3, which is 15 in PM.
            assertEquals(3, ((NumberPicker) dialog.findViewById(R.id.np_hour)).getValue());
            // These picks go through the listener path; month 1 and day 31 come first, then month
            // 2, so the day has to fall back to a valid one.
            pick(dialog, R.id.np_hour, 12); // noon
            pick(dialog, R.id.np_mon, 1);
            pick(dialog, R.id.np_day, 31);
            pick(dialog, R.id.np_mon, 2);
            okButton(dialog).performClick();
            Phone.idle(50);
            // Bytes 5 to 7 are month, day and hour: February, the 28th and noon as 12.
            assertArrayEquals(new byte[] { 2, 28, 12 }, Arrays.copyOfRange(phone.lastFrame(), 5, 8));
        } finally {
            // Restores the zone so that later tests see the original one.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void screenSendsTheStoredValuesWithTheNewBrightness() {
        // A device reply with brightness 80; the four values after it reappear unchanged in the
        // screen frame that is sent.
        phone.receive(0x03, 0x23, 0, 8, 1, 10, 0, 80, 7, 12, 5, 3);
        Dialog dialog = tap(R.id.setSceen_LinearLayout);
        ((SeekBar) dialog.findViewById(R.id.setBrightness)).setProgress(40);
        // Brightness progress 40 is sent and stored as 50.
        click(dialog, R.id.view_screen_button_confirm);
        assertArrayEquals(Phone.frame(0x02, 0x18, 0, 5, 50, 7, 12, 5, 3), phone.lastFrame());
        assertEquals(50, stored("screen_brightness"));
    }

    private SeekBar rowBar(Dialog dialog, int position) {
        // Rows are reached with getChildAt, so they must already be laid out, and positions count
        // from the first child shown.
        ListView list = dialog.findViewById(R.id.list_tcr_tfr_set);
        return list.getChildAt(position).findViewById(R.id.tcr_tfr_seekbar);
    }

    @Test
    public void tcrOfTheActiveDiyModeGoesOutOnBack() {
        // A READ_ALL reply whose first data byte, 5, selects DIY 2, the mode whose TCR the dialog
        // edits.
        phone.receive(0x03, 0x14, 0x02, 14, 5, 1, 0, 200, 0x07, 0xD0, 0, 0, 0, 0, 0, 0, 0, 150);
        settings.findViewById(R.id.setTcr_LinearLayout).performClick();
        Phone.idle(30);
        // Opening the TCR row first writes a read with cmd 0x21; the 700 ms idle lets the dialog
        // appear without any reply.
        assertArrayEquals(Phone.frame(0x03, 0x21), phone.lastFrame());
        Phone.idle(700);
        Dialog dialog = ShadowDialog.getLatestDialog();
        SeekBar bar = rowBar(dialog, 1); // the dialog is wide enough for a finger to reach the middle
        Phone.touch(bar, MotionEvent.ACTION_DOWN, 0, 5);
        Phone.touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, 5);
        Phone.touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f, 5);
        // Dragging from the left edge to the middle lands near 375, allowing 40 either way.
        assertEquals(375, bar.getProgress(), 40);
        bar.setProgress(250);
        click(dialog, R.id.set_tcr_tfr_back);
        // Progress 250 goes out as 0x012C, which is 300, for mode 5, and is stored under the DIY 2
        // key.
        assertArrayEquals(Phone.frame(0x02, 0x21, 5, 2, 0x01, 0x2C), phone.lastFrame());
        assertEquals(300, stored("tcr_type_diy2"));
        // The main screen shows 300 as 0.00300, in units of 1/100000.
        assertEquals("0.00300", ((TextView) main.findViewById(R.id.main_acticity_tcr_text)).getText().toString());
    }

    @Test
    public void tfrReadFromTheDeviceIsEditedAndSentInHundredths() {
        phone.receive(0x03, 0x14, 0x02, 14, 3, 1, 0, 200, 0x07, 0xD0);
        settings.findViewById(R.id.setTfr_LinearLayout).performClick();
        Phone.idle(30);
        assertArrayEquals(Phone.frame(0x03, 0x22), phone.lastFrame());
        // The device's reply for mode 3 carries 0x012C, which is 300.
        phone.receive(0x03, 0x22, 3, 2, 0x01, 0x2C);
        Phone.idle(700);
        Dialog dialog = ShadowDialog.getLatestDialog();
        SeekBar ss = rowBar(dialog, 2);
        // 300 shows as progress 100 on this row, and progress 157 is stored as 357.
        assertEquals(100, ss.getProgress());
        ss.setProgress(157);
        click(dialog, R.id.set_tcr_tfr_back);
        assertArrayEquals(Phone.frame(0x02, 0x22, 3, 2, 0x01, 0x5E), phone.lastFrame());
        assertEquals(357, stored("tfr_type_ss"));
    }

    @Test
    public void tfrRowsShowThousandthsOfAnOhmWithTwoDecimals() {
        // Two TFR replies: 0x03E8 = 1000 for mode 0 before the dialog opens, and 0x041A = 1050 for
        // mode 3 after it opens.
        phone.receive(0x03, 0x22, 0, 2, 0x03, 0xE8);
        phone.receive(0x03, 0x14, 0x02, 14, 3, 1, 0, 200, 0x07, 0xD0);
        settings.findViewById(R.id.setTfr_LinearLayout).performClick();
        Phone.idle(30);
        phone.receive(0x03, 0x22, 3, 2, 0x04, 0x1A);
        Phone.idle(700);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list_tcr_tfr_set);
        // Values are thousandths of an ohm shown with two decimals, so 1000 is 1.00Ω and 1050 is
        // 1.05Ω.
        assertEquals("1.00Ω", ((TextView) list.getChildAt(0).findViewById(R.id.setting_tcr_tfr_data)).getText().toString());
        assertEquals("1.05Ω", ((TextView) list.getChildAt(2).findViewById(R.id.setting_tcr_tfr_data)).getText().toString());
    }

    @Test
    public void factoryRestoreSendsRst() {
        Dialog dialog = tap(R.id.setRestore_LinearLayout);
        click(dialog, R.id.text_button_confirm);
        // Factory restore sends the ASCII text RST with length 3.
        assertArrayEquals(Phone.frame(0x02, 0x19, 0, 3, 'R', 'S', 'T'), phone.lastFrame());
    }

    @Test
    public void versionRowOpensVersionScreenWithManifestVersionName() throws Exception {
        // The row shows the version name from the manifest, and the version screen puts "Version"
        // in front of it.
        assertEquals("1.0.1", row(R.id.version));
        settings.findViewById(R.id.setVersion_LinearLayout).performClick();
        VersionActivity version = Phone.next(settings);
        assertEquals("Version 1.0.1", ((TextView) version.findViewById(R.id.version)).getText().toString());
    }
}
