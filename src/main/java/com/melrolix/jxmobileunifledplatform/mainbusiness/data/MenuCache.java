/*
 * Stores and restores a user's custom menu selection in the jx_jsoncache SQLite table, one row per
 * user mobile under JsonKeys.mainDaohangCustomKey. The bound phone number from UserManager goes
 * into the roleType column. saveJson replaces the row, and hasCustomMenu checks whether it exists.
 * loadCustomMenus reads the stored titles back and matches them against the full menu list from
 * MenuCache2. menusToJson writes entries as a JSON array with title and url keys, the keys
 * loadCustomMenus reads. Every query filters on the bound number at call time, so rows saved under
 * another number are not seen.
 */
package com.melrolix.jxmobileunifledplatform.mainbusiness.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.melrolix.jxmobileunifledplatform.base.cache.UserManager;
import com.melrolix.jxmobileunifledplatform.base.entity.MenuEntity;
import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;
import com.melrolix.jxmobileunifledplatform.constants.JsonKeys;
import com.melrolix.jxmobileunifledplatform.utils.DatabaseHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @category sqlite 数据缓存相关
 */
@NBSInstrumented
public class MenuCache {
    private final String tag = getClass().getSimpleName();
    private Context context;
    private DatabaseHelper dbHelper;

    /**
     * 构造方法
     *
     * @param context
     */
    public MenuCache(Context context) {
        this.context = context;
        // Each method fetches the database from this one shared helper on every call.
        this.dbHelper = DatabaseHelper.getInstance(context);
    }
    /**
     * 保存自定义菜单
     *
     * @param usermobile
     * @param jsonContent
     * @param version
     * @param jsonKey
     */
    public void saveJson(String usermobile, String jsonContent, String version, String jsonKey) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            // Delete and insert run in one transaction: if either throws, setTransactionSuccessful
            // is skipped and endTransaction rolls back, so the previous row survives.
            db.beginTransaction();
            db.execSQL("delete from jx_jsoncache where usermobile=?  and jsonKey=? and roleType=?", new String[]{usermobile, JsonKeys.mainDaohangCustomKey, UserManager.getInstance().getBoundPhoneNumber()});
            // The JSON is stored as a blob of bytes in the platform default charset, which
            // loadCustomMenus decodes with new String(bytes) in the same charset.
            db.execSQL("insert into jx_jsoncache(usermobile,jsoncontent,jsonKey,version,roleType)  values(?,?,?,?,?)", new Object[]{usermobile, jsonContent.getBytes(), JsonKeys.mainDaohangCustomKey, version, UserManager.getInstance().getBoundPhoneNumber()});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // Failures are printed, and logged as well when debug is on; the caller gets no signal
            // that nothing was saved.
            e.printStackTrace();
            if (ApiConfig.debugEnabled) {
                if (ApiConfig.debugEnabled) {
                    Log.e(tag, "MenuDataCenter---updateData"+"更新数据失败" + e.getMessage());
                }
            }
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 判断是否存在自定义菜单
     * true为存在  false 不存在
     **/
    public boolean hasCustomMenu(String userName){
        boolean result=false;
        String bannedPhoneNumber = UserManager.getInstance().getBoundPhoneNumber();
        Cursor cursor=null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // True as soon as one matching row exists; any exception, such as a missing table,
            // gives false.
            cursor=NBSSQLiteInstrumentation.rawQuery(db,"select jsoncontent from jx_jsoncache  where usermobile=? and jsonKey=? and roleType=?", new String[]{userName, JsonKeys.mainDaohangCustomKey, bannedPhoneNumber});
            if(cursor.moveToNext()){
                result=true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result=false;
        }finally {
            if(cursor!=null){
                cursor.close();
            }
        }
        if (ApiConfig.debugEnabled) {
            Log.i(tag, "existCustomMenu: " );
        }

        return result;
    }

    /**
     * 从缓存中加载数据
     *
     * @param usermobile
     * @return
     */
    public List<MenuEntity> loadCustomMenus(String usermobile) {
        /**
         * 加载所有功能菜单列表
         */
        MenuCache2 menuCache = new MenuCache2(context);
        // The returned entities come from this full list; the stored titles only pick and order
        // them.
        List<MenuEntity> allMenus = menuCache.loadMenuArray(usermobile, JsonKeys.mainDaohangEditKey, ApiConfig.serviceCode103);

        List<MenuEntity> menus = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor=null;
        try {
            String bannedPhoneNumber = UserManager.getInstance().getBoundPhoneNumber();
            cursor=NBSSQLiteInstrumentation.rawQuery(db,"select jsoncontent from jx_jsoncache  where usermobile=? and jsonKey=? and roleType=?", new String[]{usermobile, JsonKeys.mainDaohangCustomKey, bannedPhoneNumber});
            if(cursor.moveToNext()){
                // Only the first matching row is read.
                byte[] jsonBytes = cursor.getBlob(cursor.getColumnIndex("jsoncontent"));
                JSONArray jsonArray = NBSJSONArrayInstrumentation.init(new String(jsonBytes));
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    // getString throws if the key is missing, which ends the load in the catch
                    // block with whatever was matched so far, and the duplicate filter below is
                    // then skipped.
                    String title = jsonObject.getString("title");
                    String url = jsonObject.getString("url");
                    /**
                     *
                     * 在所有菜单allMenus中查找标题与title匹配的菜单，找到则加入结果列表menus
                     */
                    for (int j = 0; j < allMenus.size(); j++) {
                        MenuEntity mEntity = allMenus.get(j);
                        if (mEntity.getMenuTitle().trim().equals(title)) {
                            menus.add(mEntity);
                            break;
                        }
                    }
                }
                /**
                 * 过滤到重复的菜单标题
                 */
                Iterator<MenuEntity> it = menus.iterator();
                // Keeps the first entry of each title and removes later ones, comparing untrimmed
                // titles. For example, stored titles A, B, A match entries A, B, A and leave A, B
                // in that order.
                List<String> firstArrayList = new ArrayList<>();
                while (it.hasNext()) {
                    MenuEntity val = it.next();
                    if (firstArrayList.contains(val.getMenuTitle())) {
                        it.remove();
                    } else {
                        firstArrayList.add(val.getMenuTitle());
                    }
                }
            }
        } catch (Exception e) {
            // A read or parse error returns the partial or empty list instead of throwing.
            e.printStackTrace();
        }finally {
            if(cursor!=null){
                cursor.close();
            }
        }
        return menus;
    }


    /**
     * 将菜单列表转换为JSON字符串
     */
    public String menusToJson(List<MenuEntity> menus) {
        // The two booleans are written as the strings YES and NO, not as JSON booleans, so readers
        // must compare strings.
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < menus.size(); i++) {
            JSONObject jsonObj = new JSONObject();
            MenuEntity menu = menus.get(i);
            try {
                jsonObj.put("id", menu.getMenuId());
                jsonObj.put("title", menu.getMenuTitle());
                jsonObj.put("iconInCollection", menu.getMenuIconURLInCollection());
                jsonObj.put("iconUrl", menu.getMenuIconURL());
                if (menu.isNeedLogin()) {
                    jsonObj.put("isNeedLogin", "YES");
                } else {
                    jsonObj.put("isNeedLogin", "NO");
                }
                jsonObj.put("url", menu.getMenuURL());
                jsonObj.put("backMode", menu.getBackMode());
                if (menu.isShowCaiDai()) {
                    jsonObj.put("showLace", "YES");
                } else {
                    jsonObj.put("showLace", "NO");
                }
                jsonObj.put("menuLaceIcon",menu.getCaiDaiIcon());

                jsonArray.put(jsonObj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return NBSJSONArrayInstrumentation.toString(jsonArray);
    }

}
