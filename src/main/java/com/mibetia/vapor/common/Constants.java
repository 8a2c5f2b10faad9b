/*
 * Holds only static final values shared across the app: model type byte codes, preference key
 * strings, numeric limits, int codes, extra and action names, and Bluetooth UUIDs. Nothing here
 * changes at run time, so readers need no ordering or locking. TimeUtils reads the TIME_FORMAT
 * key, with TIME_24_FORMAT as the default, and sends the stored value in its time array.
 */
package com.mibetia.vapor.common;

import java.util.UUID;

public class Constants {
    /**
     * These bytes, 0x0 to 0x9, equal BLEFrame.CMD2 values: TI_SET 0, NI_SET 1, POWER_SET 2
     * (matching COMMON), SS_SET 3, and DIY1_SET to DIY6_SET 4 to 9.
     */
    public static final byte MODEL_TYPE_TI = 0x0;
    public static final byte MODEL_TYPE_NI_200 = 0x1;
    public static final byte MODEL_TYPE_COMMON = 0x2;
    public static final byte MODEL_TYPE_SS = 0x3;
    public static final byte MODEL_TYPE_DIY1 = 0x4;
    public static final byte MODEL_TYPE_DIY2 = 0x5;
    public static final byte MODEL_TYPE_DIY3 = 0x6;
    public static final byte MODEL_TYPE_DIY4 = 0x7;
    public static final byte MODEL_TYPE_DIY5 = 0x8;
    public static final byte MODEL_TYPE_DIY6 = 0x9;

    public static final String BACKGROUND_VALUE = "my_laisim_value";
    public static final String WHICH_IMAGE = "which_image";

    /**
     * TimeUtils.toTimeArray reads this key through App.getmKV as an int and masks it to one byte,
     * so values above 255 lose their high bits.
     */
    public static final String TIME_FORMAT = "time_format";

    //sharedPreference key value
    public static final String VAPOR_TYPE = "vapor_type";
    public static final String TIME_VALUE = "time_value";
    public static final String BLUETOOTH_DEVICE = "bluetooth_device";
    public static final String SP_BC = "ble_broadcast";
    public static final String SP_DEVICE_NAME = "device_name";
    public static final String SP_COMPANY_ID = "company_id";
    public static final String SP_TEMP_LIMIT_FAKE = "sp_temp_limit_fake";
    public static final String SP_MODEL_TYPE = "device_model_type";


    public static final String SP_READ_UUID = "uuid_read";
    public static final String SP_WRITE_UUID = "uuid_write";

    /**
     * Each model type has a base key and a separate _VALUE key, covering the four fixed types and
     * DIY1 to DIY6 to match the ten MODEL_TYPE bytes.
     */
    public static final String SP_MODEL_TYPE_NI_200 = "sp_model_type_ni_200";
    public static final String SP_MODEL_TYPE_NI_200_VALUE = "sp_model_type_ni_200_value";
    public static final String SP_MODEL_TYPE_TI = "sp_model_type_ti";
    public static final String SP_MODEL_TYPE_TI_VALUE = "sp_model_type_ti_value";

    public static final String SP_MODEL_TYPE_SS = "sp_model_type_ss";
    public static final String SP_MODEL_TYPE_SS_VALUE = "sp_model_type_ss_value";

    public static final String SP_MODEL_TYPE_COMMON = "sp_model_type_common";
    public static final String SP_MODEL_TYPE_COMMON_VALUE = "sp_model_type_common_value";

    public static final String SP_MODEL_TYPE_DIY1 = "sp_model_type_diy1";
    public static final String SP_MODEL_TYPE_DIY1_VALUE = "sp_model_type_diy1_value";
    public static final String SP_MODEL_TYPE_DIY2 = "sp_model_type_diy2";
    public static final String SP_MODEL_TYPE_DIY2_VALUE = "sp_model_type_diy2_value";
    public static final String SP_MODEL_TYPE_DIY3 = "sp_model_type_diy3";
    public static final String SP_MODEL_TYPE_DIY3_VALUE = "sp_model_type_diy3_value";
    public static final String SP_MODEL_TYPE_DIY4 = "sp_model_type_diy4";
    public static final String SP_MODEL_TYPE_DIY4_VALUE = "sp_model_type_diy4_value";
    public static final String SP_MODEL_TYPE_DIY5 = "sp_model_type_diy5";
    public static final String SP_MODEL_TYPE_DIY5_VALUE = "sp_model_type_diy5_value";
    public static final String SP_MODEL_TYPE_DIY6 = "sp_model_type_diy6";
    public static final String SP_MODEL_TYPE_DIY6_VALUE = "sp_model_type_diy6_value";


    /**
     * MODE_TFR and MODE_TCR are the ints 1 and 2, separate from the model type bytes. TFR keys
     * exist for all ten types, TCR keys only for DIY1 to DIY6.
     */
    public static final int MODE_TFR = 1;
    public static final int MODE_TCR = 2;

    public static final String TFR_TYPE_NI_200 = "tfr_type_ni_200";
    public static final String TFR_TYPE_TI = "tfr_type_ti";
    public static final String TFR_TYPE_SS = "tfr_type_ss";
    public static final String TFR_TYPE_COMMON = "tfr_type_common";

    public static final String TCR_TYPE_DIY1 = "tcr_type_diy1";
    public static final String TCR_TYPE_DIY2 = "tcr_type_diy2";
    public static final String TCR_TYPE_DIY3 = "tcr_type_diy3";
    public static final String TCR_TYPE_DIY4 = "tcr_type_diy4";
    public static final String TCR_TYPE_DIY5 = "tcr_type_diy5";
    public static final String TCR_TYPE_DIY6 = "tcr_type_diy6";

    public static final String TFR_TYPE_DIY1 = "tfr_type_diy1";
    public static final String TFR_TYPE_DIY2 = "tfr_type_diy2";
    public static final String TFR_TYPE_DIY3 = "tfr_type_diy3";
    public static final String TFR_TYPE_DIY4 = "tfr_type_diy4";
    public static final String TFR_TYPE_DIY5 = "tfr_type_diy5";
    public static final String TFR_TYPE_DIY6 = "tfr_type_diy6";

    public static final String SP_SCHEDULER = "sp_scheduler";

    /**
     * Power runs from MIN_POWER 5 to MAX_POWER 200, and VAPOR_DEFAULT_POWER 50 and
     * OTHER_MODE_MAX_POWER 70 both lie inside it. Alert percent spans 10 to 90, and timeout spans
     * 5 to 30.
     */
    public static final int MAX_POWER = 200;
    public static final int MIN_POWER = 5;
    public static final int MAX_ALTER_PERCENT = 90;
    public static final int MIN_ALERT_PERCENT = 10;
    public static final int MAX_TIMEOUT = 30;
    public static final int MIN_TIMEOUT = 5;

    /**
     * The Fahrenheit bounds are the Celsius bounds converted by F = C × 9 / 5 + 32: 100 gives 212
     * and 300 gives 572, so both units cover the same span.
     */
    public static final int MAX_TEMP_UNIT_F = 572;
    public static final int MIN_TEMP_UNIT_F = 212;

    public static final int MAX_TEMP_CENTIGRADE = 300;
    public static final int MIN_TEMP_CENTIGRADE = 100;

    public static final String SP_TEMP_UNIT = "device_temp_unit";
    public static final String SP_ALERT_PERCENT = "alert_percent";
    public static final String SP_TIMEOUT = "device_timeout";

    public static final String SP_POWER_LIMIT = "power_limit";
    public static final String SP_NORMAL_WORK_TIME = "normal_work_time";
    public static final String SP_SMOKE_LOG = "sp_smoke_log";
    public static final String SP_BG = "bg";
    public static final String SP_FONT = "font";
    public static final String SP_TI_POWER_LIMIT = "ti_power_limit";
    public static final String SP_TI_TEMP_LIMIT = "ti_limit";
    public static final String SP_TI_WORK_TIME = "ti_work_time";
    public static final String SP_SS_POWER_LIMIT = "ss_power_limit";
    public static final String SP_SS_TEMP_LIMIT = "ss_limit";
    public static final String SP_SS_WORK_TIME = "ss_work_time";
    public static final String SP_NI_POWER_LIMIT = "ni_power_limit";
    public static final String SP_NI_TEMP_LIMIT = "ni_limit";
    public static final String SP_NI_WORK_TIME = "ni_work_time";
    public static final String SP_MAX_SMOKE_TIME = "max_smoke_time";

    public static final String SP_BRIGHTNESS = "screen_brightness";
    public static final String SP_SCREEN_OFF_TIME = "screen_off_time";
    public static final String SP_SCREEN_DARK_TIME = "screen_dark_time";
    public static final String SP_TODAY_PUFFS = "today_puffs";

    /**
     * No two of these ints share a value, and they are unrelated to the BLEFrame.CMD1 bytes;
     * SET_TIME here is 1144, while CMD1.SET_TIME is 0x10.
     */
    public static final int SET_TIME = 1144;
    public static final int SET_BRIGHTNESS = 1177;
    public static final int GET_TEMPUNIT = 2185;
    public static final int SET_TEMP_MODE = 1075;
    public static final int GET_TIMEOUT = 137;
    public static final int GET_ALERT = 0x28;
    public static final int GET_DEVICENAME = 6290;
    /**
     * With its top bit set, 0x99999999 is a negative int, -1717986919, so a long holding
     * 0x99999999L would not compare equal to it.
     */
    public static final int GET_ALL = 0x99999999;
    public static final int SET_SCREEN = 0x8890;
    public static final int VAPOR_DEFAULT_POWER = 50;
    public static final int SYNC_SMOKE_LOG = 0x886; // 2182
    public static final int SET_PUFF = 266816;
    public static final int SET_POWER_MODE = 1074;


    //common parameter
    public static final String EXTRA_DATA = "extra_data";
    public static final String EXTRA_RSSI = "extra_rssi";
    public static final String EXTRA_REG_FLAG = "extra_reg_flag";
    /**
     * RECORD_TYPE values reuse 0x00 to 0x02, the same bytes as MODEL_TYPE_TI, MODEL_TYPE_NI_200
     * and MODEL_TYPE_COMMON, so the two sets cannot be told apart by value alone.
     */
    public static final byte RECORD_TYPE_F = 0x00;
    public static final byte RECORD_TYPE_CENTEGRADE = 0x01;
    public static final byte RECORD_TYPE_POWER = 0x02;
    /**
     * TIME_24_FORMAT is the default toTimeArray uses when no TIME_FORMAT is stored. The 12-hour
     * codes 1 and 2 travel in the same last byte, while the hour byte itself stays 0 to 23.
     */
    public static final int TIME_24_FORMAT = 0x0;
    public static final int TIME_12_FORMAT_AM = 0x01;
    public static final int TIME_12_FORMAT_PM = 0x02;
    public static final int OTHER_MODE_MAX_POWER = 70;

    /**
     * Pass these two to BleUtil.getGattCharacteristic as service and characteristic; it returns
     * null if the GATT lacks either.
     */
    public final static UUID SERVICE_GENERIC_ACCESS = UUID.fromString("00001800-0000-1000-8000-00805f9b34fb");
    public final static UUID CHARACTER_DEVICE_NAME = UUID.fromString("00002a00-0000-1000-8000-00805f9b34fb");

    /**
     * Unlike the UUID fields above, SPP_UUID is a String and must go through UUID.fromString
     * before use as a UUID; its uppercase hex parses the same as lowercase.
     */
    public final static String SPP_UUID = "00001101-0000-1000-8000-00805F9B34FB";
    /**
     * MESSAGE_READ 140080 differs from every int code above.
     */
    public static final int MESSAGE_READ = 140080;


    public static final String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
    public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";
    public final static String EXTRAS_CHAR = "CHARACTERISTIC";
    /**
     * Action strings carry the package name as a prefix so they do not clash with other apps'
     * actions; sender and receiver must use the same constant.
     */
    public final static String ACTION_READ_DATA = "com.mibetia.vapor.common.ACTION_READ_DATA";

    public final static String ACTION_UPDATE_RSSI = "com.mibetia.vapor.common.ACTION_UPDATE_RSSI";
    public final static String ACTION_READ_DATA_DEVICE_NAME = "com.mibetia.vapor.common.ACTION_READ_DATA_DEVICE_NAME";

    public static final String ACTION_NOTIFY_DATA = "com.mibetia.vapor.common.ACTION_NOTIFY_DATA";
    public static final String ACTION_GATT_DISCONNECTED = "com.mibetia.vapor.common.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_UPDATE_LOGO = "com.mibetia.vapor.common.ACTION_UPDATE_LOGO";

}
