/*
 * Stand-in for the Bluetooth LE vaporizer (the device), for the tests and the start harness,
 * played through Robolectric's Bluetooth shadows. It advertises, serves one GATT service with the
 * FFE9 write and FFE4 notify characteristics, accepts the connection, records every frame written
 * to it (each write is confirmed), sends the frames it is handed as notifications and can drop the
 * link. It computes no protocol answers of its own.
 */
package com.mibetia.vapor.stub;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class VaporizerStandIn {

    private static final UUID SERVICE = uuid16(0xFFE0);
    private static final UUID WRITE = uuid16(0xFFE9);
    private static final UUID READ = uuid16(0xFFE4);
    private static final UUID CLIENT_CONFIG = uuid16(0x2902);

    public final String address;
    public final BluetoothDevice device;
    /** When false, connection attempts are never answered. */
    public boolean accept = true;
    private final int companyId;
    private final List<byte[]> written = new ArrayList<byte[]>();
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notifyChar;

    public VaporizerStandIn(String address, String name, int companyId) {
        this.address = address;
        this.companyId = companyId;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onConnect);
    }

    private static UUID uuid16(int id) {
        return UUID.fromString(String.format("0000%04X-0000-1000-8000-00805f9b34fb", id));
    }

    /** Flags, then manufacturer data whose payload holds FFE9 at 6..7, FFE4 at 8..9 and the company id at 10..11. */
    public byte[] scanRecord() {
        byte[] record = new byte[31];
        byte[] head = { 2, 0x01, 0x06, 19, (byte) 0xFF, 0x4D, 0x49, 0x01, 0x00, 0x00, 0x00,
                (byte) 0xFF, (byte) 0xE9, (byte) 0xFF, (byte) 0xE4, (byte) (companyId >> 8), (byte) companyId };
        System.arraycopy(head, 0, record, 0, head.length);
        return record;
    }

    public void advertise() {
        advertise(scanRecord());
    }

    public void advertise(byte[] scanRecord) {
        for (BluetoothAdapter.LeScanCallback cb : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            cb.onLeScan(device, -50, scanRecord);
        }
    }

    private void onConnect(final BluetoothGatt newGatt) {
        if (!accept) {
            return;
        }
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        notifyChar = new BluetoothGattCharacteristic(READ,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notifyChar.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notifyChar);
        shadowOf(newGatt).addDiscoverableService(service);
        shadowOf(newGatt).allowCharacteristicNotification(notifyChar);
        gatt = newGatt;
        app = shadowOf(newGatt).getGattCallback();
        shadowOf(newGatt).setGattCallback(new Recorder());
        new Handler(Looper.getMainLooper()).post(() -> shadowOf(newGatt).notifyConnection(address));
    }

    /** Every frame the app has written, oldest first. */
    public List<byte[]> written() {
        return new ArrayList<byte[]>(written);
    }

    /** Sends a frame to the app as a notification on FFE4. */
    public void send(byte[] frame) {
        notifyChar.setValue(frame);
        app.onCharacteristicChanged(gatt, notifyChar);
    }

    public void drop() {
        shadowOf(gatt).notifyDisconnection(address);
    }

    private class Recorder extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            written.add(c.getValue().clone());
            app.onCharacteristicWrite(g, c, status);
        }
    }
}
