// Stand-in for GrowingIO's agent class com.growingio.android.sdk.a.a (VdsAgent, obfuscated).
// The app calls these in place of the real action (show, loadUrl, startActivity ...), so each
// such overload performs that action; the click/lifecycle tracking overloads do nothing.
package com.growingio.android.sdk.a;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.baidu.location.BDLocation;

/**
 * Overloads are chosen by the arguments' static types, so the Object-typed first parameter only
 * catches calls that fit no action overload.
 */
public final class a_2 {

    private a_2() {
    }

    public static void a(Toast toast) {
        toast.show();
    }

    public static void a(Dialog dialog) {
        dialog.show();
    }

    public static void a(WebView webView, String url) {
        webView.loadUrl(url);
    }

    public static void a(WebView webView, WebChromeClient client) {
        webView.setWebChromeClient(client);
    }

    public static void a(Context context, Intent intent) {
        context.startActivity(intent);
    }

    // onNewIntent 埋点
    public static void a(Object activity, Intent intent) {
    }

    public static Editable a(EditText editText) {
        return editText.getText();
    }

    public static void a(PopupWindow popup, View anchor, int xoff, int yoff) {
        popup.showAsDropDown(anchor, xoff, yoff);
    }

    // 点击埋点
    public static void a(Object listener, View view) {
    }

    public static void a(Object listener, DialogInterface dialog, int which) {
    }

    public static void a(Object listener, AdapterView<?> parent, View view, int position, long id) {
    }

    public static void a(Object listener, CompoundButton button, boolean isChecked) {
    }

    public static void a(Object listener, BDLocation location) {
    }

    // Fragment 生命周期埋点
    public static void a(Fragment fragment) {
    }

    public static void b(Fragment fragment) {
    }

    public static void b(Fragment fragment, boolean isVisibleToUser) {
    }
}
