/*
 * Drives the page's card read and write calls end to end under Robolectric. setUp enables the
 * shadow Bluetooth adapter, names one remote device and opens the card page in a WebViewActivity
 * served by the rule's local server. connect sends a page call, waits for the reader or writer
 * screen to start discovery, broadcasts the device as found, and taps its list row until the name
 * field shows the device name; if the device is unbonded, it bonds it first. result presses OK on
 * the result dialog, hands the screen's result back to the page, and reads the JavaScript callback
 * URL the WebView was last asked to load.
 */
package com.melrolix.jxmobileunifledplatform;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.webkit.WebView;

import com.melrolix.jxmobileunifledplatform.base.bluetooth.BluetoothDeviceInfo;
import com.melrolix.jxmobileunifledplatform.base.bluetooth.DeviceListAdapter;
import com.melrolix.jxmobileunifledplatform.base.ui.JieDeCardReaderActivity;
import com.melrolix.jxmobileunifledplatform.base.ui.JieDeCardWriterActivity;
import com.melrolix.jxmobileunifledplatform.base.ui.WebViewActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** SIM card read/write from a page: Bluetooth reader found, bonded, connected, then the SimCard library. */
@RunWith(RobolectricTestRunner.class)
public class SimCardTest {
    /**
     * Fixed address of the single remote device. readerNeedsAChosenDeviceAndDisconnectsOnSecondTap
     * also types it into the field by hand, to show that a typed address alone is refused.
     */
    private static final String ADDRESS = "00:11:22:33:44:55";
    /**
     * The rule supplies the local server's port and the start, exec, runUntilFront, runUntil and
     * returnResult helpers that every test here relies on.
     */
    @Rule
    public final AppRunner app = new AppRunner();
    /**
     * Set in setUp and used by every test: the card page, its WebView, and the shadowed remote
     * device that the screens discover.
     */
    private WebViewActivity page;
    private WebView webView;
    private BluetoothDevice device;

    /**
     * Discovery needs an enabled adapter. getRemoteDevice yields the device that connect later
     * broadcasts as found, and its name is what the name field must show once connected.
     */
    @Before
    public void setUp() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName("JieDe-U53");
        String url = "http://127.0.0.1:" + app.server.getHttpPort() + "/pages/card.html";
        page = app.start(WebViewActivity.class, new Intent().putExtra("url", url));
        webView = page.findViewById(R.id.web_webview);
    }

    /** The page's call; then discovery finds the reader, and its row is tapped until the reader is connected. */
    private Activity connect(String json, Class<? extends Activity> cls) throws Exception {
        // The page call opens the reader or writer screen, and runUntilFront waits up to 5000 ms
        // for that screen to come to front.
        app.exec(webView, json);
        Activity screen = app.runUntilFront(cls, 5000);
        // Waiting until discovery is running places the found broadcast after the screen's scan
        // has begun.
        app.runUntil(() -> BluetoothAdapter.getDefaultAdapter().isDiscovering(), 5000);
        // Reports the device during the scan, just as the system would; the list should then hold
        // exactly one row.
        screen.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        ListView list = screen.findViewById(R.id.lv_blueList);
        EditText field = screen.findViewById(R.id.et_some_blueteeth);
        app.runUntil(() -> list.getCount() == 1, 5000);
        // An unbonded device needs a bonding tap first. writeCardReportsFailure presets
        // BOND_BONDED, so this branch is skipped there.
        if (device.getBondState() == BluetoothDevice.BOND_NONE) {
            // the first tap bonds; the system reports the new bond state
            shadowOf(device).setCreatedBond(true);
            list.performItemClick(null, 0, 0);
            screen.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
            // The field filling in shows that the screen handled the bond change before the second
            // tap is made.
            app.runUntil(() -> field.length() > 0, 5000);
        }
        // A tap on the now bonded row connects. The wait ends once the field shows the device
        // name, and the assert repeats that check so a timeout fails here.
        list.performItemClick(null, 0, 0);
        app.runUntil(() -> "JieDe-U53".equals(field.getText().toString()), 5000);
        assertEquals("JieDe-U53", field.getText().toString());
        return screen;
    }

    /** Taps the result dialog's OK and hands the result to the page; returns the page's callback. */
    private String result(Activity screen) throws Exception {
        // Polls up to 5000 ms for a dialog that carries the custom OK button, since the result
        // dialog appears asynchronously.
        app.runUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok_button) != null, 5000);
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok_button).performClick();
        // After the result is returned, the page loads a javascript: callback URL, which is the
        // value returned here.
        app.returnResult(screen, page);
        return shadowOf(webView).getLastLoadedUrl();
    }

    /**
     * Nothing answers on the card side, so a read ends in the fail callback with empty cardSN and
     * cardInfo. The escaped quotes are the JSON text as embedded in the JavaScript call.
     */
    @Test
    public void readCardWithoutCard() throws Exception {
        Activity reader = connect("{\"action\":\"rd\",\"callback\":\"onCard\",\"parameter\":{\"issudata\":\"\",\"actionType\":\"rd\"}}",
                JieDeCardReaderActivity.class);
        reader.findViewById(R.id.tv_read_card).performClick();
        assertEquals("javascript:onCard('{\\\"status\\\":\\\"fail\\\",\\\"data\\\":{\\\"msg\\\":\\\"读卡失败\\\",\\\"cardSN\\\":\\\"\\\", \\\"cardInfo\\\":\\\"\\\"}}')",
                result(reader));
    }

    @Test
    public void readerNeedsAChosenDeviceAndDisconnectsOnSecondTap() throws Exception {
        String read = "{\"action\":\"rd\",\"callback\":\"onCard\",\"parameter\":{\"issudata\":\"\",\"actionType\":\"rd\"}}";
        app.exec(webView, read);
        Activity typed = app.runUntilFront(JieDeCardReaderActivity.class, 5000);
        // 地址是手输的，没有选设备
        ((EditText) typed.findViewById(R.id.et_some_blueteeth)).setText(ADDRESS);
        typed.findViewById(R.id.tv_read_card).performClick();
        assertEquals("蓝牙设备还没有连接, 请先连接蓝牙设备再写卡", ShadowToast.getTextOfLatestToast());
        // Finishes the typed-address screen, so connect can open a fresh reader screen through a
        // second page call.
        typed.finish();
        ListView list = connect(read, JieDeCardReaderActivity.class).findViewById(R.id.lv_blueList);
        assertEquals(DeviceListAdapter.STATE_CONNECTED, ((BluetoothDeviceInfo) list.getAdapter().getItem(0)).state);
        // A tap on the connected row disconnects. The toast confirms it, and the row's state
        // becomes BOND_BONDED minus BOND_NONE, that is 12 − 10 = 2.
        list.performItemClick(null, 0, 0);
        assertEquals("断开蓝牙连接", ShadowToast.getTextOfLatestToast());
        assertEquals(BluetoothDevice.BOND_BONDED - BluetoothDevice.BOND_NONE, ((BluetoothDeviceInfo) list.getAdapter().getItem(0)).state);
    }

    @Test
    public void writerNeedsAChosenDeviceAndListsItAgainOnRescan() throws Exception {
        app.exec(webView, "{\"action\":\"wd\",\"callback\":\"onCard\",\"parameter\":{\"issudata\":\"A0B1C2\",\"actionType\":\"wd\"}}");
        Activity writer = app.runUntilFront(JieDeCardWriterActivity.class, 5000);
        ((EditText) writer.findViewById(R.id.et_some_blueteeth)).setText("JieDe-U53");
        writer.findViewById(R.id.tv_write_card).performClick();
        assertEquals("请先连接蓝牙设备, 再进行写卡操作!", ShadowToast.getTextOfLatestToast());
        ListView list = writer.findViewById(R.id.lv_blueList);
        // Two scan rounds: the device found again after a rescan must still give a single row, not
        // two.
        for (int scan = 0; scan < 2; scan++) {
            app.runUntil(() -> BluetoothAdapter.getDefaultAdapter().isDiscovering(), 5000);
            writer.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
            app.runUntil(() -> list.getCount() == 1, 5000);
            assertEquals(1, list.getCount());
            // Cancelling discovery before tapping scan makes the next isDiscovering wait see the
            // restarted scan, not the old one.
            BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
            writer.findViewById(R.id.tv_scan_blueteeth).performClick();
        }
    }

    /**
     * With the device already bonded, connect skips its bonding tap. The write then fails and is
     * reported through the fail callback.
     */
    @Test
    public void writeCardReportsFailure() throws Exception {
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        Activity writer = connect("{\"action\":\"wd\",\"callback\":\"onCard\",\"parameter\":{\"issudata\":\"A0B1C2\",\"actionType\":\"wd\"}}",
                JieDeCardWriterActivity.class);
        writer.findViewById(R.id.tv_write_card).performClick();
        assertEquals("javascript:onCard('{\\\"status\\\":\\\"fail\\\",\\\"data\\\":{\\\"msg\\\":\\\"写卡失败\\\",\\\"cardSN\\\":\\\"\\\", \\\"cardInfo\\\":\\\"\\\"}}')",
                result(writer));
    }
}
