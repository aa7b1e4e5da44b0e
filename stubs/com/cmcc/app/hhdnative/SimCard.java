// Stand-in for the CMCC Bluetooth card reader library's com.cmcc.app.hhdnative.SimCard (JNI).
// No reader device can be connected here: every call answers "no device connected" with a
// nonzero code and leaves the result buffers blank, so WriteCard fails; GetOPSErrorMsg writes
// the message of a code ("写卡失败" for the failed write, which the app checks for).
package com.cmcc.app.hhdnative;

public class SimCard {

    // 未连接读卡器
    private static final int ERROR_NO_DEVICE = -1;
    private static final String NO_DEVICE_MESSAGE = "未连接读卡器设备";
    // 写卡失败
    private static final int ERROR_WRITE = -2;
    private static final String WRITE_MESSAGE = "写卡失败";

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
        return ERROR_WRITE;
    }

    public int GetOPSErrorMsg(int code, char[] message) {
        String text = code == ERROR_WRITE ? WRITE_MESSAGE : NO_DEVICE_MESSAGE;
        text.getChars(0, Math.min(text.length(), message.length), message, 0);
        return 0;
    }
}
