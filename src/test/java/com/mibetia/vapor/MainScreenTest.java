/*
 * Drives MainActivity through a connected Phone in Robolectric and checks both directions of the
 * device protocol. Frames fed in with receive must update the dashboard views and the stored
 * settings. Taps on controls must make the app write the expected frame. In every frame built here
 * the fourth byte is the payload length, so 0x02, 0x0D, 0, 5 comes before the five letters of
 * Vapor. Most checks compare the newest written frame, toast or dialog.
 */
package com.mibetia.vapor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mibetia.vapor.ui.MainActivity;
import com.mibetia.vapor.ui.ScanActivity;

import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final Phone phone = new Phone();

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static int resId(Drawable d) {
        // Robolectric records which drawable resource a Drawable was loaded from, so icons and
        // backgrounds can be compared by id.
        return shadowOf(d).getCreatedFromResId();
    }

    /** A live stop frame of now: 3.0 s at 25 W in power mode, with the given reason. */
    private void stop(int reason) {
        Calendar c = Calendar.getInstance();
        // The length 0x0F counts the 15 payload bytes that follow, starting with six for the date
        // and time with the year given as an offset from 2000. 0x0BB8 is 3000, which the test
        // expects to show as 3.0s.
        phone.receive(0x03, 0x07, 0, 0x0F, c.get(Calendar.YEAR) - 2000, c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND),
                2, 0x09, 0xC4, 2, 0x01, 0xF4, 0x0B, 0xB8, reason);
    }

    private int smokeLogs(MainActivity main) throws Exception {
        // Counts the entries of the JSON array stored under sp_smoke_log, reading an empty array
        // when nothing is stored.
        return new JSONArray(App.getmKV(main).getString("sp_smoke_log", "[]")).length();
    }

    private void confirm(Dialog dialog) {
        // Clicks the dialog's confirm button, then calls Phone.idle(50) before any written frame
        // is checked.
        dialog.findViewById(R.id.text_button_confirm).performClick();
        Phone.idle(50);
    }

    @Test
    public void tapOnListedDeviceConnectsAndReadsAll() throws Exception {
        phone.connect();
        assertEquals("Connected", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(Phone.frame(0x03, 0x14), phone.lastFrame());
    }

    @Test
    public void deviceFramesFillTheDashboard() throws Exception {
        MainActivity main = phone.connect();
        phone.receive(0x03, 0x14, 0x01, 0x0C, 2, 100, 50, 0, 0, 0x02, 0x3C, 200, 0, 1, 70, 1);
        // Numbers here are two bytes, high byte first: 0x00C8 is 200 degrees, 0x09C4 is 2500
        // hundredths shown as 25.0, 0x01F4 is 500 shown as 0.50, and 0, 5 gives five puffs today.
        phone.receive(0x03, 0x14, 0x02, 0x0E, 0, 1, 0x00, 0xC8, 0x09, 0xC4, 0x01, 0xF4, 0, 5, 0, 100, 0, 0x55);
        assertEquals("Mode: TI", text(main, R.id.choice_mode));
        assertEquals("200", text(main, R.id.tempVal));
        assertEquals("℃", text(main, R.id.tempUnit));
        assertEquals("25.0", text(main, R.id.powerVal));
        assertEquals("0.50", text(main, R.id.vaporVal));
        assertEquals("5", text(main, R.id.todayPuff));
        assertEquals(5, App.getmKV(main).getInt("today_puffs", -1));
        assertEquals("100", text(main, R.id.todayMaxPuff));
        assertEquals(R.drawable.battery100, resId(((TextView) main.findViewById(R.id.percent)).getCompoundDrawables()[0]));
        assertEquals(R.drawable.battery40, resId(((TextView) main.findViewById(R.id.percent_two)).getCompoundDrawables()[0]));

        // A later frame switches the mode: power mode shows -- for temperature, and 0x0BB8, which
        // is 3000, shows as 30.0.
        phone.receive(0x03, 0x06, 0, 0x0B, 12, 2, 0x01, 0xF4, 1, 0, 0xC8, 0x0B, 0xB8, 0, 0x55);
        assertEquals("Mode: Power", text(main, R.id.choice_mode));
        assertEquals("--", text(main, R.id.tempVal));
        assertEquals("30.0", text(main, R.id.powerVal));
        assertEquals("6", text(main, R.id.todayPuff));
        phone.receive(0x03, 0x15, 0, 0x08, 0x01, 0x9C, 90, 90, 0, 0, 0x09, 0xC4);
        // 0x019C is 412, shown as 4.12.
        assertEquals("4.12", text(main, R.id.voltageVal));
        // A stop with reason 0 adds one entry to the puff log.
        stop(0);
        assertEquals("3.0s", text(main, R.id.time));
        assertEquals(1, smokeLogs(main));
        assertEquals(2, App.getmKV(main).getInt("device_model_type", -1));
        assertEquals(6, App.getmKV(main).getInt("today_puffs", -1));
        assertEquals(12, App.getmKV(main).getInt("max_smoke_time", -1));
    }

    @Test
    public void stopFramesThatOnlyWarnAreNotLogged() throws Exception {
        MainActivity main = phone.connect();
        // Reason 9 only warns, giving a toast and no log entry, while reason 4 both warns and is
        // logged.
        stop(9);
        assertEquals("Puff limit reached", ShadowToast.getTextOfLatestToast());
        assertEquals(0, smokeLogs(main));
        stop(4);
        assertEquals("No atomizer", ShadowToast.getTextOfLatestToast());
        assertEquals(1, smokeLogs(main));
    }

    @Test
    public void readingsFromTheDeviceAreStoredPerDevice() throws Exception {
        MainActivity main = phone.connect();
        // A limit of 0 shows as No limit.
        phone.receive(0x03, 0x0B, 0, 0x02, 0, 0);
        assertEquals("No limit", text(main, R.id.todayMaxPuff));
        // 0x0096 is 150, shown with five decimals as 0.00150 and stored as 150 under
        // tcr_type_diy1.
        phone.receive(0x03, 0x21, 0x04, 0x02, 0x00, 0x96);
        assertEquals("0.00150", text(main, R.id.main_acticity_tcr_text));
        phone.receive(0x03, 0x22, 0x03, 0x02, 0x01, 0x2C);
        // Going by the checks below, the bytes after the first map in order to device_timeout 10,
        // time_format 2, screen_brightness 80, screen_dark_time 6, screen_off_time 12, bg 4 and
        // font 3.
        phone.receive(0x03, 0x23, 0, 0x08, 1, 10, 2, 80, 6, 12, 4, 3);
        KVCheck kv = new KVCheck(main);
        kv.is("tcr_type_diy1", 150).is("tfr_type_ss", 300).is("screen_brightness", 80).is("screen_dark_time", 6)
                .is("screen_off_time", 12).is("bg", 4).is("font", 3).is("device_timeout", 10).is("time_format", 2);
    }

    private static final class KVCheck {
        private final MainActivity main;

        KVCheck(MainActivity main) {
            this.main = main;
        }

        KVCheck is(String key, int value) {
            // The key doubles as the failure message, and -1 marks a missing key.
            assertEquals(key, value, App.getmKV(main).getInt(key, -1));
            return this;
        }
    }

    @Test
    public void framesSentTogetherEachKeepTheirOwnData() throws Exception {
        phone.connect();
        // Two sends in a row; both frames must come out intact and in order, the name before the
        // timeout.
        MainActivity.setName("Vapor");
        MainActivity.setTimeOut(15);
        Phone.idle(50);
        List<byte[]> sent = phone.vaporizer.written();
        assertArrayEquals(Phone.frame(0x02, 0x0D, 0, 5, 'V', 'a', 'p', 'o', 'r'), sent.get(sent.size() - 2));
        assertArrayEquals(Phone.frame(0x02, 0x05, 0, 1, 15), sent.get(sent.size() - 1));
    }

    @Test
    public void quickPowerSendsHundredthsBigEndian() throws Exception {
        MainActivity main = phone.connect();
        main.findViewById(R.id.powerSet).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.power_seek)).setProgress(20);
        confirm(dialog);
        // Slider progress 20 is expected to go out as 0x09C4, 2500 hundredths, and to show as
        // 25.0.
        assertArrayEquals(Phone.frame(0x02, 0x04, 0, 2, 0x09, 0xC4), phone.lastFrame());
        assertEquals("25.0", text(main, R.id.powerVal));
    }

    @Test
    public void quickTemperatureSendsUnitAndTemperature() throws Exception {
        MainActivity main = phone.connect();
        // The settings frame from the dashboard test, cut short, so the dialog opens with a
        // Celsius temperature of 200.
        phone.receive(0x03, 0x14, 0x02, 0x0E, 0, 1, 0x00, 0xC8, 0x09, 0xC4);
        main.findViewById(R.id.tempSet).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.power_seek)).setProgress(120);
        confirm(dialog);
        // Progress 120 is expected as unit byte 1 followed by 0x00DC, which is 220 degrees.
        assertArrayEquals(Phone.frame(0x02, 0x02, 0, 3, 1, 0x00, 0xDC), phone.lastFrame());
        assertEquals("220", text(main, R.id.tempVal));
    }

    @Test
    public void todaysPuffLimitIsSentShownAndSaved() throws Exception {
        MainActivity main = phone.connect();
        main.findViewById(R.id.setTodayMaxPuff).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.input_edit_text);
        // Empty input sends nothing: the dialog stays open and the newest frame is still the read
        // request from connect.
        input.setText("");
        confirm(dialog);
        assertTrue(dialog.isShowing());
        assertArrayEquals(Phone.frame(0x03, 0x14), phone.lastFrame());
        input.setText("300");
        confirm(dialog);
        assertFalse(dialog.isShowing());
        assertArrayEquals(Phone.frame(0x02, 0x0B, 0, 2, 0x01, 0x2C), phone.lastFrame());
        assertEquals("300", text(main, R.id.todayMaxPuff));
        assertEquals(300, App.getTodayMaxPuff());
    }

    @Test
    public void chosenBackgroundIsShownAndSaved() throws Exception {
        MainActivity main = phone.connect();
        main.findViewById(R.id.change_menu_background).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.main_screen_background_three).performClick();
        dialog.findViewById(R.id.view_screen_button_confirm).performClick();
        // The third background is stored as index 2.
        assertEquals(2, App.getmKV(main).getInt("my_laisim_value", -1));
        assertEquals(R.drawable.main_background_three, resId(main.findViewById(R.id.main_activity_background).getBackground()));
    }

    @Test
    public void backSendsDisconnectAndReturnsToScanning() throws Exception {
        MainActivity main = phone.connect();
        main.findViewById(R.id.back).performClick();
        Phone.idle(50);
        // Back writes a three-byte payload of 0xFE before the screen finishes and ScanActivity
        // starts.
        assertArrayEquals(Phone.frame(0x02, 0x17, 0, 3, 0xFE, 0xFE, 0xFE), phone.lastFrame());
        assertTrue(main.isFinishing());
        assertEquals(ScanActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void droppedLinkReconnectsAndTimesOutToScanning() throws Exception {
        MainActivity main = phone.connect();
        phone.vaporizer.drop();
        Phone.idle();
        // After the first drop, the progress dialog has been shown and is already gone, a second
        // Gatt has been opened, and the screen counts as connected again.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, shadowOf(phone.vaporizer.device).getBluetoothGatts().size());
        assertTrue(main.isConnected);

        phone.vaporizer.accept = false;
        phone.vaporizer.drop();
        // With reconnection refused, idling for 15000 must end in the timeout toast and a return
        // to ScanActivity.
        Phone.idle(15000);
        assertEquals("Connection timed out", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
        assertEquals(ScanActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
