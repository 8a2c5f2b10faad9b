/*
 * Stand-in for BleService of the com.xtremeprog.sdk.ble BLE library, which no registry serves.
 * Written from the app's calls over android.bluetooth: it scans, connects, discovers services,
 * turns notifications on and writes, and reports each event as a broadcast named
 * "com.xtremeprog.sdk.ble." plus the event.
 */
package com.xtremeprog.sdk.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class BleService extends Service {

    private static final String PREFIX = "com.xtremeprog.sdk.ble.";
    private static final String[] ACTIONS = { "device_found", "gatt_connected", "gatt_disconnected",
            "service_discovered", "characteristic_read", "characteristic_changed", "characteristic_write",
            "characteristic_notification", "characteristic_indication", "no_bt_adapter", "not_supported" };
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final IBinder mBinder = new LocalBinder();
    private final Map<String, BluetoothGatt> mGatts = new HashMap<String, BluetoothGatt>();
    private final Map<String, ArrayList<BleGattService>> mServices = new HashMap<String, ArrayList<BleGattService>>();
    private BluetoothAdapter mAdapter;
    private final IBle mBle = new AndroidBle();

    public class LocalBinder extends Binder {
        public BleService getService() {
            return BleService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public IBle getBle() {
        return mBle;
    }

    public static IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        for (String action : ACTIONS) {
            filter.addAction(PREFIX + action);
        }
        return filter;
    }

    private void broadcast(String event, String address) {
        sendBroadcast(new Intent(PREFIX + event).putExtra("ADDRESS", address));
    }

    private void broadcast(String event, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        sendBroadcast(new Intent(PREFIX + event).putExtra("ADDRESS", gatt.getDevice().getAddress())
                .putExtra("UUID", characteristic.getUuid().toString())
                .putExtra("VALUE", characteristic.getValue()));
    }

    private final BluetoothAdapter.LeScanCallback mScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            sendBroadcast(new Intent(PREFIX + "device_found").putExtra("DEVICE", device)
                    .putExtra("SCAN_RECORD", scanRecord));
        }
    };

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String address = gatt.getDevice().getAddress();
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcast("gatt_connected", address);
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                mServices.remove(address);
                if (mGatts.get(address) == gatt) {
                    mGatts.remove(address);
                }
                gatt.close();
                broadcast("gatt_disconnected", address);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                return;
            }
            ArrayList<BleGattService> services = new ArrayList<BleGattService>();
            for (BluetoothGattService s : gatt.getServices()) {
                services.add(new BleGattService(s));
            }
            String address = gatt.getDevice().getAddress();
            mServices.put(address, services);
            broadcast("service_discovered", address);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            broadcast("characteristic_write", gatt, characteristic);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            broadcast("characteristic_changed", gatt, characteristic);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            broadcast("characteristic_notification", gatt, descriptor.getCharacteristic());
        }
    };

    private class AndroidBle implements IBle {

        @Override
        public void startScan() {
            if (mAdapter == null) {
                broadcast("no_bt_adapter", null);
            } else if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                broadcast("not_supported", null);
            } else {
                mAdapter.startLeScan(mScanCallback);
            }
        }

        @Override
        public void stopScan() {
            if (mAdapter != null) {
                mAdapter.stopLeScan(mScanCallback);
            }
        }

        @Override
        public boolean adapterEnabled() {
            return mAdapter != null && mAdapter.isEnabled();
        }

        @Override
        public void requestConnect(String address) {
            BluetoothDevice device = mAdapter.getRemoteDevice(address);
            mGatts.put(address, device.connectGatt(BleService.this, false, mGattCallback));
        }

        @Override
        public ArrayList<BleGattService> getServices(String address) {
            return mServices.get(address);
        }

        @Override
        public void requestCharacteristicNotification(String address, BleGattCharacteristic characteristic) {
            BluetoothGatt gatt = mGatts.get(address);
            BluetoothGattCharacteristic c = characteristic.characteristic;
            if (gatt == null || !gatt.setCharacteristicNotification(c, true)) {
                return;
            }
            BluetoothGattDescriptor descriptor = c.getDescriptor(CLIENT_CONFIG);
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            }
        }

        @Override
        public void requestWriteCharacteristicData(String address, BleGattCharacteristic characteristic, String remark) {
            BluetoothGatt gatt = mGatts.get(address);
            if (gatt != null) {
                gatt.writeCharacteristic(characteristic.characteristic);
            }
        }

        @Override
        public void disconnect(String address) {
            BluetoothGatt gatt = mGatts.get(address);
            if (gatt != null) {
                gatt.disconnect();
            }
        }
    }
}
