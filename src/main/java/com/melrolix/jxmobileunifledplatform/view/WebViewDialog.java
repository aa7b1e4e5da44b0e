/*
 * Dialog that hosts a BaseWebView inset from the screen edges, with an optional close button, an
 * optional auto-dismiss countdown and a JavaScript bridge that lets the page close it. The
 * constructor reads the screen size, inflates the layout and sizes the window. The flag setters
 * only store strings and setupControls reads them, so setupControls must run after them. The close
 * button, the end of the countdown, the page's closeDialog call and an external dismiss all go
 * through dismiss, which releases the WebView and the timer before notifying the optional
 * callback.
 */
package com.melrolix.jxmobileunifledplatform.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.a.a_2;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.melrolix.jxmobileunifledplatform.R;
import com.melrolix.library.jsinterface.base.BaseWebView;

/**
 * 网页 View Dialog
 */
public class WebViewDialog extends Dialog {

    private BaseWebView wv_webview;
    private String url;
    private int screenWidth;
    private int screenHeight;
    /**
     * These values are insets in dp on each side; applyLayoutParams converts them with dpToPx and
     * subtracts each one twice from the screen size.
     */
    private int marginDp = 40;
    private int heightMarginDp = 100;
    private LinearLayout root_layout;
    private Context context;
    private boolean hardwareLayer = false;
    private TextView tv_time_countdown;
    private ImageView iv_cancel;
    private CountDownTimer timer;
    /**
     * show checks this flag; when it is true, the webview_dialog style's window animations are
     * applied after the window is shown.
     */
    private boolean windowAnimate = true;
    private String countdownFlag; //倒计时标志，为0时展示倒计时，否则不展示
    private String closeFlag;    //是否展示关闭按钮，为0时展示，否则不展示
    private String countdownSeconds; //倒计时时间，秒
    private DismissCallback dismissCallback;  //dialog消失回调
    private String extra;

    public WebViewDialog(Context context) {
        this(context, R.style.webview_dialog);
    }

    /**
     * readScreenSize must run before initViews, because applyLayoutParams inside initViews uses
     * the screen size. The context is kept for the JS bridge, which casts it to Activity.
     */
    public WebViewDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        readScreenSize();
        initViews();
    }

    private void initViews() {

        View dialog = View.inflate(context, R.layout.dialog_webview, null);

        root_layout = (LinearLayout) dialog.findViewById(R.id.root_layout_basewebview);
        wv_webview = (BaseWebView) dialog.findViewById(R.id.wv_basewebview);
        tv_time_countdown = (TextView) dialog.findViewById(R.id.tv_time_countdown);
        iv_cancel = (ImageView) dialog.findViewById(R.id.iv_cancel);

        // This exposes DialogJsBridge to page scripts under the global name JsCallNative, so a
        // page can call JsCallNative.closeDialog().
        wv_webview.addJavascriptInterface(new DialogJsBridge(), "JsCallNative");

        setContentView(root_layout);

        applyLayoutParams();

        wv_webview.setHorizontalScrollBarEnabled(false);//设置是否有滚动条
        wv_webview.setVerticalScrollBarEnabled(false);

    }

    /**
     * 设置对话框是否显示显示/隐藏窗口动画效果
     *
     * @param windowAnimate default {@code true}
     */
    public void setWindowAnimate(boolean windowAnimate) {
        this.windowAnimate = windowAnimate;
    }

    private void applyLayoutParams() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // E.g. on a 1080 x 1920 px screen at density 3, 40 dp is 120 px, giving a width of 1080 -
        // 240 = 840; 100 dp is 300 px, giving a height of 1920 - 600 = 1320.
        params.width = screenWidth - dpToPx(marginDp) * 2;
        params.height = screenHeight - dpToPx(heightMarginDp) * 2;
    }

    @Override
    public void show() {
        super.show();
        if (windowAnimate)
            applyWindowAnimation();
    }


    private void applyWindowAnimation() {
        Window window = getWindow();
        window.setWindowAnimations(R.style.webview_dialog);
    }

    @SuppressWarnings("unused")
    public void showUrl(String url) {
        setUrl(url);
        loadCurrentUrl();
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void loadCurrentUrl() {
        loadPage(url);
    }

    private void loadPage(String url) {
        // The guard checks the argument while loadUrl reads the field; loadCurrentUrl passes the
        // field, so both hold the same value. An empty URL or a released WebView skips loading.
        if (!TextUtils.isEmpty(url) && wv_webview != null) {
            //页面请求
            wv_webview.loadUrl(this.url);
            // The client is set after loadUrl is issued. Returning true from
            // shouldOverrideUrlLoading means the WebView does not navigate by itself for links the
            // page follows, and the branch here handles them.
            wv_webview.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    WebView insCall = null;
                    if (view instanceof WebView) {
                        insCall = (WebView) view;
                        a_2.a(insCall, url);
                    } else {
                        view.loadUrl(url);
                    }
                    return true;
                }
            });
        }
    }

    /**
     * The result is rounded to the nearest pixel, e.g. 41 dp at density 1.5 is 61.5, plus 0.5
     * truncates to 62. It uses the system density, not the dialog context's resources.
     */
    public static int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public void readScreenSize() {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    @Override
    public void dismiss() {
        // The order is release, then callback, then close, so a set callback sees the WebView
        // already destroyed and the URL cleared.
        release();
        if (dismissCallback != null) {
            dismissCallback.onDismiss();
        }
        super.dismiss();
    }

    /**
     * 销毁资源，dialog关闭时调用
     */
    public void release() {
        if (wv_webview != null) {
            // Child views are removed before destroy. Throwables from destroy are swallowed so
            // that release goes on, and nulling the field turns later loadPage calls into no-ops.
            wv_webview.removeAllViews();
            try {
                wv_webview.destroy();
            } catch (Throwable ignored) {

            }
            wv_webview = null;
        }
        this.url = "";
        // Cancelling here stops a running countdown from calling dismiss again after the dialog
        // has closed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @SuppressWarnings("unused")
    public void setCountdownFlag(String countdownFlag) {
        this.countdownFlag = countdownFlag;
    }

    @SuppressWarnings("unused")
    public void setCloseFlag(String closeFlag) {
        this.closeFlag = closeFlag;
    }

    public void setCountdownSeconds(String countdownSeconds) {
        this.countdownSeconds = countdownSeconds;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setupControls() {
        //是否背景透明
        setHardwareLayer(false);
        setWindowAnimate(true);
        setCanceledOnTouchOutside(false);

        // Because the literal is compared with equals, a null flag does not count as "0", so unset
        // flags hide both the button and the countdown.
        if ("0".equals(closeFlag)) {
            //展示关闭view
            iv_cancel.setVisibility(View.VISIBLE);
            iv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    a_2.a(this, v);
                    dismiss();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        } else {
            iv_cancel.setVisibility(View.GONE);
        }
        if ("0".equals(countdownFlag)) {//是否显示倒计时
            //展示倒计时器
            tv_time_countdown.setVisibility(View.VISIBLE);
            // countdownSeconds must parse as an integer, or Integer.valueOf throws. One extra
            // second is added, so "5" gives a 6000 ms timer ticking every 1000 ms, and each tick
            // shows whole seconds left by integer division.
            timer = new CountDownTimer(Integer.valueOf(countdownSeconds) * 1000 + 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    //计时过程
                    tv_time_countdown.setText("倒计时" + millisUntilFinished / 1000 + "s");

                }

                @Override
                public void onFinish() {
                    //计时完毕时触发
                    tv_time_countdown.setText("");
                    // The release inside dismiss also cancels this timer, which has already
                    // finished.
                    dismiss();
                }
            };
            timer.start();
        } else {
            tv_time_countdown.setVisibility(View.GONE);
        }

    }

    private void applyHardwareLayer() {
        if (hardwareLayer) {
            // This switches both views to software layers with transparent backgrounds. Passing
            // false changes nothing and does not undo an earlier true.
            wv_webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            root_layout.setBackgroundColor(Color.TRANSPARENT);
            wv_webview.setBackgroundColor(Color.TRANSPARENT);
            root_layout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public void setHardwareLayer(boolean hardwareLayer) {
        this.hardwareLayer = hardwareLayer;
        applyHardwareLayer();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so it cannot close the dialog; every other key returns false
        // without reaching super.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    public interface DismissCallback {
        void onDismiss();
    }

    public class DialogJsBridge {
    /*
     * 关闭 dialog
     */

        @JavascriptInterface
        public void closeDialog() {
            // JavascriptInterface methods run on a WebView background thread, so dismiss is posted
            // to the UI thread. The context must be an Activity, or the cast throws.
            if (context != null) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                });
            }
        }
    }
}
