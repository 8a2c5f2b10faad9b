/*
 * Finds GATT characteristics and descriptors on a BluetoothGatt by service, characteristic and
 * descriptor UUID, and logs the whole service tree. Both lookups read the services the
 * BluetoothGatt already holds, so they return null until services have been discovered. The
 * characteristic lookup also reports failure and success through MainActivity.showMsg, while the
 * descriptor lookup is silent.
 */
package com.mibetia.vapor.common.ble.util;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.mibetia.vapor.ui.MainActivity;

import java.util.List;
import java.util.UUID;

public class GattUtil {
	
	private static final String TAG = "BleUtil";
	
	/**
	 * Every service with the given UUID is searched, and the first characteristic with a matching
	 * UUID is returned.
	 */
	public static BluetoothGattCharacteristic getGattCharacteristic(BluetoothGatt gatt, UUID gattServiceUUID, UUID gattCharacteristicUUID){
		// Any null argument returns null before the gatt is touched.
		if(gatt == null || gattServiceUUID == null || gattCharacteristicUUID == null)
			return null;
		
        List<BluetoothGattService> gattServices = gatt.getServices();
        BluetoothGattCharacteristic gattCharacteristic = null;
        
        // An empty or null service list shows a message and returns null.
        if (gattServices == null || gattServices.size() == 0 ){
        	MainActivity.showMsg("get BluetoothGattService fail");
        	return null;
        }else{
	        // Every service is scanned rather than using getService, so services sharing the UUID
	        // are all tried.
	        for (BluetoothGattService service : gattServices) {
	        	if (service != null && gattServiceUUID.equals(service.getUuid())){
	        		gattCharacteristic = service.getCharacteristic(gattCharacteristicUUID);
	        		if (gattCharacteristic != null){
	        			MainActivity.showMsg("get characeristic " + gattCharacteristicUUID +" "+gattCharacteristic);
	        			return gattCharacteristic;
	        		}
	        	}
	        }
        }
        // Reached when no matching service holds the characteristic; no message is shown in this
        // case.
        return null;
	}
	
	/**
	 * Walks service, then characteristic, then descriptor, and any missing level yields null.
	 */
	public static BluetoothGattDescriptor getGattDescriptor(BluetoothGatt gatt, UUID gattServiceUUID, UUID gattCharacteristicUUID, UUID gattDescriptorUUID){
		if(gatt == null || gattServiceUUID == null || gattCharacteristicUUID == null || gattDescriptorUUID == null)
			return null;
		
		// getService returns a single service for the UUID, so unlike the loop above a second
		// service with the same UUID is never tried.
		BluetoothGattService gattService = gatt.getService(gattServiceUUID);
		if(gattService != null){
			BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(gattCharacteristicUUID);
			if(gattCharacteristic != null)
				return gattCharacteristic.getDescriptor(gattDescriptorUUID);
		}
		
		return null;
	}
	

    /**
     * Services are logged at error level, characteristics at info level with their property
     * bitmask, and descriptors at warn level; gatt is dereferenced without a null check.
     */
    public static void logUuid(BluetoothGatt gatt){
         List<BluetoothGattService> gattServices = gatt.getServices();
         if (gattServices != null){
              for(BluetoothGattService bluetoothGattService : gattServices){
                   Log.e(TAG, "printUuid() - Service uuid: " + bluetoothGattService.getUuid().toString());
                   List<BluetoothGattCharacteristic> bluetoothGattCharacteristics = bluetoothGattService.getCharacteristics();
  
                   if (bluetoothGattCharacteristics != null){
                        for(BluetoothGattCharacteristic bluetoothGattCharacteristic : bluetoothGattCharacteristics){
                             Log.i(TAG, "printUuid() - Characteristic uuid: " + bluetoothGattCharacteristic.getUuid().toString() + ", properties = " + bluetoothGattCharacteristic.getProperties());
                             List<BluetoothGattDescriptor> bluetoothGattDescriptors = bluetoothGattCharacteristic.getDescriptors();
  
                             if (bluetoothGattDescriptors != null){
                                  for(BluetoothGattDescriptor bluetoothGattDescriptor : bluetoothGattDescriptors){
                                       Log.w(TAG, "printUuid() - Descriptor uuid: " + bluetoothGattDescriptor.getUuid().toString());
                                  }
                             }
                        }
                   }
              }
         }
    }
}
