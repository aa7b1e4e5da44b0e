/*
 * Lets the user find, pair with and connect to a Bluetooth card reader, then runs a native SimCard
 * write sequence on a worker thread and returns the outcome to the calling activity. onCreate
 * reads the data to write from the launching intent, copies three native libraries from assets
 * into the app's files directory and wires the buttons. onStart schedules a scan and registers
 * BluetoothStateReceiver, which fills the shared devices list that deviceClickListener reads. A
 * device must be selected and its name shown before WriteCardThread may run. The thread fills
 * seqNo, cardInfo and errorMsg, then posts message 1 so the handler shows the result dialog on the
 * main thread.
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
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * State is shared between the main thread and WriteCardThread through plain fields: deviceAddress
 * and cardData are read by the thread, and seqNo, cardInfo and errorMsg are written by it before
 * the handler reads them.
 */
public class JieDeCardWriterActivity extends BasePermissionActivity {
    private EditText deviceNameEdit;// 蓝牙名称输入框
    private BluetoothAdapter bluetoothAdapter;// 蓝牙适配器
    private ListView deviceListView;
    /**
     * Rows shown in the list, in discovery order; deviceClickListener indexes this list by the
     * clicked position, so it must stay in step with the adapter bound to deviceListView.
     */
    private ArrayList<BluetoothDeviceInfo> devices = new ArrayList<>();
    private BluetoothDevice selectedDevice = null;// 选中设备
    private String tempName = "";
    /**
     * Set by any click on a row whose address passes checkBluetoothAddress, even before pairing
     * succeeds; WriteCardThread passes it to ConfigReader.
     */
    private String deviceAddress;//设备地址
    private TextView scanTextView;//扫描按钮
    private LoadingDialog loadingDialog;

    private String seqNo; //芯片序列号
    private String cardInfo; //卡信息
    private String cardData; //写卡数据

    private String actionType;
    /**
     * Overwritten by each native call in WriteCardThread, so after the thread finishes it holds
     * the code returned by GetOPSErrorMsg, not by WriteCard.
     */
    private int resultCode;
    /**
     * Buffer of 50 chars filled by GetOPSErrorMsg; it is read after message 1 arrives, so it must
     * be assigned before the message is sent.
     */
    private char[] errorMsg;

    // 定位权限请求码
    public final int permissionRequestCode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jiede_cardwriter);
        //请求动态权限
        requestLocationPermission();
        loadingDialog = new LoadingDialog(this, R.style.CustomDialog);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);


        //获取传递参数
        Intent intent = getIntent();
        // Extra "issudata" is the payload later handed to WriteCard; a missing extra leaves
        // cardData null.
        cardData = intent.getStringExtra("issudata");

        actionType = intent.getStringExtra("actionType");

        // Each copy reads the asset in 1 KB chunks and overwrites any existing file at the target
        // path.
        copyAssetToFile(JieDeCardWriterActivity.this, "libCMCC_UNITDEVICE_SUNNADA_U53.so",
                "/data/data/com.melrolix.jxmobileunifledplatform/files/libCMCC_UNITDEVICE_SUNNADA_U53.so");
        copyAssetToFile(JieDeCardWriterActivity.this, "libOPSClientU53.so",
                "/data/data/com.melrolix.jxmobileunifledplatform/files/libOPSClientU53.so");
        copyAssetToFile(JieDeCardWriterActivity.this, "libOPSLibReaderU53.so",
                "/data/data/com.melrolix.jxmobileunifledplatform/files/libOPSLibReaderU53.so");
        //设置标题
        TextView titleTextView = (TextView) findViewById(R.id.common_center_title_textview);
        titleTextView.setText("");
        ImageButton btnClose = (ImageButton) findViewById(R.id.common_left_close_button);
        ImageButton btnBack = (ImageButton) findViewById(R.id.common_back_button);

        btnClose.setVisibility(View.GONE);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        deviceListView = (ListView) findViewById(R.id.lv_blueList);
        deviceNameEdit = (EditText) findViewById(R.id.et_some_blueteeth);

        scanTextView = (TextView) findViewById(R.id.tv_scan_blueteeth);

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // 如果 getDefaultAdapter() 方法返回 null，说明设备不支持蓝牙适配器
        if (bluetoothAdapter == null) {
            Toast.makeText(this, "本机未找到蓝牙功能", Toast.LENGTH_SHORT).show();
            finish();
        }
        //扫描按钮
        scanTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //扫描蓝牙设备
                startScan();
            }
        });

        //写卡
        TextView textViewWriteCard = (TextView) findViewById(R.id.tv_write_card);
        textViewWriteCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writing needs both a non-empty name field and a chosen address; the name is only
                // filled after a bond or a connection succeeds, so clicking a row alone is not
                // enough.
                if (!TextUtils.isEmpty(deviceNameEdit.getText().toString()) && deviceAddress != null) {
                    //写卡
                    loadingDialog.setMessage("");
                    loadingDialog.show();
                    WriteCardThread writeCardThread = new WriteCardThread();
                    writeCardThread.start();
                } else {
                    Toast.makeText(JieDeCardWriterActivity.this, "请先连接蓝牙设备, 再进行写卡操作!", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    //将asset目录中的so库 拷贝到指定路径
    public static boolean copyAssetToFile(Context context, String assetName, String targetFilePath) {
        boolean result = false;
        InputStream open = null;
        OutputStream out = null;
        try {
            byte[] buffer = new byte[1024];
            int len = -1;

            open = context.getAssets().open(assetName);
            File file = new File(targetFilePath);
            if (!file.getParentFile().exists())
                file.getParentFile().mkdirs();
            file.createNewFile();
            out = new FileOutputStream(file);
            // Reads until read returns -1 and writes only the len bytes actually read, so a short
            // final chunk, for example 300 bytes of a 1324-byte asset, is not padded with stale
            // buffer contents.
            while (true) {
                len = open.read(buffer);
                if (len == -1)
                    break;
                out.write(buffer, 0, len);
            }
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (open != null) {
                try {
                    open.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    @Override
    protected void onStart() {
        super.onStart();
        //50毫秒之后执行扫描
        handler.postDelayed(startScanRunnable, 50);
        stateReceiver = new BluetoothStateReceiver();
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        // Registered here and unregistered in onStop, so discovery and bonding events are only
        // handled while the activity is visible.
        registerReceiver(stateReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        //取消搜索
        stopScan();
        // 取消注册广播接收器
        unregisterReceiver(stateReceiver);
    }

    /**
     * 扫描蓝牙设备
     */
    private void startScan() {
        // When Bluetooth is off, the system enable prompt is opened and no scan starts; the user
        // must press scan again after enabling it.
        if (!bluetoothAdapter.isEnabled()) {
            Toast.makeText(this, "请先开启蓝牙!", Toast.LENGTH_LONG).show();
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivity(enableIntent);
        } else {
            // 开始搜索设备
            if (bluetoothAdapter != null && !bluetoothAdapter.isDiscovering()) {
                devices.clear();
                foundNames.clear();
                // 更新列表视图
                DeviceListAdapter adapter = new DeviceListAdapter(JieDeCardWriterActivity.this, devices);
                deviceListView.setAdapter(adapter);
                bluetoothAdapter.startDiscovery();
                loadingDialog.setMessage("正在搜索蓝牙设备");
                loadingDialog.show();
            }
            deviceListView.setOnItemClickListener(deviceClickListener);
        }
    }

    /**
     * 取消搜索
     */
    private void stopScan() {
        // Dropping the pending runnable first stops a delayed scan from starting after the
        // activity has stopped.
        handler.removeCallbacks(startScanRunnable);
        loadingDialog.dismiss();
        // 如果我们正在搜索设备
        if (bluetoothAdapter.isDiscovering()) {
            // 取消搜索设备
            bluetoothAdapter.cancelDiscovery();
        }
    }

    /**
     * 将指定地址的蓝牙设备标记为已连接并刷新列表
     */
    private void markDeviceBonded(String address) {
        // Every entry with a matching address is marked, so duplicate addresses would all show as
        // connected; the adapter is then rebuilt to redraw the rows.
        for (int i = 0; i < devices.size(); i++) {
            BluetoothDeviceInfo deviceInfo = devices.get(i);
            if (deviceInfo.address.equals(address)) {
                //标记为已连接状态
                deviceInfo.state = DeviceListAdapter.STATE_CONNECTED;
                devices.set(i, deviceInfo);
            }
        }
        // 更新列表视图
        DeviceListAdapter adapter = new DeviceListAdapter(JieDeCardWriterActivity.this, devices);
        deviceListView.setAdapter(adapter);
    }

    /**
     *
     * 动态获取数据的listview 动态设置listview高度
     *
     * @param listView
     *            参数 要计算高度的listview
     */
    public static void setListViewHeight(ListView listView) {
        try {
            ListAdapter listAdapter = listView.getAdapter();
            if (listAdapter != null) {
                int totalHeight = 0;
                int count = listAdapter.getCount();
                // 所有项目的高度相加
                for (int i = 0; i < count; i++) {
                    View listItem = listAdapter.getView(i, null, listView);
                    // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural
                    // height.
                    listItem.measure(0, 0); // 计算子项View的宽高
                    totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
                }
                ViewGroup.LayoutParams params = listView.getLayoutParams();
                // listView.getDividerHeight()获取子项间分隔符的高度
                params.height = totalHeight
                        + listView.getDividerHeight() * (count - 1);
                listView.setLayoutParams(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 请求所需要的动态权限
     */
    private void requestLocationPermission() {
        //检查定位权限
        int hasLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (hasLocationPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, permissionRequestCode);
        }
    }

    /**
     * 动态权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked because exactly one permission is requested under
        // permissionRequestCode.
        if (requestCode == permissionRequestCode && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            //权限允许之后再去获取bluetoothAdapter
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            // 如果 getDefaultAdapter() 方法返回 null，说明设备不支持蓝牙适配器
            if (bluetoothAdapter == null) {
                Toast.makeText(this, "本机未找到蓝牙功能", Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            Toast.makeText(JieDeCardWriterActivity.this, "用户拒绝了权限", Toast.LENGTH_SHORT).show();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    // 设备点击事件监听
    private AdapterView.OnItemClickListener deviceClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            try {
                //从devices取出设备信息BluetoothDeviceInfo类
                BluetoothDeviceInfo  deviceInfo = devices.get(position);
                //取出BluetoothDevice
                BluetoothDevice device = bluetoothAdapter.getRemoteDevice(deviceInfo.address);
                //蓝牙的名字
                String name = deviceInfo.name;
                //蓝牙地址
                String address = deviceInfo.address;

                if (!BluetoothAdapter.checkBluetoothAddress(address)) {
                    Toast.makeText(JieDeCardWriterActivity.this, "非法的蓝牙地址", Toast.LENGTH_LONG).show();
                } else {
                    deviceAddress = address;
                    //未配对时通过反射的方法与设备配对
                    if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                        // The result of createBond is not checked here; progress and the outcome
                        // arrive later as ACTION_BOND_STATE_CHANGED in BluetoothStateReceiver.
                        Method createBondMethod = BluetoothDevice.class.getMethod("createBond");
                        Boolean result = (Boolean) createBondMethod.invoke(device);
                    }
                    //如果已经配对且尚未连接, 进行连接检测
                    else if (device.getBondState() == BluetoothDevice.BOND_BONDED && deviceInfo.state != DeviceListAdapter.STATE_CONNECTED) {
                        loadingDialog.setMessage("");
                        loadingDialog.show();
                        ConnectTask connectTask = new ConnectTask(deviceInfo.address);
                        connectTask.setConnectCallback(new ConnectTask.ConnectCallback() {
                            @Override
                            public void onConnected(String s, BluetoothSocket bluetoothSocket) {
                                loadingDialog.dismiss();
                                //将设备名显示到界面上
                                deviceNameEdit.setText(device.getName());
                                //更新设备的连接状态
                                markDeviceBonded(s);
                            }
                        });
                        // Runs on the shared thread pool so this connection is not queued behind
                        // other AsyncTasks; the callback then updates views and marks the row
                        // through markDeviceBonded.
                        connectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, device);
                    }
                    //已连接的设备再次点击时关闭蓝牙
                    else if (device.getBondState() == BluetoothDevice.BOND_BONDED && deviceInfo.state == DeviceListAdapter.STATE_CONNECTED) {

                        // Turning the adapter off drops the connection; the name field is cleared
                        // only when disable() reports success, which also blocks the write button
                        // again.
                        if (bluetoothAdapter.disable()) {
                            deviceNameEdit.setText("");
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(JieDeCardWriterActivity.this, e.getMessage()+"", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Created on the main thread during construction, so it handles messages on the UI thread;
     * WriteCardThread uses message 1 to hand over its result.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    //显示结果
                    showResultAndFinish(JieDeCardWriterActivity.this, new String(errorMsg).trim());
                    break;
                default:
                    break;
            }
        }
    };
    // 广播接收器
    private class BluetoothStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (ApiConfig.debugEnabled) {
                Log.d("JieDeCardWriterActivity", "onReceive action=" + action);
            }
            if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                // 发现蓝牙设备
                // 从 intent 对象取出蓝牙设备
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                //创建BluetoothDeviceInfo类的蓝牙对象
                BluetoothDeviceInfo deviceInfo = new BluetoothDeviceInfo(device.getName(), device.getAddress(), device.getBondState() - BluetoothDevice.BOND_NONE);
                //去除同一名称及空名称的蓝牙设备
                if (!TextUtils.isEmpty(deviceInfo.name) && !foundNames.contains(deviceInfo.name)) {
                    devices.add(deviceInfo);
                }
                foundNames.add(deviceInfo.name);
                // 更新列表视图
                DeviceListAdapter adapter = new DeviceListAdapter(JieDeCardWriterActivity.this, devices);
                deviceListView.setAdapter(adapter);
                deviceListView.setOnItemClickListener(deviceClickListener);
                // The adapter and the list height are rebuilt on every found device, so the list
                // grows row by row during discovery.
                setListViewHeight(deviceListView);

            } else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                //扫描结束
                handler.removeCallbacks(startScanRunnable);
                Toast.makeText(JieDeCardWriterActivity.this, "蓝牙设备搜索完成", Toast.LENGTH_SHORT).show();

                loadingDialog.dismiss();
            } else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Bonding shows the dialog and a finished bond closes it, so the dialog opened by
                // createBond ends with either BOND_BONDED or BOND_NONE.
                if (device.getBondState() == BluetoothDevice.BOND_BONDING) {
                    //配对中
                    loadingDialog.setMessage("");
                    loadingDialog.show();
                } else if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    //配对成功
                    //将设备名显示到界面上
                    deviceNameEdit.setText(device.getName());
                    Toast.makeText(JieDeCardWriterActivity.this, "", Toast.LENGTH_SHORT).show();
                    loadingDialog.dismiss();
                } else if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                    //配对失败
                    Toast.makeText(JieDeCardWriterActivity.this, "", Toast.LENGTH_SHORT).show();
                    loadingDialog.dismiss();
                }
            }
        }
    }

    private BluetoothStateReceiver stateReceiver;

    /**
     * Names seen in the current discovery, including skipped empty or null ones; startScan clears
     * it together with devices.
     */
    List<String> foundNames = new ArrayList<>();

    //发现蓝牙设备
    private Runnable startScanRunnable = new Runnable() {
        @Override
        public void run() {
            if (!bluetoothAdapter.isEnabled()) {
                Toast.makeText(JieDeCardWriterActivity.this, "请先开启蓝牙!", Toast.LENGTH_LONG).show();

                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                JieDeCardWriterActivity.this.startActivity(enableIntent);
            } else {
                startScan();
            }
        }
    };


    /**
     * Runs the native calls in a fixed order: configure the reader with the chosen address, read
     * the version, serial number and card info, write cardData, then turn the write result code
     * into a message. Each call fills a fixed-size char buffer (10, 20, 100, 10 and 50 chars), and
     * results are printed to standard output.
     */
    class WriteCardThread extends Thread {

        @Override
        public void run() {

            resultCode = -1;
            SimCard simcard = new SimCard();
            // Meaning of the mode value 2 and of the empty char array is defined by the native
            // SimCard library.
            resultCode = simcard.ConfigReader(2, deviceAddress.toCharArray(), "".toCharArray());
            System.out.println("SimCard ConfigReader：" + "res = " + resultCode);
            char[] version = new char[10];
            resultCode = simcard.GetOPSVersion(version);
            System.out.println("SimCard GetOPSVersion：" + "res = " + resultCode);
            System.out.println("SimCard GetOPSVersion：" + "version = " + new String(version));
            char[] seqno = new char[20];
            resultCode = simcard.GetCardSN(seqno);
            // seqNo and cardInfo are stored trimmed so the padding chars left in the buffers are
            // not returned to the caller.
            seqNo = new String(seqno).trim();
            System.out.println("SimCard GetCardSN：" + "res = " + resultCode);
            System.out.println("SimCard GetCardSN：" + "seqno = " + new String(seqno));
            char[] info = new char[100];
            resultCode = simcard.GetCardInfo(info);
            cardInfo = new String(info).trim();
            System.out.println("SimCard GetCardInfo：" + "res = " + resultCode);
            System.out.println("SimCard GetCardInfo：" + "info = " + new String(info));
            char[] result = new char[10];
            resultCode = simcard.WriteCard(cardData.toCharArray(), result);
            System.out.println("SimCard WriteCard：" + "res = " + resultCode);
            System.out.println("SimCard WriteCard：" + "result = " + new String(result));
            errorMsg = new char[50];

            // GetOPSErrorMsg receives the WriteCard code, so the message describes the write step;
            // the codes of the earlier calls are only printed.
            resultCode = simcard.GetOPSErrorMsg(resultCode, errorMsg);
            System.out.println("SimCard GetOPSErrorMsg：" + "res = " + resultCode);
            System.out.println("SimCard GetOPSErrorMsg：" + "ErrorCode = " + resultCode);
            System.out.println("SimCard GetOPSErrorMsg：" + "ErrorMsg = " + new String(errorMsg).trim());
            // The message is sent only after errorMsg, seqNo and cardInfo are all assigned,
            // because the handler and the dialog read them.
            handler.sendEmptyMessage(1);
            loadingDialog.dismiss();
        }
    }

    //显示结果
    public void showResultAndFinish(Activity activity, String smg) {
        //显示结果
        DialogHelper.showDialog(activity, "", smg, false,
                "", "", true, new DialogHelper.DialogCallback() {
                    @Override
                    public void onDialogShown() {

                    }

                    @Override
                    public void onOkClick() {
                        Intent intent = new Intent();
                        intent.putExtra("seqnoStr", seqNo);
                        intent.putExtra("infoStr", cardInfo);
                        intent.putExtra("errorMsg", new String(errorMsg).trim());
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onCancelClick() {
                        deviceNameEdit.setText("");
                    }

                    @Override
                    public void onDialogCancelled() {

                    }

                    @Override
                    public void onBackKey() {

                    }
                });
    }
}
