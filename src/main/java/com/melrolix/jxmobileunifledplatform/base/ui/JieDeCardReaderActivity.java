/*
 * Lets the user find a Bluetooth card reader, bond and connect to it, then read a SIM card's
 * serial and info through the native SimCard reader and hand both back to the calling activity.
 * onCreate copies three native libraries from assets into the app's files directory and wires the
 * buttons, and onStart registers a receiver and schedules a check that starts discovery once
 * Bluetooth is on. Found devices flow through BluetoothStateReceiver into deviceList, and each
 * list tap bonds, connects or disconnects according to bond state and the entry's state. The read
 * button needs a chosen address and a filled address field; ReadCardThread then reads on a worker
 * thread and posts to handler, which shows the result dialog whose OK returns seqnoStr and infoStr
 * with RESULT_OK.
 */
package com.melrolix.jxmobileunifledplatform.base.ui;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.app.hhdnative.SimCard;
import com.melrolix.jxmobileunifledplatform.R;
import com.melrolix.jxmobileunifledplatform.base.bluetooth.BluetoothDeviceInfo;
import com.melrolix.jxmobileunifledplatform.base.bluetooth.ConnectTask;
import com.melrolix.jxmobileunifledplatform.base.bluetooth.DeviceListAdapter;
import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;
import com.melrolix.jxmobileunifledplatform.view.DialogHelper;
import com.melrolix.jxmobileunifledplatform.view.LoadingDialog;
import com.melrolix.library.jsinterface.base.BasePermissionActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 捷德读卡器-蓝牙
 */
public class JieDeCardReaderActivity extends BasePermissionActivity {
    private ListView deviceListView;
    private EditText addressEdit;
    private TextView scanButton;
    private LoadingDialog progressDialog;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothStateReceiver bluetoothReceiver;
    /**
     * Read results are appended here and never reset, so a second read in the same activity shows
     * both results in the dialog.
     */
    private String resultText = "";
    /**
     * Backing list for the device ListView; every change replaces the adapter with a new
     * DeviceListAdapter over this same list rather than notifying the old one.
     */
    private ArrayList<BluetoothDeviceInfo> deviceList = new ArrayList<>();
    /**
     * Request code sent with the location permission request and matched again in
     * onRequestPermissionsResult.
     */
    public final int locationRequestCode = 1;
    /**
     * Set on any tap of a valid address, before bonding or connecting has finished; ReadCardThread
     * passes it to the reader, and the read button requires it to be non-null.
     */
    private String selectedAddress;
    // 连上的读卡器的 socket（按地址），再点一次该设备时关闭
    private Map<String, BluetoothSocket> connectedSockets = new HashMap<>();
    /**
     * Together with cardInfo, filled by ReadCardThread and returned to the caller as seqnoStr and
     * infoStr when the result dialog's OK is pressed.
     */
    private String seqNo;
    private String cardInfo;
    private String issueData;
    private String actionType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jiede_cardreader);
        // Coarse location is requested up front because newer Android releases only deliver
        // discovery results to apps holding location permission, so scanning depends on this
        // grant.
        requestLocationPermission();

        progressDialog = new LoadingDialog(this, R.style.CustomDialog);
        // Cancelable by back or outside touch, so the user can dismiss it while discovery,
        // connection or a read is still running; the work itself carries on.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(true);

        // 获取业务数据
        issueData = getIntent().getStringExtra("issudata");
        actionType = getIntent().getStringExtra("actionType");

        // 拷贝捷德读卡器用到的文件
        String lib1 = "libCMCC_UNITDEVICE_SUNNADA_U53.so";
        String lib3 = "/data/data/com.melrolix.jxmobileunifledplatform/files/libCMCC_UNITDEVICE_SUNNADA_U53.so";
        copyAssetToFile(JieDeCardReaderActivity.this, lib1, lib3);

        String lib2 = "libOPSClientU53.so";
        String lib4 = "/data/data/com.melrolix.jxmobileunifledplatform/files/libOPSClientU53.so";
        copyAssetToFile(JieDeCardReaderActivity.this, lib2, lib4);

        String lib5 = "libOPSLibReaderU53.so";
        String lib6 = "/data/data/com.melrolix.jxmobileunifledplatform/files/libOPSLibReaderU53.so";
        copyAssetToFile(JieDeCardReaderActivity.this, lib5, lib6);

        TextView centerTitleTV = (TextView) findViewById(R.id.common_center_title_textview);
        centerTitleTV.setText("");
        ImageButton imgbtn_close = (ImageButton) findViewById(R.id.common_left_close_button);
        ImageButton imgbtn_back = (ImageButton) findViewById(R.id.common_back_button);

        imgbtn_close.setVisibility(View.GONE);
        imgbtn_back.setVisibility(View.VISIBLE);

        imgbtn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        deviceListView = (ListView) findViewById(R.id.lv_blueList);
        addressEdit = (EditText) findViewById(R.id.et_some_blueteeth);
        scanButton = (TextView) findViewById(R.id.tv_scan_blueteeth);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // finish() does not return, so the rest of onCreate still runs after this toast when the
        // device has no adapter.
        if (bluetoothAdapter == null) {
            Toast.makeText(this, "本机未找到蓝牙功能", Toast.LENGTH_SHORT).show();
            finish();
        }

        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startScan();
            }
        });

        // 读卡操作
        TextView tv_read = (TextView) findViewById(R.id.tv_read_card);
        tv_read.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both conditions must hold: addressEdit is filled by the bond broadcast or the
                // connect callback, and selectedAddress by a device tap; the socket kept in
                // connectedSockets is not used by the read.
                if (!TextUtils.isEmpty(addressEdit.getText()) && selectedAddress != null) {
                    progressDialog.setMessage("");
                    progressDialog.show();
                    // The native reader calls run on this thread; their result comes back to the
                    // UI through handler message 1.
                    new ReadCardThread().start();
                } else {
                    Toast.makeText(JieDeCardReaderActivity.this, "蓝牙设备还没有连接, 请先连接蓝牙设备再写卡", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * When Bluetooth is off, only the system enable request is started and no discovery begins;
     * enableBluetoothCheck calls this again on the next onStart. When on and not already
     * discovering, both the device list and the name filter are cleared so a fresh scan starts
     * empty.
     */
    private void startScan() {
        if (!bluetoothAdapter.isEnabled()) {
            Toast.makeText(this, "请先开启蓝牙!", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivity(intent);
        } else {
            if (bluetoothAdapter != null && !bluetoothAdapter.isDiscovering()) {
                deviceList.clear();
                seenNames.clear();
                DeviceListAdapter adapter = new DeviceListAdapter(JieDeCardReaderActivity.this, deviceList);
                deviceListView.setAdapter(adapter);

                bluetoothAdapter.startDiscovery();
                progressDialog.setMessage("正在搜索蓝牙设备");
                progressDialog.show();
            }
            // Installed even when discovery is already running, so taps work on a list shown by an
            // earlier scan.
            deviceListView.setOnItemClickListener(deviceClickListener);
        }
    }

    /**
     * Marks every entry with this address as connected and rebuilds the adapter so the row
     * redraws; set(i, info) stores back the same object it read.
     */
    private void markDeviceConnected(String address){
        for (int i = 0; i <deviceList.size(); i++) {
            BluetoothDeviceInfo info = deviceList.get(i);
            if (info.address.equals(address)){
                info.state = DeviceListAdapter.STATE_CONNECTED;
                deviceList.set(i, info);
            }
        }

        DeviceListAdapter adapter = new DeviceListAdapter(this, deviceList);
        deviceListView.setAdapter(adapter);
    }

    /**
     * A tap picks one of three paths by bond state: an unbonded device gets createBond called
     * through reflection, with the outcome arriving later as ACTION_BOND_STATE_CHANGED; a bonded,
     * unconnected one gets a ConnectTask; a bonded, connected one is disconnected. A device that
     * is still bonding matches none of them. Any exception, including one from the reflective
     * call, is shown as a toast.
     */
    private AdapterView.OnItemClickListener deviceClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                BluetoothDeviceInfo info = deviceList.get(position);
                final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(info.address);
                String deviceName = info.name;
                final String address = info.address;

                if (!BluetoothAdapter.checkBluetoothAddress(address)) {
                    Toast.makeText(JieDeCardReaderActivity.this, "非法的蓝牙地址", Toast.LENGTH_LONG).show();
                } else {
                    selectedAddress = address;

                    if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                        Method createBondMethod = BluetoothDevice.class.getMethod("createBond");
                        Boolean result = (Boolean) createBondMethod.invoke(device);
                    } else if (device.getBondState() == BluetoothDevice.BOND_BONDED && info.state != DeviceListAdapter.STATE_CONNECTED) {
                        progressDialog.setMessage("");
                        progressDialog.show();

                        // Only onConnected is handled here; it stores the socket by address, shows
                        // the device name in the address field and marks the row connected.
                        ConnectTask task = new ConnectTask(info.address);
                        task.setConnectCallback(new ConnectTask.ConnectCallback() {
                            @Override
                            public void onConnected(String address, BluetoothSocket socket) {
                                progressDialog.dismiss();
                                connectedSockets.put(address, socket);
                                addressEdit.setText(device.getName());
                                markDeviceConnected(address);
                            }
                        });
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, device);

                    } else if (device.getBondState() == BluetoothDevice.BOND_BONDED && info.state == DeviceListAdapter.STATE_CONNECTED) {
                        // Closes and forgets the socket stored by onConnected. The state becomes
                        // BOND_BONDED minus BOND_NONE, the same offset the receiver uses for found
                        // devices, so the entry reads as a plain bonded device again (12 - 10 =
                        // 2).
                        connectedSockets.remove(address).close();
                        info.state = BluetoothDevice.BOND_BONDED - BluetoothDevice.BOND_NONE;
                        deviceListView.setAdapter(new DeviceListAdapter(JieDeCardReaderActivity.this, deviceList));
                        Toast.makeText(JieDeCardReaderActivity.this, "断开蓝牙连接", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(JieDeCardReaderActivity.this, e.getMessage() + "", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Milliseconds onStart waits before running enableBluetoothCheck.
     */
    private final static int ENABLING_BLUETOOTH_DELAY = 50;

    /**
     * Posted from onStart; starts a scan when Bluetooth is on, otherwise asks the user to enable
     * it. stopScan and the discovery-finished broadcast remove it if it is still pending.
     */
    private Runnable enableBluetoothCheck = new Runnable() {

        @Override
        public void run() {
            if (!bluetoothAdapter.isEnabled()) {
                Toast.makeText(JieDeCardReaderActivity.this, "请先开启蓝牙!", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivity(intent);
            } else {
                startScan();
            }
        }

    };

    /**
     * Created with the activity on the main thread, so messages from ReadCardThread are handled on
     * the UI thread; what 1 means a read finished and resultText is ready.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    showMessageDialog(JieDeCardReaderActivity.this, resultText);
                    break;
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Every start, including a return from the enable-Bluetooth screen, schedules a fresh
        // check, so a scan restarts on its own.
        handler.postDelayed(enableBluetoothCheck, ENABLING_BLUETOOTH_DELAY);
        bluetoothReceiver = new BluetoothStateReceiver();
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        // Registered in onStart and unregistered in onStop, so broadcasts are only handled while
        // the activity is visible; the two calls must stay paired.
        registerReceiver(bluetoothReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopScan();
        unregisterReceiver(bluetoothReceiver);
    }

    private void stopScan() {
        handler.removeCallbacks(enableBluetoothCheck);
        progressDialog.dismiss();
        if (bluetoothAdapter.isDiscovering())
            bluetoothAdapter.cancelDiscovery();
    }

    /**
     * Handles discovery results, the end of discovery and bond changes of any device, updating
     * deviceList and the progress dialog.
     */
    private class BluetoothStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ApiConfig.debugEnabled) {
                Log.d("JieDeCardReaderActivity", "onReceive action=" + action);
            }

            if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                // The third argument shifts the bond state so BOND_NONE maps to 0, BOND_BONDING to
                // 1 and BOND_BONDED to 2.
                BluetoothDeviceInfo tempInfo = new BluetoothDeviceInfo(
                        device.getName(),
                        device.getAddress(),
                        device.getBondState() - BluetoothDevice.BOND_NONE);
                // Devices are filtered by name, not address: a nameless device is never listed,
                // and a second device with a name already seen is dropped. The name is recorded
                // even when it is empty or null.
                if (!TextUtils.isEmpty(tempInfo.name) && !seenNames.contains(tempInfo.name)) {
                    deviceList.add(tempInfo);
                }

                seenNames.add(tempInfo.name);
                DeviceListAdapter adapter = new DeviceListAdapter(JieDeCardReaderActivity.this, deviceList);
                deviceListView.setAdapter(adapter);
                deviceListView.setOnItemClickListener(deviceClickListener);
                // Resized after every found device so all rows are laid out at full height.
                fitListViewHeight(deviceListView);
            } else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                handler.removeCallbacks(enableBluetoothCheck);
                Toast.makeText(JieDeCardReaderActivity.this, "蓝牙设备搜索完成", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            } else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                // Bond changes of any device arrive here, not only the tapped one; bonding shows
                // the dialog and both end states dismiss it.
                if (device.getBondState() == BluetoothDevice.BOND_BONDING) {
                    progressDialog.setMessage("");
                    progressDialog.show();
                } else if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    // On a finished bond the field gets name and address, which satisfies the read
                    // button's text check.
                    addressEdit.setText(device.getName() + " | " + device.getAddress());
                    Toast.makeText(JieDeCardReaderActivity.this, "", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                } else if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                    Toast.makeText(JieDeCardReaderActivity.this, "", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();

                }
            }
        }
    }

    /**
     * Names already seen in the current scan; cleared together with deviceList in startScan.
     */
    List<String> seenNames = new ArrayList<String>();

    /**
     * 按所有子项的高度设置ListView的高度
     *
     * @param listView
     */
    public static void fitListViewHeight(ListView listView) {
        // Each row is built without a recycled view and measured with unspecified size, then one
        // divider per gap is added: three 60px rows with a 1px divider give 180 + 2 = 182. With no
        // rows the sum comes out as the negative of the divider height. Any exception is only
        // printed.
        try {
            ListAdapter adapter = listView.getAdapter();
            if (adapter != null) {
                int totalHeight = 0;
                for (int i = 0; i < adapter.getCount(); ++i) {
                    View itemView = adapter.getView(i, null, listView);
                    itemView.measure(0, 0);
                    totalHeight += itemView.getMeasuredHeight();
                }

                ViewGroup.LayoutParams params = listView.getLayoutParams();
                params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
                listView.setLayoutParams(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 申请定位权限
     */
    private void requestLocationPermission() {
        // Requests only when not yet granted; the answer arrives in onRequestPermissionsResult.
        int hasLocPer = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (hasLocPer != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, locationRequestCode);
        }
    }

    /**
     * 定位权限回调
     *
     * @param requestCode  上面请求权限的requestCode
     * @param permissions
     * @param grantResults 授权的结果,返回PERMISSION_GRANTED:授权 PERMISSION_DENIED:拒绝
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The adapter is fetched again on a grant. A denial, an empty result array or any other
        // request code all reach the else branch and show the refusal toast.
        if (requestCode == locationRequestCode && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter == null) {
                Toast.makeText(this, "本机未找到蓝牙功能", Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            Toast.makeText(this, "用户拒绝了权限", Toast.LENGTH_SHORT).show();
        }
        //后面的也调用下这个方法
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    class ReadCardThread extends Thread {

        @Override
        public void run() {

            int res = -1;
            // A new native reader object is made for each read. ConfigReader gets the selected
            // address as chars; its result code, like those of the calls below, is only printed
            // and never stops the sequence, and an exception from it leaves res at -1.
            SimCard reader = new SimCard();
            try {
                res = reader.ConfigReader(2, selectedAddress.toCharArray(), "".toCharArray());
            } catch (Exception e) {
                e.printStackTrace();
            }
            System.out.println("SimCard ConfigReader：res = " + res);

            // 获取卡版本
            char[] version = new char[10];
            res = reader.GetOPSVersion(version);
            System.out.println("SimCard GetOPSVersion：res = " + res);
            System.out.println("SimCard GetOPSVersion：version = " + new String(version));

            // 读取硬件卡号
            char[] seqno = new char[20];
            res = reader.GetCardSN(seqno);
            System.out.println("SimCard GetCardSN：res = " + res);
            System.out.println("SimCard GetCardSN：seqno = " + new String(seqno));

            // 读取卡片信息
            char[] info = new char[100];
            res = reader.GetCardInfo(info);
            System.out.println("SimCard GetCardInfo：res = " + res);
            System.out.println("SimCard GetCardInfo：info = " + new String(info));

            // trim removes every leading and trailing char up to U+0020, which includes the zero
            // chars left in the buffers; a 20-char serial buffer holding 12 digits becomes a
            // 12-char string.
            seqNo = new String(seqno).trim();
            cardInfo = new String(info).trim();
            try {
                // Empty results become empty strings; non-empty ones are encoded as UTF-8 and
                // decoded again with the platform default charset.
                if(TextUtils.isEmpty(seqNo)){
                    seqNo = "";
                }else {
                    seqNo = new String(seqNo.getBytes("UTF-8")).toString();
                }
                if(TextUtils.isEmpty(cardInfo)){
                    cardInfo = "";
                }else {
                    cardInfo = new String(cardInfo.getBytes("UTF-8")).toString();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            resultText += "cardSN：" + seqNo+"\n";
            resultText += "cardinfo：" + cardInfo+"\n";

            // The dialog has to be shown from the main thread, so this thread only signals
            // handler.
            handler.sendEmptyMessage(1);
            progressDialog.dismiss();
        }
    }


    /**
     * 拷贝assets文件到手机文件中
     *
     * @param context
     * @param assetFile asset文件名
     * @param newFile   要拷贝到手机的文件路径
     * @return true表示拷贝文件成功
     */
    public static boolean copyAssetToFile(Context context,
                                          String assetFile, String newFile) {
        // Copies in 1 KB chunks after creating any missing parent directories. A failure while
        // opening, creating or writing returns false after printing the trace, while errors on
        // close are only printed and still lead to true.
        byte[] buffer = new byte[1024];
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(assetFile);
            File file = new File(newFile);

            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            // createNewFile leaves an existing file as it is, but FileOutputStream then truncates
            // it, so the asset always replaces the old content.
            file.createNewFile();
            out = new FileOutputStream(file);
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return true;
    }


    /**
     * Shows the read result; OK hands seqNo and cardInfo back with RESULT_OK and closes the
     * activity, while cancel only clears the address field, so the read button refuses until a
     * device is bonded or connected again.
     */
    public void showMessageDialog(Activity context, String msg) {
        DialogHelper.showDialog(context, "", msg, true, "", "", true, new DialogHelper.DialogCallback() {
            @Override
            public void onDialogShown() {

            }

            @Override
            public void onDialogCancelled() {

            }

            @Override
            public void onOkClick() {
                Intent intent = new Intent();
                intent.putExtra("seqnoStr", seqNo);
                intent.putExtra("infoStr", cardInfo);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onCancelClick() {
                addressEdit.setText("");
            }

            @Override
            public void onBackKey() {

            }
        });
    }
}
