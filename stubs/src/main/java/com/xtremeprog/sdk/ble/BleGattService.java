/*
 * Stand-in for BleGattService of the com.xtremeprog.sdk.ble BLE library, which no registry
 * serves: a discovered GATT service.
 */
package com.xtremeprog.sdk.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.List;

public class BleGattService {

    private final BluetoothGattService service;

    BleGattService(BluetoothGattService service) {
        this.service = service;
    }

    public List<BleGattCharacteristic> getCharacteristics() {
        List<BleGattCharacteristic> list = new ArrayList<BleGattCharacteristic>();
        for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
            list.add(new BleGattCharacteristic(c));
        }
        return list;
    }
}
