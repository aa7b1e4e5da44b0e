/*
 * WebView subclass whose only member is the two-argument constructor that layout inflation calls,
 * so it can be declared in XML.
 */
package com.melrolix.library.jsinterface.base;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 布局中使用的 WebView（MessageFragment、WebViewDialog、WebViewActivity）。
 */
public class BaseWebView extends WebView {

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
