/*
 * Drives fingerprint authentication through FingerprintManagerCompat and reports its progress to a
 * FingerprintListener. startListening passes a MyAuthCallback that turns each platform callback
 * into a message with code 100–103. The handler forwards every code to the listener, then clears
 * the shared CancellationSignal on success or reacts to lockout by updating the dialog and calling
 * stopListening. The same FingerprintDialog instance serves the setup prompt, the verify prompt
 * and error messages. getStatus reports whether hardware and enrolled fingerprints are present.
 */
package group.pals.android.lib.ui.lockpattern.fingerprint;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.view.View;

public class FingerprintHelper {
    private Activity activity;
    private FingerprintDialog dialog;
    private FingerprintListener listener;

    // 相关管理类

    private FingerprintManagerCompat fingerprintManager = null;
    // 验证回调
    private MyAuthCallback authCallback = null;
    // 撤销验证
    private CancellationSignal cancellationSignal = null;

    public FingerprintHelper(Activity activity, FingerprintListener listener) {
        this.activity = activity;
        this.listener = listener;
        // A single dialog instance is shared by the setup prompt, the verify prompt and the error
        // messages, so each show reconfigures the views the previous one left.
        dialog = new FingerprintDialog(activity);
        // 获取FingerprintManager
        fingerprintManager = FingerprintManagerCompat.from(activity);
        // The first startListening uses this signal. After success or stopListening it is null and
        // gets recreated.
        cancellationSignal = new CancellationSignal();
    }

    /**
     * A no-argument Handler binds to the Looper of the thread that builds this helper, so that
     * thread must have one, and auth events are handled there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The listener receives every event code before any local handling, including failed
            // attempts and help codes that change nothing here.
            listener.onAuthEvent(msg.what, activity);
            switch (msg.what) {
                case  100: // success
                    // The signal is dropped on success, so the next startListening makes a new one.
                    // A single failed attempt keeps it: the sensor goes on listening under it.
                    cancellationSignal = null;
                    break;
                case  102: // error
                    handleAuthError(msg.arg1);
                    break;
                case  101: // a single failed attempt
                    break;
                case  103: // help
                    handleHelpMessage(msg.arg1);
                    break;
            }
        }
    };
    private void handleAuthError(int errorCode) {
        switch (errorCode) {
            // 7 is the platform's lockout error. The title shakes with a too-many-failures notice,
            // the message is hidden, the OK button is shown and listening stops.
            case 7:
                if (dialog != null) {
                    dialog.shakeTitle("失败次数过多，\n指纹识别暂时不可用");
                    dialog.setMessageVisibility(View.GONE);
                    dialog.setOkButtonVisibility(View.VISIBLE);
                    stopListening();
                }
                break;
        }
    }

    /**
     * No help code changes anything here; help events reach callers only through onAuthEvent.
     */
    private void handleHelpMessage(int helpCode) {
        switch (helpCode) {
            default:
                break;
        }
    }

    /**
     * Hardware is checked before enrollment. So 1 means no manager or no hardware detected, 2 means
     * hardware but nothing enrolled, and 0 means both are present.
     */
    public int getStatus() {
        if (!isAvailable()) {
            return 1;
        } else if (!hasEnrolledFingerprints()) {
            return 2;
        } else {
            return 0;
        }
    }

    // 判断指纹是否可用
    private boolean isAvailable() {
        return fingerprintManager != null && isHardwareDetected();
    }

    /**
     * 判断硬件是否支持
     *
     * @return 是否支持指纹硬件
     */
    public boolean isHardwareDetected() {
        // Any failure, such as a SecurityException from a missing permission, counts as no
        // hardware, so getStatus returns 1.
        try {
            return fingerprintManager.isHardwareDetected();
        }catch (SecurityException e){
            return false;
        }catch(Throwable e){
            return false;
        }
    }

    public boolean hasEnrolledFingerprints() {
        try {
            return fingerprintManager.hasEnrolledFingerprints();
        }catch (SecurityException e){
            return false;
        }catch(Throwable e){
            return false;
        }
    }


    /**
     * 开始监听识别手机指纹
     */
    public void startListening() {
        try {
            // Each start builds a fresh callback bound to the same handler.
            authCallback = new MyAuthCallback(handler);
            CryptoObjectHelper cryptoObject = new CryptoObjectHelper();
            if (cancellationSignal == null) {
                cancellationSignal = new CancellationSignal();
            }
            fingerprintManager.authenticate(cryptoObject.buildCryptoObject(), 0, cancellationSignal, authCallback, null);
        }
        catch(Exception e){
            e.printStackTrace();
            // Only this line changes retryCount and it never resets, so at most one retry happens
            // over the life of this helper.
            if(retryCount == 0) {
                retryCount++;
                startListening();
            }
        }
    }
    int retryCount = 0;


    /**
     * 停止识别指纹
     */
    public void stopListening() {
        // A signal is created if needed so cancel() always has a target. It is then dropped, so a
        // later start builds a fresh one.
        if (cancellationSignal == null) {
            cancellationSignal = new CancellationSignal();
        }
        cancellationSignal.cancel();
        cancellationSignal = null;
    }

    /**
     * 提示可到系统设置中添加指纹
     */
    public void showSetupPrompt() {
        // Single-button prompt whose Back key may close it. Any close ends in onDismiss2, which
        // reports onSetupAcknowledged.
        dialog.show("0",activity, "示例通信已支持设置指纹解锁。","" +
                " 可到手机“设置”中添加指纹。", false, "", "我知道了", true, new FingerprintDialog.DialogCallback() {

            @Override
            public void onCancel2() {

            }

            @Override
            public void onShow2() {

            }

            @Override
            public void onPositiveClick() {

            }

            @Override
            public void onNegativeClick() {

            }

            @Override
            public void onBackPressed() {

            }

            @Override
            public void onDismiss2() {
                listener.onSetupAcknowledged();
            }
        });
    }

    /**
     * 显示指纹验证对话框
     */
    public void showVerifyPrompt() {
        // Empty button texts keep the labels already on the buttons. Cancel calls onUsePassword,
        // and the dismiss that follows also calls onSetupAcknowledged.
        dialog.show("0",activity, "“示例应用”" +
                        "的指纹识别", "请验证已有指纹", true, "", "", true,
                new FingerprintDialog.DialogCallback() {

                    @Override
                    public void onCancel2() {

                    }

                    @Override
                    public void onShow2() {

                    }

                    @Override
                    public void onPositiveClick() {

                    }

                    @Override
                    public void onNegativeClick() {
                        listener.onUsePassword();
                    }

                    @Override
                    public void onBackPressed() {

                    }

                    @Override
                    public void onDismiss2() {
                        listener.onSetupAcknowledged();
                    }
                });
    }

    public void showErrorMessage(String message) {
        dialog.shakeTitle(message);
    }

    /**
     * Cancelling runs the active callback's onCancel2 and then onDismiss2.
     */
    public void dismissDialog() {
        dialog.cancel();
    }

    public interface FingerprintListener {
        void onSetupAcknowledged();

        void onAuthEvent(int event, Activity activity);

        void onUsePassword();
    }
}
