/*
 * Drives the main screen for one vaporizer over Bluetooth LE. It connects to the address passed in
 * the launching intent, finds the notify and write characteristics, decodes 20-byte device frames
 * into on-screen readings and stored values, and turns user actions into BLEFrame writes. Incoming
 * data flows from mBleReceiver through handleCharData to a handler for each command. Outgoing
 * requests come from the static helpers, which post messages to handler or writeHandler; those
 * build frames and call send. Current unit, temperature, power and puff counts live both in fields
 * and in the store returned by App.getmKV, and the static helpers that post messages reach the
 * live screen through inst and skip posting when it is null.
 */
package com.mibetia.vapor.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mibetia.vapor.App;
import com.mibetia.vapor.R;
import com.mibetia.vapor.bean.SmokeLog;
import com.mibetia.vapor.common.BLEFrame;
import com.mibetia.vapor.common.BLEFrame.CMD1;
import com.mibetia.vapor.common.BLEFrame.CMD2;
import com.mibetia.vapor.common.Constants;
import com.mibetia.vapor.common.KV;
import com.mibetia.vapor.common.L;
import com.mibetia.vapor.common.T;
import com.mibetia.vapor.common.TimeUtils;
import com.mibetia.vapor.common.UIHelper;
import com.mibetia.vapor.common.ble.util.DataUtil;
import com.mibetia.vapor.dao.ConfigDao;
import com.mibetia.vapor.util.Utils;
import com.mibetia.vapor.widget.ChangeMainScreenDialog;
import com.mibetia.vapor.widget.CircularProgressDrawable;
import com.mibetia.vapor.widget.SettingDIYModeDialog;
import com.mibetia.vapor.widget.SettingModeDialog;
import com.mibetia.vapor.widget.SettingTCRTFRDialog;
import com.xtremeprog.sdk.ble.BleGattCharacteristic;
import com.xtremeprog.sdk.ble.BleGattService;
import com.xtremeprog.sdk.ble.BleRequest;
import com.xtremeprog.sdk.ble.BleService;
import com.xtremeprog.sdk.ble.IBle;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Also receives callbacks from the mode, TCR/TFR and DIY dialogs, which onCreate registers in
 * their static fields; each callback ends by sending the frame the dialog built.
 */
public class MainActivity extends BaseActivity implements
		SettingModeDialog.updateModeInterface, SettingTCRTFRDialog.UpdateTCRTFRData,
		SettingDIYModeDialog.updateDIYFourToSix {
	private String mDeviceName;
	private String mDeviceAddress;
	CircularProgressDrawable drawable;
	ImageView ivDrawable;
	private TextView percentVal;
	private TextView percentTwoVal;
	private LinearLayout percentTwoValLinear;
	private LinearLayout percentValLinear;
	TextView tempVal;
	TextView powerVal;
	private TextView vaporVal;
	private TextView vaporTxt;
	private TextView tcrView;
	private TextView voltageVal;
	TextView time;
	TextView tempUnit;
	TextView todayMaxPuff;
	TextView todayPuff;
	private TextView choiceMode;
	TextView rssi;
	ProgressDialog progress;
	Timer timer;
	/**
	 * Connection wait in milliseconds: if showProgress's dialog is up and no gatt_connected
	 * broadcast has arrived within 15 s, the screen returns to scanning and finishes.
	 */
	private static final long CONN_PERIOD = 15000;
	/**
	 * Fraction of the puff ring filled by startClockAnimate, from 0 up to just past 1; PROGRESS
	 * messages also read it to decide how the elapsed time is shown.
	 */
	float clockProgress = 0.0f;
	/**
	 * Longest puff in seconds, used to scale the ring; it starts at 12 and is replaced by byte 4
	 * of each start-record frame.
	 */
	int MaxTime = 12;
	Gson gson = new Gson();
	/**
	 * Set by the gatt_connected broadcast and cleared on disconnect; onResume only requests a
	 * connection, and the connect timeout only fires, while this is false.
	 */
	public boolean isConnected = false;
	public static final int SEND_IMAGE_VALUE = 5;
	private static final String TAG = MainActivity.class.getCanonicalName();
	public static BleService mLeService;
	List<byte[]> commands = new LinkedList<byte[]>();
	/**
	 * Pending requests, guarded by synchronizing on the queue itself; mCurrentRequest holds the
	 * one taken from its head.
	 */
	private Queue<BleRequest> mRequestQueue = new LinkedList<BleRequest>();
	private BleRequest mCurrentRequest = null;
	private IBle mBle;
	private App app;
	private BleGattCharacteristic writeChar;
	private BleGattCharacteristic readChar;
	/**
	 * Power in whole watts passed to the power dialog as its starting value; frame handlers derive
	 * it from hundredths, so 2550 becomes 25.
	 */
	private int presentPower = 5;
	/**
	 * Temperature passed to the temperature dialog as its starting value, updated whenever a frame
	 * or a unit switch changes the shown temperature.
	 */
	private int presentTemp = 100;
	/**
	 * Latest created instance, set in onCreate; the static helpers go through it, so they act on
	 * whichever screen was created last.
	 */
	public static MainActivity inst;
	/**
	 * When true, the next setUnit message only updates the display and clears the flag instead of
	 * writing SWITCH_UNIT; frame handlers set it before posting a unit the device reported, so
	 * that unit is not written back.
	 */
	private static Boolean isUpdate = false;
	private LinearLayout mainActivityBackground;
	private ImageView buttonChangeMenuBackground;
	/**
	 * Message ids for writeHandler; they share a number space with READ_SET_SCREEN and
	 * SEND_IMAGE_VALUE, not with handler's ids.
	 */
	public static final int READ_TFR_VALUE = 2;
	public static final int READ_TCR_VALUE = 3;
	public static final int READ_MODE_VALUE = 4;
	private LinearLayout tcrdisplay;

	/**
	 * Sets inst first so static helpers can post while the screen starts. initView must run before
	 * initSP, because initSP writes to todayMaxPuff, which initView looks up; initSP also calls
	 * App.setmKV with the device address before the stored background index is read. The receiver
	 * registered here is removed only in onDestroy, so broadcasts keep arriving while the screen
	 * is paused.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inst = this;
		setContentView(R.layout.act_main);
		mDeviceName = getIntent().getStringExtra("DEVICE_NAME");
		mDeviceAddress = getIntent().getStringExtra("DEVICE_ADDRESS");
		initView();
		mainActivityBackground = (LinearLayout) findViewById(R.id.main_activity_background);

		buttonChangeMenuBackground = (ImageView) findViewById(R.id.change_menu_background);
		buttonChangeMenuBackground.setOnClickListener(myChangeBackground);
		initSP();
		backgroundValue = App.getmKV(this).getInt("my_laisim_value", 0);
		changeBackground(backgroundValue);
		Log.e("wang1", "page=" + backgroundValue);
		registerReceiver(mBleReceiver, BleService.getIntentFilter());

		mainActivityTitle();
		app = (App) getApplication();
		// The dialogs call back through these static fields, so the most recently created screen
		// receives their frames.
		SettingModeDialog.myUpdateModeInterface = this;
		SettingDIYModeDialog.myupdateDIYFourToSix = this;
		SettingTCRTFRDialog.updateTCRTFRData = this;
	}

	final boolean encode = false;
	/**
	 * Set by sendDisconnect so that the next characteristic_write broadcast returns the user to
	 * the scan screen.
	 */
	boolean isExit = false;
	/**
	 * Static, so every instance shares it; initView sets exactly one fraction digit, so 25 formats
	 * as "25.0".
	 */
	static NumberFormat nf1_0 = NumberFormat.getInstance();
	/**
	 * initView sets exactly two fraction digits, so an atomizer value of 1.5 shows as "1.50" and a
	 * voltage of 3.7 as "3.70".
	 */
	NumberFormat nf1_00 = NumberFormat.getInstance();
	NumberFormat nf;
	public final int READ_SET_SCREEN = 1;
	/**
	 * Background index read from the stored key "my_laisim_value" in onCreate and passed to
	 * changeBackground.
	 */
	private int backgroundValue = 0;
	/**
	 * Unit of the temperature last shown: the setUnit case treats 1 as the tab_temp_c label and 0
	 * as the tab_temp_f label, and converts oldTemp only when the unit actually changes.
	 */
	private int oldTempUnit = 1;
	/**
	 * Temperature last shown, in oldTempUnit's unit; setUnit converts it with App.F2cent or
	 * App.cent2F when the unit flips.
	 */
	private int oldTemp = 0;

	/**
	 * Adds under the queue's lock and immediately tries to promote the head to mCurrentRequest.
	 */
	protected void addBleRequest(BleRequest request) {
		synchronized (mRequestQueue) {
			mRequestQueue.add(request);
			processNextRequest();
		}
	}

	/**
	 * Takes the head of the queue only while no request is current. The emptiness check and the
	 * removal happen under the same lock, so remove never runs on an empty queue.
	 */
	private void processNextRequest() {
		if (mCurrentRequest == null) {
			synchronized (mRequestQueue) {
				if (mRequestQueue.isEmpty()) {
					return;
				}

				mCurrentRequest = mRequestQueue.remove();
			}
			Log.d(TAG, "+processrequest type " + mCurrentRequest.type
					+ " address " + mCurrentRequest.address + " remark "
					+ mCurrentRequest.remark);
		}
	}

	/**
	 * Shows a non-cancelable connecting dialog unless one is already showing, so repeated
	 * disconnect broadcasts do not stack dialogs or timeouts. Pressing Back returns to scanning
	 * and closes the dialog. Any exception while building or showing the dialog is caught and
	 * printed.
	 */
	private void showProgress(int messageRes) {
		try {
			if (progress == null || !progress.isShowing()) {
				progress = new ProgressDialog(this);
				progress.setMessage(getString(messageRes));
				progress.setCancelable(false);
				progress.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							UIHelper.startScan(MainActivity.this);
							UIHelper.dismissDialog(progress);
							return true;
						}
						return false;
					}
				});
				progress.show();
				// The check reads isConnected when it runs, so a connection made at any point in
				// the 15 s prevents the shutdown; the runnable is posted on handler and stays
				// posted even if the dialog is dismissed earlier.
				handler.postDelayed(new Runnable() {
					public void run() {
						if (!isConnected) {
							UIHelper.dismissDialog(progress);
							UIHelper.startScan(MainActivity.this);
							T.showShort(MainActivity.this, R.string.timeout);
							finish();
						}
					}
				}, CONN_PERIOD);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Walks every characteristic of every discovered service. The one matching App.READ_UUID gets
	 * notifications enabled, so device frames arrive as characteristic_changed broadcasts; the one
	 * matching App.WRITE_UUID becomes the target of send. If nothing matches, readChar and
	 * writeChar keep their previous values.
	 */
	private void displayGattServices(ArrayList<BleGattService> services) {
		Log.e("wang1", "discover service");
		String chars = "";
		if (services != null) {
			for (BleGattService service : services) {
				for (BleGattCharacteristic cha : service.getCharacteristics()) {
					chars += "\r\n" + cha.getUuid();
					if (cha != null && cha.getUuid().equals(App.READ_UUID)) {
						readChar = cha;
						mBle.requestCharacteristicNotification(mDeviceAddress,
								cha);
						Log.e("wang1", "open notification");
					}
					if (cha != null && cha.getUuid().equals(App.WRITE_UUID)) {
						writeChar = cha;
					}
				}
			}
		}
	}

	/**
	 * Writes always target mDeviceAddress. A missing mBle is looked up again from App, with a
	 * toast, before the write is scheduled.
	 */
	private void send(String addr, byte[] data, boolean encode) {
		if (writeChar == null) {
			L.d(TAG, "writeChar not found");
		} else {
			if (mBle == null) {
				T.showShort(this, "mBle is null");
				App app = (App) getApplication();
				mBle = app.getIBle();
			}
			// The value is set on the shared write characteristic just before the write, which
			// runs 20 ms later on the main handler, so frames sent close together each keep their
			// own data. Nothing is sent until service discovery has found writeChar.
			handler.postDelayed(new Runnable() {
				public void run() {
					writeChar.setValue(data);
					mBle.requestWriteCharacteristicData(mDeviceAddress,
							writeChar, "");
					L.d(TAG, "write char " + DataUtil.byteArrayToHex(data));
				}
			}, 20);
		}
	}

	/**
	 * Five-byte SET_SCREEN payload in the order brightness, dark time, off time, background, font.
	 * It reads the same keys that saveScreenData fills from the device, with defaults of 100, 100,
	 * 100, 1 and 1. Each int is narrowed to a byte, so only its low eight bits are sent: 300 goes
	 * out as 0x2C.
	 */
	private byte[] buildScreenParam() {
		KV kv = App.getmKV(this);
		byte[] data = new byte[5];
		data[0] = (byte) kv.getInt("screen_brightness", 100);
		data[1] = (byte) kv.getInt("screen_dark_time", 100);
		data[2] = (byte) kv.getInt("screen_off_time", 100);
		data[3] = (byte) kv.getInt("bg", 1);
		data[4] = (byte) kv.getInt("font", 1);
		return data;
	}

	/**
	 * Binds views, number formats and click listeners. The back button sends the disconnect frame
	 * before finishing. The power and temperature dialogs receive handler, plus presentPower or
	 * presentTemp as their starting value, so their results can come back as messages.
	 */
	@Override
	protected void initView() {
		onTitleChanged(mDeviceName, R.color.white);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sendDisconnect();
				finish();
			}
		});
		nf = NumberFormat.getInstance();
		nf.setMaximumIntegerDigits(2);
		nf.setMinimumIntegerDigits(1);
		nf.setMaximumFractionDigits(1);
		nf.setMinimumFractionDigits(1);

		nf1_0.setMaximumFractionDigits(1);
		nf1_0.setMinimumFractionDigits(1);

		nf1_00.setMaximumFractionDigits(2);
		nf1_00.setMinimumFractionDigits(2);

		choiceMode = (TextView) findViewById(R.id.choice_mode);
		rssi = (TextView) findViewById(R.id.rssi);
		tempUnit = (TextView) findViewById(R.id.tempUnit);

		percentVal = (TextView) findViewById(R.id.percent);
		percentTwoVal = (TextView) findViewById(R.id.percent_two);
		percentValLinear = (LinearLayout) findViewById(R.id.percent_linear);
		percentTwoValLinear = (LinearLayout) findViewById(R.id.percent_two_linear);
		todayMaxPuff = (TextView) findViewById(R.id.todayMaxPuff);
		todayPuff = (TextView) findViewById(R.id.todayPuff);
		time = (TextView) findViewById(R.id.time);
		tcrView = (TextView) findViewById(R.id.main_acticity_tcr_text);
		ivDrawable = (ImageView) findViewById(R.id.iv_drawable);
		tcrdisplay = (LinearLayout) findViewById(R.id.maic_activity_tcr_linearlayout);
		// The ring starts full at progress 1.0 until the first puff restarts it from zero.
		drawable = new CircularProgressDrawable.Builder()
				.setProgressFactor(90)
				.setRingWidth(
						Utils.dip2px(getApplicationContext(), 21.0f))
				.setCenterColor(getResources().getColor(R.color.center_data))
				.setOutlineColor(getResources().getColor(R.color.ring_data))
				.setRingColor(getResources().getColor(R.color.ring_data))
				.create();
		drawable.setCircleScale(0.8f);
		drawable.setRingAlpha(70);
		drawable.setProgress(1.0f);
		ivDrawable.setImageDrawable(drawable);

		// Both battery icons start at the full image until a frame reports real percentages.
		setPercentIcon(percentVal, 100);
		setPercentIcon(percentTwoVal, 100);

		tempVal = (TextView) findViewById(R.id.tempVal);
		powerVal = (TextView) findViewById(R.id.powerVal);
		voltageVal = (TextView) findViewById(R.id.voltageVal);
		vaporVal = (TextView) findViewById(R.id.vaporVal);
		vaporTxt = (TextView) findViewById(R.id.vaporTxt);

		findViewById(R.id.powerSet).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UIHelper.showPowerSetDiag(MainActivity.this, handler,
								presentPower);
					}
				});
		findViewById(R.id.tempSet).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UIHelper.showtempSetDiag(MainActivity.this, handler,
								presentTemp);
					}
				});

		findViewById(R.id.vapor_setting).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						Intent i = new Intent();
						i.setClass(MainActivity.this, SettingBasicMode.class);
						MainActivity.this.startActivity(i);
						// Asks for the output mode 5 ms after opening the mode screen; a 0x0C
						// frame is decoded by readModeData.
						writeHandler.sendEmptyMessageDelayed(READ_MODE_VALUE,
								5);
					}
				});
		findViewById(R.id.scheduler_setting).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UIHelper.startSchedulerActivity(MainActivity.this);
					}
				});
		findViewById(R.id.setTodayMaxPuff).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UIHelper.showTodayPuffDialog(MainActivity.this,
								handler, todayMaxPuff.getText().toString());
					}
				});

		findViewById(R.id.history).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UIHelper.startHistoryChartActivity(MainActivity.this);
					}
				});

		findViewById(R.id.setting).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						UIHelper.startSettingActivity(MainActivity.this);
						// Asks for page data 10 ms after opening settings; a 0x23 frame is stored
						// by saveScreenData.
						writeHandler.sendEmptyMessageDelayed(READ_SET_SCREEN, 10);
					}
				});

	}

	/**
	 * Restarts the puff ring from empty and advances it on a Timer thread every 100 ms by
	 * 0.1/MaxTime, posting PROGRESS messages because views may only be touched on the main thread.
	 * With MaxTime 12 the step is about 0.0083, so about 121 ticks (roughly 12 s) reach 1; the
	 * next tick cancels the timer and resets the voltage to "0.00". Each call makes a new Timer,
	 * so callers stop the previous one first, as the 0x06 case does.
	 */
	private void startClockAnimate() {
		drawable.setProgress(0.0f);
		clockProgress = 0.0f;
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				if (clockProgress <= 1) {
					handler.obtainMessage(PROGRESS, Float.valueOf(clockProgress))
							.sendToTarget();
					clockProgress += 0.1f / MaxTime;
				} else {
					timer.cancel();
					runOnUiThread(new Runnable() {
						public void run() {
							voltageVal.setText("0.00");
						}
					});
				}
			}
		}, 0, 100);
	}

	/**
	 * Cancels the current Timer if one was started; the ring keeps its last drawn progress.
	 */
	private void stopClockAnimate() {
		if (null != timer)
			timer.cancel();
	}

	public IntentFilter makeFilter() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter
				.addAction("com.mibetia.vapor.common.ACTION_GATT_DISCONNECTED");
		myIntentFilter
				.addAction("com.mibetia.vapor.common.ACTION_UPDATE_RSSI");
		myIntentFilter.addAction("com.mibetia.vapor.common.ACTION_READ_DATA");
		myIntentFilter
				.addAction("com.mibetia.vapor.common.ACTION_NOTIFY_DATA");
		myIntentFilter
				.addAction("com.mibetia.vapor.common.ACTION_READ_DATA_DEVICE_NAME");

		return myIntentFilter;
	}

	/**
	 * Refreshes mBle from App each time and asks for a connection only while not connected. Power
	 * mode and modes compared with >= MODEL_TYPE_DIY4 show "--" instead of a temperature.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mBle = app.getIBle();
		if (mBle != null && mDeviceAddress != null && !isConnected) {
			mBle.requestConnect(mDeviceAddress);
		}

		int vapor = ConfigDao.getModelType();
		if (vapor == Constants.MODEL_TYPE_COMMON || vapor >= Constants.MODEL_TYPE_DIY4) {
			tempVal.setText("--");
		}
		setPresentMode(vapor);

	}

	/**
	 * Selects the store for this device with App.setmKV and records the device name, or an empty
	 * string when the intent had none. It rewrites device_temp_unit with its current value,
	 * defaulting to 0 when absent. The stored daily puff limit replaces the layout's text only
	 * when it is nonzero.
	 */
	private void initSP() {
		App.setmKV(this, mDeviceAddress, 0);
		App.getmKV(this)
				.put("device_name", mDeviceName == null ? "" : mDeviceName)
				.commit();
		App.getmKV(this)
				.put("device_temp_unit",
						App.getmKV(this).getInt("device_temp_unit", 0)).commit();
		if (App.getTodayMaxPuff() != 0) {
			todayMaxPuff.setText("" + App.getTodayMaxPuff());
		}
	}

	/**
	 * Accepts only 20-byte frames whose first byte is 0x03 and dispatches on byte 1; null or other
	 * lengths are logged and ignored, and unknown command bytes are dropped. A receiver registered
	 * with registerReceiver runs on the main thread, so these handlers may touch views directly,
	 * though several also wrap their work in runOnUiThread.
	 */
	private void handleCharData(byte[] data) {
		if (data != null && data.length == 20) {
			L.d(TAG, "handle data" + DataUtil.byteArrayToHex(data));
			if (data[0] == 0x03) {
				switch (data[1]) {
				case 0x14:
					handleAll(data);
					break;
				// A start frame restarts the animation after handleStartRecord, first stopping any
				// timer left running by an earlier puff.
				case 0x06:
					handleStartRecord(data);
					stopClockAnimate();
					L.d(TAG, "start vapor");
					startClockAnimate();
					break;
				// Stopping the timer first freezes the ring before handleStopRecord draws the
				// final duration.
				case 0x07:
					L.d(TAG, "stop vapor");
					stopClockAnimate();
					handleStopRecord(data);
					break;
				case 0x15:
					handleRecord(data);
					break;
				case 0x16:
					handleStopRecord(data);
					break;
				// Bytes 4 and 5 carry the daily puff limit; zero is shown as the no_limit string.
				case 0x0B:
					int totalSmokeCount = DataUtil.raw2RecordVal(new byte[] {
							data[4], data[5] });
					if (totalSmokeCount != 0) {
						todayMaxPuff.setText("" + totalSmokeCount);
					} else {
						todayMaxPuff.setText(getResources().getString(
								R.string.no_limit));
					}
					break;
				case 0x0C:
					readModeData(data);
					break;
				case 0x21:
					readTCRdata(data);
					break;
				case 0x22:
					readTFRdata(data);
					break;
				case 0x23:
					saveScreenData(data);
					break;
				}
			}
		} else {
			L.e("zero data");
		}
	}

	/**
	 * Decodes a puff start: byte 4 is the maximum puff time, byte 5 the mode, bytes 6-7 the
	 * atomizer value in thousandths, byte 8 the unit, bytes 9-10 the temperature, bytes 11-12
	 * power in hundredths and bytes 13-14 the TCR. It stores the mode, max time, unit and per-mode
	 * TCR, then counts the puff by adding one to today_puffs. Byte 5 is stored and compared as a
	 * signed byte, while setPresentMode receives it masked to 0..255.
	 */
	private void handleStartRecord(final byte[] bytes) {
		L.d(TAG, "handleStartRecord" + DataUtil.byteArrayToHex(bytes));
		runOnUiThread(new Runnable() {
			public void run() {
				MainActivity.this.MaxTime = bytes[4] & 0xFF;
				App.getmKV(MainActivity.this)
						.put("device_model_type", (int) bytes[5])
						.put("max_smoke_time", MaxTime).commit();

				int mode = bytes[5] & 0xFF;
				setPresentMode(mode);
				int atomizer = DataUtil.raw2RecordVal(new byte[] {
						bytes[6], bytes[7] });
				NumberFormat.getInstance().setMaximumFractionDigits(2);
				// A raw value of 1500 shows as "1.50".
				vaporVal.setText(nf1_00.format(atomizer / 1000.0f));
				// Set before the unit message is posted, so the unit the device just reported is
				// displayed without being written back.
				isUpdate = true;
				oldTempUnit = bytes[8];
				handler.obtainMessage(R.id.setUnit, Integer.valueOf(bytes[8]))
						.sendToTarget();
				App.getmKV(MainActivity.this)
						.put("device_temp_unit", (int) bytes[8]).commit();
				int temp = DataUtil.raw2RecordVal(new byte[] { bytes[9],
						bytes[10] });
				presentTemp = temp;
				tempVal.setText("" + temp);
				oldTemp = temp;
				// 功率模式或DIY4-6模式，不显示温度。
				if (mode == Constants.MODEL_TYPE_COMMON || mode >= Constants.MODEL_TYPE_DIY4) {
					tempVal.setText("--");
				}
				Log.e("wang1", "temp6:" + temp);
				vaporTxt.setText(getString(R.string.tab_vapor));
				if (bytes[5] == Constants.MODEL_TYPE_NI_200) {
					vaporTxt.setText(getString(R.string.tab_vapor));
				} else if (bytes[5] == Constants.MODEL_TYPE_SS) {
					vaporTxt.setText(getString(R.string.tab_vapor));
				} else if (bytes[5] == Constants.MODEL_TYPE_COMMON || bytes[5] >= Constants.MODEL_TYPE_DIY4) {

					vaporTxt.setText(getString(R.string.tab_vapor));
					tempVal.setText("--");
				}
				int powerData = DataUtil.raw2RecordVal(new byte[] { bytes[11],
						bytes[12] });
				powerVal.setText(formatPowerVal(powerData));
				int tcrData = DataUtil.raw2RecordVal(new byte[] { bytes[13],
						bytes[14] });
				// TCR is shown as a fixed-point string: 85 gives "0.00085" and 350 gives
				// "0.00350".
				if (tcrData < 100) {
					tcrView.setText("0.000" + tcrData);
				} else {
					tcrView.setText("0.00" + tcrData);
				}
				String tcrkey = getTCRKeyString(bytes[5]);
				if (tcrkey != null) {
					App.getmKV(MainActivity.this).put(tcrkey, tcrData).commit();
				}
				
				// Each start frame adds one to the stored count; handleAllTwo later replaces it
				// with the device's own count.
				int puff = App.getmKV(MainActivity.this).getInt("today_puffs", 0);
				App.getmKV(MainActivity.this).put("today_puffs", puff + 1).commit();
				todayPuff.setText(puff + 1 + "");
			}
		});
	}

	/**
	 * Turns power in hundredths into text. From 10000 up the fraction is dropped (12000 gives
	 * "120"); below that the float form is used (2550 gives "25.5", 500 gives "5.0").
	 */
	public static String formatPowerVal(int powerVal_) {
		return powerVal_ >= 10000 ? (powerVal_ / 100 + "") : (powerVal_ / 100.0f
				+ "");
	}

	/**
	 * When byte 1 equals CMD1.STOP, shows the stop reason from byte 18, then stores a SmokeLog
	 * entry. Reasons 1, 2, 6 and 9 return right after the toast, so those stops are neither logged
	 * nor drawn; other reasons, including unknown ones, fall through.
	 */
	private void handleStopRecord(final byte[] bytes) {
		if (bytes[1] == CMD1.STOP.val()) {
			int reason = bytes[18] & 0xFF;
			switch (reason) {
			case 1:
				Utils.displayToast(getString(R.string.high_battery), this);
				return;
			case 2:
				Utils.displayToast(getString(R.string.low_battery), this);
				return;
			case 3:// 电池检查
				Utils.displayToast(getString(R.string.check_battery), this);
				break;
			case 4:// 没有雾化器：
				Utils.displayToast(getString(R.string.atomizer_remove), this);
				break;
			case 5:// 雾化器短路：
				Utils.displayToast(getString(R.string.atomizer_short), this);
				break;
			case 6:// 雾化器检查
				Log.e("wang1", "atomizer_remove");
				Utils.displayToast(getString(R.string.check_atomizer), this);
				return;
			case 7:// 传感器过热
				Utils.displayToast(getString(R.string.high_temperature), this);
				break;
			case 8:// 雾化器抽吸时间超长
				Utils.displayToast(getString(R.string.work_overtime), this);
				break;
			case 9:// 已经抽吸到设置的上限次数
				Utils.displayToast(getString(R.string.reach_puffs), this);
				return;
			case 10:// 充电电池电量低
				Utils.displayToast(getString(R.string.low_battery_two), this);
				break;
			default:
				break;
			}
		}
		L.d(TAG, "handleStopRecord " + DataUtil.byteArrayToHex(bytes));
		// Bytes 4-9 hold the puff's timestamp, decoded by TimeUtils.
		long time = TimeUtils.dataArr2TimeStamp(new byte[] { bytes[4],
				bytes[5], bytes[6], bytes[7], bytes[8], bytes[9] });
		L.d(TAG, "vapor log" + time);
		// sp_smoke_log
		SmokeLog log = new SmokeLog();
		log.time = time;
		// Byte 10 decides what bytes 11-12 mean: 2 means power in hundredths, while 1 and 0 mean a
		// temperature whose unit is that same byte. Any other value leaves both power and
		// temperature unset.
		if (bytes[10] == 2) { // 功率模式
			int logPower = DataUtil.raw2RecordVal(new byte[] { bytes[11],
					bytes[12] });
			if (logPower >= 10000) {
				log.power = (logPower / 100) + "";
			} else {
				// Keeps one decimal by truncation: 2550 gives "25.5" and 2599 gives "25.9"; 12345
				// takes the branch above and gives "123".
				log.power = (logPower / 100) + "." + ((logPower / 10) % 10);
			}
		} else if (bytes[10] == 1) { // 此刻使用温度单位为摄氏度
			log.temp = DataUtil
					.raw2RecordVal(new byte[] { bytes[11], bytes[12] });
			log.settempUnit(bytes[10]);
		} else if (bytes[10] == 0) { // 此刻使用温度单位为华氏度
			log.temp = DataUtil
					.raw2RecordVal(new byte[] { bytes[11], bytes[12] });
			log.settempUnit(bytes[10]);
		}
		log.outputMode = bytes[13];
		// Atomizer value and puff length both arrive in thousandths: 2350 becomes 2.35 seconds.
		log.atomizer = DataUtil.raw2RecordVal(new byte[] { bytes[14],
				bytes[15] })
				* 1.0F / 1000;
		log.seconds = DataUtil.raw2RecordVal(new byte[] { bytes[16], bytes[17] })
				* 1.0F / 1000;
		Log.e("wang1", "timedsadsadsa:" + log.seconds);
		// Only a stop frame redraws the ring as seconds/MaxTime and shows the duration; 6.0 s of a
		// 12 s maximum fills half the ring.
		if (bytes[1] == CMD1.STOP.val()) {
			drawable.setProgress(log.seconds / MaxTime);
			Log.e("wang1", "have time:" + log.seconds);
			DecimalFormat decimalFormat = new DecimalFormat("0.0");
			String counttime = decimalFormat.format(log.seconds);
			this.time.setText(counttime + "s");
		}
		// The log is a JSON array kept as a string under sp_smoke_log and grows by one per logged
		// puff. Each entry is Gson's output added as a string element, not as a nested object. If
		// the stored text cannot be parsed, the exception is printed and the entry is lost.
		try {
			JSONArray logs = new JSONArray(App.getmKV(MainActivity.this)
					.getString("sp_smoke_log", "[]"));
			logs.put(gson.toJson(log));
			App.getmKV(MainActivity.this).put("sp_smoke_log", logs.toString())
					.commit();
			L.d(TAG, "log " + logs);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		runOnUiThread(new Runnable() {
			public void run() {
				voltageVal.setText("0.00");
			}
		});
	}

	@SuppressWarnings("unused")
	private boolean isPowerMode() {
		int mode = App.getmKV(this).getInt("device_model_type", 2);
		return mode == 2;
	}

	/**
	 * Byte 2 selects the layout of a read-all reply; any value other than CMD2.ALL_ONE is decoded
	 * as the second layout.
	 */
	private void handleAll(final byte[] bytes) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (bytes[2] == CMD2.ALL_ONE.val()) {
					handleAllOne(bytes);
				} else {
					handleAllTwo(bytes);
				}
			}

		});
	}

	/**
	 * Decodes the second read-all reply, all fields big-endian: byte 4 mode, 5 unit, 6-7
	 * temperature, 8-9 power in hundredths, 10-11 atomizer in thousandths, 12-13 today's puffs,
	 * 14-15 daily limit and 16-17 TCR. For example, bytes 0x01 0x2C give a temperature of 300. The
	 * device's counts replace the stored ones, and isUpdate is set before the unit message so the
	 * reported unit is not written back.
	 */
	private void handleAllTwo(byte[] bytes) {
		int mode = (bytes[4] & 0xFF);
		int tempunit = bytes[5] & 0xFF;
		int temp = (bytes[6] & 0xFF) << 8;
		Log.e("wang1", "highdata:" + temp);
		temp = temp + (bytes[7] & 0xFF);
		int power = (bytes[8] & 0xFF) << 8;
		power = power + (bytes[9] & 0xFF);
		int tcrData = (bytes[16] & 0xFF) << 8;
		tcrData = tcrData + (bytes[17] & 0xFF);
		App.getmKV(this).put("device_model_type", mode).commit();
		App.getmKV(this).put("device_temp_unit", tempunit).commit();
		oldTempUnit = tempunit;
		oldTemp = temp;
		setPresentMode(mode);
		tempVal.setText("" + temp);
		presentTemp = temp;
		Log.e("wang1", "recivetemp:" + temp);
		if (mode == Constants.MODEL_TYPE_COMMON || mode >= Constants.MODEL_TYPE_DIY4) {
			tempVal.setText("--");
		}

		powerVal.setText(formatPowerVal(power));
		// Whole watts for the power dialog: 2550 gives 25.
		presentPower = power / 100;

		float atomizer = DataUtil.raw2RecordVal(new byte[] { bytes[10],
				bytes[11] }) * 1.0F / 1000;
		vaporVal.setText(nf1_00.format(atomizer));
		// 每天的抽吸次数
		int currSmokeCount = DataUtil.raw2RecordVal(new byte[] { bytes[12],
				bytes[13] });
		// 最大的抽吸次数
		int totalSmokeCount = DataUtil.raw2RecordVal(new byte[] { bytes[14],
				bytes[15] });
		if (totalSmokeCount != 0) {
			todayMaxPuff.setText("" + totalSmokeCount);
		} else {
			todayMaxPuff.setText(getResources().getString(R.string.no_limit));
		}
		todayPuff.setText("" + currSmokeCount);
		App.saveTodayMaxPuff(totalSmokeCount);
		App.getmKV(this).put("today_puffs", currSmokeCount).commit();
		if (tcrData < 100) {
			tcrView.setText("0.000" + tcrData);
		} else {
			tcrView.setText("0.00" + tcrData);
		}
		String tcrkey = getTCRKeyString(mode);
		if (tcrkey != null) {
			App.getmKV(this).put(tcrkey, tcrData).commit();
		}
		setPresentMode(mode);
		isUpdate = true;
		handler.obtainMessage(R.id.setUnit, Integer.valueOf(tempunit))
				.sendToTarget();
	}

	/**
	 * Decodes the first read-all reply: byte 4 is the battery count and bytes 5 and 6 the two
	 * battery levels; the remaining bytes are limits copied into static fields of Utils, where
	 * other code can read them. With one battery only the second level's text is hidden; two show
	 * both rows; any other count hides both rows.
	 */
	private void handleAllOne(byte[] bytes) {
		L.d(TAG, "all1 " + DataUtil.byteArrayToHex(bytes));
		int batteryCount = bytes[4] & 0xFF;
		if (batteryCount == 1) {
			percentTwoVal.setVisibility(View.INVISIBLE);
		} else if (batteryCount == 2) {
			percentTwoValLinear.setVisibility(View.VISIBLE);
			percentValLinear.setVisibility(View.VISIBLE);
		} else {
			percentTwoValLinear.setVisibility(View.INVISIBLE);
			percentValLinear.setVisibility(View.INVISIBLE);
		}
		setPercentIcon(percentVal, (bytes[5] & 0xFF));
		setPercentIcon(percentTwoVal, (bytes[6] & 0xFF));

		// Bytes 9-10 form a big-endian limit: 0x01 0xC2 gives 450.
		int temphigh = (bytes[9] & 0xFF) << 8;
		int templow = bytes[10] & 0xFF;
		Utils.SettingTempUpperLimit = temphigh + templow;

		Utils.SettingOrdinaryPowerUpperLimit = bytes[11] & 0xFF;
		Utils.TempDIYNumber = bytes[13] & 0xFF;
		Utils.SettingOtherPowerUpperLimit = bytes[14] & 0xFF;
		Utils.PowerDIYNumber = bytes[15] & 0xFF;
	}

	/**
	 * Decodes a live reading during a puff: bytes 4-5 are the voltage in hundredths (370 shows
	 * "3.70"), bytes 6 and 7 the battery levels, and bytes 10-11 the power in hundredths.
	 */
	private void handleRecord(final byte[] bytes) {
		runOnUiThread(new Runnable() {
			public void run() {
				byte step =  bytes[3];
				// 电压实际数值要除以100
				float voltage = DataUtil.raw2RecordVal(new byte[] { bytes[4],
						bytes[5] }) / 100.0f;
				
				int percent = (bytes[6]);
				int percentTwo = (bytes[7]);
				int powerData = DataUtil.raw2RecordVal(new byte[] { bytes[10],
						bytes[11] });
				int mode = ConfigDao.getModelType();
				powerVal.setText(formatPowerVal(powerData));
				presentPower = powerData / 100;
				if (clockProgress >= 0)
					voltageVal.setText(nf1_00.format(voltage));
				setPercentIcon(percentTwoVal, percentTwo);
				setPercentIcon(percentVal, percent);
			}
		});
	}

	/**
	 * Picks the battery image by threshold: above 95 is full, then 80, 60, 40 and 20 step down, so
	 * 95 shows battery80, and 19 or less, negatives included, shows battery_warn. The image
	 * replaces the view's left compound drawable.
	 */
	private void setPercentIcon(TextView view, int percent) {
		Drawable d;
		if (percent > 95) {
			d = getResources().getDrawable(R.drawable.battery100);
		} else if (percent >= 80) {
			d = getResources().getDrawable(R.drawable.battery80);
		} else if (percent >= 60) {
			d = getResources().getDrawable(R.drawable.battery60);
		} else if (percent >= 40) {
			d = getResources().getDrawable(R.drawable.battery40);
		} else if (percent >= 20) {
			d = getResources().getDrawable(R.drawable.battery20);
		} else {
			d = getResources().getDrawable(R.drawable.battery_warn);
		}
		view.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
	}

	/**
	 * With update true, the posted setUnit message only changes the display; with false it also
	 * writes SWITCH_UNIT. The flag is stored even when no screen exists.
	 */
	public static void setTempUnit(int unit, boolean update) {
		isUpdate = update;
		if (inst == null)
			return;
		inst.handler.obtainMessage(R.id.setUnit, Integer.valueOf(unit))
				.sendToTarget();
	}

	public static void setMaxPuff(int maxPuff) {

		if (inst == null)
			return;

		inst.handler.obtainMessage(Constants.SET_PUFF, Integer.valueOf(maxPuff))
				.sendToTarget();
	}

	/**
	 * handler sends the name as the string's raw bytes in the platform default charset.
	 */
	public static void setName(String name) {
		if (inst == null)
			return;
		inst.handler.obtainMessage(R.id.setName, name).sendToTarget();
	}

	/**
	 * handler parses the timeout back from its text, so it must fit a signed byte (-128..127) or
	 * Byte.parseByte throws.
	 */
	public static void setTimeOut(int timeout) {
		if (inst == null)
			return;
		inst.handler.obtainMessage(R.id.setTimeOut, Integer.valueOf(timeout))
				.sendToTarget();
	}

	/**
	 * Read requests go through writeHandler rather than handler.
	 */
	public static void readTFRData() {
		if (inst == null) {
			return;
		}
		inst.writeHandler.sendEmptyMessage(READ_TFR_VALUE);
	}

	public static void readTCRData() {
		if (inst == null) {
			return;
		}
		inst.writeHandler.sendEmptyMessage(READ_TCR_VALUE);
	}

	/**
	 * Applies the background directly rather than by message, so it must be called on the main
	 * thread.
	 */
	public static void setMainBackground(int value) {
		if (inst == null) {
			return;
		}
		inst.changeBackground(value);
	}

	/**
	 * The bytes are sent as given, without a BLEFrame wrapper; with no screen the prepared message
	 * is discarded.
	 */
	public static void sendImageValue(byte[] value) {
		Message msg = new Message();
		msg.what = SEND_IMAGE_VALUE;
		msg.obj = value;
		if (inst == null) {
			return;
		}
		inst.writeHandler.sendMessage(msg);
	}

	/**
	 * Packs the four values in a Bundle because a Message has only two int arguments; handler's
	 * SET_TEMP_MODE case unpacks them, with power in whole watts.
	 */
	public static void setTemp(int temp, int type, int power, int time) {
		if (inst == null)
			return;
		Bundle b = new Bundle();
		b.putInt("temp", temp);
		b.putInt("type", type);
		b.putInt("power", power);
		b.putInt("time", time);
		Message msg = inst.handler.obtainMessage(Constants.SET_TEMP_MODE);
		msg.setData(b);
		msg.sendToTarget();
	}

	public static void setTime(long st) {
		if (inst == null)
			return;
		inst.handler.obtainMessage(Constants.SET_TIME, Long.valueOf(st))
				.sendToTarget();
	}

	public static void setScreen() {
		if (inst == null)
			return;
		inst.handler.obtainMessage(Constants.SET_SCREEN).sendToTarget();
	}

	public static void setBrightness(long b) {
		if (inst == null)
			return;
		inst.handler.obtainMessage(Constants.SET_BRIGHTNESS, Long.valueOf(b))
				.sendToTarget();
	}

	/**
	 * Uses the message's two int arguments: arg1 is whole watts and arg2 the puff time.
	 */
	public static void setPower(int val, int time) {
		if (inst == null)
			return;
		inst.handler.obtainMessage(Constants.SET_POWER_MODE, val, time).sendToTarget();
	}

	public static void callSyncSmokeLog() {
		if (inst == null)
			return;
		inst.handler.obtainMessage(Constants.SYNC_SMOKE_LOG).sendToTarget();
	}

	public static void showMsg(String msg) {
		if (inst == null)
			return;
		T.showShort(inst, msg);
	}

	public static void getTimeOut() {
		if (inst == null)
			return;
		inst.handler.obtainMessage(Constants.GET_TIMEOUT).sendToTarget();
	}

	public static void getAlert() {
		if (inst == null)
			return;
		inst.handler.obtainMessage(Constants.GET_ALERT).sendToTarget();
	}

	private void handleRegData(int regFlag, String regData) {
		L.d(TAG, String.format("flag %s data %s", regFlag, regData));
	}

	/**
	 * Marks the screen as exiting, then sends a DISCONNECT frame of three 0xFE bytes; once a write
	 * is confirmed, mBleReceiver returns to scanning. It runs from the back button, the back key
	 * and onDestroy, so it may be sent more than once.
	 */
	private void sendDisconnect() {
		isExit = true;
		L.d(TAG, "send disconnect");
		BLEFrame frame = new BLEFrame.Builder(BLEFrame.OP.OP_WRITE,
				BLEFrame.CMD1.DISCONNECT).setData(
				new byte[] { (byte) 0xFE, (byte) 0xFE, (byte) 0xFE }).create();
		send(mDeviceAddress, frame.getByteFrame(), encode);
	}

	/**
	 * Leaves the receiver registered, so frames keep being handled while other screens of the app
	 * are in front.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		L.d(TAG, "onpuse unregister" + mBleReceiver);
	}

	/**
	 * Ignores broadcasts for other addresses. After service discovery, readChar and writeChar are
	 * located, and a read-all request follows 200 ms later on handler.
	 */
	private final BroadcastReceiver mBleReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, final Intent intent) {
			Bundle data = intent.getExtras();
			if (!mDeviceAddress.equals(data.getString("ADDRESS"))) {
				return;
			}
			String uuid = data.getString("UUID");
			final String action = intent.getAction();
			if ("com.xtremeprog.sdk.ble.gatt_connected".equals(action)) {
				Utils.displayToast(getString(R.string.connected),
						MainActivity.this);
				isConnected = true;
				UIHelper.dismissDialog(progress);
			} else if ("com.xtremeprog.sdk.ble.service_discovered"
					.equals(action)) {
				displayGattServices(mBle.getServices(mDeviceAddress));
				handler.sendEmptyMessageDelayed(Constants.GET_ALL, 200);
			}

			// On disconnect, a reconnect with the progress dialog is tried only when no services
			// remain for the address; without mBle or an address the user goes back to scanning.
			// The puff timer is stopped either way.
			if ("com.xtremeprog.sdk.ble.gatt_disconnected".equals(action)) {
				Utils.displayToast(getString(R.string.disconnected),
						MainActivity.this);
				if (mBle != null && mBle.getServices(mDeviceAddress) != null) {
					L.e(TAG,
							"断开连接 当前连接数 "
									+ mBle.getServices(mDeviceAddress).size());
				}
				if (mBle != null && mDeviceAddress != null) {
					if (mBle.getServices(mDeviceAddress) == null) {
						showProgress(R.string.connecting);
						mBle.requestConnect(mDeviceAddress);
					}
				} else {
					UIHelper.startScan(MainActivity.this);
				}
				if (timer != null) {
					timer.cancel();
				}
				isConnected = false;
			} else if ("com.xtremeprog.sdk.ble.characteristic_read"
					.equals(action)
					|| "com.xtremeprog.sdk.ble.characteristic_changed"
							.equals(action)) {
				// Read results and notifications both carry the frame in VALUE and go through the
				// same decoder.
				byte[] value = data.getByteArray("VALUE");
				handleCharData(value);
			} else if ("com.xtremeprog.sdk.ble.characteristic_indication"
					.equals(action)) {
				T.showShort(MainActivity.this, "Indication state changed!");
			} else if ("com.xtremeprog.sdk.ble.characteristic_write"
					.equals(action)) {
				L.d(TAG, "write success");
				// Any confirmed write after sendDisconnect, not only the disconnect frame itself,
				// sends the user back to scanning.
				if (isExit) {
					UIHelper.startScan(MainActivity.this);
				}
			}
		}
	};
	/**
	 * Message id for ring updates posted from startClockAnimate's Timer thread.
	 */
	private static final int PROGRESS = 400;
	/**
	 * Runs on the main thread and turns user settings into write frames; several cases save the
	 * new setting through ConfigDao or App before sending. Message ids mix Constants values and
	 * R.id values.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(final android.os.Message msg) {
			BLEFrame frame;
			switch (msg.what) {
			case PROGRESS:
				drawable.setProgress((Float) msg.obj);

				// Apart from the zero case, the time shown is the progress times MaxTime: 0.5 with
				// a 12 s maximum gives "6.0s".
				if (clockProgress == 0) {
					time.setText("0.0s");
				} else {
					float worktime = ((Float) msg.obj) * MaxTime;
					DecimalFormat decimalFormat = new DecimalFormat("0.0");
					String counttime = decimalFormat.format(worktime);
					time.setText(counttime + "s");
				}
				break;
			// Shows the power, saves the setting with ConfigDao using the stored unit and power in
			// hundredths, then sends OUTPUT_MODE. The second command defaults to TI_SET and
			// changes only for NI_200 and SS, so every other type goes out as TI_SET.
			case Constants.SET_TEMP_MODE:
				Bundle b = msg.getData();
				int temp_ = b.getInt("temp");
				int type_ = b.getInt("type");
				int power_ = b.getInt("power");
				int time_ = b.getInt("time");
				powerVal.setText(formatPowerVal(power_ * 100));

				int tmpUnit = ConfigDao.getTempUnit();
				ConfigDao.saveCurrentTemperature(type_, temp_, power_ * 100,
						tmpUnit);
				setPresentMode(ConfigDao.getModelType());

				if (ConfigDao.getModelType() == Constants.MODEL_TYPE_COMMON || ConfigDao.getModelType() >= Constants.MODEL_TYPE_DIY4) {
					tempVal.setText("--");
				} else {
					Log.e("wang1", "temp2:" + temp_);
					tempVal.setText(temp_ + "");
				}

				CMD2 cmd2 = CMD2.TI_SET;
				vaporTxt.setText(getString(R.string.tab_vapor));
				if (type_ == Constants.MODEL_TYPE_NI_200) {
					cmd2 = CMD2.NI_SET;
					vaporTxt.setText(getString(R.string.tab_vapor));
				} else if (type_ == Constants.MODEL_TYPE_SS) {
					cmd2 = CMD2.SS_SET;
					vaporTxt.setText(getString(R.string.tab_vapor));
				}
				// The payload is unit, temperature high byte, temperature low byte, puff time and
				// power, one byte each; 450 at 25 W and 10 s gives unit, 0x01, 0xC2, 0x0A, 0x19.
				// Time or power above 255 keeps only its low eight bits.
				frame = new BLEFrame.Builder(BLEFrame.OP.OP_WRITE,
						BLEFrame.CMD1.OUTPUT_MODE).setCMD2(cmd2)
						.setData(new byte[] { (byte) (tmpUnit), // 温度单位
								(byte) (temp_ >> 8), (byte) temp_, // 温度值
								(byte) time_, // 抽吸时间
								(byte) power_ // 功率值
						}).create();
				send(mDeviceAddress, frame.getByteFrame(), encode);

				L.d(TAG,
						"SET_TEMP_MODE " + temp_ + " "
								+ DataUtil.byteArrayToHex(frame.getByteFrame()));
				break;
			// pVal is power in hundredths: 2550 sets presentPower to 25 and shows "25.0", because
			// integer division drops the fraction, while 12000 shows "120". The frame carries pVal
			// as two big-endian bytes, 0x09 0xF6 for 2550.
			case R.id.powerSet:
				// pass a primitive int, will be boxed to a Integer
				int pVal = (Integer) msg.obj;
				presentPower = pVal / 100;
				if (presentPower >= 100) {
					powerVal.setText(pVal / 100 + "");
				} else {
					powerVal.setText(pVal / 100 + ".0");
				}

				byte[] powerdata = new byte[2];
				powerdata[0] = (byte) ((pVal >> 8) & 0xff);
				powerdata[1] = (byte) (pVal & 0xff);
				frame = new BLEFrame.Builder(BLEFrame.OP.OP_WRITE,
						BLEFrame.CMD1.OUTPUT_POWER).setData(powerdata).create();

				send(mDeviceAddress, frame.getByteFrame(), encode);
				L.d(TAG,
						"power set "
								+ DataUtil.byteArrayToHex(frame.getByteFrame()));
				break;
			// arg1 is whole watts, shown with one decimal by nf1_0 and saved in hundredths; the
			// temperature shows "--". The payload is two single bytes: watts, then puff time.
			case Constants.SET_POWER_MODE:
				int val = msg.arg1;
				int time = msg.arg2;
				powerVal.setText(nf1_0.format(val));
				vaporTxt.setText(getString(R.string.tab_vapor));
				tempVal.setText("--");
				Log.e("wang1", "temp1");
				ConfigDao.saveCurrentPower(val * 100, time);
				frame = new BLEFrame.Builder(BLEFrame.OP.OP_WRITE,
						BLEFrame.CMD1.OUTPUT_MODE).setCMD2(CMD2.POWER_SET)
						.setData(new byte[] { (byte) (val), // 功率值
								(byte) time // 抽吸时间
						}).create();
				send(mDeviceAddress, frame.getByteFrame(), encode);

				L.d(TAG,
						"SET_POWER_MODE " + val + " "
								+ DataUtil.byteArrayToHex(frame.getByteFrame()));
				break;

			case R.id.setName:
				String name = (String) msg.obj;
				frame = new BLEFrame.Builder(BLEFrame.OP.OP_WRITE,
						BLEFrame.CMD1.DEVICE_NAME).setData(name.getBytes())
						.create();
				send(mDeviceAddress, frame.getByteFrame(), encode);
				break;

			case Constants.GET_DEVICENAME:
				frame = new BLEFrame.Builder(BLEFrame.OP.OP_READ,
						BLEFrame.CMD1.DEVICE_NAME).create();
				send(mDeviceAddress, frame.getByteFrame(), encode);
				break;
			// Stores the timeout, then sends it as one byte parsed from its text.
			case R.id.setTimeOut:
				App.getmKV(MainActivity.this).put("device_timeout",
						Integer.parseInt(msg.obj + "")).commit();
				frame = new BLEFrame.Builder(BLEFrame.OP.OP_WRITE,
						BLEFrame.CMD1.TIMEOUT)
						.setData(new byte[] { Byte.parseByte(msg.obj + "") })
						.create();
				send(mDeviceAddress, frame.getByteFrame(), encode);
				break;
			case Constants.SET_SCREEN:
				byte[] data = buildScreenParam();
				frame = new BLEFrame.Builder(BLEFrame.OP.OP_WRITE,
						BLEFrame.CMD1.SET_SCREEN).setData(data).create();

				send(mDeviceAddress, frame.getByteFrame(), encode);
				L.d(TAG,
						"setTime  "
								+ DataUtil.byteArrayToHex(frame.getByteFrame()));
				break;
			case Constants.SET_TIME:
				long st = (Long) msg.obj;
				frame = new BLEFrame.Builder(BLEFrame.OP.OP_WRITE,
						BLEFrame.CMD1.SET_TIME).setData(
						TimeUtils.toTimeArray(st, MainActivity.this)).create();

				send(mDeviceAddress, frame.getByteFrame(), encode);
				L.d(TAG,
						"setTime  "
								+ DataUtil.byteArrayToHex(frame.getByteFrame()));
				break;
			// A message value of 1 selects the tab_temp_c label and payload 0x43; anything else
			// selects tab_temp_f and 0x46. oldTemp is converted only when oldTempUnit differs, so
			// repeated messages for the same unit do not convert twice. Power and DIY4-and-above
			// modes still show "--". Unless isUpdate was set, the choice is written to the device
			// as SWITCH_UNIT.
			case R.id.setUnit:
				int prevTemp = oldTemp;
				byte sendVal = 0x46;
				if ((Integer) msg.obj == 1) {
					if (oldTempUnit == 0) {
						tempVal.setText(App.F2cent(prevTemp) + "");
						presentTemp = App.F2cent(prevTemp);
						oldTemp = App.F2cent(prevTemp);
					}
					tempUnit.setText(R.string.tab_temp_c);
					sendVal = 0x43;
					oldTempUnit = 1;
				} else {
					Log.e("wang1", "temp5:" + App.cent2F(prevTemp));
					if (oldTempUnit == 1) {
						tempVal.setText(App.cent2F(prevTemp) + "");
						presentTemp = App.cent2F(prevTemp);
						oldTemp = App.cent2F(prevTemp);
					}
					tempUnit.setText(R.string.tab_temp_f);
					oldTempUnit = 0;
				}

				if (ConfigDao.getModelType() == Constants.MODEL_TYPE_COMMON
						|| ConfigDao.getModelType() >= Constants.MODEL_TYPE_DIY4) {
					tempVal.setText("--");
				}
				if (isUpdate) {
					isUpdate = false;
				} else {
					frame = new BLEFrame.Builder(BLEFrame.OP.OP_WRITE,
							BLEFrame.CMD1.SWITCH_UNIT).setData(
							new byte[] { sendVal }).create();
					send(mDeviceAddress, frame.getByteFrame(), encode);
				}
				break;
			case Constants.GET_TEMPUNIT:
				frame = new BLEFrame.Builder(BLEFrame.OP.OP_READ,
						BLEFrame.CMD1.TEMPERATURE_UNIT).create();
				send(mDeviceAddress, frame.getByteFrame(), encode);
				L.d(TAG,
						"read temp unit "
								+ DataUtil.byteArrayToHex(frame.getByteFrame()));
				break;
			// Asks the device for everything; 0x14 frames are decoded by handleAll.
			case Constants.GET_ALL:
				frame = new BLEFrame.Builder(BLEFrame.OP.OP_READ,
						BLEFrame.CMD1.READ_ALL).create();
				send(mDeviceAddress, frame.getByteFrame(), encode);
				Log.e("wang1", "read.... "
						+ DataUtil.byteArrayToHex(frame.getByteFrame()));
				break;
			case R.id.setRestore:
				frame = new BLEFrame.Builder(BLEFrame.OP.OP_WRITE,
						BLEFrame.CMD1.SET_RECOVER).setData(
						new byte[] { 'R', 'S', 'T' }).create();
				send(mDeviceAddress, frame.getByteFrame(), encode);
				break;
			// Shows and saves the daily limit, then sends it as two big-endian bytes: 300 becomes
			// 0x01 0x2C.
			case Constants.SET_PUFF:
				int mpVal = (Integer) msg.obj;
				todayMaxPuff.setText(msg.obj + "");
				App.saveTodayMaxPuff(Integer.parseInt(msg.obj + ""));
				frame = new BLEFrame.Builder(BLEFrame.OP.OP_WRITE,
						BLEFrame.CMD1.MAX_COUNT).setData(
						new byte[] { (byte) (mpVal >> 8), (byte) (mpVal) })
						.create();
				send(mDeviceAddress, frame.getByteFrame(), encode);
				L.d(TAG,
						"SET_PUFF " + mpVal + " "
								+ DataUtil.byteArrayToHex(frame.getByteFrame()));
				break;
			case Constants.SYNC_SMOKE_LOG:
				frame = new BLEFrame.Builder(BLEFrame.OP.OP_READ,
						BLEFrame.CMD1.SYNC_SMOKE_LOG).create();
				send(mDeviceAddress, frame.getByteFrame(), encode);
				break;
			// arg1 is the temperature and arg2 the model type. The setting is saved with the
			// stored power limit and stored unit, and the payload is the unit followed by the
			// temperature's high and low byte.
			case R.id.tempSet:
				int tVal = msg.arg1;
				int modelType = msg.arg2;
				int unit = ConfigDao.getTempUnit();
				ConfigDao.saveCurrentTemperature(modelType, tVal,
						ConfigDao.getLimitPower100(), unit);
				presentTemp = tVal;
				tempVal.setText(tVal + "");
				oldTemp = tVal;
				Log.e("wang1", "temp3:" + tVal);
				frame = new BLEFrame.Builder(BLEFrame.OP.OP_WRITE,
						BLEFrame.CMD1.SET_TEMPERATURE).setData(
						new byte[] { (byte) (unit),
								(byte) ((tVal >> 8) & 0xFF),
								(byte) ((tVal & 0xFF)) }).create();
				send(mDeviceAddress, frame.getByteFrame(), encode);
				L.d(TAG,
						"temp set "
								+ DataUtil.byteArrayToHex(frame.getByteFrame()));
				break;
			case Constants.GET_TIMEOUT:
				frame = new BLEFrame.Builder(BLEFrame.OP.OP_READ,
						BLEFrame.CMD1.TIMEOUT).create();
				send(mDeviceAddress, frame.getByteFrame(), encode);
				break;
			case Constants.GET_ALERT:
				frame = new BLEFrame.Builder(BLEFrame.OP.OP_READ,
						BLEFrame.CMD1.BATTERY_ALERT_PERCENT).create();
				send(mDeviceAddress, frame.getByteFrame(), encode);
				break;
			default:
				break;
			}
		}
	};
	long t = 0L;
	/**
	 * Handles read requests and raw image bytes on the main thread; each case sends one frame
	 * through send, so the 20 ms delay still applies. Decoded replies reach readModeData,
	 * readTCRdata, readTFRdata and saveScreenData through handleCharData.
	 */
	public Handler writeHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			BLEFrame frame;
			switch (msg.what) {
			case SEND_IMAGE_VALUE:
				byte[] resultValue = (byte[]) msg.obj;
				send(mDeviceAddress, resultValue, false);
				break;
			case READ_MODE_VALUE:
				frame = new BLEFrame.Builder(BLEFrame.OP.OP_READ,
						BLEFrame.CMD1.OUTPUT_MODE).create();
				send(mDeviceAddress, frame.getByteFrame(), encode);
				break;
			case READ_TCR_VALUE:
				frame = new BLEFrame.Builder(BLEFrame.OP.OP_READ,
						BLEFrame.CMD1.SET_TCR).create();
				send(mDeviceAddress, frame.getByteFrame(), encode);
				break;
			case READ_TFR_VALUE:
				frame = new BLEFrame.Builder(BLEFrame.OP.OP_READ,
						BLEFrame.CMD1.SET_TFR).create();
				send(mDeviceAddress, frame.getByteFrame(), encode);
				break;
			case READ_SET_SCREEN:
				frame = new BLEFrame.Builder(BLEFrame.OP.OP_READ,
						BLEFrame.CMD1.READ_PAGE_DATA).create();
				send(mDeviceAddress, frame.getByteFrame(), encode);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Sends the disconnect frame, whose write send schedules 20 ms later, and schedules the link
	 * teardown at 100 ms, so the frame is written before mBle.disconnect. The receiver is removed
	 * first, so the write confirmation is no longer handled here. Both runnables are posted on
	 * handler and still run after the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		sendDisconnect();
		unregisterReceiver(mBleReceiver);
		stopClockAnimate();
		handler.postDelayed(new Runnable() {
			public void run() {
				if (null != mBle)
					mBle.disconnect(mDeviceAddress);
			}
		}, 100);
		super.onDestroy();
	}

	/**
	 * Posts a SET_RECOVER frame whose payload is the letters R, S, T.
	 */
	public static void restore() {
		if (inst == null)
			return;
		inst.handler.obtainMessage(R.id.setRestore).sendToTarget();
	}

	/**
	 * The back key sends the disconnect frame and then lets the default handling finish the
	 * screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			sendDisconnect();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void getCenterView() {
		RelativeLayout myRelativeLayout = (RelativeLayout) findViewById(R.id.main_activity_center_relativelayout);
		Paint paint = new Paint();
		paint.setColor(Color.BLUE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(10);
		paint.setAntiAlias(true); // 抗锯齿
		View view = new View(this);
		Canvas canvas = new Canvas();
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		canvas.drawCircle(20, 20, 50, paint);
		myRelativeLayout.addView(view);
		view.draw(canvas);
		Log.e("wang1", "x:" + myRelativeLayout.getRotationX() + "y:"
				+ myRelativeLayout.getRotationY() + "w:"
				+ myRelativeLayout.getWidth() / 2);
	}

	/**
	 * Maps a mode to its OUTPUT_MODE sub-command; unknown modes fall back to POWER_SET.
	 */
	public BLEFrame.CMD2 getSetMode(int mode) {
		BLEFrame.CMD2 cmd;
		switch (mode) {
		case Constants.MODEL_TYPE_TI:// TI模式
			cmd = CMD2.TI_SET;
			break;
		case Constants.MODEL_TYPE_NI_200:// NI镍模式
			cmd = CMD2.NI_SET;
			break;
		case Constants.MODEL_TYPE_COMMON:// POWER功率模式
			cmd = CMD2.POWER_SET;
			break;
		case Constants.MODEL_TYPE_SS:// SS不锈钢模式
			cmd = CMD2.SS_SET;
			break;
		case Constants.MODEL_TYPE_DIY1:
			cmd = CMD2.DIY1_SET;
			break;
		case Constants.MODEL_TYPE_DIY2:
			cmd = CMD2.DIY2_SET;
			break;
		case Constants.MODEL_TYPE_DIY3:
			cmd = CMD2.DIY3_SET;
			break;
		case Constants.MODEL_TYPE_DIY4:
			cmd = CMD2.DIY4_SET;
			break;
		case Constants.MODEL_TYPE_DIY5:
			cmd = CMD2.DIY5_SET;
			break;
		case Constants.MODEL_TYPE_DIY6:
			cmd = CMD2.DIY6_SET;
			break;
		default:
			cmd = CMD2.POWER_SET;
			break;
		}
		return cmd;
	}

	/**
	 * Store key for a mode's TCR value. Only DIY1 to DIY6 have one; other modes give null, which
	 * callers check before writing.
	 */
	public String getTCRKeyString(int mode) {
		String s = null;
		switch (mode) {
		case Constants.MODEL_TYPE_DIY1:
			s = "tcr_type_diy1";
			break;
		case Constants.MODEL_TYPE_DIY2:
			s = "tcr_type_diy2";
			break;
		case Constants.MODEL_TYPE_DIY3:
			s = "tcr_type_diy3";
			break;
		case Constants.MODEL_TYPE_DIY4:
			s = "tcr_type_diy4";
			break;
		case Constants.MODEL_TYPE_DIY5:
			s = "tcr_type_diy5";
			break;
		case Constants.MODEL_TYPE_DIY6:
			s = "tcr_type_diy6";
			break;
		default:
			break;
		}
		return s;
	}

	/**
	 * Store key for a mode's TFR value; each of the ten modes has its own key, and any other mode
	 * gives null.
	 */
	public String getTFRKeyString(int mode) {
		String s = null;
		switch (mode) {
		case Constants.MODEL_TYPE_TI:// TI模式
			s = "tfr_type_ti";
			break;
		case Constants.MODEL_TYPE_NI_200:// NI镍模式
			s = "tfr_type_ni_200";
			break;
		case Constants.MODEL_TYPE_COMMON:// POWER功率模式
			s = "tfr_type_common";
			break;
		case Constants.MODEL_TYPE_SS:// SS不锈钢模式
			s = "tfr_type_ss";
			break;
		case Constants.MODEL_TYPE_DIY1:
			s = "tfr_type_diy1";
			break;
		case Constants.MODEL_TYPE_DIY2:
			s = "tfr_type_diy2";
			break;
		case Constants.MODEL_TYPE_DIY3:
			s = "tfr_type_diy3";
			break;
		case Constants.MODEL_TYPE_DIY4:
			s = "tfr_type_diy4";
			break;
		case Constants.MODEL_TYPE_DIY5:
			s = "tfr_type_diy5";
			break;
		case Constants.MODEL_TYPE_DIY6:
			s = "tfr_type_diy6";
			break;
		default:
			break;
		}
		return s;
	}

	/**
	 * Updates the mode label and shows the TCR row only for DIY1 to DIY3; an unknown mode leaves
	 * both unchanged.
	 */
	public void setPresentMode(int mode) {
		switch (mode) {
		case Constants.MODEL_TYPE_TI:// TI模式
			vaporTxt.setText(getString(R.string.tab_vapor));
			tcrdisplay.setVisibility(View.INVISIBLE);
			choiceMode.setText(getString(R.string.display_mode_ti));
			break;
		case Constants.MODEL_TYPE_NI_200:// NI镍模式
			vaporTxt.setText(getString(R.string.tab_vapor));
			tcrdisplay.setVisibility(View.INVISIBLE);
			choiceMode.setText(getString(R.string.display_mode_ni));
			break;
		case Constants.MODEL_TYPE_COMMON:// POWER功率模式
			vaporTxt.setText(getString(R.string.tab_vapor));
			tcrdisplay.setVisibility(View.INVISIBLE);
			choiceMode.setText(getString(R.string.display_mode_normal));
			break;
		case Constants.MODEL_TYPE_SS:// SS不锈钢模式
			vaporTxt.setText(getString(R.string.tab_vapor));
			tcrdisplay.setVisibility(View.INVISIBLE);
			choiceMode.setText(getString(R.string.display_mode_steel));
			break;
		case Constants.MODEL_TYPE_DIY1:
			vaporTxt.setText(getString(R.string.tab_vapor));
			tcrdisplay.setVisibility(View.VISIBLE);
			choiceMode.setText(getString(R.string.vapor_diy1));
			break;
		case Constants.MODEL_TYPE_DIY2:
			vaporTxt.setText(getString(R.string.tab_vapor));
			tcrdisplay.setVisibility(View.VISIBLE);
			choiceMode.setText(getString(R.string.vapor_diy2));
			break;
		case Constants.MODEL_TYPE_DIY3:
			vaporTxt.setText(getString(R.string.tab_vapor));
			tcrdisplay.setVisibility(View.VISIBLE);
			choiceMode.setText(getString(R.string.vapor_diy3));
			break;
		case Constants.MODEL_TYPE_DIY4:
			vaporTxt.setText(getString(R.string.tab_vapor));
			tcrdisplay.setVisibility(View.INVISIBLE);
			choiceMode.setText(getString(R.string.vapor_diy4));
			break;
		case Constants.MODEL_TYPE_DIY5:
			vaporTxt.setText(getString(R.string.tab_vapor));
			tcrdisplay.setVisibility(View.INVISIBLE);
			choiceMode.setText(getString(R.string.vapor_diy5));
			break;
		case Constants.MODEL_TYPE_DIY6:
			vaporTxt.setText(getString(R.string.tab_vapor));
			tcrdisplay.setVisibility(View.INVISIBLE);
			choiceMode.setText(getString(R.string.vapor_diy6));
			break;
		}
	}

	/**
	 * Power is in whole watts and follows the powerSet display rule (25 shows "25.0", 120 shows
	 * "120"); the temperature is shown as given, then the dialog's frame is sent.
	 */
	@Override
	public void updateModeData(int temp, int power, BLEFrame frame) {
		if (power >= 100) {
			powerVal.setText(power + "");
		} else {
			powerVal.setText(power + ".0");
		}
		tempVal.setText(temp + "");
		Log.e("wang1", "temp7:" + temp);
		Log.e("wang1", "temp:" + temp);
		send(mDeviceAddress, frame.getByteFrame(), encode);
	}

	@Override
	public void updateDIYFourToSixData(BLEFrame frame) {
		send(mDeviceAddress, frame.getByteFrame(), encode);
	}

	/**
	 * Stores a page-data reply: bytes 4 to 11 are unit, work time, time format, brightness, dark
	 * time, off time, background and font colour, saved under the keys buildScreenParam reads
	 * back.
	 */
	public void saveScreenData(byte[] data) {
		int tempunit = data[4];
		int worktime = data[5];
		int timebase = data[6];
		int screenlightness = data[7];
		int screendarktime = data[8];
		int screenofftime = data[9];
		int screenbackground = data[10];
		int textcolor = data[11];
		App.getmKV(this).put("screen_brightness", screenlightness)
		.put("screen_dark_time", screendarktime)
		.put("screen_off_time", screenofftime)
		.put("bg", screenbackground).put("font", textcolor)
		.put("device_timeout", worktime)
		.put("time_format", timebase).put("device_temp_unit", tempunit)
		.commit();
		Log.e("wang1", "screenLightness:" + screenlightness+"screenDarkTime:"+screendarktime+"screenOffTime:"+screenofftime);
	}

	/**
	 * Stores the TFR for the mode in byte 2, read from big-endian bytes 4-5: 0x01 0xF4 gives 500.
	 */
	public void readTFRdata(byte[] data) {
		Log.e("wang1", "tfr: " + DataUtil.byteArrayToHex(data));
		int mode = data[2];
		String tfrkey = getTFRKeyString(mode);
		int tfrdata = (data[4] & 0xFF) << 8;
		tfrdata = tfrdata + (data[5] & 0xFF);
		Log.e("wang1", "tfr_mode=" + mode + "tfrdata=" + tfrdata + "yy:"
				+ (data[5] & 0xFF));
		App.getmKV(this).put(tfrkey, tfrdata).commit();
	}

	/**
	 * Works like readTFRdata but for TCR, and also shows the value in the same fixed-point form as
	 * the start frame: 85 gives "0.00085".
	 */
	public void readTCRdata(byte[] data) {
		int mode = data[2];
		String tcrkey = getTCRKeyString(mode);
		int tcrdata = (data[4] & 0xFF) << 8;
		tcrdata = tcrdata + (data[5] & 0xFF);
		if (tcrkey != null) {
			App.getmKV(this).put(tcrkey, tcrdata).commit();
		}
		if (tcrdata < 100) {
			tcrView.setText("0.000" + tcrdata);
		} else {
			tcrView.setText("0.00" + tcrdata);
		}
	}

	/**
	 * Decodes an output-mode reply. Byte 2 is the mode and byte 3 the payload kind. Kind 3 is
	 * power mode: bytes 4-5 are power in tenths and byte 6 the time. Kind 6 is a temperature mode:
	 * byte 4 unit, 5-6 temperature, 7 time and 8-9 power in hundredths. Kind 10 is a DIY curve of
	 * ten single-byte points. Defaults of power 5, time 10 and temperature 0 remain for anything
	 * not sent.
	 */
	public void readModeData(byte[] data) {
		int powvalue1 = 0;
		int powvalue2 = 0;
		int mode = data[2] & 0xFF;
		Log.e("wang1", "readmodedata:" + mode);
		int tempmodeunit = 0;
		int tempvalue1 = 0;
		int tempvalue2 = 0;
		int tempValue = 0;
		int powvalue = 5;
		int time = 10;
		if (data[3] == 3) {
			powvalue1 = (data[4] & 0xFF) << 8;
			powvalue2 = data[5] & 0xFF;
			// Converts tenths to hundredths: 0x00 0xFA is 250, giving 2500, shown as "25.0" with
			// presentPower 25.
			powvalue = (powvalue1 + powvalue2) * 10;

			Log.e("wang1", "powValueHigh:" + powvalue1 + "powValueLow:"
					+ powvalue2 + "powValue:" + powvalue);
			time = data[6] & 0xFF;
			powerVal.setText(formatPowerVal(powvalue));
			presentPower = powvalue / 100;
		} else if (data[3] == 6) {
			tempmodeunit = data[4] & 0xFF;
			oldTempUnit = tempmodeunit;
			// Set before the unit message below, so the reported unit is displayed, not sent back.
			isUpdate = true;
			App.getmKV(this).put("device_temp_unit", tempmodeunit).commit();
			tempvalue1 = (data[5] & 0xFF) << 8;
			tempvalue2 = data[6] & 0xFF;
			tempValue = tempvalue1 + tempvalue2;
			oldTemp = tempValue;
			presentTemp = tempValue;
			time = data[7] & 0xFF;
			powvalue1 = (data[8] & 0xFF) << 8;
			powvalue2 = data[9] & 0xFF;
			powvalue = powvalue1 + powvalue2;
			tempVal.setText(tempValue + "");
			handler.obtainMessage(R.id.setUnit,
					Integer.valueOf(tempmodeunit)).sendToTarget();
			powerVal.setText(formatPowerVal(powvalue));
			presentPower = powvalue / 100;
		} else if (data[3] == 10) {
			// Ten points in bytes 4 to 13; the first is also shown as the current power in whole
			// watts.
			int[] diyData = new int[10];
			for (int i = 0; i < 10; i++) {
				diyData[i] = data[i + 4] & 0xFF;
				Log.e("wang1", "diyData:" + diyData[i]);
			}

			if (diyData[0] >= 100) {
				powerVal.setText(diyData[0] + "");
			} else {
				powerVal.setText(diyData[0] + ".0");
			}
			presentPower = diyData[0];

			String saveData = "";
			if (mode == Constants.MODEL_TYPE_DIY4) {
				saveData = App.getmKV(this).getString("sp_model_type_diy4", "");
			} else if (mode == Constants.MODEL_TYPE_DIY5) {
				saveData = App.getmKV(this).getString("sp_model_type_diy5", "");
			} else if (mode == Constants.MODEL_TYPE_DIY6) {
				saveData = App.getmKV(this).getString("sp_model_type_diy6", "");
			}

			float[] diyYValue = new float[10];
				
			// The saved curve string starts with a base value and a range code separated by '#',
			// and needs at least those two fields. Range codes 0 to 4 put the top at base plus 20,
			// 40, 60, 80 or 200; any other code keeps a top of 200.
			if(!"".equals(saveData)){
				String[] diyValue = saveData.split("#");
				int firstDiyValue = 5;
				int maxDiyValue =200;
				if (diyValue[0] != null) {
					firstDiyValue = Integer.valueOf(diyValue[0]);
				}
				if (diyValue[1] != null) {
					if ("0".equals(diyValue[1])) {
						maxDiyValue = firstDiyValue + 20;
					} else if ("1".equals(diyValue[1])) {
						maxDiyValue = firstDiyValue + 40;
					} else if ("2".equals(diyValue[1])) {
						maxDiyValue = firstDiyValue + 60;
					} else if ("3".equals(diyValue[1])) {
						maxDiyValue = firstDiyValue + 80;
					} else if ("4".equals(diyValue[1])) {
						maxDiyValue = firstDiyValue + 200;
					}
				}
				
				// Each point becomes a percentage of the range, clamped to 0..100, then a y value
				// from 36.2 to 37.6 in steps of 0.014. For base 5, code 3 and point 45:
				// (45-5)*100/80 = 50, so y is 36.9. Integer division truncates the percentage.
				for (int j = 0; j < 10; j++) {
					int progress;
					if (diyData[j] >= maxDiyValue) {
						progress = 100;
					} else if (diyData[j] <= firstDiyValue) {
						progress = 0;
					} else {
						int seekbarValue = diyData[j] - firstDiyValue;
						int valueWidth = maxDiyValue - firstDiyValue;
						progress = (100 * seekbarValue) / valueWidth;
						Log.e("wang1", "progress:" + progress);
					}
					diyYValue[j] = (float) ((float) (progress * 0.014) + 36.2);
				}
				
				// Rewritten as base#code#y0..y9#0, keeping the saved base and code but replacing
				// every point.
				String value = diyValue[0] + "#" + diyValue[1] + "#"
						+ diyYValue[0] + "#" + diyYValue[1] + "#" + diyYValue[2]
						+ "#" + diyYValue[3] + "#" + diyYValue[4] + "#"
						+ diyYValue[5] + "#" + diyYValue[6] + "#" + diyYValue[7]
						+ "#" + diyYValue[8] + "#" + diyYValue[9] + "#" + 0;

				if (mode == Constants.MODEL_TYPE_DIY4) {
					App.getmKV(this).put("sp_model_type_diy4", value).commit();
				} else if (mode == Constants.MODEL_TYPE_DIY5) {
					App.getmKV(this).put("sp_model_type_diy5", value).commit();
				} else if (mode == Constants.MODEL_TYPE_DIY6) {
					App.getmKV(this).put("sp_model_type_diy6", value).commit();
				}
			}else{
			
				// With nothing saved, base 5 and width 80 are used, matching code 3, and the
				// string is written with that base and code.
				for (int j = 0; j < 10; j++) {
					int progress;
					if (diyData[j] >= 85) {
						progress = 100;
					} else if (diyData[j] <= 5) {
						progress = 0;
					} else {
						int seekbarValue = diyData[j] - 5;
						int valueWidth =80;
						progress = (100 * seekbarValue) / valueWidth;
						Log.e("wang1", "progress:" + progress);
					}
					diyYValue[j] = (float) ((float) (progress * 0.014) + 36.2);
				}
				String value = "5#" + 3 + "#" + diyYValue[0] + "#" + diyYValue[1]
						+ "#" + diyYValue[2] + "#" + diyYValue[3] + "#"
						+ diyYValue[4] + "#" + diyYValue[5] + "#" + diyYValue[6]
						+ "#" + diyYValue[7] + "#" + diyYValue[8] + "#"
						+ diyYValue[9] + "#" + 0;

				if (mode == Constants.MODEL_TYPE_DIY4) {
					App.getmKV(this).put("sp_model_type_diy4", value).commit();
				} else if (mode == Constants.MODEL_TYPE_DIY5) {
					App.getmKV(this).put("sp_model_type_diy5", value).commit();
				} else if (mode == Constants.MODEL_TYPE_DIY6) {
					App.getmKV(this).put("sp_model_type_diy6", value).commit();
				}
			}
		}
		// Runs for every payload kind, unknown ones included, so the mode in byte 2 always becomes
		// the stored mode.
		App.getmKV(this).put("device_model_type", mode).commit();
		setPresentMode(mode);
		if (mode == Constants.MODEL_TYPE_COMMON || mode >= Constants.MODEL_TYPE_DIY4) {
			tempVal.setText("--");
		}

		// Modes below DIY4 store their last setting as temperature#watts#time: 200, 2500 and 10
		// give "200#25#10". When the unit byte is 0, as it also is for power-mode replies, the
		// temperature goes through App.F2cent first.
		if (mode < Constants.MODEL_TYPE_DIY4) {
			 
			if(tempmodeunit==0){
				tempValue=App.F2cent(tempValue);
			}
			
			String value = tempValue + "#" + powvalue / 100 + "#" + time;
			if (mode == Constants.MODEL_TYPE_COMMON) {
				App.getmKV(this)
						.put("sp_model_type_common_value", value)
						.commit();
			} else if (mode == Constants.MODEL_TYPE_NI_200) {
				App.getmKV(this)
						.put("sp_model_type_ni_200_value", value).commit();
			} else if (mode == Constants.MODEL_TYPE_TI) {
				App.getmKV(this).put("sp_model_type_ti_value", value)
						.commit();
			} else if (mode == Constants.MODEL_TYPE_SS) {
				App.getmKV(this).put("sp_model_type_ss_value", value)
						.commit();
			} else if (mode == Constants.MODEL_TYPE_DIY1) {
				App.getmKV(this).put("sp_model_type_diy1_value", value)
						.commit();
			} else if (mode == Constants.MODEL_TYPE_DIY2) {
				App.getmKV(this).put("sp_model_type_diy2_value", value)
						.commit();
			} else if (mode == Constants.MODEL_TYPE_DIY3) {
				App.getmKV(this).put("sp_model_type_diy3_value", value)
						.commit();
			}
		}
	}
	
	/**
	 * Only a TCR frame updates the TCR text, in the same fixed-point form; any frame is then sent.
	 */
	@Override
	public void sendTCRTFRDataToBle(BLEFrame frame, int value,
			CMD1 cmd1) {
		if (cmd1 == BLEFrame.CMD1.SET_TCR) {
			if (value < 100) {
				tcrView.setText("0.000" + value);
			} else {
				tcrView.setText("0.00" + value);
			}
		}
		send(mDeviceAddress, frame.getByteFrame(), encode);
		Log.e("wang1", "sendtfr: "
				+ DataUtil.byteArrayToHex(frame.getByteFrame()));
	}

	private View.OnClickListener myChangeBackground = new View.OnClickListener() {
		public void onClick(View v) {

			ChangeMainScreenDialog changeMainScreenDialog = new ChangeMainScreenDialog(
					MainActivity.this);
			changeMainScreenDialog.show();
		}
	};

	/**
	 * Values 0 to 5 select one of six background images; any other value leaves the current
	 * background.
	 */
	public void changeBackground(int value) {
		switch (value) {
		case 0:
			mainActivityBackground
					.setBackgroundResource(R.drawable.main_background_one);
			break;

		case 1:
			mainActivityBackground
					.setBackgroundResource(R.drawable.main_background_two);
			break;
		case 2:
			mainActivityBackground
					.setBackgroundResource(R.drawable.main_background_three);
			break;
		case 3:
			mainActivityBackground
					.setBackgroundResource(R.drawable.main_background_four);
			break;
		case 4:
			mainActivityBackground
					.setBackgroundResource(R.drawable.main_background_five);
			break;
		case 5:
			mainActivityBackground
					.setBackgroundResource(R.drawable.main_background_six);
			break;

		default:
			break;
		}
	}
}
