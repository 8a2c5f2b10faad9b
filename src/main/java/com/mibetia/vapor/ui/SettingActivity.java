/*
 * Shows and edits device settings such as the name, temperature unit, timeout, time and restore,
 * reading stored values through App.getmKV and filling in defaults for missing keys. Taps go to
 * action(), which opens UIHelper dialogs and hands them mHandler. The handler expects messages
 * whose what is a view id and whose obj holds the new value. It updates the label, stores some
 * values and forwards each change to MainActivity's static methods. A local broadcast receiver is
 * registered in onCreate with MainActivity.inst's filter, so that instance must exist by then, and
 * it is unregistered in onDestroy.
 */
package com.mibetia.vapor.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.mibetia.vapor.App;
import com.mibetia.vapor.R;
import com.mibetia.vapor.common.Constants;
import com.mibetia.vapor.common.L;
import com.mibetia.vapor.common.UIHelper;
import com.mibetia.vapor.common.ble.util.DataUtil;
import com.mibetia.vapor.widget.SettingTCRTFRDialog;

import java.util.Date;

public class SettingActivity extends BasicActivity {

	/**
	 * Log tag used by handleRegData.
	 */
	static final String TAG = SettingActivity.class.getName();

	TextView setName;
	TextView setTimeOut;
	TextView setUnit;
	TextView setTime;
	TextView version;
	TextView batAlert;

	// handler
	Handler mHandler;

	/**
	 * Handler code for the delayed label refresh posted at the end of initView; it must not clash
	 * with 33 and 34, which open the TCR and TFR dialogs, or with the view ids used as message
	 * codes.
	 */
	private final int REFRESH_TIME = 35;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_settting);
		initToolBar();

		initView();

		// register broadcast
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mGattReceiver, MainActivity.inst.makeFilter());

		settingActivityTitle();

	}

	protected void initView() {
		setName = (TextView) findViewById(R.id.setName);
		setTimeOut = (TextView) findViewById(R.id.setTimeOut);
		setUnit = (TextView) findViewById(R.id.setUnit);
		setTime = (TextView) findViewById(R.id.setTime);
		version = (TextView) findViewById(R.id.version);

		// Seed defaults so later reads always find a value: alert_percent 10, device_timeout 10
		// and device_temp_unit 0, which tempUnit() shows as Fahrenheit.
		if (!App.getmKV(this).contains("alert_percent")) {
			App.getmKV(this).put("alert_percent", 10).commit();
		}

		if (!App.getmKV(this).contains("device_timeout")) {
			App.getmKV(this).put("device_timeout", 10).commit();
		}
		if (!App.getmKV(this).contains("device_temp_unit")) {
			App.getmKV(this).put("device_temp_unit", 0).commit();
		}
		setName.setText(App.getmKV(this).getString("device_name", "tzl"));
		setUnit.setText(tempUnit(App.getmKV(this).getInt(
				"device_temp_unit", 0)));
		// Timeout is shown in minutes, for example a stored 10 becomes "10min".
		setTimeOut.setText(""
				+ App.getmKV(this).getInt("device_timeout", 10) + "min");
		App.getmKV(this).getString("time_value", "");
		// The time row always shows the custom-time string, not a stored time.
		setTime.setText(getResources().getString(R.string.st_custom));

		version.setText(App.getVersion());

		// Every dialog result and the delayed refresh pass through this handler, so it must exist
		// before action() can hand it out.
		mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				// Posted 50 ms after MainActivity.readTCRData or readTFRData in action(), then
				// opens the dialog in TCR or TFR mode.
				case 33:
					SettingTCRTFRDialog dialog = new SettingTCRTFRDialog(SettingActivity.this);
					dialog.initView(Constants.MODE_TCR);
					dialog.show();
					break;

				case 34:
					SettingTCRTFRDialog dialog1 = new SettingTCRTFRDialog(SettingActivity.this);
					dialog1.initView(Constants.MODE_TFR);
					dialog1.show();
					break;

				// The fallbacks 5 and 1 here differ from the seeded defaults but are only used if
				// a key is missing; the unit is then pushed to MainActivity with true, while a
				// user change below passes false.
				case REFRESH_TIME:
					int time = App.getmKV(SettingActivity.this).getInt(
							"device_timeout", 5);
					setTimeOut.setText(time + "min");

					int unit = App.getmKV(SettingActivity.this).getInt(
							"device_temp_unit", 1);
					if (unit == 1) {
						setUnit.setText(R.string.centigrade);
					} else {
						setUnit.setText(R.string.fahrenheit);
					}
					MainActivity.setTempUnit(unit,true);
					break;

				// obj is shown through string concatenation but cast to String for MainActivity,
				// so it must be a String.
				case R.id.setName:
					setName.setText("" + msg.obj);
					MainActivity.setName((String) msg.obj);
					break;

				// obj must be an Integer; 1 shows centigrade and any other value Fahrenheit, and
				// the raw value is stored as device_temp_unit.
				case R.id.setUnit:
					if ((Integer) msg.obj == 1) {
						setUnit.setText(R.string.centigrade);
					} else {
						setUnit.setText(R.string.fahrenheit);
					}
					App.getmKV(SettingActivity.this)
							.put("device_temp_unit", msg.obj).commit();
					MainActivity.setTempUnit((Integer) msg.obj,false);

					break;

				// obj is stored after parsing its text but cast to Integer for MainActivity, so it
				// must be an Integer, for example 5 shows "5min" and stores 5.
				case R.id.setTimeOut:
					setTimeOut.setText(msg.obj + "min");
					App.getmKV(SettingActivity.this)
							.put("device_timeout",
									Integer.parseInt("" + msg.obj)).commit();
					MainActivity.setTimeOut((Integer) msg.obj);

					break;

				// obj must be a Long; only MainActivity receives it, and the label is reset to the
				// custom-time string.
				case R.id.setTime:
					new Date();

					setTime.setText(getResources().getString(R.string.st_custom));

					MainActivity.setTime((Long) msg.obj);
					break;

				case R.id.setRestore:
					MainActivity.restore();

					break;

				default:
					break;
				}

			};
		};

		mHandler.sendEmptyMessageDelayed(REFRESH_TIME, 500);
	}

	/**
	 * Splits a '#'-separated string into a fixed array of six ints, for example "3#15#0" gives
	 * [3,15,0,0,0,0]; an empty string returns six zeros, more than six fields overrun the array,
	 * and a non-numeric field throws NumberFormatException.
	 */
	public int[] getValue(String time) {
		int[] value = new int[6];
		if (!"".equals(time)) {
			String[] listString = time.split("#");
			for (int i = 0; i < listString.length; i++) {
				value[i] = Integer.valueOf(listString[i]);
				Log.d("ooo", "value[i] " + value[i]);
			}
			return value;
		}
		return value;
	}

	/**
	 * Only 1 maps to centigrade; every other value, including the seeded 0, maps to Fahrenheit.
	 */
	private String tempUnit(int unit) {
		if (unit == 1) {
			return getString(R.string.centigrade);
		} else {
			return getString(R.string.fahrenheit);
		}

	}

	// broadcast receiver
	private final BroadcastReceiver mGattReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			// Only the notify-data action is handled; any other action from the shared filter is
			// ignored.
			if ("com.mibetia.vapor.common.ACTION_NOTIFY_DATA".equals(action)) {
				final byte[] data = intent
						.getByteArrayExtra("extra_data");

				handleRegData(data);

			}
		}
	};

	/**
	 * Received device data is only logged as hex.
	 */
	private void handleRegData(byte[] data) {
		L.d(TAG, "handle " + DataUtil.byteArrayToHex(data));
	}

	// handle click
	public void action(View v) {
		// Each setting has a row, a label and an icon id, and all three lead to the same action.
		switch (v.getId()) {
		case R.id.setName_LinearLayout:
		case R.id.setName:
		case R.id.setName_image:
			UIHelper.showSetDeviceName(this, mHandler);
			break;

		case R.id.setUnit_LinearLayout:
		case R.id.setUnit:
		case R.id.setUnit_image:
			UIHelper.showSetUnit(this, mHandler);
			break;

		case R.id.setTimeOut_LinearLayout:
		case R.id.setTimeOut:
		case R.id.setTimeOut_image:
			UIHelper.showSetTimeOut(this, mHandler);

			break;

		case R.id.setTime_LinearLayout:
		case R.id.setTime:
		case R.id.setTime_image:
			// The time dialog is opened on a UIHelper instance, unlike the static calls used for
			// the other dialogs.
			UIHelper helper = new UIHelper();
			helper.showSetTime(this, mHandler);

			break;

		case R.id.setSceen_LinearLayout:
		case R.id.setSceen:
		case R.id.setSceen_image:
			UIHelper.showSetScreen(this, mHandler);

			break;

		case R.id.setTcr_LinearLayout:
		case R.id.setTcr_image:
			// The read request is sent to the device first, and the dialog opens 50 ms later
			// through message 33.
			MainActivity.readTCRData();
			mHandler.sendEmptyMessageDelayed(33, 50);

			break;

		case R.id.setTfr_LinearLayout:
		case R.id.setTfr_image:
			MainActivity.readTFRData();
			mHandler.sendEmptyMessageDelayed(34, 50);
			break;

		case R.id.setWallPaper_LinearLayout:
		case R.id.setWall_paper_image:
			Intent i = new Intent(this, SetDeviceBackgroundActivity.class);
			startActivity(i);
			break;

		case R.id.setVersion_LinearLayout:
		case R.id.version:
		case R.id.setVersion_image:
			UIHelper.showVersion(this);
			break;

		case R.id.setRestore_LinearLayout:
		case R.id.setRestore:
		case R.id.setRestore_image:
			UIHelper.showRestore(this, mHandler);

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate so the receiver does not outlive the activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mGattReceiver);
	}

}
