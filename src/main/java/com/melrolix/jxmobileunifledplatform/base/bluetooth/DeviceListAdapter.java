/*
 * Backs an Android list view of Bluetooth devices. getCount and getItem read the caller's devices
 * list, and getView binds one BluetoothDeviceInfo per row, turning its numeric state into a text
 * label through stateNames. The adapter keeps the list reference it was given, so it renders
 * whatever that list holds when the rows are drawn.
 */
package com.melrolix.jxmobileunifledplatform.base.bluetooth;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melrolix.jxmobileunifledplatform.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 连接设备列表数据适配类
 */
public class DeviceListAdapter extends BaseAdapter {
    private List<BluetoothDeviceInfo> deviceList = new ArrayList<>();
    /**
     * The caller's list, kept by reference; it must not be null, since getCount calls size() on
     * it.
     */
    private ArrayList<BluetoothDeviceInfo> devices;
    private Context context;
    private LayoutInflater inflater;

    /**
     * Indexed directly by BluetoothDeviceInfo.state, so a state must lie in 0..3; e.g. state 2
     * shows 已绑定, while 4 or -1 would throw ArrayIndexOutOfBoundsException in getView.
     */
    private String[] stateNames = {"未绑定", "绑定中", "已绑定", "已连接"};
    public static int stateCount = 3;
    /** 已连接，stateNames[3] */
    public static final int STATE_CONNECTED = 3;

    public DeviceListAdapter(Context context, ArrayList<BluetoothDeviceInfo> devices) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.devices = devices;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // Only a fresh row is inflated and has its three TextViews looked up; a recycled row
        // reuses the holder stored in its tag, which avoids findViewById on every scroll.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_bluetooth, null);
            holder.nameView = (TextView) view.findViewById(R.id.tv_blue_name);
            holder.addressView = (TextView) view.findViewById(R.id.tv_blue_address);
            holder.stateView = (TextView) view.findViewById(R.id.tv_blue_state);
            // The tag is what lets the else branch recover the holder when this view comes back
            // for reuse.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        BluetoothDeviceInfo mBluetoothDevice = devices.get(i);
        holder.nameView.setText(mBluetoothDevice.name);
        holder.addressView.setText(mBluetoothDevice.address);
        holder.stateView.setText(stateNames[mBluetoothDevice.state]);
        return view;
    }

    public final class ViewHolder {
        public TextView nameView;
        public TextView addressView;
        public TextView stateView;
    }
}
