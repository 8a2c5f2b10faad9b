/*
 * Stand-in for BleRequest of the com.xtremeprog.sdk.ble BLE library, which no registry serves:
 * a queued GATT request, with the fields the app logs.
 */
package com.xtremeprog.sdk.ble;

public class BleRequest {
    public String type;
    public String address;
    public String remark;
}
