/*
 * Shows the templates of one group, chosen by the "groupType" intent extra, in a vertical list.
 * initViews loads every template cached by MainDataStore and filters the matching ones into
 * groupTemplates, the list the adapter was built on. While filtering it collects the advertise
 * target URL of each type-3 template into a comma-separated string. onResume posts that string to
 * the share-info service; a successful reply is parsed and its entries are copied, in order, onto
 * the group's type-3 templates before the list is refreshed. An "offline" status is passed to
 * ExitToLoginUtils.exitLogin.
 */
package com.melrolix.jxmobileunifledplatform.mainbusiness.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.melrolix.jxmobileunifledplatform.App;
import com.melrolix.jxmobileunifledplatform.R;
import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;
import com.melrolix.jxmobileunifledplatform.constants.JsonKeys;
import com.melrolix.jxmobileunifledplatform.base.entity.MainShareEntity;
import com.melrolix.jxmobileunifledplatform.base.entity.RootEntity;
import com.melrolix.jxmobileunifledplatform.base.ui.BaseActivity;
import com.melrolix.jxmobileunifledplatform.mainbusiness.data.MainDataStore;
import com.melrolix.jxmobileunifledplatform.mainbusiness.data.TemplateAdapter;
import com.melrolix.jxmobileunifledplatform.mainbusiness.entity.AdvertiseEntity;
import com.melrolix.jxmobileunifledplatform.mainbusiness.entity.TemplateEntity;
import com.melrolix.jxmobileunifledplatform.utils.ExitToLoginUtils;
import com.melrolix.jxmobileunifledplatform.utils.LogManager;
import com.melrolix.library.okhttp.AsyncResponseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@NBSInstrumented
public class MainTemplateActivity extends BaseActivity implements View.OnClickListener{

    private Activity activity;

    private RecyclerView templateRecyclerView;
    private TemplateAdapter templateAdapter;
    /**
     * allTemplates holds the full cached set. groupTemplates is filled in place and followed by
     * notifyDataSetChanged rather than replaced, since the adapter was built on it.
     */
    private List<TemplateEntity> allTemplates;
    private MainDataStore templateService;
    private TextView titleTextView;

    private ImageButton closeButton;
    private ImageButton backButton;
    private String groupType;
    private List<TemplateEntity> groupTemplates;
    /**
     * Each collected URL is followed by a comma. For example, targets A and B give "A,B,".
     */
    private String advertiseUrls="";//用于存储请求分享数据的广告链接，以逗号分隔



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_louceng_recycler_layout);
        activity=this;
        selectedIds = new ArrayList<>();

        templateService =new MainDataStore(activity);

        // The group id used by both filterTemplatesByGroup and applyShareInfo to select templates.
        groupType=getIntent().getStringExtra("groupType");


        closeButton=(ImageButton)findViewById(R.id.common_left_close_button);
        backButton=(ImageButton)findViewById(R.id.common_back_button);
        closeButton.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        titleTextView= (TextView) findViewById(R.id.common_center_title_textview);
        titleTextView.setText("");

        closeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume with the string gathered in onCreate, which comes before the first
        // onResume.
        requestShareInfo(advertiseUrls);

    }

    /**
     * 初始化视图
     *
     */
    private  void initViews(){

        allTemplates = new ArrayList<>();
        groupTemplates= new ArrayList<>();
        templateAdapter = new TemplateAdapter(activity, groupTemplates, false);

        //加载缓存数据
        List<TemplateEntity> listEntities= templateService.parseTemplateEntities(templateService.loadCache(JsonKeys.mainLoucengKey));
        // Templates come only from the cache under mainLoucengKey; nothing here fetches them from
        // the network.
        allTemplates.addAll(listEntities);

        templateRecyclerView = (RecyclerView) findViewById(R.id.template_recyclerview);
        templateRecyclerView.setNestedScrollingEnabled(false);
        templateRecyclerView.setAdapter(templateAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        templateRecyclerView.setLayoutManager(layoutManager);
        //初始化栏目分组列表数据
        filterTemplatesByGroup(groupType);
    }


    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        com.growingio.android.sdk.a.a_2.a(this, v);
        switch (v.getId()) {
            case R.id.common_left_close_button:
                this.finish();
            case R.id.common_back_button:
                this.finish();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * 根据分组过滤栏目
     *
     */
     private void filterTemplatesByGroup(String menuType){
         try {
             // An empty cache leaves the list empty and skips the refresh.
             if (allTemplates.size()>0){
                 groupTemplates.clear();
                 for (int i = 0; i <allTemplates.size() ; i++) {
                     TemplateEntity templateEntity=allTemplates.get(i);
                     //获取所有栏目列表后，根据栏目分组类型过滤
                     if (menuType.equals(templateEntity.getGroupType())){
                         groupTemplates.add(templateEntity);
                         //获取广告分享的栏目Array

                         if (3==templateEntity.getTemplateType()){
                             // Only the first advertise entry of each type-3 template contributes
                             // a URL.
                             advertiseUrls+=((AdvertiseEntity) templateEntity.getAdvertiseEntityList().get(0)).getAdvertiseTargetURL()+",";
                         }
                     }
                 }
                 templateAdapter.notifyDataSetChanged();
             }
         }catch (Exception e){
             e.printStackTrace();
         }
     }

    /**
     * 给分组列表设置分享
     *
     */
    private void applyShareInfo(List<MainShareEntity> shareEntityList){

        try {
            // Rebuilds the group with the same filter, taking share entries in order with j
            // counting the type-3 templates. For example, a group of [type 1, type 3, type 3]
            // takes entries 0 and 1.
            if (allTemplates.size()>0){
                groupTemplates.clear();
                int j=0;
                for (int i = 0; i <allTemplates.size() ; i++) {
                    TemplateEntity templateEntity=allTemplates.get(i);
                    if (groupType.equals(templateEntity.getGroupType())){
                        if (3==templateEntity.getTemplateType()){
                            // A share list shorter than the number of type-3 templates throws
                            // here. The catch absorbs it, groupTemplates stays partly rebuilt and
                            // no refresh is sent.
                            MainShareEntity entity=shareEntityList.get(j);
                            // These setters change the TemplateEntity objects held in
                            // allTemplates, so the share values stay on them for later rebuilds.
                            templateEntity.setShareNumber(entity.getShareNumber());
                            templateEntity.setReadNumber(entity.getReadNumber());
                            templateEntity.setShareTitle(entity.getShareTitle());
                            templateEntity.setSharContent(entity.getSharContent());
                            templateEntity.setShareUrl(entity.getShareUrl());
                            templateEntity.setSharIconUrl(entity.getSharIconUrl());
                            j++;
                        }
                        groupTemplates.add(templateEntity);
                    }
                }
                templateAdapter.notifyDataSetChanged();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 请求栏目分组的分享
     *
     * @param urls 栏目广告列表
     *
     */
    private void requestShareInfo(String urls){

        String url= ApiConfig.buildApiUrl(ApiConfig.SERVICE_SHARE_INFO);
        final Map<String, String> params = App.buildCommonParams();
        try {
            JSONObject jsonObject=new JSONObject();
            // The comma-separated URL string is sent as the "url" field inside reqdata.
            jsonObject.put("url",urls);
            params.put("reqdata",
                    !(jsonObject instanceof JSONObject) ? jsonObject.toString()
                    : NBSJSONObjectInstrumentation.toString((JSONObject) jsonObject));
            App.getHttpHelperWithConfig().post(url,params, new AsyncResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    try {
                        RootEntity rootEntity= RootEntity.getPublicEntity(content);
                        if (rootEntity.isSuccess()){
                            // The share entries are parsed from the whole reply text, not from an
                            // extracted resdata.
                            List<MainShareEntity> shareEntityList=templateService.parseShareEntities(content);
                            applyShareInfo(shareEntityList);
                        }else {
                            if ("offline".equals(rootEntity.getStatus())){
                                ExitToLoginUtils.getInstance(activity).exitLogin(rootEntity.getMsg());
                            }else {
                                if (ApiConfig.debugEnabled)
                                    Log.i("MainTemplateActivity","requestShareInfo"+">>>>onSuccess>>>>rootEntity>>>>msg: "+rootEntity.getMsg());
                            }

                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        // When handling the reply throws, the request params and the raw reply are
                        // written through LogManager.writeLogAsync.
                        new LogManager(activity).writeLogAsync(params,ApiConfig.SERVICE_SHARE_INFO,"",content,params.toString());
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
            e.printStackTrace();
        }




    }




    private List<Integer> selectedIds;
}
