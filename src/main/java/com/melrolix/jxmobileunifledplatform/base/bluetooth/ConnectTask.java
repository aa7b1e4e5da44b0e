/*
 * On a background thread, takes the device passed to execute, opens an RFCOMM socket to it and
 * blocks until it connects. onPostExecute then hands the open socket and the stored address to the
 * callback on the main thread. The caller owns that socket and must close it.
 */
package com.melrolix.jxmobileunifledplatform.base.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.UUID;

/**
 * 在后台用 RFCOMM（串口 SPP）连接已配对的蓝牙设备，连上后在主线程回调 onConnected。
 * 连接失败时关闭 socket，不回调。连上的 socket 交给调用方。
 */
public class ConnectTask extends AsyncTask<BluetoothDevice, Void, BluetoothSocket> {

    /** 串口服务（SPP）的标准 UUID */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public interface ConnectCallback {
        void onConnected(String address, BluetoothSocket socket);
    }

    /**
     * Only passed back to the callback; the device actually connected to is the first execute
     * argument.
     */
    private final String address;
    private ConnectCallback connectCallback;

    public ConnectTask(String address) {
        this.address = address;
    }

    public void setConnectCallback(ConnectCallback connectCallback) {
        this.connectCallback = connectCallback;
    }

    @Override
    protected BluetoothSocket doInBackground(BluetoothDevice... devices) {
        BluetoothSocket socket = null;
        try {
            // 搜索会拖慢连接，先停掉
            BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
            // Requires execute to be called with at least one device; any extra devices are
            // ignored.
            socket = devices[0].createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            return socket;
        } catch (IOException e) {
            e.printStackTrace();
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
            return null;
        }
    }

    @Override
    protected void onPostExecute(BluetoothSocket socket) {
        // A failed connect, or a callback that was never set, produces no notification at all.
        if (socket != null && connectCallback != null) {
            connectCallback.onConnected(address, socket);
        }
    }
}
