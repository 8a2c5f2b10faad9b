/*
 * Stand-in for the IBle interface of the com.xtremeprog.sdk.ble BLE library, which no registry
 * serves. Written from the app's calls; BleService implements it over android.bluetooth.
 */
package com.xtremeprog.sdk.ble;

import java.util.ArrayList;

public interface IBle {

    void startScan();

    void stopScan();

    boolean adapterEnabled();

    /** Connects to the device; services are discovered once it is connected. */
    void requestConnect(String address);

    /** The discovered services of the address, or null while it has none. */
    ArrayList<BleGattService> getServices(String address);

    void requestCharacteristicNotification(String address, BleGattCharacteristic characteristic);

    /** Writes the value set on the characteristic. */
    void requestWriteCharacteristicData(String address, BleGattCharacteristic characteristic, String remark);

    void disconnect(String address);
}
