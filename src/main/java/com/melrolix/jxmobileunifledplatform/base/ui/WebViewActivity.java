/*
 * Parses the plugin configuration into action-to-plugin and action-to-request-code maps, sets up
 * the title bar from the extras, and loads the url with a token header in a WebView that exposes
 * JsInterface to the page. Page calls arrive at exec, move to the main thread and are routed by
 * action name to a plugin; the plugin's later activity results come back through onActivityResult
 * by request code. Plugins call back into setWebMenus, setAudioPlugin, setRecognizerPlugin and the
 * fullscreen fields, and onBackPressed unwinds these states one at a time.
 */
package com.melrolix.jxmobileunifledplatform.base.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.melrolix.jxmobileunifledplatform.App;
import com.melrolix.jxmobileunifledplatform.R;
import com.melrolix.jxmobileunifledplatform.base.adapter.PopMenuAdapter;
import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;
import com.melrolix.jxmobileunifledplatform.plugin.audio.AudioPlugin;
import com.melrolix.jxmobileunifledplatform.plugin.moremenu.MoreMenuPlugin;
import com.melrolix.jxmobileunifledplatform.plugin.moremenu.WebMenu;
import com.melrolix.jxmobileunifledplatform.plugin.recognizer.RecognizerPlugin;
import com.melrolix.library.jsinterface.base.BaseWebView;
import com.melrolix.library.jsinterface.base.JSInterfaceConfigParser;
import com.melrolix.library.jsinterface.base.YHXXJSPlugin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网页容器：加载 url，并作为 JS 插件（YHXXJSInterface）的宿主。
 * extras：url、title、isShow（"0"/false 隐藏标题栏）、backMode（"1" 返回键直接关闭）、
 * noticeurl（维护公告页，返回键直接关闭）。
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {

    // 全屏视频的回调（ExitFullScreenPlugin 用它退出全屏）
    public WebChromeClient.CustomViewCallback customViewCallback;
    // 页面经 RequestFullScreenPlugin 请求的全屏：进入全屏时横屏
    public boolean requestFullScreen;

    /**
     * Keyed by action name; pluginRequestCodeMap uses the same keys, and onActivityResult gives a
     * result to the first action whose code matches.
     */
    private Map<String, YHXXJSPlugin> pluginMap;
    private Map<String, Integer> pluginRequestCodeMap;
    /**
     * Created with the activity on the main thread; exec posts through it because JavaScript
     * interface methods are called off the UI thread.
     */
    private Handler handler = new Handler();

    private BaseWebView webView;
    private View titleBar;
    private TextView titleText;
    private ImageView moreImage;
    private View voiceButton;
    private FrameLayout fullScreenLayout;
    /**
     * Holds only the token header; the same map is sent with the first load and with each
     * same-host link.
     */
    private Map<String, String> headers = new HashMap<>();
    private String title;
    private boolean closeOnBack;
    // 打开的页面所在主机：只有它的站内跳转带 token 头
    private String startHost;

    private List<WebMenu> webMenus;
    private MoreMenuPlugin.OnClickWebMenuListener menuListener;
    private PopupWindow popWindow;

    private AudioPlugin audioPlugin;
    private RecognizerPlugin recognizerPlugin;
    /**
     * True from a press on the voice button until the first stop, so stopRecord acts at most once
     * per press.
     */
    private boolean recording;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        // Parsed before the WebView is set up, so the maps exist before the page can call exec.
        JSInterfaceConfigParser parser = new JSInterfaceConfigParser();
        parser.parse(this);
        pluginMap = parser.getPluginMap();
        pluginRequestCodeMap = parser.getPluginRequestCodeMap();

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");
        // isShow 多为字符串，登录页传的是 boolean
        String isShow = String.valueOf(intent.getExtras() == null ? null : intent.getExtras().get("isShow"));
        closeOnBack = "1".equals(intent.getStringExtra("backMode")) || !TextUtils.isEmpty(intent.getStringExtra("noticeurl"));

        titleBar = findViewById(R.id.web_title_bar);
        // String.valueOf turns a missing extra into "null", which keeps the bar visible; a boolean
        // false becomes "false" and hides it.
        titleBar.setVisibility("0".equals(isShow) || "false".equals(isShow) ? View.GONE : View.VISIBLE);
        titleText = (TextView) findViewById(R.id.common_center_title_textview);
        titleText.setText(title);
        findViewById(R.id.common_back_button).setVisibility(View.VISIBLE);
        findViewById(R.id.common_back_button).setOnClickListener(this);
        findViewById(R.id.common_left_close_button).setOnClickListener(this);
        moreImage = (ImageView) findViewById(R.id.common_right_title_image);
        moreImage.setOnClickListener(this);
        voiceButton = findViewById(R.id.web_voice_button);
        fullScreenLayout = (FrameLayout) findViewById(R.id.web_fullscreen_layout);

        webView = (BaseWebView) findViewById(R.id.web_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Appends an app marker and the version string to the default user agent so that pages can
        // detect this container.
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " " + "JXUNIAPP" + "/"
                + getResources().getString(R.string.version_argument));
        webView.addJavascriptInterface(new JsInterface(), "YHXXJSInterface");
        // Example: after opening a page on host A, a link to another path on A is reloaded here
        // with the token header and returns true. A link to host B, or one with a non-http scheme,
        // returns false and loads without the header.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 站内跳转同样带上 token 头；站外链接由 WebView 自己加载，不带
                if ((url.startsWith("http://") || url.startsWith("https://")) && TextUtils.equals(Uri.parse(url).getHost(), startHost)) {
                    view.loadUrl(url, headers);
                    return true;
                }
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                super.onReceivedTitle(view, pageTitle);
                // An explicit title extra always wins; the page title fills in only when none was
                // given.
                if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(pageTitle)) {
                    titleText.setText(pageTitle);
                }
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // Kept so that Back and ExitFullScreenPlugin can leave fullscreen; a non-null
                // value is what marks fullscreen as active.
                customViewCallback = callback;
                fullScreenLayout.addView(view);
                fullScreenLayout.setVisibility(View.VISIBLE);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                if (requestFullScreen) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }

            @Override
            public void onHideCustomView() {
                fullScreenLayout.removeAllViews();
                fullScreenLayout.setVisibility(View.GONE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // Orientation is released and requestFullScreen is cleared, so a later video only
                // turns landscape if the page requests it again.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                customViewCallback = null;
                requestFullScreen = false;
            }
        });

        // The token is read once here; every later load through this map reuses the same value.
        headers.put("x-uniapp-token", App.getJwtToken());
        if (!TextUtils.isEmpty(url)) {
            // With no url nothing loads and startHost stays null, so no link gets the token
            // header.
            startHost = Uri.parse(url).getHost();
            webView.loadUrl(url, headers);
        }
    }

    class JsInterface {

        @JavascriptInterface
        public void exec(final String action) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The argument is JSON whose action field picks the plugin; the whole JSON
                        // text is handed on to that plugin.
                        String act = NBSJSONObjectInstrumentation.init(action).getString("action");

                        YHXXJSPlugin plugin = pluginMap.get(act);

                        if (plugin != null) {
                            // The action must also have a request code; a missing one fails on
                            // unboxing and is swallowed by the catch below, as is bad JSON.
                            int requestCode = pluginRequestCodeMap.get(act);
                            plugin.exec(WebViewActivity.this, webView, requestCode, action);
                        } else {
                            if (ApiConfig.debugEnabled) {
                                Log.e(TAG, "H5层调用Native层配置的action名称不正确，找不到对应的插件处理！");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finds the action that owns the request code; only the first match receives the result,
        // and codes that belong to no plugin are ignored.
        for (Map.Entry<String, Integer> entry : pluginRequestCodeMap.entrySet()) {
            if (entry.getValue() == requestCode) {
                pluginMap.get(entry.getKey()).onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_button:
                onBackPressed();
                break;
            case R.id.common_left_close_button:
                finish();
                break;
            case R.id.common_right_title_image:
                showMenuPopWindow();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back unwinds one state per press in this order: fullscreen video, then the voice bar,
        // then page history unless closeOnBack is set, then the page itself.
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
        } else if (voiceButton.getVisibility() == View.VISIBLE && audioPlugin != null) {
            // 收起语音条，页面恢复文字输入
            voiceButton.setVisibility(View.GONE);
            audioPlugin.backToTextInput();
        } else if (!closeOnBack && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /**
     * MoreMenuPlugin 传来的"更多"菜单：有菜单时显示右上角按钮。
     */
    public void setWebMenus(List<WebMenu> webMenus, MoreMenuPlugin.OnClickWebMenuListener listener) {
        // A null or empty list is ignored, leaving any earlier menus and the button as they were.
        if (webMenus == null || webMenus.size() <= 0) {
            return;
        }
        this.webMenus = webMenus;
        this.menuListener = listener;
        moreImage.setVisibility(View.VISIBLE);
    }

    private void showMenuPopWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.webview_popwindow_layout, null);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.webview_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The dismiss callback reads popWindow at click time, by which point the assignment below
        // has run.
        recyclerView.setAdapter(new PopMenuAdapter(this, webMenus, menuListener, new PopMenuAdapter.DismissListener() {
            @Override
            public void onDismiss() {
                popWindow.dismiss();
            }
        }));
        // A new focusable popup is built on every tap of the button, using the menu list as it is
        // at that moment.
        popWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWindow.setOutsideTouchable(true);
        // Shown under the button, shifted 10 px to the right.
        popWindow.showAsDropDown(moreImage, 10, 0);
    }

    /**
     * AudioPlugin 启动录音输入：显示"按住说话"，按下录音，松开发送（触摸被取消时不发送）。
     */
    public void setAudioPlugin(AudioPlugin plugin) {
        audioPlugin = plugin;
        audioPlugin.setStateListener(new AudioPlugin.AudioPluginStateListener() {
            @Override
            public void onReordDurationTooLong() {
                // Hitting the length limit stops and sends the recording, the same as releasing
                // the button.
                stopRecord(false);
            }

            @Override
            public void onRecordDuratioinTooShot() {
                Toast.makeText(WebViewActivity.this, "录音时间太短", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onVolumeChanged(double volume) {
            }
        });
        voiceButton.setVisibility(View.VISIBLE);
        voiceButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Set before starting, so an UP or CANCEL for this press is allowed to
                        // stop it.
                        recording = true;
                        audioPlugin.startRecord();
                        break;
                    case MotionEvent.ACTION_UP:
                        stopRecord(false);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // A cancelled gesture, for example a touch taken over by a parent view,
                        // stops without sending.
                        stopRecord(true);
                        break;
                    default:
                        break;
                }
                // Consuming every event, DOWN included, is what makes the button receive the
                // matching UP or CANCEL.
                return true;
            }
        });
    }

    // 到达最长录音时已停止并发送的，松手时不再重复发送
    private void stopRecord(boolean isCancelSend) {
        if (recording) {
            recording = false;
            audioPlugin.stopRecord(isCancelSend);
        }
    }

    /**
     * RecognizerPlugin 权限通过后交给宿主：开始听写，结果回传页面。
     */
    public void setRecognizerPlugin(RecognizerPlugin plugin) {
        recognizerPlugin = plugin;
        recognizerPlugin.setStateListener(new RecognizerPlugin.RecognizerPluginStateListener() {
            @Override
            public void onRecognizedReSult(String result) {
                // Each recognized result is passed straight back to the page through the plugin.
                recognizerPlugin.sendRecognizerResult(result);
            }

            @Override
            public void onRecognizerError() {
                Toast.makeText(WebViewActivity.this, "语音识别失败，请重试", Toast.LENGTH_SHORT).show();
            }
        });
        // Listening starts as soon as the plugin is handed over; onDestroy stops it.
        recognizerPlugin.startRecognize();
    }

    @Override
    protected void onDestroy() {
        if (recognizerPlugin != null) {
            recognizerPlugin.stopRecognize();
        }
        // The WebView is destroyed before super.onDestroy and after the recognizer is stopped.
        webView.destroy();
        super.onDestroy();
    }
}
