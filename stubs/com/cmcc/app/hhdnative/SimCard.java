// Stand-in for the CMCC Bluetooth card reader library's com.cmcc.app.hhdnative.SimCard (JNI).
// No reader device can be connected here: every call answers "no device connected" with a
// nonzero code and leaves the result buffers blank; GetOPSErrorMsg writes that message.
package com.cmcc.app.hhdnative;

public class SimCard {

    // 未连接读卡器
    private static final int ERROR_NO_DEVICE = -1;
    private static final String NO_DEVICE_MESSAGE = "未连接读卡器设备";

    public int ConfigReader(int type, char[] btAddress, char[] password) {
        return ERROR_NO_DEVICE;
    }

    public int GetOPSVersion(char[] version) {
        return ERROR_NO_DEVICE;
    }

    public int GetCardSN(char[] serialNumber) {
        return ERROR_NO_DEVICE;
    }

    public int GetCardInfo(char[] info) {
        return ERROR_NO_DEVICE;
    }

    public int WriteCard(char[] data, char[] result) {
        return ERROR_NO_DEVICE;
    }

    public int GetOPSErrorMsg(int code, char[] message) {
        int n = Math.min(NO_DEVICE_MESSAGE.length(), message.length);
        NO_DEVICE_MESSAGE.getChars(0, n, message, 0);
        return 0;
    }
}
