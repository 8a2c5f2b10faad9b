/*
 * Backs a list view with the list object the caller passes in, so caller and adapter share one
 * list and any change made here shows in the caller's list. addDevice skips an address that is
 * already present. Both addDevice and clear tell the view to redraw. Each row uses the platform's
 * two-line layout.
 */
package com.mibetia.vapor.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Shows the caller's own device list, a row each with name and address.
 */
public class DeviceAdapter extends BaseAdapter {

    private final List<BluetoothDevice> mList;
    private final Context ctx;

    public DeviceAdapter(List<BluetoothDevice> mList, Context ctx) {
        this.mList = mList;
        this.ctx = ctx;
    }

    /**
     * Adds the device unless one with the same address is listed.
     */
    public void addDevice(BluetoothDevice device) {
        // A linear scan by address, so a device found again during a scan keeps its first row.
        for (BluetoothDevice d : mList) {
            if (d.getAddress().equals(device.getAddress())) {
                return;
            }
        }
        mList.add(device);
        notifyDataSetChanged();
    }

    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so the same device can get a different id after clear empties the
        // list.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // A row is inflated only when no recycled view comes in, and is then filled again for
            // this position.
            view = LayoutInflater.from(ctx).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        BluetoothDevice device = mList.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(device.getName());
        ((TextView) view.findViewById(android.R.id.text2)).setText(device.getAddress());
        return view;
    }
}
