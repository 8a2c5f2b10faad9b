/*
 * Checks app rules that need no device: how BLEFrame lays out its 20 bytes, DataUtil's hex and
 * byte conversions, TimeUtils' time array and month bounds, the ConfigDao keys and saved limits
 * for each model type, and App's temperature conversion and daily puff limit. The @Before step
 * gives App a device store named "rules", so the store-backed helpers have one to read and write.
 */
package com.mibetia.vapor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.mibetia.vapor.common.BLEFrame;
import com.mibetia.vapor.common.TimeUtils;
import com.mibetia.vapor.common.ble.util.DataUtil;
import com.mibetia.vapor.dao.ConfigDao;
import com.mibetia.vapor.ui.MainActivity;
import com.mibetia.vapor.widget.SettingModeDialog;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void deviceStore() {
        App.setmKV(app, "rules", 0);
    }

    @Test
    public void frameHoldsOpCommandsLengthFifteenDataBytesAndCrc() {
        byte[] data = new byte[17];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i + 1);
        }
        byte[] frame = new BLEFrame.Builder(BLEFrame.OP.OP_WRITE, BLEFrame.CMD1.OUTPUT_MODE)
                .setCMD2(BLEFrame.CMD2.DIY4_SET).setData(data).setCRC8((byte) 0x5A).create().getByteFrame();
        // The layout is op, cmd1, cmd2, length, then the data cut to 15 bytes and the CRC last;
        // the length byte keeps 17 although only bytes 1 to 15 fit.
        assertArrayEquals(new byte[] { 2, 0x0C, 7, 17, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 0x5A }, frame);
        // Without cmd2, data or a CRC, those bytes stay zero.
        assertArrayEquals(Phone.frame(3, 0x14), new BLEFrame.Builder(BLEFrame.OP.OP_READ, BLEFrame.CMD1.READ_ALL).create().getByteFrame());
    }

    @Test
    public void dataConversions() {
        // An odd-length string is read as if it had a leading 0, so "ABC" becomes 0x0A, 0xBC.
        assertArrayEquals(new byte[] { 0x0A, (byte) 0xBC }, DataUtil.hexToByteArray("ABC"));
        assertArrayEquals(new byte[] { 2, 1 }, DataUtil.hexToReversedByteArray("0102"));
        assertEquals("0A FF ", DataUtil.byteArrayToHex(new byte[] { 0x0A, (byte) 0xFF }));
        assertEquals("", DataUtil.byteArrayToHex(null));
        // Bytes are read big-endian and unsigned: 0x012C is 300 and 0xFFFF is 65535, while a lone
        // byte counts as the high byte, giving 256.
        assertEquals(300, DataUtil.raw2RecordVal(new byte[] { 0x01, 0x2C }));
        assertEquals(65535, DataUtil.raw2RecordVal(new byte[] { (byte) 0xFF, (byte) 0xFF }));
        assertEquals(256, DataUtil.raw2RecordVal(new byte[] { 0x01 }));
        assertEquals("10000001", DataUtil.byteToBinaryString((byte) 0x81));
    }

    @Test
    public void timeArrayAndMonthBounds() {
        App.getmKV(app).put("time_format", 2).commit();
        long t = new GregorianCalendar(2026, Calendar.DECEMBER, 17, 9, 5, 7).getTimeInMillis();
        byte[] array = TimeUtils.toTimeArray(t, app);
        // Year mod 100, month counted from 1, day, hour, minute and second, then the stored
        // time_format.
        assertArrayEquals(new byte[] { 26, 12, 17, 9, 5, 7, 2 }, array);
        // Compared in whole seconds, so the round trip only has to keep the second.
        assertEquals(t / 1000, TimeUtils.dataArr2TimeStamp(array) / 1000);

        Calendar leap = new GregorianCalendar(2024, Calendar.FEBRUARY, 10, 15, 0);
        // 2024 is a leap year, so its February ends on the 29th, against the 28th in 2023.
        assertEquals(29, TimeUtils.toDayOfMonth(TimeUtils.getLastOfthisMonth(leap)));
        assertEquals(1, TimeUtils.toDayOfMonth(TimeUtils.getFirstOfthisMonth(leap)));
        assertEquals(28, TimeUtils.toDayOfMonth(TimeUtils.getLastOfthisMonth(new GregorianCalendar(2023, Calendar.FEBRUARY, 1))));
        // The month-bound helpers leave the calendar passed in unchanged.
        assertEquals(10, leap.get(Calendar.DAY_OF_MONTH));
        assertEquals("Sun", TimeUtils.toDayOfWeek(new GregorianCalendar(2026, Calendar.DECEMBER, 20).getTime(), app));
    }

    @Test
    public void settingKeysFollowTheModelType() {
        assertEquals("ni_power_limit", ConfigDao.getSPPowerString(1));
        assertEquals("power_limit", ConfigDao.getSPPowerString(2));
        assertEquals("ss_power_limit", ConfigDao.getSPPowerString(3));
        assertEquals("ti_power_limit", ConfigDao.getSPPowerString(7));
        assertEquals("normal_work_time", ConfigDao.getSPTimeLimitString(2));
        assertEquals("sp_temp_limit_fake", ConfigDao.getSPTemperatureLimitString(2));
        assertEquals("ss_limit", ConfigDao.getSPTemperatureLimitString(3));

        // With unit 0, 392 is saved as the limit 200, its Celsius value, and the power of 2500 is
        // kept as given.
        ConfigDao.saveCurrentTemperature(1, 392, 2500, 0);
        assertEquals(1, ConfigDao.getModelType());
        assertEquals(200, ConfigDao.getLimitTemperature());
        assertEquals(2500, ConfigDao.getLimitPower100(1));
        assertEquals(0, ConfigDao.getTempUnit());

        // Saving power switches the model type to 2; a time of 5 reads back as 10, while 8 is
        // kept.
        ConfigDao.saveCurrentPower(3000, 5);
        assertEquals(2, ConfigDao.getModelType());
        assertEquals(3000, ConfigDao.getLimitPower100());
        assertEquals(10, ConfigDao.getLimitWorkTime());
        ConfigDao.saveCurrentPower(3000, 8);
        assertEquals(8, ConfigDao.getLimitWorkTime());
    }

    @Test
    public void modeCommandsAndStoredModeValuesFollowTheAskedMode() {
        assertEquals(BLEFrame.CMD2.DIY1_SET, new MainActivity().getSetMode(4));
        assertEquals(BLEFrame.CMD2.DIY2_SET, new MainActivity().getSetMode(5));
        App.getmKV(app).put("sp_model_type_ni_200_value", "200#25#10").commit();
        // getValue splits the stored ni_200 string on # into three ints.
        assertArrayEquals(new int[] { 200, 25, 10 }, new SettingModeDialog(app).getValue(1));
    }

    @Test
    public void temperatureConversionAndTodaysPuffLimit() {
        assertEquals(392, App.cent2F(200));
        // Conversions round to the nearest degree: (100 − 32) × 5 / 9 is 37.8, giving 38, and
        // 572°F is exactly 300°C, so it converts back unchanged.
        assertEquals(38, App.F2cent(100));
        assertEquals(572, App.cent2F(App.F2cent(572)));
        assertEquals(0, App.getTodayMaxPuff());
        App.saveTodayMaxPuff(120);
        App.saveTodayMaxPuff(300);
        // After saves of 120 and 300, the later and larger one reads back.
        assertEquals(300, App.getTodayMaxPuff());
    }
}
