/*
 * Caches navigation menu JSON in the jx_jsoncache SQLite table and turns it into a flat list of
 * MenuEntity rows for display. saveMenuJson replaces the row for a mobile number, a JSON key and
 * the bound phone number kept in the roleType column. The load methods read that row back, walk
 * resdata.navs.<serviceCode>, and hand the result to the parse methods. Parsed lists mix group
 * header entries with menu entries, and each menu entry is tagged with its group title and its
 * first, middle or last position; getMenuItems and getMenuArrayItems strip the headers again.
 * Failures inside the query and parse steps are caught and logged, and the caller gets an empty or
 * partly filled list instead.
 */
package com.melrolix.jxmobileunifledplatform.mainbusiness.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.melrolix.jxmobileunifledplatform.base.entity.MenuEntity;
import com.melrolix.jxmobileunifledplatform.base.cache.UserManager;
import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;
import com.melrolix.jxmobileunifledplatform.constants.JsonKeys;
import com.melrolix.jxmobileunifledplatform.utils.DatabaseHelper;
import com.melrolix.jxmobileunifledplatform.utils.LogManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class MenuCache2 {
    /**
     * Tag for the debug log calls, taken from the runtime class name.
     */
    private final String logTag = this.getClass().getSimpleName();

    private Context context;
    private DatabaseHelper dbHelper;
    private LogManager preferenceHelper;

    public MenuCache2(Context context) {
        this.context = context;
        // The database handles used by every method below come from this helper.
        dbHelper = DatabaseHelper.getInstance(context);
        preferenceHelper = new LogManager(context);
    }

    // 保存菜单JSON
    public void saveMenuJson(String usermobile,final String json, final String jsonKey, final String ver) {
        // getWritableDatabase is called outside the try, so a failure to open the database reaches
        // the caller instead of being caught below.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The role column gets the bound phone number, not the usermobile argument; the delete on
        // the next line reads the same value again.
        String roleType = UserManager.getInstance().getBoundPhoneNumber();
        try {
            db.beginTransaction();
            // Delete and insert run in one transaction, so a save leaves a single row for the key
            // triple. If the insert throws, setTransactionSuccessful is skipped and endTransaction
            // rolls the delete back, which keeps the previous cache.
            db.execSQL("delete from jx_jsoncache where usermobile=? and jsonKey=? and roleType=?",new String[]{usermobile,jsonKey,UserManager.getInstance().getBoundPhoneNumber()});
            // The JSON is stored as bytes in the platform default charset, which matches new
            // String(bytes) on load. The ver value goes into the version column, which the load
            // methods here do not read.
            db.execSQL("insert into jx_jsoncache(usermobile,jsoncontent,jsonKey,version,roleType)  values(?,?,?,?,?)",
                    new Object[]{usermobile, json.getBytes(), jsonKey, ver, roleType});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }


    // 获取单个分组的菜单项（不含分组标题）
    public List<MenuEntity> getMenuItems(String usermobile,String jsonKey,String serviceCode) {
        // Header entries are the ones built with setGroup(true) by the parse methods. Dropping
        // them leaves only menu entries, and each one still carries its section title and position
        // type.
        List<MenuEntity> list = loadMenuObject(usermobile,jsonKey,serviceCode);
        // An explicit Iterator is used because removing from the list inside a for-each loop would
        // throw ConcurrentModificationException.
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            MenuEntity item = (MenuEntity)iterator.next();
            if (item.isGroup()) {
                iterator.remove();
            }
        }
        return list;
    }

    // 获取多个分组的菜单项（不含分组标题）
    public List<MenuEntity> getMenuArrayItems(String usermobile,String jsonKey,String serviceCode) {
        // Filters the same way for the multi-group list, which also holds the 其他 header appended
        // by parseMenuGroups.
        List<MenuEntity> list = loadMenuArray(usermobile,jsonKey,serviceCode);
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            MenuEntity item = (MenuEntity)iterator.next();
            if (item.isGroup()) {
                iterator.remove();
            }
        }
        return list;
    }

    // 加载本地缓存菜单数据（单个分组）
    public List<MenuEntity> loadMenuObject(String usermobile, String jsonKey, String serviceCode) {
        List<MenuEntity> result = new ArrayList<MenuEntity>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            String[] params = {usermobile,jsonKey,UserManager.getInstance().getBoundPhoneNumber()};
            // The query filters on the same three values saveMenuJson wrote, and only the first
            // matching row is read.
            cursor = NBSSQLiteInstrumentation.rawQuery(db, "select jsoncontent from jx_jsoncache  where usermobile=? and jsonKey=? and roleType=?",params);
            if (ApiConfig.debugEnabled) Log.i(logTag, cursor.getCount() + "解析导航报文数据库返回的大小: " + cursor.getColumnCount());
            if (cursor.moveToFirst()) {
                byte[] bytes = cursor.getBlob(cursor.getColumnIndex("jsoncontent"));
                String json = new String(bytes);
                // A missing resdata or navs makes this chain throw NullPointerException, which is
                // caught below. A missing service-code entry passes null to parseMenuGroup, which
                // also ends in an empty list.
                JSONObject groupData = NBSJSONObjectInstrumentation.init(json).optJSONObject("resdata").optJSONObject("navs").optJSONObject(serviceCode);
                result = parseMenuGroup(groupData);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (ApiConfig.debugEnabled) {
                Log.e(logTag, "MenuDataCenter---getMenuData读取数据失败" + e.getMessage());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Returns an empty list, never null, when no row matches or reading fails.
        return result;
    }

    // 解析JSON（单个分组）
    public List<MenuEntity> parseMenuGroup(JSONObject groupJsonObject) {
        //内容容器
        List<MenuEntity> menuEntityItems = new ArrayList<MenuEntity>();

        // The header entry goes first, with viewType 1, the group flag set and the fixed id
        // "-999999999" that every header in this class uses; its title is reused as sectionsTitle
        // on each item. A null groupJsonObject makes optString throw, and the catch leaves an
        // empty list.
        try {
            String title = groupJsonObject.optString("name");
            MenuEntity menuTitle = new MenuEntity();
            menuTitle.setMenuTitle(title);
            menuTitle.setViewType(1);
            menuTitle.setGroup(true);
            menuTitle.setMenuId("-999999999");
            menuEntityItems.add(menuTitle);

            JSONArray items = groupJsonObject.optJSONArray("items");
            if (items != null) {
                // menuCount counts only entries that have a "menu" object, so getPositionType can
                // mark the last real item even when later entries lack one.
                int menuCount = countMenus(items);
                int menuIndex = 0;
                for (int j = 0; j < items.length(); j++) {
                    // A non-object entry makes optJSONObject return null and this call throw. The
                    // catch then returns the header and the items added so far.
                    JSONObject menu = items.optJSONObject(j).optJSONObject("menu");
                    MenuEntity item = new MenuEntity();
                    if (menu != null) {
                        String id = menu.optString("id");
                        String name = menu.optString("name");
                        String iconurl = menu.optString("small_icon_url");
                        String actionUrl = menu.optString("url");
                        String arrange_code = menu.optString("arrange_code");
                        String isShow = menu.optString("isShow");

                        item.setGroup(false);
                        item.setMenuId(id);
                        item.setMenuTitle(name);
                        item.setMenuIconURL(iconurl);
                        item.setMenuURL(actionUrl);
                        item.setIsShow(isShow);
                        // arrange_code becomes the menu type; parseMenuGroups does not set this.
                        item.setMenuType(arrange_code);
                        // The position counts only entries that have "menu", so entries skipped
                        // for lacking it do not affect first/last marking.
                        item.setPositionTypeInGroup(getPositionType(menuIndex++, menuCount));
                        item.setSectionsTitle(title);
                        // sectionsIndex here is the entry's index j within items, skipped entries
                        // included. parseMenuGroups stores the group index instead.
                        item.setSectionsIndex(j);
                        menuEntityItems.add(item);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return menuEntityItems;
    }

    /**
     * Reads the same cached row as loadMenuObject, but treats resdata.navs.<serviceCode>.items as
     * an array of groups. A missing object level throws and is caught, and a missing items array
     * is passed on as null; both give an empty list.
     */
    public List<MenuEntity> loadMenuArray(String usermobile, String jsonKey, String serviceCode) {
        List<MenuEntity> result = new ArrayList<MenuEntity>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            String[] params = {usermobile,jsonKey,UserManager.getInstance().getBoundPhoneNumber()};
            cursor = NBSSQLiteInstrumentation.rawQuery(db, "select jsoncontent from jx_jsoncache  where usermobile=? and jsonKey=?  and roleType=?",params);
            if (ApiConfig.debugEnabled) Log.i(logTag, cursor.getCount() + "解析导航报文数据库返回的大小: " + cursor.getColumnCount());
            if (cursor.moveToFirst()) {
                byte[] bytes = cursor.getBlob(cursor.getColumnIndex("jsoncontent"));
                String json = new String(bytes);
                JSONArray groupData = NBSJSONObjectInstrumentation.init(json).optJSONObject("resdata").optJSONObject("navs").optJSONObject(serviceCode).optJSONArray("items");
                result = parseMenuGroups(groupData);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (ApiConfig.debugEnabled) {
                Log.e(logTag, "MenuDataCenter---getMenuData读取数据失败" + e.getMessage());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Flattens an array of groups into one list: each group gives a header followed by its menu
     * entries, with positions counted within that group and sectionsIndex set to the group index
     * i. A null array gives an empty list.
     */
    public List<MenuEntity> parseMenuGroups(JSONArray groups) {
        List<MenuEntity> menuEntityItems = new ArrayList<MenuEntity>();
        if(groups!=null){
            try {
                for (int i = 0; i < groups.length(); i++) {
                    JSONObject group = groups.optJSONObject(i);
                    // A non-object group throws NullPointerException here, and the catch returns
                    // the entries built so far.
                    String title = group.optString("name");
                    MenuEntity menuTitle = new MenuEntity();
                    menuTitle.setMenuTitle(title);
                    menuTitle.setViewType(1);
                    menuTitle.setGroup(true);
                    menuTitle.setMenuId("-999999999");
                    menuEntityItems.add(menuTitle);

                    JSONArray items = group.optJSONArray("items");
                    if(items != null){
                        int menuCount = countMenus(items);
                        int menuIndex = 0;
                        for (int j = 0; j < items.length(); j++) {
                            JSONObject item = items.optJSONObject(j);
                            item.optString("name");
                            JSONObject menu = item.optJSONObject("menu");
                            if(menu != null){
                                String id = menu.optString("id");
                                String name = menu.optString("name");
                                String iconurl = menu.optString("small_icon_url");
                                String actionUrl = menu.optString("url");
                                MenuEntity mitem = new MenuEntity();
                                mitem.setGroup(false);
                                mitem.setMenuId(id);
                                mitem.setMenuTitle(name);
                                mitem.setMenuIconURL(iconurl);
                                mitem.setMenuURL(actionUrl);
                                mitem.setPositionTypeInGroup(getPositionType(menuIndex++, menuCount));
                                mitem.setSectionsTitle(title);
                                mitem.setSectionsIndex(i);
                                mitem.setIsShow(menu.optString("isShow"));
                                menuEntityItems.add(mitem);
                            }
                        }
                    }
                }

                // 处理"其他"分组：主页菜单第4项之后的菜单放入该分组
                List<MenuEntity> mainMenuItems = getMenuItems(UserManager.getInstance().getCurrentPhoneNumber(), JsonKeys.mainDaohangBaseKey, ApiConfig.serviceCode100);
                if (mainMenuItems != null && mainMenuItems.size() > 4) {
                    MenuEntity menuTitle = new MenuEntity();
                    menuTitle.setMenuTitle("其他");
                    menuTitle.setViewType(1);
                    menuTitle.setGroup(true);
                    menuTitle.setMenuId("-999999999");
                    menuEntityItems.add(menuTitle);
                    // addAll copies the element references out of the subList view. The appended
                    // entries keep the section title and position type set when the main menu was
                    // parsed.
                    menuEntityItems.addAll(mainMenuItems.subList(4, mainMenuItems.size()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return menuEntityItems;
    }

    /**
     * Null entries, non-object entries and entries without a "menu" object are not counted, so the
     * count matches the entries for which the parse loops build an item.
     */
    private static int countMenus(JSONArray items) {
        int count = 0;
        for (int j = 0; j < items.length(); j++) {
            JSONObject entry = items.optJSONObject(j);
            if (entry != null && entry.optJSONObject("menu") != null) {
                count++;
            }
        }
        return count;
    }

    // 分组内位置：0 唯一项，1 首项，2 中间项，3 末项
    private static int getPositionType(int index, int itemCount) {
        int result;
        if (index == 0) {
            result = itemCount == 1 ? 0 : 1;
        } else if (index == itemCount - 1) {
            result = 3;
        } else {
            result = 2;
        }
        return result;
    }
}
