/*
 * Looks up a GATT characteristic by service UUID, then by characteristic UUID. It returns null if
 * any argument is null, the service is absent, or the service lacks that characteristic, so
 * callers must check for null.
 */
package com.mibetia.vapor.common;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

public class BleUtil {
    public static BluetoothGattCharacteristic getGattCharacteristic(BluetoothGatt gatt, UUID service, UUID character) {
        BluetoothGattCharacteristic mCharacteristic = null;
        if (null != gatt && null != service && null != character) {
            BluetoothGattService gattService = gatt.getService(service);
            if (null != gattService) {
                mCharacteristic = gattService.getCharacteristic(character);
            }
        }
        return mCharacteristic;
    }
}
