/*
 * Shows a two-pane service menu: a list of categories on the left and, on the right, a grid of the
 * selected category's entries plus a three-column list of items. onCreate wires the views and
 * adapters, renders the JSON cached by ActivityHelper, then posts a request. A live reply with
 * HTTP 200 is cached and rendered through the same handleBanliResponse path, so cached and fresh
 * data share one parser. The left-list click handler reads banliEntities by position, and the span
 * lookup reads banliItems, so both follow whatever the last successful render assigned. A scan
 * result returning with request code 1002 opens a web page for links or shows the scanned text in
 * a dialog.
 */
package com.melrolix.jxmobileunifledplatform.mainbusiness.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.melrolix.jxmobileunifledplatform.App;
import com.melrolix.jxmobileunifledplatform.R;
import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;
import com.melrolix.jxmobileunifledplatform.constants.PrefKeys;
import com.melrolix.jxmobileunifledplatform.base.cache.UserManager;
import com.melrolix.jxmobileunifledplatform.base.entity.RootEntity;
import com.melrolix.jxmobileunifledplatform.base.ui.BaseActivity;
import com.melrolix.jxmobileunifledplatform.base.ui.WebViewActivity;
import com.melrolix.jxmobileunifledplatform.mainbusiness.adapter.BanliItemAdapter;
import com.melrolix.jxmobileunifledplatform.mainbusiness.adapter.BanliMenuAdapter;
import com.melrolix.jxmobileunifledplatform.mainbusiness.adapter.BanliRecyclerAdapter;
import com.melrolix.jxmobileunifledplatform.mainbusiness.data.ActivityHelper;
import com.melrolix.jxmobileunifledplatform.mainbusiness.entity.BanliEntity;
import com.melrolix.jxmobileunifledplatform.mainbusiness.entity.BanliItemEntity;
import com.melrolix.jxmobileunifledplatform.utils.ExitToLoginUtils;
import com.melrolix.jxmobileunifledplatform.utils.SharedPrefs;
import com.melrolix.jxmobileunifledplatform.view.DialogHelper;
import com.melrolix.jxmobileunifledplatform.view.MeasureGridView;
import com.melrolix.library.okhttp.AsyncResponseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class BanliActivity extends BaseActivity{

    /**
     * Holds this activity so the anonymous listeners can call finish and use it as the Context for
     * intents and dialogs.
     */
    private Activity activity;

    private ActivityHelper banliParser;
    private UserManager userManager;
    private  SharedPrefs preferenceHelper;
    /**
     * Read from the "menuType" intent extra in onCreate and sent to the server as "menucode".
     */
    private String menuType;

    /**
     * Categories for the left list; getList of the chosen entry feeds the right grid.
     */
    private List<BanliEntity> banliEntities;
    /**
     * Items for the recycler; the span lookup reads this field directly, so it must hold the list
     * the recycler adapter was last given.
     */
    private List<BanliItemEntity> banliItems;

    private ListView leftListView;
    private MeasureGridView rightGridView;
    private RecyclerView rightRecyclerView;

    private  BanliMenuAdapter leftAdapter;
    private BanliItemAdapter rightGridAdapter;
    private BanliRecyclerAdapter rightRecyclerAdapter;

    private ImageView arrowUpView;
    private ImageView arrowDownView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banli);
        activity=this;
        initTitleBar();

        banliParser=new ActivityHelper(this);
        userManager= UserManager.getInstance();
        preferenceHelper= App.getPreferences();

        //获取栏目类型id
        menuType=getIntent().getStringExtra("menuType");

        // Both lists start empty so the adapters and the span lookup have a list before any cached
        // or live data arrives.
        banliEntities =new ArrayList<>();
        banliItems=new ArrayList<>();

        arrowUpView=(ImageView)findViewById(R.id.arrow_up);
        arrowDownView=(ImageView)findViewById(R.id.arrow_down);

        leftListView=(ListView)findViewById(R.id.banli_left_listview);
        rightGridView=(MeasureGridView)findViewById(R.id.banli_right_gridView);
        rightRecyclerView=(RecyclerView)findViewById(R.id.banli_right_recyclerView);

        leftAdapter=new BanliMenuAdapter(this, banliEntities);
        // The grid starts with its own empty list and is filled later through setItems with one
        // category's entries.
        rightGridAdapter=new BanliItemAdapter(this, new ArrayList<>());
        rightRecyclerAdapter=new BanliRecyclerAdapter(this, banliItems);

        leftListView.setAdapter(leftAdapter);
        rightGridView.setAdapter(rightGridAdapter);
        // With nested scrolling off and a layout manager that refuses vertical scrolling, the
        // recycler never scrolls by itself.
        rightRecyclerView.setNestedScrollingEnabled(false);
        // Three spans per row; title items claim all three.
        GridLayoutManager manager=new GridLayoutManager(this, 3){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        //标题类条目占满一行
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A viewType of 1 takes the full row and any other type takes one span. For
                // example, a title followed by four items lays out as the title alone, then three
                // items, then one item.
                return banliItems.get(position).getViewType()== 1? 3 : 1;
            }
        });

        rightRecyclerView.setLayoutManager(manager);
        rightRecyclerView.setAdapter(rightRecyclerAdapter);

        //加载缓存数据
        handleBanliResponse(true,banliParser.loadJson());
        //请求数据
        requestBanliData();

        // Listeners are attached after the cached render, so the first click already sees the
        // cached categories.
        initListeners();
    }

    /**
     * 标题栏初始化
     *
     */
    private void initTitleBar(){
        TextView titleTextView= (TextView) findViewById(R.id.common_center_title_textview);
        ImageView backButton= (ImageView) findViewById(R.id.common_back_button);
        ImageView closeButton= (ImageView) findViewById(R.id.common_left_close_button);

        titleTextView.setText("");
        titleTextView.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.GONE);

        //返回
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                com.growingio.android.sdk.a.a_2.a(this, v);
                // The back arrow only finishes this screen; nothing is returned to the caller.
                activity.finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    /**
     * 请求办理数据
     *
     */
    private void requestBanliData(){
        // The body is form params built by App.buildCommonParams plus a "reqdata" entry carrying
        // the JSON text of mobile, menucode and ruleid.
        String url= ApiConfig.buildApiUrl(ApiConfig.SERVICE_BANLI);
        Map<String,String> params= App.buildCommonParams();

        try {
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("mobile",userManager.getCurrentPhoneNumber());
            jsonObject.put("menucode",menuType);
            // ruleid is the current role id stored in preferences under the current-role key.
            jsonObject.put("ruleid",preferenceHelper.getString2(PrefKeys.getCurrentRoleKey()));
            params.put("reqdata",
                    !(jsonObject instanceof JSONObject) ? jsonObject.toString()
                    : NBSJSONObjectInstrumentation.toString((JSONObject) jsonObject));

            App.getHttpHelperWithConfig().post(url, params, new AsyncResponseHandler() {

                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    // Only status 200 is cached and rendered. Other statuses and failures leave
                    // the cached display in place.
                    if (statusCode==200){
                        // The raw reply is saved before it is checked, so a reply whose body
                        // reports failure is still cached and is passed to handleBanliResponse
                        // with isCache true on the next open.
                        banliParser.saveJson(content);
                        handleBanliResponse(false,content);
                    }
                }

                @Override
                public void onFailure(Exception error, String content) {
                    super.onFailure(error, content);
                }

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        }catch (Exception e){
            // Any exception while building or posting the request is only printed, and the screen
            // keeps showing cached data.
            e.printStackTrace();
        }
    }

    /**
     * 处理办理数据
     *
     */
    private void handleBanliResponse(boolean isCache,String content){

        try {

            // The envelope decides the branch: success renders, an "offline" status on a live
            // reply logs out, and anything else is at most logged.
            RootEntity rootEntity= RootEntity.getPublicEntity(content);
            if (rootEntity.isSuccess()){
                // Both lists are parsed from the same resdata and replace the fields, so the click
                // handler and span lookup use the new lists from here on.
                banliEntities=banliParser.parseBanliList(rootEntity.getResdata());
                banliItems=banliParser.parseBanliItemList(rootEntity.getResdata());

                // Every render resets the left selection to the first category.
                leftAdapter.updateData(banliEntities, 0);

                // The grid shows the first category's entries, or an empty list when no categories
                // came back.
                if (banliEntities.size()>0){
                    rightGridAdapter.setItems(banliEntities.get(0).getList());
                }else {
                    rightGridAdapter.setItems(new ArrayList<>());
                }

                rightRecyclerAdapter.setItems(banliItems);
            }else if (!isCache && "offline".equals(rootEntity.getStatus())){
                ExitToLoginUtils.getInstance(this).exitLogin(rootEntity.getMsg());
            }else if (ApiConfig.debugEnabled){
                Log.i("BanliActivity","handleContent"+">>>>onSuccess>>>>rootEntity>>>>msg: "+rootEntity.getMsg());
            }

        }catch (JSONException e){
            // Only JSONException is caught here; the current lists and adapters stay as they were.
            e.printStackTrace();
        }
    }

    /**
     * 初试化事件监听
     *
     */
    private void initListeners(){

        //左侧栏目列表点击事件
        leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                com.growingio.android.sdk.a.a_2.a(this, parent, view, position, id);
                // Marks the tapped category in the left list and swaps the grid to its entries;
                // position indexes the same banliEntities the adapter was last given.
                leftAdapter.updateData(banliEntities, position);
                rightGridAdapter.setItems(banliEntities.get(position).getList());
                NBSEventTraceEngine.onItemClickExit();
            }
        });

        //左侧列表向上滚动
        arrowUpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                com.growingio.android.sdk.a.a_2.a(this, v);
                // Scrolls the category list back to its first row.
                leftListView.smoothScrollToPosition(0);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        //左侧列表向下滚动
        arrowDownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                com.growingio.android.sdk.a.a_2.a(this, v);
                leftListView.smoothScrollToPosition(leftListView.getHeight());
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // Only request code 1002 is handled. The scanned text is read from the "barcodeInfo"
            // extra with an empty default, and empty text is ignored.
            if(requestCode==1002){
                //扫描二维码/条码返回
                if(data!=null&&data.getExtras()!=null){
                    try {
                        String barcode = data.getExtras().getString("barcodeInfo", "");
                        if(!TextUtils.isEmpty(barcode)){
                            // Any text containing "http" anywhere is opened in WebViewActivity
                            // through the "url" extra.
                            if(barcode.contains("http")){
                                Intent intent=new Intent(activity, WebViewActivity.class);
                                intent.putExtra("url",barcode);
                                if (!(this instanceof Context)) {
                                    startActivity(intent);
                                } else {
                                    com.growingio.android.sdk.a.a_2.a((Context) this, intent);
                                }
                            }else {
                                try {
                                    // Text containing both "codeType" and "uuid" gets the
                                    // unsupported-code message; any other text is shown back to
                                    // the user.
                                    if (barcode.contains("codeType")&&barcode.contains("")&&barcode.contains("uuid")){
                                        showAlertDialog("","当前版本不支持该二维码，请用户重新进入我的卡券进行截屏",false,"","");
                                    }else {
                                        showAlertDialog("","您扫描的内容为："+barcode,false,"","");
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Shows Message through DialogHelper. Every callback is empty, so closing the dialog does
     * nothing further.
     */
    private  void showAlertDialog(String title, String Message, boolean withWrap, String positiveString, String negativeString){
        DialogHelper.showDialog(activity, "", Message, withWrap, positiveString, negativeString, false, new DialogHelper.DialogCallback() {
            @Override
            public void onDialogCancelled() {

            }

            @Override
            public void onDialogShown() {

            }

            @Override
            public void onOkClick() {

            }

            @Override
            public void onCancelClick() {

            }

            @Override
            public void onBackKey() {

            }
        });
    }
}
