/*
 * Finds nearby BLE devices and lets the user pick one to open in the main screen. onResume
 * registers mBleReceiver and starts a scan through the application's IBle after 500 ms, and each
 * scan is stopped SCAN_PERIOD later by a runnable on mHandler. Each device_found broadcast goes
 * through handleDeviceInfo, which keeps only devices whose manufacturer data carries the expected
 * write characteristic, stores their characteristic ids in App's key-value store and adds them to
 * mAdapter. A list click turns the stored ids into full UUIDs on App and opens the main screen. A
 * Timer drives the ring progress drawable while a scan runs, through messages to handler.
 */
package com.mibetia.vapor.ui;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.mibetia.vapor.App;
import com.mibetia.vapor.AppManager;
import com.mibetia.vapor.R;
import com.mibetia.vapor.adapter.DeviceAdapter;
import com.mibetia.vapor.common.L;
import com.mibetia.vapor.common.T;
import com.mibetia.vapor.common.UIHelper;
import com.mibetia.vapor.common.ble.util.DataUtil;
import com.mibetia.vapor.service.LogoService;
import com.mibetia.vapor.util.Utils;
import com.mibetia.vapor.widget.CircularProgressDrawable;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import com.xtremeprog.sdk.ble.BleService;
import com.xtremeprog.sdk.ble.IBle;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class ScanActivity extends BaseActivity {
    private static final int CONN = 3000;
    static final String TAG = ScanActivity.class.getCanonicalName();
    private static final int PROGRESS = 400;
    /**
     * Backs mAdapter, and list click positions index straight into it, so the adapter and this
     * list must keep the same order.
     */
    private List<BluetoothDevice> deviceList = new LinkedList<BluetoothDevice>();
    private BluetoothManager bluetoothManager = null;
    private BluetoothAdapter ba = null;
    private boolean mScanning;
    /**
     * Milliseconds a scan runs before the posted stop ends it.
     */
    private static final long SCAN_PERIOD = 10000;
    private static final int REQUEST_ENABLE_BT = 1;
    private ListView mList;
    DeviceAdapter mAdapter;
    private IBle mBle;
    ImageView ivDrawable;
    CircularProgressDrawable drawable;
    RotateAnimation anim;
    Timer timer;
    private PtrClassicFrameLayout ptr;
    ViewFlipper mFlipper;
    ImageView radar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_scan);
        initView();
        // Leaves this screen as the only open activity.
        AppManager.getAppManager().finishOtherActivities(this);
        bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        ba = bluetoothManager.getAdapter();
        // Without an adapter there is nothing to scan, so the screen closes at once.
        if (ba == null) {
            Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        } else if (!ba.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // set BLE receiver
        registerReceiver(mBleReceiver, BleService.getIntentFilter());
        scanActivityTitle();
        // A new adapter is built on each resume over the same deviceList, so rows that stay in the
        // list are shown again.
        mAdapter = new DeviceAdapter(deviceList, this);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position maps straight to deviceList because that list backs mAdapter.
                final BluetoothDevice device = deviceList.get(position);
                // 保存名称:Write 和 Read uuid
                App.setmKV(ScanActivity.this, device.getName(), 0);
                // These keys are written by handleDeviceInfo after the same setmKV call by device
                // name, so the ids read here go with that call.
                String write = App.getmKV(ScanActivity.this).getString("uuid_write", "");
                String read = App.getmKV(ScanActivity.this).getString("uuid_read", "");
                // Expands the 16-bit id into the Bluetooth base UUID, for example "FFE9" gives
                // 0000FFE9-0000-1000-8000-00805f9b34fb.
                App.WRITE_UUID = UUID.fromString("0000" + write + "-0000-1000-8000-00805f9b34fb");
                App.READ_UUID = UUID.fromString("0000" + read + "-0000-1000-8000-00805f9b34fb");
                L.d(TAG, "uuid read " + read + "\r\nuuid write " + write);
                UIHelper.startMain(ScanActivity.this, device);
                // The scan is stopped before finish so it does not keep running after this screen
                // is gone.
                scanLeDevice(false);
                finish();
            }
        });
        // Posted on mHandler and not run at once, so the removeCallbacksAndMessages call in
        // onPause can cancel a start that has not run yet.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                scanLeDevice(true);
            }
        }, 500);
    }

    // BLE
    private final BroadcastReceiver mBleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Actions are matched as plain strings sent by the BLE library's service.
            if ("com.xtremeprog.sdk.ble.not_supported".equals(action)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        T.showShort(ScanActivity.this, R.string.ble_not_supported);
                        finish();
                    }
                });
            } else if ("com.xtremeprog.sdk.ble.device_found".equals(action)) {
                Bundle mBundle = intent.getExtras();
                final BluetoothDevice device = mBundle.getParcelable("DEVICE");
                final byte[] scanRecord = mBundle.getByteArray("SCAN_RECORD");
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Switches to the child that holds the result list as soon as any device
                        // is reported.
                        mFlipper.setDisplayedChild(1);
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("device", device.toString());
                        map.put("record", DataUtil.byteArrayToHex(scanRecord));
                        // Logs each found device and its raw advertising record as hex before
                        // filtering, so devices that get rejected are logged too.
                        App.onEvent(ScanActivity.this, "2", map, 1);
                        handleDeviceInfo(device, scanRecord);
                    }
                });

            } else if ("com.xtremeprog.sdk.ble.no_bt_adapter".equals(action)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ScanActivity.this, "No bluetooth adapter", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }

        }
    };

    /**
     * Never handles messages. It only carries the delayed scan start and stop runnables, so
     * removeCallbacksAndMessages(null) on it cancels both.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        };
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // User chose not to enable Bluetooth.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED) {
            this.finish();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void initView() {
        mFlipper = (ViewFlipper) findViewById(R.id.mFlipper);
        ivDrawable = (ImageView) findViewById(R.id.scan_board);
        drawable = new CircularProgressDrawable.Builder().setProgressFactor(270).setRingAlpha(100)
                .setRingWidth(Utils.dip2px(getApplicationContext(), 2)).setRingColor(getResources().getColor(R.color.center_data))
                .setCenterColor(getResources().getColor(R.color.center_data)).create();
        ivDrawable.setImageDrawable(drawable);
        // Ring starts at scale 0. Progress updates later come only through handler.
        drawable.setCircleScale(0);
        ptr = (PtrClassicFrameLayout) findViewById(R.id.ptr);
        mList = (ListView) findViewById(R.id.mList);
        // The back button is hidden because this screen is the root once the other activities have
        // been finished.
        toolbar.findViewById(R.id.back).setVisibility(View.GONE);
        findViewById(R.id.tab1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scan tab shows the first flipper child and restarts the scan. This also
                // resets the 10 s stop timer.
                mFlipper.setDisplayedChild(0);
                scanLeDevice(true);
            }
        });
        findViewById(R.id.about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFlipper.setDisplayedChild(2);
            }
        });
        ptr.setLastUpdateTimeRelateObject(this);
        // Pull to refresh starts a new scan. The posted stop runnable calls refreshComplete to
        // close the refresh header.
        ptr.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                scanLeDevice(true);
            }
        });
    }

    /**
     * Does nothing, not even an animation update, when the application has no IBle instance. Every
     * start also posts a stop that runs SCAN_PERIOD (10 s) later, in place of any earlier one.
     */
    private void scanLeDevice(final boolean enable) {
        // The IBle is fetched again on each call because the application may not have one yet.
        App app = (App) getApplication();
        mBle = app.getIBle();
        if (mBle != null) {
            if (enable) {
                // Stops scanning after a pre-defined scan period. A stop still pending from an
                // earlier scan is dropped, so it cannot end this one early.
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mScanning = false;
                        if (mBle != null) {
                            mBle.stopScan();
                        }
                        mFlipper.setDisplayedChild(1);
                        updateAnimation();
                        ptr.refreshComplete();
                    }
                }, SCAN_PERIOD);
                // Set before updateAnimation reads it at the end of this method, which starts the
                // radar and clock animations.
                mScanning = true;
                if (mBle != null) {
                    mBle.startScan();
                }
            } else {
                mScanning = false;
                if (mBle != null) {
                    mBle.stopScan();
                }
            }
            updateAnimation();
        }
    }

    /**
     * Starts or stops the radar rotation and the ring clock according to mScanning, so callers set
     * the flag first.
     */
    private void updateAnimation() {
        if (anim == null) {
            // Loaded once and then reused for later scans.
            anim = (RotateAnimation) AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
        }
        radar = (ImageView) findViewById(R.id.scan);
        if (mScanning) {
            radar.startAnimation(anim);
            startClockAnimate();
        } else {
            radar.clearAnimation();
            stopClockAnimate();
        }
    }

    /**
     * Reads byte pairs 6–7, 8–9 and 10–11 of the manufacturer payload as the write id, read id and
     * company id, so a payload of 12 or more bytes is needed. For example, payload bytes 6–7 = FF
     * E9 give writecharacter "FFE9".
     */
    private void handleDeviceInfo(BluetoothDevice device, byte[] scanRecord) {
        byte[] manufacturerData = getManufacturerData(scanRecord);
        if (manufacturerData != null && manufacturerData.length >= 17) {
            String manufacturerHex = DataUtil.byteArrayToHex(manufacturerData);
            // Relies on byteArrayToHex putting a single space between bytes, so array index n is
            // payload byte n.
            String[] hexBytes = manufacturerHex.split(" ");
            String writecharacter = hexBytes[6] + hexBytes[7];
            String readcharacter = hexBytes[8] + hexBytes[9];
            String company_id = hexBytes[10] + hexBytes[11];
            // Any other write characteristic drops the device without storing anything or adding
            // it to the list.
            if (!writecharacter.equals("FFE9")) {
                return;
            }
            // Write 和 Read uuid
            App.setmKV(ScanActivity.this, device.getName(), 0);
            Log.e("wang1", "writechar:" + writecharacter + "readchar" + readcharacter);
            // Stores the ids and the whole raw record. handleDeviceInfo makes this store call on
            // each accepted advertisement, so a repeated advertisement writes these keys again.
            App.getmKV(this).put("uuid_write", writecharacter).put("uuid_read", readcharacter).put("company_id", company_id)
                    .put("ble_broadcast", scanRecord).commit();
            startService(new Intent(this, LogoService.class));
            mAdapter.addDevice(device);
        }

    }

    /** Returns the payload of the first manufacturer specific (0xFF) field of the advertising data. */
    public static byte[] getManufacturerData(byte[] adv_data) {
        byte[] bdata = null;
        try {
            int i = 0;
            // Walks the advertising structures, where each one is a length byte, then a type byte,
            // then length-1 data bytes. For example, 02 01 06 03 FF AA BB skips the type-01 field
            // and returns AA BB.
            while (i < adv_data.length) {
                int len = adv_data[i++] & 0xFF;
                if (len == 0)
                    return bdata;
                byte type = adv_data[i++];
                switch (type) {
                case (byte) 0xff:
                    // The data must fit in the array. A field with length 1 gives an empty array.
                    if (i + len - 1 <= adv_data.length) {
                        bdata = new byte[len - 1];
                        for (int j = i; j < i + len - 1; j++) {
                            bdata[j - i] = adv_data[j];
                        }
                        return bdata;
                    }
                    // Continues from the byte after the type without skipping this field's data.
                    continue;
                default:
                    break;
                }
                // i already points past the type byte, so only the len-1 data bytes are skipped.
                i = i + len - 1;
            }
        } catch (Exception e) {
            // Errors such as a null record are shown as a toast and the method falls through to
            // return whatever bdata holds.
            T.showShort(App.instance, DataUtil.byteArrayToHex(adv_data) + "parse error" + e.getMessage());
        }

        return bdata;
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mBleReceiver);
        // The delayed start from onResume must not run while paused. onResume posts it again.
        mHandler.removeCallbacksAndMessages(null);
        scanLeDevice(false);
        // Found devices are dropped on each pause and rediscovered by the next scan.
        mAdapter.clear();
        mScanning = false;
        if (radar != null) {
            radar.clearAnimation();
        }
        stopClockAnimate();
    }

    /**
     * Written by the Timer thread and by stopClockAnimate on the UI thread. Range 0..1 is the
     * ring's fill.
     */
    float progress = 1;
    int MaxTime = 12;

    // drives the circular progress drawable
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case PROGRESS:
                // The message carries the float progress boxed as a Float.
                drawable.setProgress((Float) msg.obj);
                break;
            }
        };
    };

    /**
     * Each call cancels any running timer and restarts the fill from 0.
     */
    private void startClockAnimate() {
        if (timer != null) {
            timer.cancel();
        }
        progress = 0;
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (progress <= 1) {
                    handler.obtainMessage(PROGRESS, progress).sendToTarget();
                    // Each tick adds 0.2/12 ≈ 0.0167, so the fill goes from 0 to 1 in about 60
                    // ticks of 200 ms, or about MaxTime seconds. That is longer than the 10 s
                    // scan, which stops it first.
                    progress += 0.2F / MaxTime;
                } else {
                    timer.cancel();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }
        };

        // First tick runs at once, then every 200 ms.
        timer.scheduleAtFixedRate(task, 0, 200);
    }

    /**
     * Shows a full ring after a stop and leaves progress at 1.
     */
    private void stopClockAnimate() {
        if (timer != null) {
            timer.cancel();
        }
        progress = 1;
        handler.obtainMessage(PROGRESS, progress).sendToTarget();
    }

}
