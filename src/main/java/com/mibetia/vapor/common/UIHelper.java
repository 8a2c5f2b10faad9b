/*
 * Static helpers open the app's screens and build its settings dialogs. Each dialog is prefilled
 * from the App.getmKV key-value store or from ConfigDao, and on confirm it posts a Message to the
 * caller's Handler, under a resource id or a Constants code, for the handler to act on. Only
 * showSetTime needs an instance. It builds a date-time picker whose NumberPickers, value listeners
 * and arrow buttons share the instance fields for date, hour and hour format. When confirmed, it
 * turns those fields into a Date, saves them as a '#'-joined string that getValue can split back,
 * and posts the Date's milliseconds.
 */
package com.mibetia.vapor.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mibetia.vapor.App;
import com.mibetia.vapor.R;
import com.mibetia.vapor.dao.ConfigDao;
import com.mibetia.vapor.ui.HistoryChartActivity;
import com.mibetia.vapor.ui.MainActivity;
import com.mibetia.vapor.ui.ScanActivity;
import com.mibetia.vapor.ui.SchedulerActivity;
import com.mibetia.vapor.ui.SettingActivity;
import com.mibetia.vapor.ui.VaporPowerSettingActivity;
import com.mibetia.vapor.ui.VaporTempSettingActivity;
import com.mibetia.vapor.ui.VersionActivity;
import com.mibetia.vapor.util.Utils;
import com.mibetia.vapor.widget.CustomDialog;
import com.mibetia.vapor.widget.SettingAllParameterDialog;
import com.mibetia.vapor.widget.SettingDIYModeDialog;
import com.mibetia.vapor.widget.SettingModeDialog;
import com.mibetia.vapor.widget.SettingPlanDialog;
import com.mibetia.vapor.widget.ViewScreenSettingDialog;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;

/**
 * The arrow buttons in showSetTime use touch listeners that return false and never call
 * performClick, which is what ClickableViewAccessibility would flag.
 */
@SuppressLint({ "ClickableViewAccessibility", "SimpleDateFormat" })
public class UIHelper {

    // Used as the log tag for the radio button clicks in showModePickDialog.
    private static final String TAG = UIHelper.class.getCanonicalName();
    // Arrow buttons in the time dialog that step index backward (left) and forward (right) through
    // the three hour formats.
    private ImageButton left;
    private ImageButton right;
    // These pickers are assigned only in showSetTime. The value listeners below read them, so the
    // listeners can only fire after that method has run on this instance.
    private NumberPicker mYearSpinner;
    private NumberPicker mMonSpinner;
    private NumberPicker mDaySpinner;
    private NumberPicker mHourSpinner;
    private NumberPicker mMinuteSpinner;
    private NumberPicker mPmSpinner;
    // Label between the arrows that shows the current format as "AM", "PM" or "24H".
    private TextView npPm;
    private DialogInterface.OnClickListener mOnClickListener;
    // Mirror the picker values so the listeners and the OK button can read them. showSetTime
    // replaces these starting values with the current clock. mMon is 1-based, and mHour is kept in
    // the form of the current format: 1 to 12 for AM or PM, up to 24 for 24H.
    private int mYear = 2016;
    private int mMon = 1;
    private int mDay = 1;
    private int mHour = 1;
    private int mMinute = 1;
    private int mPm = 1;
    private Calendar mDate;
    // Current hour format, one of TIME_12_FORMAT_AM, TIME_24_FORMAT or TIME_12_FORMAT_PM. It is
    // loaded from and saved back to the "time_format" key.
    private int index = 0;
    // True while mHour holds a 24-hour value. The arrow handlers use it to decide whether to add
    // or subtract 12 when the format changes.
    private boolean is24Hour = false;

    public UIHelper() {
    }

    private NumberPicker.OnValueChangeListener mOnPmChangedListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            mPm = mPmSpinner.getValue();
            onDateTimeChanged(picker);
        }
    };

    // Same as the month listener: a new year recomputes the day bound for the current month.
    // setMaxValue pulls the day picker down to the new bound if needed, so mDay is read back after
    // it.
    private NumberPicker.OnValueChangeListener mOnYearChangedListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            mYear = mYearSpinner.getValue();
            int dayMax = Utils.calculate(mYear, mMon);
            mDaySpinner.setMaxValue(dayMax);
            mDay = mDaySpinner.getValue();
            onDateTimeChanged(picker);
        }
    };
    /** 这里是选择的月份 */
    private NumberPicker.OnValueChangeListener mOnMonChangedListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            mMon = mMonSpinner.getValue();
            // Changing the month recomputes the day bound with the current year. The picker
            // clamps its day to the new bound, so mDay is read back from it.
            int dayMax = Utils.calculate(mYear, mMon);
            mDaySpinner.setMaxValue(dayMax);
            mDay = mDaySpinner.getValue();
            Log.d("oo", "mMon = " + mMon + "oldVal =" + oldVal + "newVal = " + newVal);
            onDateTimeChanged(picker);
        }
    };

    // Only stores the day and reports it. The day's range is kept by the year and month listeners.
    private NumberPicker.OnValueChangeListener mOnDayChangedListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            mDay = mDaySpinner.getValue();
            onDateTimeChanged(picker);
        }
    };
    /** 这里是选择的小时 */
    private NumberPicker.OnValueChangeListener mOnHourChangedListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            mHour = mHourSpinner.getValue();
            onDateTimeChanged(picker);
        }
    };

    private NumberPicker.OnValueChangeListener mOnMinuteChangedListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            mMinute = mMinuteSpinner.getValue();
            onDateTimeChanged(picker);
        }
    };

    public static void showDisconnDialog(Activity ctx, Handler mHandler) {

    }

    // Lists the vapor model types as radio buttons and checks the one saved under
    // "device_model_type". Picking one opens the matching setting screen instead of posting to
    // mHandler.
    public static void showModePickDialog(final Activity ctx, final Handler mHandler) {
        View view = LayoutInflater.from(ctx).inflate(
                R.layout.view_radio_group, null);

        final CustomDialog dialog = new CustomDialog.Builder(ctx)
        .setTitle(R.string.vapor_mode).setContentView(view)
        .create();
        int modelType = App.getmKV(ctx).getInt("device_model_type", Constants.MODEL_TYPE_COMMON);
        RadioGroup rg = (RadioGroup) view.findViewById(R.id.radio);
        for (int i = 0; i < rg.getChildCount(); i++) {
            RadioButton rb = (RadioButton) rg.getChildAt(i);
            // Each RadioButton's tag must be a numeric string naming a model type, or parseInt
            // throws.
            final int type = Integer.parseInt((String) rb.getTag());
            // A button is checked only when its type equals the stored one. If no tag matches,
            // nothing is checked.
            if(type == modelType){
                rb.setChecked(true);
            }
            rb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    L.d(TAG,"tag " + v.getTag());
                    // The common model is set by power and every other model by temperature. The
                    // dialog closes after either screen is started.
                    if(type==Constants.MODEL_TYPE_COMMON){
                        startVaporPowerSetting(ctx, type);
                    }else{
                        startVaporTempSetting(ctx, type);
                    }
                    dialog.dismiss();
                }
            });
        }  
        dialog.show();

    }

    // Edits the daily puff limit. The seekbar and temperature-unit sections are hidden, so only
    // the number field is left.
    public static void showTodayPuffDialog(final Activity ctx,
            final Handler mHandler, String puffCount) {
        final SettingAllParameterDialog dialog = new SettingAllParameterDialog(
                ctx);

        dialog.goneSeekbarLayout();
        dialog.gonetempUnitrelativelayout();
        dialog.setTitle(ctx.getResources().getString(R.string.today_puff));
        final EditText txt = dialog.getEditText();
        // Both a null count and the "no limit" text show as 0. Any other value must parse as an
        // int. Parsing and printing it again drops leading zeros, so "007" shows as "7".
        if (puffCount == null) {
            txt.setText("0");
        } else if (puffCount.equals(ctx.getResources().getString(
                R.string.no_limit))) {
            txt.setText("0");
        } else {
            txt.setText(String.valueOf(Integer.parseInt(puffCount)));
        }
        txt.setInputType(InputType.TYPE_CLASS_NUMBER);
        dialog.settextButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Any button other than cancel counts as confirm.
                if (arg0.getId() != R.id.text_button_cancle) {
                    // An empty field returns before any dismiss, so the dialog stays open for
                    // correction.
                    if (TextUtils.isEmpty(txt.getText().toString())) {
                        return;
                    }
                    int max = Integer.parseInt(txt.getText().toString());
                    // The limit is capped at 1000, so typing 1500 sends 1000. The number input
                    // type allows only digits, so there are no negative values.
                    if (max > 1000) {
                        max = 1000;
                    }
                    // Zero is not sent at all, and the dialog still closes. A nonzero limit goes
                    // out as an Integer in obj.
                    if (max != 0)
                        mHandler.obtainMessage(Constants.SET_PUFF, max)
                                .sendToTarget();
                    dialog.dismiss();
                }
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    public static void showBatchPuffDialog(final Activity ctx,
            final Handler mHandler) {
        // Sets a daily maximum and a daily increase together. Like showTodayPuffDialog it uses
        // SET_PUFF, but it sends its values as arg1 and arg2 rather than obj.
        final SettingPlanDialog dialog = new SettingPlanDialog(ctx);
        dialog.initView();
        final EditText dailyMaxPuff = dialog.getdailyMaxPuff();
        final EditText increasePuff = dialog.getincreasePuff();
        dialog.setButtonLister(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.plan_button_confirm) {
                    // Both fields must be filled in. They go out as arg1 and arg2.
                    if (TextUtils.isEmpty(dailyMaxPuff.getText().toString())
                            || TextUtils.isEmpty(increasePuff.getText().toString())) {
                        return;
                    }
                    int max = Integer.parseInt(dailyMaxPuff.getText()
                            .toString());
                    int increase = Integer.parseInt(increasePuff.getText()
                            .toString());
                    mHandler.obtainMessage(Constants.SET_PUFF, max,
                            increase).sendToTarget();
                }
                // Cancel or any other button closes the dialog. Confirm with an empty field has
                // already returned above and leaves it open.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    // Opens the scan screen and finishes the calling Activity, so Back does not return to it. A
    // Context that is not an Activity is left running.
    public static void startScan(Context ctx) {
        Intent i = new Intent(ctx, ScanActivity.class);
        ctx.startActivity(i);
        if (ctx instanceof Activity) {
            ((Activity) ctx).finish();
        }
    }

    // The model type goes in the "vapor_type" extra. The temperature variant below uses the same
    // key.
    public static void startVaporPowerSetting(Activity ctx, int type) {
        Intent i = new Intent(ctx, VaporPowerSettingActivity.class);
        i.putExtra("vapor_type", type);
        ctx.startActivity(i);
    }

    public static void startVaporTempSetting(Activity ctx, int type) {
        Intent i = new Intent(ctx, VaporTempSettingActivity.class);
        i.putExtra("vapor_type", type);
        ctx.startActivity(i);
    }

    public static void startSchedulerActivity(Activity ctx) {
        Intent i = new Intent(ctx, SchedulerActivity.class);
        ctx.startActivity(i);
    }

    public static void startSettingActivity(Activity ctx) {
        Intent i = new Intent(ctx, SettingActivity.class);
        ctx.startActivity(i);
    }

    public static void startHistoryChartActivity(Activity ctx) {
        Intent i = new Intent(ctx, HistoryChartActivity.class);
        ctx.startActivity(i);
    }

    // Edits the device name, prefilled from "device_name".
    public static void showSetDeviceName(final Activity ctx,
            final Handler mHandler) {
        final SettingAllParameterDialog dialog = new SettingAllParameterDialog(
                ctx);
        dialog.goneSeekbarLayout();
        dialog.gonetempUnitrelativelayout();
        dialog.setTitle(ctx.getResources().getString(R.string.st_device_name));
        final EditText name = dialog.getEditText();
        name.setText(App.getmKV(ctx).getString("device_name", "tzl"));
        dialog.settextButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.text_button_confirm) {
                    String nameS = name.getText().toString();
                    if (TextUtils.isEmpty(nameS))
                        return;
                    try {
                        // The limit counts UTF-8 bytes, not characters. Twelve ASCII letters fit,
                        // and so do four CJK characters at three bytes each, but five CJK
                        // characters take 15 bytes and are refused with a toast while the dialog
                        // stays open.
                        if (nameS.getBytes("utf-8").length > 12) {
                            T.showShort(ctx, "too long");
                            return;
                        }
                    }
                    catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // The name goes out as a String in obj, and the dialog closes afterward.
                    mHandler.obtainMessage(R.id.setName,
                            name.getText().toString()).sendToTarget();
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    // Picks the temperature unit with the dialog's unit selector. The number field and seekbar are
    // hidden.
    public static void showSetUnit(final Activity ctx, final Handler mHandler) {
        ConfigDao.getModelType();
        final SettingAllParameterDialog dialog = new SettingAllParameterDialog(
                ctx);
        dialog.goneSeekbarLayout();
        dialog.goneEditText();
        dialog.setTitle(ctx.getResources().getString(R.string.st_temp_unit));
        // The stored unit, default 0, preselects the dialog. On confirm, the dialog's chosen unit
        // is posted in obj.
        int unit = App.getmKV(ctx).getInt("device_temp_unit", 0);
        dialog.setTempUnit(unit);
        dialog.settextButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.text_button_confirm) {
                    mHandler.obtainMessage(R.id.setUnit,
                            dialog.getTempUnit()).sendToTarget();
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    // Only prefills and shows the screen dialog. No message is posted to mHandler from this
    // method.
    public static void showSetScreen(final Context ctx, final Handler mHandler) {
        ViewScreenSettingDialog ScreenSettingDialog = new ViewScreenSettingDialog(
                ctx);
        ScreenSettingDialog.initView();
        // Stored values are shifted to seekbar progress. Brightness loses 10, so the default 100
        // becomes progress 90. The dark and off times lose 5, so their default 5 becomes progress
        // 0.
        int pro = (App.getmKV(ctx).getInt("screen_brightness", 100) - 10);
        ScreenSettingDialog.setBrightnessSeekBarData(pro);
        pro = (App.getmKV(ctx).getInt("screen_dark_time", 5) - 5);
        ScreenSettingDialog.setDarkTimeSeekBarData(pro);
        pro = (App.getmKV(ctx).getInt("screen_off_time", 5) - 5);
        ScreenSettingDialog.setOffTimeSeekBarData(pro);
        ScreenSettingDialog.show();
    }

    // Picks a timeout with the seekbar only. Progress 0 to 25 maps to MIN_TIMEOUT through
    // MIN_TIMEOUT + 25 minutes.
    public static void showSetTimeOut(final Activity ctx, final Handler mHandler) {
        final SettingAllParameterDialog dialog = new SettingAllParameterDialog(
                ctx);
        dialog.goneEditText();
        dialog.gonetempUnitrelativelayout();
        dialog.setTitle(ctx.getResources().getString(R.string.st_timeout));
        final TextView per = dialog.getSeekbarData();
        final SeekBar sk = dialog.getSeekbar();
        sk.setMax(25);
        sk.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean arg2) {
                // The label always shows progress plus MIN_TIMEOUT, the same value confirm sends.
                per.setText((i + Constants.MIN_TIMEOUT) + "min");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        int timeout = App.getmKV(ctx).getInt("device_timeout", 5);
        // SeekBar does not call onProgressChanged when the progress is set to the value it already
        // has. Setting a different value first makes the listener run and fill the label for the
        // real value on the next line.
        sk.setProgress((timeout - Constants.MIN_TIMEOUT) + 10);
        sk.setProgress(timeout - Constants.MIN_TIMEOUT);
        dialog.settextButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.text_button_confirm) {
                    // The timeout goes out in minutes, as an Integer in obj.
                    mHandler.obtainMessage(R.id.setTimeOut,
                            sk.getProgress() + Constants.MIN_TIMEOUT).sendToTarget();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    // Quick temperature dialog. The seekbar always works in Celsius, while the label and the sent
    // value use the unit stored in ConfigDao.
    public static void showtempSetDiag(final Context ctx,
            final Handler mHandler, int presentTemp) {
        final SettingAllParameterDialog dialog = new SettingAllParameterDialog(
                ctx);
        dialog.goneEditText();
        dialog.gonetempUnitrelativelayout();
        dialog.setTitle(ctx.getResources().getString(R.string.quick_temp));
        final TextView per = dialog.getSeekbarData();
        final SeekBar sk = dialog.getSeekbar();

        final int tempUnit = ConfigDao.getTempUnit();
        final int vapor = ConfigDao.getModelType();
        // Returns before showing anything for the common model and for model types at or above
        // MODEL_TYPE_DIY4.
        if(vapor== Constants.MODEL_TYPE_COMMON||vapor >= Constants.MODEL_TYPE_DIY4){
            return;
        }
        ConfigDao.getLimitTemperature();

        // Unit 0 is handled as Fahrenheit, so an incoming Fahrenheit value is turned into Celsius
        // here to match the seekbar.
        if (tempUnit == 0) {
            presentTemp = App.F2cent(presentTemp);
        }
        // The upper limit is also passed through F2cent, so the seekbar spans MIN_TEMP_CENTIGRADE
        // up to the converted limit, with progress equal to Celsius minus MIN_TEMP_CENTIGRADE.
        sk.setMax(App.F2cent(Utils.SettingTempUpperLimit) - Constants.MIN_TEMP_CENTIGRADE);
        sk.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean arg2) {
                // Progress is turned back into Celsius, then into Fahrenheit when the unit is 0,
                // so the label and tag match the user's unit.
                int val = i + Constants.MIN_TEMP_CENTIGRADE;
                if (tempUnit == 0)
                    val = App.cent2F(val);
                per.setText(val + (tempUnit == 0 ? "\u2109" : "\u2103"));
                // The tag holds the shown temperature, and confirm sends it. It is set only here,
                // so the listener has to run at least once before OK is pressed.
                per.setTag(val);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        dialog.settextButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.text_button_confirm) {
                    if (mHandler != null) {
                        // The temperature goes in arg1 and the model type in arg2. A null handler
                        // just closes the dialog.
                        mHandler.obtainMessage(R.id.tempSet,
                                (Integer) per.getTag(), vapor).sendToTarget();
                    }
                }
                dialog.dismiss();
            }
        });

        // The progress is set after show(). When the target is progress 0, setting 100 first makes
        // the second setProgress a real change, so the listener runs and fills the tag.
        dialog.show();
        if ((presentTemp - Constants.MIN_TEMP_CENTIGRADE) == 0) {
            sk.setProgress(100);
        }
        sk.setProgress(presentTemp - Constants.MIN_TEMP_CENTIGRADE);
    }

    // Quick power dialog. presentPower is in whole watts, and progress is watts minus MIN_POWER.
    public static void showPowerSetDiag(final Activity ctx,
            final Handler mHandler, int presentPower) {
        Log.e("power1", "presentTemp____:" + presentPower);
        final int vapor = ConfigDao.getModelType();
        // Model types at or above MODEL_TYPE_DIY4 return before any dialog is built.
        if(vapor >= Constants.MODEL_TYPE_DIY4){
            return;
        }
        final SettingAllParameterDialog dialog = new SettingAllParameterDialog(
                ctx);
        dialog.goneEditText();
        dialog.gonetempUnitrelativelayout();
        dialog.setTitle(ctx.getResources().getString(R.string.quick_power));
        final TextView per = dialog.getSeekbarData();
        final SeekBar sk = dialog.getSeekbar();

        ConfigDao.getLimitPower100();
        // The seekbar runs from 0 to the maximum power constant minus MIN_POWER, which covers
        // MIN_POWER up to that maximum in watts.
        sk.setMax(ConfigDao.getMaxPowerConstant() - Constants.MIN_POWER);
        sk.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean arg2) {
                Log.e("power1", "seekbar_progress:" + i);
                // The tag holds watts times 100, so progress i stores (i + MIN_POWER) * 100. The
                // label divides by 100 again, so it shows whole watts.
                int val = (i + Constants.MIN_POWER) * 100;
                per.setTag(val);
                per.setText((val / 100) + "W");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // When the target is progress 0, setting 5 first makes the next setProgress a real change,
        // so the listener fills the tag even for the lowest power.
        if ((presentPower - Constants.MIN_POWER) == 0) {
            sk.setProgress(5);
        }
        sk.setProgress(presentPower - Constants.MIN_POWER);
        dialog.settextButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Cancel closes without sending. Any other button posts the tag as obj under
                // R.id.powerSet.
                if (arg0.getId() == R.id.text_button_cancle) {
                    dialog.dismiss();
                    return;
                }

                mHandler.obtainMessage(R.id.powerSet, per.getTag())
                        .sendToTarget();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    // Builds the date-time dialog on this instance's fields, so each dialog needs its own UIHelper
    // or the fields of an open one get overwritten. The arrows change the hour format, the pickers
    // update the fields, and OK turns them into a Date.
    public void showSetTime(final Context ctx, final Handler mHandler) {
        View view = LayoutInflater.from(ctx)
                .inflate(R.layout.datedialog, null);
        this.right = (ImageButton) view.findViewById(R.id.iv_right);
        this.left = (ImageButton) view.findViewById(R.id.iv_left);
        this.npPm = (TextView) view.findViewById(R.id.np_pm);
        this.left.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN changes the format. Returning false leaves the event unconsumed
                // for the button.
                if (event.getAction() != MotionEvent.ACTION_DOWN)
                    return false;
                // Stepping back below zero wraps to the PM format.
                index--;
                if (index == -1)
                    index = Constants.TIME_12_FORMAT_PM;
                if (index == Constants.TIME_12_FORMAT_AM) {

                    // is24Hour is true while mHour holds a 24-hour value. Leaving 24H subtracts 12
                    // only above 12, so 15 becomes 3 and 9 stays 9.
                    if (is24Hour && mHour > 12) {
                        mHour = mHour - 12;
                    }
                    mHourSpinner.setMaxValue(12);
                    npPm.setText("AM");
                    is24Hour = false;
                }

                else if (index == Constants.TIME_24_FORMAT) {
                    // Going to 24H from a 12-hour format always adds 12, so 9 becomes 21.
                    if (!is24Hour) {
                        mHour = mHour + 12;
                    }
                    mHourSpinner.setMaxValue(24);

                    npPm.setText("24H");
                    is24Hour = true;
                } else if (index == Constants.TIME_12_FORMAT_PM) {
                    if (is24Hour && mHour > 12) {
                        mHour = mHour - 12;
                    }
                    mHourSpinner.setMaxValue(12);
                    npPm.setText("PM");
                    is24Hour = false;
                }
                // Writes the converted hour back to the hour picker, now that its maximum fits the
                // format.
                mHourSpinner.setValue(mHour);
                return false;
            }
        });
        this.right.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() != MotionEvent.ACTION_DOWN)
                    return false;
                // Stepping forward to 3 wraps to the 24-hour format.
                index++;

                if (index == 3) {
                    index = Constants.TIME_24_FORMAT;
                }
                if (index == Constants.TIME_12_FORMAT_AM) {
                    if (is24Hour && mHour > 12) {
                        mHour = mHour - 12;
                    }
                    mHourSpinner.setMaxValue(12);
                    npPm.setText("AM");
                    is24Hour = false;
                }

                else if (index == Constants.TIME_24_FORMAT) {
                    if (!is24Hour) {

                        mHour = mHour + 12;
                    }
                    mHourSpinner.setMaxValue(24);
                    npPm.setText("24H");
                    is24Hour = true;
                } else if (index == Constants.TIME_12_FORMAT_PM) {
                    if (is24Hour && mHour > 12) {
                        mHour = mHour - 12;
                    }
                    mHourSpinner.setMaxValue(12);
                    npPm.setText("PM");
                    is24Hour = false;
                }
                mHourSpinner.setValue(mHour);
                return false;
            }
        });
        
        this.mYearSpinner = (NumberPicker) view.findViewById(R.id.np_year);
        this.mMonSpinner = (NumberPicker) view.findViewById(R.id.np_mon);
        this.mDaySpinner = (NumberPicker) view.findViewById(R.id.np_day);
        this.mHourSpinner = (NumberPicker) view.findViewById(R.id.np_hour);
        this.mMinuteSpinner = (NumberPicker) view.findViewById(R.id.np_minute);

        // No picker wraps around its ends. This lets setMaxValue pull the day down to the bound
        // instead of wrapping it, and keeps each picker within its range.
        this.mYearSpinner.setWrapSelectorWheel(false);
        this.mMonSpinner.setWrapSelectorWheel(false);
        this.mDaySpinner.setWrapSelectorWheel(false);
        this.mHourSpinner.setWrapSelectorWheel(false);
        this.mMinuteSpinner.setWrapSelectorWheel(false);

        // Blocking descendant focus keeps the pickers' text fields from taking focus and opening
        // the soft keyboard, so values change only by scrolling.
        this.mYearSpinner
                .setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        this.mHourSpinner
                .setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        this.mMinuteSpinner
                .setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        this.mMonSpinner
                .setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        this.mDaySpinner
                .setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Restores the last saved format, with 24H as the default. This sets the hour picker
        // maximum and label before the hour value is set.
        index = App.getmKV(ctx).getInt("time_format", Constants.TIME_24_FORMAT);
        if (index == Constants.TIME_12_FORMAT_AM) {

            mHourSpinner.setMaxValue(12);

            npPm.setText("AM");
            is24Hour = false;
        } else if (index == Constants.TIME_24_FORMAT) {

            mHourSpinner.setMaxValue(24);
            npPm.setText("24H");
            is24Hour = true;
        } else if (index == Constants.TIME_12_FORMAT_PM) {
            mHourSpinner.setMaxValue(12);
            npPm.setText("PM");
            is24Hour = false;
        }

        Calendar c = Calendar.getInstance();
        int MaxHour = 12;
        mYear = c.get(Calendar.YEAR);
        mMon = c.get(Calendar.MONTH) + 1;
        mDay = c.get(Calendar.DAY_OF_MONTH);
        // HOUR_OF_DAY runs from 0 to 23.
        mHour = c.get(Calendar.HOUR_OF_DAY);
        // AM and PM show the hour in 12-hour form, so an afternoon hour is folded down.
        if (index != Constants.TIME_24_FORMAT && mHour > 12) {
            mHour = mHour - 12;
        }
        // MaxHour follows the format, 24 for 24H and 12 otherwise, and is applied with min 1
        // further down.
        if (index == Constants.TIME_24_FORMAT) {
            MaxHour = 24;

        }
        mMinute = c.get(Calendar.MINUTE);

        // The year picker covers 2016 to 2020 only.
        this.mYearSpinner.setMaxValue(2020);
        mYearSpinner.setMinValue(2016);
        this.mYearSpinner.setValue(this.mYear);
        this.mYearSpinner.setOnValueChangedListener(this.mOnYearChangedListener);

        this.mMonSpinner.setMaxValue(12);
        this.mMonSpinner.setMinValue(1);
        this.mMonSpinner.setValue(this.mMon);
        this.mMonSpinner.setOnValueChangedListener(this.mOnMonChangedListener);

        // The day bound comes from the current year and month, so the day picker opens with the
        // right range before any listener runs.
        int dayMax = Utils.calculate(mYear, mMon);
        this.mDaySpinner.setMaxValue(dayMax);
        this.mDaySpinner.setMinValue(1);
        this.mDaySpinner.setValue(this.mDay);
        this.mDaySpinner.setOnValueChangedListener(this.mOnDayChangedListener);

        this.mHourSpinner.setMaxValue(MaxHour);
        this.mHourSpinner.setMinValue(1);
        this.mHourSpinner.setValue(this.mHour);
        this.mHourSpinner.setOnValueChangedListener(this.mOnHourChangedListener);

        this.mMinuteSpinner.setMaxValue(59);
        this.mMinuteSpinner.setMinValue(0);
        this.mMinuteSpinner.setValue(this.mMinute);
        this.mMinuteSpinner
                .setOnValueChangedListener(this.mOnMinuteChangedListener);

        // Hides each picker's selection lines, keeping the dialog's own look.
        setNumberPickerDividerColor(this.mYearSpinner, ctx);
        setNumberPickerDividerColor(this.mMonSpinner, ctx);
        setNumberPickerDividerColor(this.mDaySpinner, ctx);
        setNumberPickerDividerColor(this.mHourSpinner, ctx);
        setNumberPickerDividerColor(this.mMinuteSpinner, ctx);

        // Only OK saves and posts. The dialog's cancel button just closes it.
        CustomDialog dialog = new CustomDialog.Builder(ctx)
                .setTitle(R.string.st_settime).setContentView(view)
                .setPositiveButton(ctx.getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                Date currentTime = new Date();
                                Date cal = null;
                                Log.d("ooo", mYear + "-" + mMon + "-" + mDay
                                        + " " + mHour + ":" + mMinute + ":"
                                        + currentTime.getSeconds());
                                // The date string is always built in 24-hour form. In PM mode 12
                                // is added below 12, so hour 3 becomes "15" and 12 stays "12". In
                                // AM mode hours above 12 are folded down and 12 becomes "0".
                                // Seconds are taken from the current clock, because the dialog
                                // has no seconds picker.
                                if (index == Constants.TIME_24_FORMAT) {
                                    cal = Utils.strTo24DateLong(mYear + "-"
                                            + mMon + "-" + mDay + " " + mHour
                                            + ":" + mMinute + ":"
                                            + currentTime.getSeconds());
                                } else if (index == Constants.TIME_12_FORMAT_PM) {
                                    cal = Utils.strTo24DateLong(mYear + "-"
                                            + mMon + "-" + mDay + " "
                                            + (mHour % 12 + 12) + ":" + mMinute
                                            + ":" + currentTime.getSeconds());
                                } else if (index == Constants.TIME_12_FORMAT_AM) {
                                    if (mHour > 12) {
                                        mHour = mHour - 12;
                                    }
                                    cal = Utils.strTo24DateLong(mYear + "-"
                                            + mMon + "-" + mDay + " " + mHour % 12
                                            + ":" + mMinute + ":"
                                            + currentTime.getSeconds());
                                }

                                // The stored string keeps mHour as held, so in PM mode it is the
                                // 12-hour form, and "time_format" is saved next to it to tell the
                                // two apart. For example, 3 PM stores hour 3 with the PM format.
                                String value = mYear + "#" + mMon + "#" + mDay
                                        + "#" + mHour + "#" + mMinute + "#"
                                        + currentTime.getSeconds();
                                Log.d("ooo", "value = " + value);
                                // Both keys are committed before the message is posted, so
                                // whatever handles the message reads the new values.
                                App.getmKV(ctx).put("time_value", value)
                                        .commit();
                                App.getmKV(ctx).put("time_format", index)
                                        .commit();
                                // The chosen time goes out as epoch milliseconds in obj.
                                mHandler.obtainMessage(R.id.setTime,
                                        cal.getTime()).sendToTarget();
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(ctx.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }
                        }).create();
        dialog.show();

    }

    // Splits a saved "time_value" string on '#' into year, month, day, hour, minute and second. An
    // empty string gives six zeros. Each part must parse as an int, or valueOf throws.
    public int[] getValue(String time) {
        int[] value = new int[6];
        if (!"".equals(time)) {
            String listString[] = time.split("#");
            for (int i = 0; i < listString.length; i++) {
                value[i] = Integer.valueOf(listString[i]);
                Log.d("ooo", "value[i] " + value[i]);
            }
            return value;
        }
        return value;
    }

    // Callback that receives the full date and time after any picker changes. The hour is in the
    // current format's form.
    public static interface OnDateTimeChangedListener {
        void onDateTimeChanged(View v, int year, int month, int day, int hour,
                int minute);
    }

    private OnDateTimeChangedListener mOnDateTimeChangedListener;

    // Only one listener is kept, and a new one replaces the old.
    public void setOnDateTimeChangedListener(OnDateTimeChangedListener callback) {
        this.mOnDateTimeChangedListener = callback;
    }

    // Called by each picker listener once its field is updated. With no callback set, changes are
    // only stored.
    private void onDateTimeChanged(NumberPicker picker) {
        if (mOnDateTimeChangedListener != null) {
            mOnDateTimeChangedListener.onDateTimeChanged(picker, mYear, mMon,
                    mDay, mHour, mMinute);
        }
    }

    // Uses reflection to find NumberPicker's private field mSelectionDivider and replace it with a
    // transparent drawable. If the field is not found, the picker is left unchanged.
    private void setNumberPickerDividerColor(NumberPicker numberPicker,
            Context context) {
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    // Any reflection or resource failure is printed, and the picker keeps its
                    // default divider.
                    pf.set(numberPicker, new ColorDrawable(context.getResources()
                            .getColor(android.R.color.transparent)));
                }
                catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
                catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                // Stops after the first matching field, since only one has that name.
                break;
            }
        }
    }

    // Passes the device's name and address to the main screen as "DEVICE_NAME" and
    // "DEVICE_ADDRESS". The device must not be null.
    public static void startMain(Context ctx, BluetoothDevice device) {
        Intent i = new Intent(ctx, MainActivity.class);
        i.putExtra("DEVICE_NAME", device.getName());
        i.putExtra("DEVICE_ADDRESS", device.getAddress());
        ctx.startActivity(i);
    }

    // Closes the dialog only when it is non-null and showing. Any exception from dismissing is
    // printed rather than thrown.
    public static void dismissDialog(ProgressDialog progress) {
        try {
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showVersion(Context ctx) {
        ctx.startActivity(new Intent(ctx, VersionActivity.class));
    }

    // Confirmation dialog with every input section hidden. Cancel just closes it. Any other button
    // posts R.id.setRestore with no payload, then closes.
    public static void showRestore(Activity ctx, final Handler mHandler) {
        final SettingAllParameterDialog dialog = new SettingAllParameterDialog(
                ctx);
        dialog.goneEditText();
        dialog.gonetempUnitrelativelayout();
        dialog.goneSeekbarLayout();
        dialog.setTitle(ctx.getResources().getString(R.string.confirm));
        dialog.setTitleChange();
        dialog.settextButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (arg0.getId() == R.id.text_button_cancle) {
                    dialog.dismiss();
                } else {
                    mHandler.obtainMessage(R.id.setRestore).sendToTarget();
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    // Shows the mode dialog for the given mode. Touches outside it do not cancel it, so it closes
    // only through its own controls.
    public static void showSetMode(Context ctx, int mode) {
        SettingModeDialog dialog = new SettingModeDialog(ctx);
        dialog.initView(mode);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    // Same as showSetMode, but for the DIY mode dialog.
    public static void showSetDiyMode(Context ctx, int mode) {
        SettingDIYModeDialog dialog = new SettingDIYModeDialog(ctx);
        dialog.initView(mode);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
