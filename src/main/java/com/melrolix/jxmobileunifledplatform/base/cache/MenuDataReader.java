/*
 * Reads a cached menu response from jx_jsoncache for a phone, a JSON key and the current role
 * code, and turns the navs section for one service code into a flat list of MenuEntity objects.
 * readMenu fetches the row and unwraps resdata.navs.<serviceCode>, parseMenu flattens its
 * two-level items tree into group entries each followed by their children, and getGroupMenus keeps
 * only the group entries. Read or parse failures are printed and yield an empty or truncated list
 * rather than an exception.
 */
package com.melrolix.jxmobileunifledplatform.base.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.melrolix.jxmobileunifledplatform.App;
import com.melrolix.jxmobileunifledplatform.base.entity.MenuEntity;
import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;
import com.melrolix.jxmobileunifledplatform.constants.JsonKeys;
import com.melrolix.jxmobileunifledplatform.utils.DatabaseHelper;
import com.melrolix.jxmobileunifledplatform.utils.LogManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 根据用户和key取menu
 */
@NBSInstrumented
public class MenuDataReader {

    private final String tag = getClass().getSimpleName();

    private Context context;
    private DatabaseHelper dbHelper;

    public MenuDataReader(Context context){
        this.context = context;
        this.dbHelper = DatabaseHelper.getInstance(context);
        store= new LogManager(context);
    }

    private LogManager store;

    /**
     * Filters readMenu's result to group entries, keeping their order; MenuCache.loadMenu uses it
     * to resolve saved titles.
     */
    public List<MenuEntity> getGroupMenus(String userMobile,String jsonKey,String serviceCode){
        List<MenuEntity> menus=new ArrayList<MenuEntity>();
        List<MenuEntity> groups=new ArrayList<MenuEntity>();
        menus=readMenu(userMobile,jsonKey,serviceCode);
        for(int i=0;i<menus.size();i++){
            MenuEntity menu=menus.get(i);
            if(menu.isGroup()){
                groups.add(menu);
            }
        }
        return groups;
    }

    public List<MenuEntity> readMenu(String f_userMobile,String jsonKey,String serviceCode){
        List<MenuEntity> menus=new ArrayList<MenuEntity>();
        Cursor cursor = null;
        SQLiteDatabase db=this.dbHelper.getWritableDatabase();
        try {

            if(!(db instanceof SQLiteDatabase)){
                cursor = db.rawQuery("select jsoncontent from jx_jsoncache  where usermobile=? and jsonKey=? and roleType=? ", new String[] {f_userMobile,jsonKey, App.getRoleCode()});
            }else{
                cursor = NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase)db, "select jsoncontent from jx_jsoncache  where usermobile=? and jsonKey=? and roleType=? ", new String[] {f_userMobile,jsonKey, App.getRoleCode()});
            }
            // Only the first matching row is parsed; with no row the empty list is returned.
            if(cursor.moveToFirst()) {
                byte[] backByte = cursor.getBlob(cursor.getColumnIndex("jsoncontent"));
                String jsonStr = new String(backByte);
                JSONObject menusJson = NBSJSONObjectInstrumentation.init(jsonStr);

                // getJSONObject throws when resdata is missing, and a missing navs leaves navsObj
                // null so the next line throws; both land in the catch with an empty list. A
                // missing serviceCode entry gives a null navObj, which parseMenu turns into an
                // empty list.
                JSONObject resObj = menusJson.getJSONObject("resdata");
                JSONObject navsObj = resObj.optJSONObject("navs");
                JSONObject navObj = navsObj.optJSONObject(serviceCode);

                menus= parseMenu(jsonKey,navObj);
            }
        }
        catch (Exception e){
            e.printStackTrace();
            if (ApiConfig.debugEnabled) {
                Log.e(tag, "MenuDataCenter---getMenuData读取数据失败" + e.getMessage());
            }
            if(JsonKeys.appTopKey.equals(jsonKey)){
            } else if(JsonKeys.appBaseKey.equals(jsonKey)){
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return menus;
    }

    //解析获得menu
    public List<MenuEntity> parseMenu(String jsonKey,JSONObject navObj){
        List<MenuEntity> menuEntities=new ArrayList<MenuEntity>();
        try {
            // Each top-level item yields a group entry followed by one entry per child that has a
            // menu object. E.g. items [{name:"G",items:[{menu:{id:"7",name:"M"}}]}] gives [group
            // G, child M with id 7, sectionsTitle G, sectionsIndex 0].
            JSONArray itemsArray=navObj.optJSONArray("items");
            if(itemsArray!=null){
                for(int i=0;i<itemsArray.length();i++){
                    JSONObject itemObj = itemsArray.optJSONObject(i);
                    String menuName=itemObj.optString("name");
                    String menuUrl=itemObj.optString("url");
                    String menuSubhead=itemObj.optString("subhead");
                    String menuIconUrl=itemObj.optString("small_icon_url");

                    String isShow = itemObj.optString("isShow");
                    // The item's own isShow wins; only when it is empty or absent does the nested
                    // menu object's isShow apply.
                    if(TextUtils.isEmpty(isShow)&&itemObj.optJSONObject("menu")!=null){
                        isShow = itemObj.optJSONObject("menu").optString("isShow");
                    }

                    MenuEntity groupEntity=new MenuEntity();

                    groupEntity.setMenuTitle(menuName);
                    groupEntity.setMenuURL(menuUrl);
                    groupEntity.setContent(menuSubhead);
                    groupEntity.setMenuIconURL(menuIconUrl);
                    groupEntity.setIsShow(isShow);
                    // Groups get view type 2, the group flag and a fixed menu id, while children
                    // carry the id sent by the server.
                    groupEntity.setViewType(2);
                    groupEntity.setGroup(true);
                    groupEntity.setMenuId("-999999999");
                    menuEntities.add(groupEntity);


                    JSONArray subItems=itemObj.optJSONArray("items");
                    if(subItems!=null){
                        for(int j=0;j<subItems.length();j++){
                            // A child that is not a JSON object makes optJSONObject(j) null and
                            // throws, ending the whole parse with the entries built so far; a
                            // child without a menu object is just skipped.
                            JSONObject itemObj2= subItems.optJSONObject(j).optJSONObject("menu");
                            if(itemObj2!=null) {
                                String id=itemObj2.optString("id");
                                String name = itemObj2.optString("name");
                                String subhead = itemObj2.optString("subhead");
                                String iconUrl = itemObj2.optString("small_icon_url");
                                String url = itemObj2.optString("url");
                                String isshow = itemObj2.optString("isShow");
                                MenuEntity menuEntity = new MenuEntity();
                                menuEntity.setGroup(false);
                                menuEntity.setMenuId(id);
                                menuEntity.setMenuTitle(name);
                                menuEntity.setContent(subhead);
                                menuEntity.setMenuIconURL(iconUrl);
                                menuEntity.setMenuURL(url);
                                menuEntity.setIsShow(isshow);
                                // Children record their group's name and the group's index i in
                                // items, which ties each child to its section.
                                menuEntity.setSectionsTitle(menuName);
                                menuEntity.setSectionsIndex(i);
                                menuEntities.add(menuEntity);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // On any exception the list built so far is returned, so callers can receive a
            // truncated menu.
            e.printStackTrace();
            if(JsonKeys.appTopKey.equals(jsonKey)){
            }else if(JsonKeys.appBaseKey.equals(jsonKey)){
            }
        }
        return menuEntities;
    }

}
