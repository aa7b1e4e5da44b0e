/*
 * Shows the message center as a web page inside a fragment, with a title bar and an optional
 * drop-down menu. Lifecycle order matters here. onAttach stores the host activity, and onCreate
 * reads the domain allow list, the block list and their switches, then builds the loading dialog
 * and the token header. Only after that does onCreateView run initViews, which checks the start
 * URL against those lists and loads it. The WebViewClient keeps all navigation under the
 * fragment's control: the message-type URL reloads in place with the header, and every other link
 * opens in WebViewActivity. The loading dialog and the swap between the web view and the error
 * image follow the page start, progress, finish and error callbacks.
 */
package com.melrolix.jxmobileunifledplatform.base.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.melrolix.jxmobileunifledplatform.App;
import com.melrolix.jxmobileunifledplatform.R;
import com.melrolix.jxmobileunifledplatform.base.adapter.PopMenuAdapter;
import com.melrolix.jxmobileunifledplatform.base.cache.UserManager;
import com.melrolix.jxmobileunifledplatform.base.entity.ConfigEntity;
import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;
import com.melrolix.jxmobileunifledplatform.constants.PrefKeys;
import com.melrolix.jxmobileunifledplatform.plugin.moremenu.MoreMenuPlugin;
import com.melrolix.jxmobileunifledplatform.plugin.moremenu.WebMenu;
import com.melrolix.jxmobileunifledplatform.utils.GlideHelper;
import com.melrolix.jxmobileunifledplatform.view.CircularImage;
import com.melrolix.jxmobileunifledplatform.view.PopupHelper;
import com.melrolix.jxmobileunifledplatform.view.LoadingDialog;
import com.melrolix.library.jsinterface.base.BaseWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the web view, its URL filter state and the title-bar widgets. The fragment is its own
 * click listener, and only the more button's click is acted on.
 */
@NBSInstrumented
public class MessageFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set in onAttach and used as the context for toasts, intents, Glide and the popup; the cast
     * assumes the fragment is attached to an Activity.
     */
    private Activity hostActivity;
    private UserManager manager;

    /**
     * Read once when the instance is built. It is the start URL, and it is also the value that the
     * block-list loop and the "uniapp" header test in shouldOverrideUrlLoading look at.
     */
    private String url = ApiConfig.getMessageTypeUrl();

    private BaseWebView webView;
    private int finishedPageCount;
    /**
     * Read only in onPageStarted; while it is false, every page start shows the loading dialog.
     */
    private boolean loadingSuppressed;
    private ProgressDialog loadingDialog;
    /**
     * Extra request headers sent with each loadUrl call this fragment makes; they carry the
     * "x-uniapp-token" value.
     */
    private Map<String,String> headers;
    private List<String> domainList;
    private List<String>blackList;
    /**
     * Both switches are compared with "0". That value turns the matching list check on, and any
     * other value, including null, leaves it off.
     */
    private String domainListSwitch;
    private String blackListSwitch;

    private CircularImage userAvatar;
    private ImageButton closeButton;
    private TextView backTitleText;
    private TextView centerTitleText;
    private TextView rightTitleText;
    private ImageView rightTitleImage;
    private ImageView webviewImage;

    /**
     * Starts as an empty list in initViews and is replaced by setWebMenus; the popup adapter reads
     * it.
     */
    private List<WebMenu> webMenus;
    private MoreMenuPlugin.OnClickWebMenuListener menuListener;
    /**
     * Kept as a field so the adapter's dismiss callback can close the popup that contains it.
     */
    private PopupHelper popWindow;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostActivity = (Activity) context;
        manager = UserManager.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These fields must be filled before onCreateView, because initViews filters the start URL
        // with them straight away.
        domainList = ConfigEntity.getDomainList();
        domainListSwitch = App.getPreferences().getString2("doMainListsw");
        blackList = ConfigEntity.getBlackList();
        blackListSwitch = App.getPreferences().getString2("blackListsw");

        // The dialog is cancelable and closes on an outside touch, so the user can dismiss it
        // while a slow page loads.
        loadingDialog = new LoadingDialog(getActivity(), R.style.CustomDialog);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.setMessage("加载中...");

        headers = new HashMap<>();
        // The token is captured at this point. Later loads of the message-type URL may put a fresh
        // value under the same key.
        headers.put("x-uniapp-token", App.getJwtToken());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_messge, container, false);
        // initViews assigns webView, so it must run before setupJsInterface receives it.
        initViews(view);
        setupJsInterface(webView);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The avatar URL comes from preferences, and ic_header_img is shown if it fails to load.
        // onResume repeats this, so a changed avatar appears when the fragment comes back.
        GlideHelper.getRequestManager(hostActivity.getApplicationContext())
                .load(App.getPreferences().getString2(PrefKeys.getUserHeadUrlKey()))
                .error(R.drawable.ic_header_img)
                .into(userAvatar);
        // Sets up the title bar for this screen: avatar on the left, no close or back controls,
        // "消息中心" in the center and the "已读" text hidden.
        userAvatar.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.GONE);
        backTitleText.setVisibility(View.GONE);
        centerTitleText.setText("消息中心");
        rightTitleText.setText("已读");
        rightTitleText.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        GlideHelper.getRequestManager(hostActivity.getApplicationContext())
                .load(App.getPreferences().getString2(PrefKeys.getUserHeadUrlKey()))
                .error(R.drawable.ic_header_img)
                .into(userAvatar);
    }

    private void initViews(View view) {

        webviewImage = (ImageView) view.findViewById(R.id.webview_image);

        userAvatar = (CircularImage) view.findViewById(R.id.common_left_user_button);
        closeButton = (ImageButton) view.findViewById(R.id.common_left_close_button);
        backTitleText = (TextView) view.findViewById(R.id.common_left_back_title_text);
        centerTitleText = (TextView) view.findViewById(R.id.common_center_title_textview);
        rightTitleText = (TextView) view.findViewById(R.id.common_right_title_text);
        //更多按钮
        rightTitleImage = (ImageView) view.findViewById(R.id.common_right_title_image);
        // The more button stays hidden until setWebMenus supplies a non-empty menu.
        rightTitleImage.setVisibility(View.GONE);
        rightTitleImage.setOnClickListener(this);
        webMenus = new ArrayList<>();

        webView = (BaseWebView) view.findViewById(R.id.webview);

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // Appends " JXUNIAPP/" plus the version_argument string resource to the default user
        // agent, so every request from this web view carries the app marker and version.
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " " + "JXUNIAPP" + "/"
                + getResources().getString(R.string.version_argument));
        // Only absolute http or https URLs are loaded; an empty URL or any other form leaves the
        // web view without a page.
        if (!TextUtils.isEmpty(url) && url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
            //判断开关是否开启
            //domain判断进外网
            boolean doWhat = true;
            if ("0".equals(domainListSwitch)) {
                doWhat = false;
                for (int i = 0; i < domainList.size(); i++) {
                    String temp = domainList.get(i);
                    if (url .contains(temp)){
                        doWhat = true;
                    }
                }
            }

            //black判断禁止访问
            if ("0".equals(blackListSwitch)) {
                // Block-list check. It runs after the allow list and can only veto: any entry
                // found in the URL forces doWhat to false, even when the allow list matched. With
                // the switch off, this loop is skipped and the allow-list result stands.
                for (int i = 0; i < blackList.size(); i++) {
                    String temp = blackList.get(i);
                    if (url .contains(temp)){
                        doWhat = false;
                    }
                }
            }

            // A rejected URL is not loaded, and a toast tells the user instead.
            if(doWhat){
                webView.loadUrl(url,headers);
            }else {
                Toast toast = Toast.makeText(hostActivity,"非示例公司域名下的链接不支持打开！",Toast.LENGTH_SHORT);
                if (!(toast instanceof Toast)) {
                    toast.show();
                } else {
                    com.growingio.android.sdk.a.a_2.a((Toast) toast);
                }
            }

        }


        // Both error callbacks swap in webviewImage, and onPageStarted swaps the web view back, so
        // a new load hides the error image again.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Both error overloads do the same swap, which covers platform releases that call
                // only the older, string-based one.
                setViewVisibilities(View.GONE, View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                setViewVisibilities(View.GONE, View.VISIBLE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The dialog is shown at every page start unless loadingSuppressed is set;
                // onProgressChanged or onPageFinished closes it again.
                if (loadingDialog != null && !loadingSuppressed) {
                    ProgressDialog dialog = loadingDialog;
                    if (!(dialog instanceof ProgressDialog)) {
                        dialog.show();
                    } else {
                        com.growingio.android.sdk.a.a_2.a((ProgressDialog) dialog);
                    }
                }
                setViewVisibilities(View.VISIBLE, View.GONE);
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Every path returns true, so the web view never follows a link on its own. Only
                // an exact match with the message-type URL is reloaded in this web view. Any other
                // URL, and any exception while handling the match, falls through to
                // WebViewActivity.
                if(url.equals(ApiConfig.getMessageTypeUrl())){
                    try {
                        // The header is refreshed before reloading so the request carries the
                        // current App.getJwtToken() value, not the one captured in onCreate(). This only
                        // happens when the fragment's own url contains "uniapp".
                        if (!TextUtils.isEmpty(MessageFragment.this.url) && MessageFragment.this.url.contains("uniapp")){
                            headers.put("x-uniapp-token", App.getJwtToken());
                        }

                        //判断开关是否开启
                        //domain判断进外网
                        boolean doWhat = true;
                        // Applies the same allow-list test as initViews, here to the link being
                        // opened.
                        if ("0".equals(domainListSwitch)) {
                            doWhat = false;
                            for (int i = 0; i < domainList.size(); i++) {
                                String temp = domainList.get(i);
                                if (url .contains(temp)){
                                    doWhat = true;
                                }
                            }
                        }

                        //black判断禁止访问
                        if ("0".equals(blackListSwitch)) {
                            for (int i = 0; i < blackList.size(); i++) {
                                String temp = blackList.get(i);
                                if (MessageFragment.this.url .contains(temp)){
                                    doWhat = false;
                                }
                            }
                        }

                        if(doWhat){
                            webView.loadUrl(url,headers);
                        }else {
                            Toast toast = Toast.makeText(hostActivity,"非示例公司域名下的链接不支持打开",Toast.LENGTH_SHORT);
                            if (!(toast instanceof Toast)) {
                                toast.show();
                            } else {
                                com.growingio.android.sdk.a.a_2.a((Toast) toast);
                            }
                        }
                        // Returning true tells the web view that this load was already handled
                        // here.
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                //其他链接或处理出错时在新页面打开
                Intent intent = new Intent(hostActivity, WebViewActivity.class);
                // WebViewActivity receives the link under the "url" extra.
                intent.putExtra("url", url);
                Activity activity = hostActivity;
                if (!(activity instanceof Context)) {
                    activity.startActivity(intent);
                } else {
                    com.growingio.android.sdk.a.a_2.a((Context) activity, intent);
                }
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                // Newer platform releases call this request-based overload and older ones call the
                // string overload, so both carry the same handling.
                String url = "";
                // On API 21 and above the link comes from request.getUrl(); below that, the
                // request's toString() is used as the URL.
                if (Build.VERSION.SDK_INT >= 21){
                    url = request.getUrl().toString();
                }else {
                    url = request.toString();
                }

                // From here on the logic matches the string overload. An exact match reloads with
                // the headers, and everything else goes to WebViewActivity.
                if(url.equals(ApiConfig.getMessageTypeUrl())){
                    try {
                        if (!TextUtils.isEmpty(MessageFragment.this.url) && MessageFragment.this.url.contains("uniapp")){
                            headers.put("x-uniapp-token", App.getJwtToken());
                        }

                        //判断开关是否开启
                        //domain判断进外网
                        boolean doWhat = true;
                        if ("0".equals(domainListSwitch)) {
                            doWhat = false;
                            for (int i = 0; i < domainList.size(); i++) {
                                String temp = domainList.get(i);
                                if (url .contains(temp)){
                                    doWhat = true;
                                }
                            }
                        }

                        //black判断禁止访问
                        if ("0".equals(blackListSwitch)) {
                            for (int i = 0; i < blackList.size(); i++) {
                                String temp = blackList.get(i);
                                if (MessageFragment.this.url .contains(temp)){
                                    doWhat = false;
                                }
                            }
                        }

                        if(doWhat){
                            webView.loadUrl(url,headers);
                        }else {
                            Toast toast = Toast.makeText(hostActivity,"非示例公司域名下的链接不支持打开",Toast.LENGTH_SHORT);
                            if (!(toast instanceof Toast)) {
                                toast.show();
                            } else {
                                com.growingio.android.sdk.a.a_2.a((Toast) toast);
                            }
                        }
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                //其他链接或处理出错时在新页面打开
                Intent intent = new Intent(hostActivity, WebViewActivity.class);
                intent.putExtra("url", url);
                Activity activity = hostActivity;
                if (!(activity instanceof Context)) {
                    activity.startActivity(intent);
                } else {
                    com.growingio.android.sdk.a.a_2.a((Context) activity, intent);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                finishedPageCount++;
                // Closing the dialog on finish covers loads whose progress never passes 70.
                if (loadingDialog != null) {
                    loadingDialog.cancel();
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL certificate error cancels the load, so a page with such an error is
                // never shown.
                handler.cancel();
            }
        });
        // 获取网页标题
        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (ApiConfig.debugEnabled) {
                    Log.i("MessageFragment", "onReceivedTitle: " + title);
                }
                // Empty titles are skipped so the "消息中心" title set in onActivityCreated() stays.
                if (!TextUtils.isEmpty(title)) {
                    centerTitleText.setText(title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Closes the dialog once progress passes 70 out of 100, before the page has fully
                // finished.
                if (newProgress > 70 && loadingDialog != null) {
                    loadingDialog.cancel();
                }
            }
        };
        if (!(webView instanceof WebView)){
            webView.setWebChromeClient(webChromeClient);
        }else {
            com.growingio.android.sdk.a.a_2.a((WebView)webView, webChromeClient);
        }
    }

    /**
     * The first argument sets the web view's visibility and the second the error image's. Callers
     * always pass opposite values, so exactly one of the two is visible.
     */
    private void setViewVisibilities(int webviewVisibility, int webviewImageVisibility) {
        webView.setVisibility(webviewVisibility);
        webviewImage.setVisibility(webviewImageVisibility);
    }

    @Override
    public void onClick(View v) {
        // The enter call here and the exit call at the end bracket the click handling and run for
        // every click.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        com.growingio.android.sdk.a.a_2.a(this, v);
        switch (v.getId()) {
            case R.id.common_right_title_image:
                showMenuPopWindow();
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Must be called after onCreateView, because it changes rightTitleImage. A null or empty list
     * is ignored, and the previous menu and listener are kept.
     */
    public void setWebMenus(List<WebMenu> webMenus, MoreMenuPlugin.OnClickWebMenuListener listener) {
        if (webMenus == null || webMenus.size() <= 0) {
            return;
        }
        this.webMenus = webMenus;
        this.menuListener = listener;
        if (this.webMenus.size() > 0) {
            rightTitleImage.setVisibility(View.VISIBLE);
        } else {
            rightTitleImage.setVisibility(View.GONE);
        }
    }

    public void showMenuPopWindow() {
        // Builds a new popup and adapter on every call, from the current webMenus and
        // menuListener.
        View view = LayoutInflater.from(hostActivity).inflate(R.layout.webview_popwindow_layout, null);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.webview_recyclerview);

        //布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(hostActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);//为recyclerView设置布局和适配器
        // The dismiss callback reads popWindow only when a menu item triggers it, by which time
        // the assignment below has run; the null check covers a call before that.
        recyclerView.setAdapter(new PopMenuAdapter(hostActivity, webMenus, menuListener, new PopMenuAdapter.DismissListener() {
            @Override
            public void onDismiss() {
                if (popWindow != null) {
                    popWindow.dismiss();
                }
            }
        }));

        // 创建并显示popWindow
        PopupHelper.PopupBuilder builder = new PopupHelper.PopupBuilder(hostActivity);
        // The popup wraps its content, can be dismissed by touching outside it, and drops down
        // below the more button with an x offset of 10.
        popWindow = builder.setContentView(view).setSize(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setFocusable(true).setOutsideTouchable(true).build()
                .showAsDropDown(rightTitleImage, 10, 0);
    }
}
