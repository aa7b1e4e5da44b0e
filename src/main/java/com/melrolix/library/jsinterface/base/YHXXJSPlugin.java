/*
 * Contract for native plugins: exec receives the calling activity, its WebView, a request code and
 * the raw JSON message; onActivityResult takes activity results.
 */
package com.melrolix.library.jsinterface.base;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

/**
 * H5 通过 YHXXJSInterface.exec(json) 调用的原生插件。
 * json 为页面传来的完整报文：{"action":…, "callback":…, "parameter":…}。
 */
public interface YHXXJSPlugin {

    void exec(Activity activity, WebView webView, int requestCode, String jsonParams);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
