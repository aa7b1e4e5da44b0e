/*
 * Wraps one reusable custom Dialog whose title, message and two buttons are inflated once in the
 * constructor and reconfigured on every show() call. show() sizes the window, sets texts, chooses
 * single- or two-button mode, installs click, key, show, cancel and dismiss listeners that report
 * to a DialogCallback, and then displays the dialog. Button and back-key handlers also record a
 * "yes" or "no" result through setResult. After showing, shakeTitle and the visibility setters
 * change the same views in place, so they depend on show() having run first.
 */
package group.pals.android.lib.ui.lockpattern.fingerprint;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import group.pals.android.lib.ui.lockpattern.R;

/**
 *&emsp;&emsp;自定义Dialog
 */
@SuppressLint("NewApi")
public class FingerprintDialog {
    private Activity activity = null;
    private Dialog dialog = null;
    private View dialogView = null;
    private TextView titleView;
    private TextView messageView;
    Button cancelButton;
    Button okButton;
    /**
     * Holds "yes" or "no" from the last button or back-key action; it is written only through
     * setResult.
     */
    private String result;

    public FingerprintDialog(Activity activity) {
        this.activity = activity;
        dialog = new Dialog(activity, R.style.CustomDialog);
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        // Inflated with no parent and reused by every show() call, so text, gravity and listeners
        // set by one call stay in place unless a later call overrides them.
        dialogView = layoutInflater.inflate(R.layout.finger_dialog, null);
        titleView = (TextView) dialogView.findViewById(R.id.custom_dialog_title_textview);
        okButton = (Button) dialogView.findViewById(R.id.custom_dialog_ok_button);
        cancelButton = (Button) dialogView.findViewById(R.id.custom_dialog_cancel_button);
    }

    /**
     * @param showCancel true就是双按钮、false单按钮
     */
    public void show(String gravity, Activity activity, String title, String message, boolean showCancel, String cancelButtonText, String okButtonText, final boolean cancel, final DialogCallback callback) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float density = metrics.density;        //屏幕密度
        int densityDpi = metrics.densityDpi;    //屏幕密度dpi
        float xdpi = metrics.xdpi;
        float ydpi = metrics.ydpi;
        int widthPixels = metrics.widthPixels;       //屏幕宽度像素

        // This first width is 60% of the screen, but the setLayout call after showing replaces it
        // with 80%.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes(); //获取对话框当前的参数值
        params.width = (int) (widthPixels * 0.6);                //新宽度
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;   //新高度
        dialog.getWindow().setAttributes(params);     //设置生效

        titleView.setText(title);

        messageView = (TextView)dialogView.findViewById(R.id.custom_dialog_message_textview);
        // Gravity is applied only for "0" and never reset, so a centred message stays centred on
        // later calls that pass another value.
        if("0".equals(gravity))
        messageView.setGravity(Gravity.CENTER_HORIZONTAL);     //居中
        // A null or empty message leaves whatever text the view already holds, either from the
        // layout or from an earlier call.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
        messageView.setVisibility(View.VISIBLE);




        if (!TextUtils.isEmpty(okButtonText)) {
            okButton.setText(okButtonText);
        }
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                com.growingio.android.sdk.a.a_2.a(this, v);
                // The OK label decides the outcome: with the enable-fingerprint label the result
                // is "no" and the dialog stays open; with any other label the result is "yes" and
                // the dialog is cancelled, which in Android runs the cancel listener and then
                // dismisses.
                if(okButton.getText().equals("开启指纹解锁")) {
                    setResult("no");
                }else{
                    setResult("yes");
                    dialog.cancel();

                }
                // Runs after the result is set and, in the "yes" branch, after cancel() has been
                // requested.
                callback.onPositiveClick();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // Two-button mode gives OK the right-hand background. Single mode hides Cancel but keeps
        // any listener an earlier call gave it.
        if (showCancel) {
            cancelButton.setVisibility(View.VISIBLE);
            okButton.setBackgroundResource(R.drawable.custom_dialog_button_right_selector);
            if (!TextUtils.isEmpty(cancelButtonText)) {
                cancelButton.setText(cancelButtonText);
            }
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    com.growingio.android.sdk.a.a_2.a(this, v);
                    // The dialog is cancelled before the result is set. With the password-unlock
                    // label the result is "yes", with any other label it is "no".
                    dialog.cancel();
                    if(cancelButton.getText().equals("密码解锁")) {
                        setResult("yes");
                    }else{
                        setResult("no");
                    }
                    callback.onNegativeClick();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        } else {
            cancelButton.setVisibility(View.GONE);
            okButton.setBackgroundResource(R.drawable.custom_dialog_button_single_selector);
        }

        dialog.setContentView(dialogView);
        // With the dialog not cancelable, Back does nothing by default, so the key listener below
        // decides what Back does.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                callback.onShow2();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                callback.onCancel2();
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean result = false;
                // A repeat count of 0 means a held Back key acts only once. The event is always
                // consumed, the dialog closes only when the cancel flag is true, and onBackPressed
                // fires in both cases.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    if (cancel) {
                        dialog.cancel();
                        setResult("no");
                    }
                    callback.onBackPressed();
                    result = true;
                }
                return result;
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                callback.onDismiss2();
            }
        });
        if(dialog instanceof Dialog){
            com.growingio.android.sdk.a.a_2.a((Dialog) dialog);
        }else {
            dialog.show();
        }
        // Sets the final window size after showing. For example, with widthPixels 1080 the width
        // becomes (int)(1080 * 0.8) = 864, in place of the 648 set earlier.
        dialog.getWindow().setLayout((int) (widthPixels * 0.8), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The constructor always creates the dialog, so the null check only guards against the field
     * being cleared. Cancelling fires onCancel2 and then the dismiss listener.
     */
    public void cancel() {
        if(dialog != null) {
            dialog.cancel();
        }
    }

    /**
     * Replaces the title and plays the shake animation loaded through the stored activity.
     */
    public void shakeTitle(String title) {
    	titleView.setText(title);
        Animation shakeAnimation = AnimationUtils.loadAnimation(activity, R.anim.shake_x);
        titleView.startAnimation(shakeAnimation);
    }

    /**
     * messageView is assigned only inside show(), so calling this before show() throws a
     * NullPointerException.
     */
    public void setMessageVisibility(int visibility) {
        messageView.setVisibility(visibility);
    }

    public void setOkButtonVisibility(int visibility) {
        okButton.setVisibility(visibility);
    }

    /**
     * Each method is called from one of the listeners that show() installs. Because
     * Dialog.cancel() also dismisses, onCancel2 is followed by onDismiss2.
     */
    public interface DialogCallback {
        void onPositiveClick();
        void onNegativeClick();
        void onCancel2();
        void onBackPressed();
        void onDismiss2();
        void onShow2();

    }

    public void setResult(String result) {
        this.result = result;
    }






}
