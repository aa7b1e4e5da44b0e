/*
 * Stores server JSON responses in the jx_jsoncache SQLite table and turns cached or fresh JSON
 * into entity lists for the main screen: banners, templates, shares, drawer menus and task
 * messages. Each row is keyed by the session's current phone number, a JSON key and the bound
 * phone number. saveCache writes a response only when its status is success, and loadCache reads
 * it back as a string, or as an empty string when nothing is found. getDrawerMenus and
 * getDrawerNoticeMenus chain the two: they read a cached menu tree through loadMenuData and
 * parseMenuItems, then read a second cached response and copy its numbers or notice status onto
 * menus with the same menu id. Every parse method catches its own exceptions and returns the list
 * it had built so far, so callers get an empty or partial list rather than an error.
 */
package com.melrolix.jxmobileunifledplatform.mainbusiness.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.melrolix.jxmobileunifledplatform.base.cache.UserManager;
import com.melrolix.jxmobileunifledplatform.base.entity.MainShareEntity;
import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;
import com.melrolix.jxmobileunifledplatform.constants.JsonKeys;
import com.melrolix.jxmobileunifledplatform.mainbusiness.entity.AdvertiseEntity;
import com.melrolix.jxmobileunifledplatform.mainbusiness.entity.DrawerEntity;
import com.melrolix.jxmobileunifledplatform.mainbusiness.entity.MainTaskMsgEntity;
import com.melrolix.jxmobileunifledplatform.mainbusiness.entity.MainTopEntity;
import com.melrolix.jxmobileunifledplatform.mainbusiness.entity.TemplateEntity;
import com.melrolix.jxmobileunifledplatform.mainbusiness.entity.ViewPagerEntity;
import com.melrolix.jxmobileunifledplatform.utils.DatabaseHelper;
import com.melrolix.jxmobileunifledplatform.utils.LogManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class MainDataStore {
    private Context context;
    private DatabaseHelper dbHelper;
    /**
     * Source of the current and bound phone numbers that key every cache row; loadCache matches
     * both, so rows saved under one session are not returned under another.
     */
    private UserManager userSession;
    private LogManager prefHelper;
    private String cacheColumns = "id,usermobile,jsoncontent,jsonKey,version,roleType";
    /**
     * Tag for the debug-only error log written in loadMenuData.
     */
    private final String logTag = getClass().getSimpleName();


    public MainDataStore(Context context) {
        this.context = context;
        // The database helper and session come from getInstance calls; this store never closes the
        // databases it opens through the helper.
        this.dbHelper = DatabaseHelper.getInstance(context);
        this.userSession = UserManager.getInstance();
        this.prefHelper = new LogManager(context);
    }

    //--------------------------  缓存 我们业务需要通用的DAO   ---------------------------

    /**
     * 存贮JsonCache
     *
     * @param jsonData
     */
    public void saveCache(String jsonData, String jsonKey, String version) {
        try {
            // The response is parsed only to read status; anything other than success, or text
            // that is not a JSON object, stores nothing and leaves any earlier row for this key in
            // place.
            JSONObject jsonRootObject = NBSJSONObjectInstrumentation.init(jsonData);
            String status = jsonRootObject.optString("status");
            if ("success".equals(status)) {
                // The database is opened only after the status check, so rejected responses never
                // touch it.
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // Delete and insert run in one transaction so a key is not left with zero or two
                // rows for the same phone numbers: if the insert fails, endTransaction in finally
                // rolls the delete back because setTransactionSuccessful was not reached.
                db.beginTransaction();
                try {
                    db.execSQL("delete from jx_jsoncache where usermobile=? and jsonKey=? and roleType=?", new String[]{userSession.getCurrentPhoneNumber(), jsonKey, userSession.getBoundPhoneNumber()});
                    // The raw text, not the parsed object, is stored as bytes in the platform
                    // default charset; loadCache decodes with the same default, so it returns the
                    // original string. The bound number fills the roleType column.
                    db.execSQL("insert into jx_jsoncache(usermobile,jsoncontent,jsonKey,version,roleType) values(?,?,?,?,?)", new Object[]{userSession.getCurrentPhoneNumber(), jsonData.getBytes(), jsonKey, version, userSession.getBoundPhoneNumber()});
                    db.setTransactionSuccessful();
                } catch (Exception ex) {
                    // The rethrown exception is caught by the outer catch and only printed, so
                    // callers never see a failed save, and the original cause is not kept.
                    throw new RuntimeException("MainBusinessManager-----根据用户和角色更新数据库异常！！！！！");
                } finally {
                    db.endTransaction();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取贮JsonCache
     *
     * @param jsonKey
     * @return
     */
    public String loadCache(String jsonKey) {
        // Returns an empty string when no row matches or the query fails, so it is the caller's
        // JSON parsing of that result that fails on a missing cache.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String jsonStr = "";   // 要返回的json字符串
        Cursor dmCursor = null;
        try {
            String phoneNumber = userSession.getCurrentPhoneNumber();
            String sql = "select jsoncontent from jx_jsoncache " + " where usermobile=? and jsonKey=? and roleType=?";
            dmCursor = NBSSQLiteInstrumentation.rawQuery(db, sql, new String[]{phoneNumber, jsonKey, userSession.getBoundPhoneNumber()});
            // Only the first matching row is read; saveCache's delete before insert leaves one row
            // per key and phone numbers.
            if (dmCursor.moveToNext()) {
                byte[] blob = dmCursor.getBlob(dmCursor.getColumnIndex("jsoncontent"));
                jsonStr = new String(blob);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed in finally so it is released on both the found and the
            // exception path.
            if (dmCursor != null) {
                dmCursor.close();
            }
        }
        return jsonStr;
    }

    /**
     * 解析轮播图数据-  （缓存）
     *
     * @param allData
     */
    public List<MainTopEntity> parseTopEntities(String allData) {
        List<MainTopEntity> topEntities = new ArrayList<MainTopEntity>();
        try {
            // Expects status success and resdata.data as an array, and makes one MainTopEntity per
            // element in array order. A missing resdata or data throws inside the try before
            // anything is added, so the list comes back empty.
            JSONObject jsonRootObject = NBSJSONObjectInstrumentation.init(allData);
            String status = jsonRootObject.optString("status");
            String msg = jsonRootObject.optString("msg");
            if ("success".equals(status)) {
                JSONObject resdata = jsonRootObject.optJSONObject("resdata");
                JSONArray data = resdata.getJSONArray("data");
                if (data != null) {
                    for (int m = 0; m < data.length(); m++) {
                        JSONObject serviceObject = data.getJSONObject(m);
                        // Keys map to setters as written: title, content, targetURL, linkTitle and
                        // linkURL; a missing key gives an empty string through optString.
                        String bookId = serviceObject.optString("title"); //标题
                        String listOrder = serviceObject.optString("content");  // 内容
                        String logoPath = serviceObject.optString("targetURL"); // 点击跳转的地址
                        String cost = serviceObject.optString("linkTitle");  // 点击按钮的标题
                        String total = serviceObject.optString("linkURL"); //  点击按钮--跳转的地址

                        MainTopEntity entity = new MainTopEntity();

                        entity.setTitle(bookId);
                        entity.setContent(listOrder);
                        entity.setClickTargetURL(logoPath);
                        entity.setShowDetailsLinkTitle(cost);
                        entity.setShowDetailsLinkURL(total);

                        topEntities.add(entity);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return topEntities;
    }

    /**
     * 解析
     *
     * @param jsonData
     */
    public List<TemplateEntity> parseTemplateEntities(String jsonData) {
        List<TemplateEntity> templates = new ArrayList<TemplateEntity>();
        try {

            // Walks resdata.data.columnDetails, where each column has a sort value and a
            // huihIndexCopywriters array of templates. All templates are flattened into one list
            // in document order, each tagged with its column's sort as group type.
            JSONObject jsonRootObject = NBSJSONObjectInstrumentation.init(jsonData);
            String code = jsonRootObject.optString("code");
            String msg = jsonRootObject.optString("msg");
            String status = jsonRootObject.optString("status");
            if ("success".equals(status)) {
                JSONObject resdata = jsonRootObject.optJSONObject("resdata");
                JSONObject data = resdata.optJSONObject("data");
                // getJSONArray throws when columnDetails is missing, which ends parsing with an
                // empty result.
                JSONArray jsonArray = data.getJSONArray("columnDetails");
                if (jsonArray != null) {
                    for (int m = 0; m < jsonArray.length(); m++) {  // 分组
                        // Templates of a column are collected here and added to the result only
                        // after the whole column parses. An exception mid-column drops that column
                        // and every later one but keeps earlier columns. Example: column A with
                        // two templates, then column B whose second template fails, gives a list
                        // of A's two templates only.
                        List<TemplateEntity> groupEntities = new ArrayList<TemplateEntity>();
                        JSONObject serviceObject = jsonArray.optJSONObject(m);
                        String sort = serviceObject.optString("sort");   // 组类型
                        JSONArray lists = serviceObject.optJSONArray("huihIndexCopywriters");
                        if (lists != null) {
                            for (int n = 0; n < lists.length(); n++) {
                                JSONObject templateObject = lists.optJSONObject(n);
                                TemplateEntity entity = new TemplateEntity();

                                // Integer.parseInt throws on any non-numeric text, including a
                                // missing type, which optString turns into an empty string. This
                                // ends parsing as described for the column loop.
                                int type = Integer.parseInt(templateObject.optString("type"));  // 模板类型

                                String imaUrl = templateObject.optString("imgUrl");
                                String columnNamee = templateObject.optString("columnName");  // 标题
                                String loadMore = templateObject.optString("loadMore");  //加载地址

                                entity.setGroupType(sort);
                                entity.setTemplateTitle(columnNamee);
                                entity.setTemplateType(type);
                                entity.setTemplateIconUrl(imaUrl);
                                entity.setTemplateMoreUrl(loadMore);

                                // getJSONArray throws when copywriterPicList is missing, so every
                                // template needs this key, possibly holding an empty array.
                                JSONArray advertiseEntityArray = templateObject.getJSONArray("copywriterPicList");

                                List<AdvertiseEntity> advertiseEntities = new ArrayList<>();
                                if (advertiseEntityArray != null) {
                                    for (int d = 0; d < advertiseEntityArray.length(); d++) {
                                        // Each picture entry becomes an AdvertiseEntity holding
                                        // imgUrl and link, kept on the template in array order.
                                        JSONObject advertiseItem = advertiseEntityArray.optJSONObject(d);
                                        String adImgUrl = advertiseItem.optString("imgUrl");
                                        String adTargetUrl = advertiseItem.optString("link");
                                        AdvertiseEntity advertiseEntity = new AdvertiseEntity();
                                        advertiseEntity.setAdvertiseImgURL(adImgUrl);
                                        advertiseEntity.setAdvertiseTargetURL(adTargetUrl);
                                        advertiseEntities.add(advertiseEntity);
                                    }
                                }

                                entity.setAdvertiseEntityList(advertiseEntities);

                                groupEntities.add(entity);
                            }
                        }
                        templates.addAll(groupEntities);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return templates;
    }

    /**
     * 解析
     *
     * @param allData
     */
    public List<MainShareEntity> parseShareEntities(String allData) {
        List<MainShareEntity> entities = new ArrayList<MainShareEntity>();
        try {
            JSONObject jsonRootObject = NBSJSONObjectInstrumentation.init(allData);
            String code = jsonRootObject.optString("code");
            String msg = jsonRootObject.optString("msg");
            String status = jsonRootObject.optString("status");
            if ("success".equals(status)) {
                JSONObject resdata = jsonRootObject.optJSONObject("resdata");
                JSONArray lists = resdata.optJSONArray("dataList");
                // One MainShareEntity per element of resdata.dataList; share and read counts stay
                // as strings, and missing keys become empty strings. If dataList is absent, lists
                // is null and the length call throws, so the list returns empty.
                for (int i = 0; i < lists.length(); i++) {
                    MainShareEntity shareEntity = new MainShareEntity();
                    JSONObject serviceObject = lists.optJSONObject(i);

                    String shareNumber = serviceObject.optString("shareNumber");
                    String readNumber = serviceObject.optString("readNumber");
                    String sharContent = serviceObject.optString("shareContent");
                    String sharIconUrl = serviceObject.optString("shareIconUrl");
                    String shareTitle = serviceObject.optString("shareTitle");
                    String shareUrl = serviceObject.optString("shareUrl");

                    shareEntity.setSharContent(sharContent);
                    shareEntity.setSharIconUrl(sharIconUrl);
                    shareEntity.setShareNumber(shareNumber);
                    shareEntity.setReadNumber(readNumber);
                    shareEntity.setShareTitle(shareTitle);
                    shareEntity.setShareUrl(shareUrl);
                    entities.add(shareEntity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entities;
    }


    /**
     * 方法说明： 过滤数据，每个组类型取第一个模板
     *
     * @param allUncheckEntities
     */
    public List<TemplateEntity> filterTemplatesByGroup(List<TemplateEntity> allUncheckEntities) {
        // Picks the first template of each group type "0" to "4", in that fixed group order, so
        // the result has at most five entries and skips every other group type. Example: group
        // types [2, 0, 0, 7] give the first "0" entry followed by the "2" entry. An empty input
        // returns an empty list.
        List<TemplateEntity> checkTemplates = new ArrayList<TemplateEntity>();

        if (allUncheckEntities.size() > 0) {
            // 01.第一组
            for (int i = 0; i < allUncheckEntities.size(); i++) {
                TemplateEntity entity = allUncheckEntities.get(i);
                if ("0".equals(entity.getGroupType())) {
                    checkTemplates.add(entity);
                    break;
                }
            }

            // 02.第二组
            for (int i = 0; i < allUncheckEntities.size(); i++) {
                TemplateEntity entity = allUncheckEntities.get(i);
                if ("1".equals(entity.getGroupType())) {
                    checkTemplates.add(entity);
                    break;
                }
            }

            // 03. 第三组
            for (int i = 0; i < allUncheckEntities.size(); i++) {
                TemplateEntity entity = allUncheckEntities.get(i);
                if ("2".equals(entity.getGroupType())) {
                    checkTemplates.add(entity);
                    break;
                }
            }

            // 04.第四组
            for (int i = 0; i < allUncheckEntities.size(); i++) {
                TemplateEntity entity = allUncheckEntities.get(i);
                if ("3".equals(entity.getGroupType())) {
                    checkTemplates.add(entity);
                    break;
                }
            }

            // 05.第五组
            for (int i = 0; i < allUncheckEntities.size(); i++) {
                TemplateEntity entity = allUncheckEntities.get(i);
                if ("4".equals(entity.getGroupType())) {
                    checkTemplates.add(entity);
                    break;
                }
            }
        }
        return checkTemplates;
    }

    /**
     * 解析得到的数字
     */
    public List<DrawerEntity> parseDrawerNums(String jsonData) {
        List<DrawerEntity> menuDrawerEntities = new ArrayList<DrawerEntity>();
        try {
            JSONObject jsonRootObject = NBSJSONObjectInstrumentation.init(jsonData);
            JSONObject resdata = jsonRootObject.optJSONObject("resdata");
            // Success is signalled here by resdata.code equal to "0", not by a top-level status;
            // any other code, or a missing resdata, yields an empty list.
            String replyCode = resdata.optString("code");
            if ("0".equals(replyCode)) { // 成功
                // Each data element pairs a menuId with a badge value, both kept as strings so
                // getDrawerMenus can match them by id.
                JSONArray lists = resdata.optJSONArray("data");
                if (lists != null) {
                    for (int i = 0; i < lists.length(); i++) {
                        JSONObject serviceObject = lists.optJSONObject(i);
                        String menuId = serviceObject.optString("menuId");
                        String value = serviceObject.optString("value");

                        DrawerEntity entity = new DrawerEntity();
                        entity.setDrawerMenuId(menuId);
                        entity.setDrawerNum(value);
                        menuDrawerEntities.add(entity);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return menuDrawerEntities;
    }

    /**
     * 解析得到的状态
     */
    public List<DrawerEntity> parseDrawerNotices(String jsonData) {
        List<DrawerEntity> noticeDrawerEntities = new ArrayList<DrawerEntity>();
        try {
            JSONObject jsonRootObject = NBSJSONObjectInstrumentation.init(jsonData);
            String status = jsonRootObject.optString("status");
            // Unlike parseDrawerNums, this response is checked by top-level status success, and
            // its entries sit under resdata.list, each giving a menuId and an isReturn value that
            // becomes the notice status.
            if ("success".equals(status)) {
                JSONObject resdata = jsonRootObject.optJSONObject("resdata");
                JSONArray lists = resdata.optJSONArray("list");
                if (lists != null) {
                    for (int i = 0; i < lists.length(); i++) {
                        JSONObject serviceObject = lists.optJSONObject(i);
                        String menuId = serviceObject.optString("menuId");
                        String isReturn = serviceObject.optString("isReturn");

                        DrawerEntity entity = new DrawerEntity();
                        entity.setDrawerMenuId(menuId);
                        entity.setDrawerNoticeStatus(isReturn);
                        noticeDrawerEntities.add(entity);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return noticeDrawerEntities;
    }

    /**
     * 方法说明： 从缓存读取菜单数据
     *
     * @param userMobile
     * @param jsonKey
     * @param navKey
     * @param type
     */
    public List<DrawerEntity> loadMenuData(String userMobile, String jsonKey, String navKey, int type) {
        List<DrawerEntity> drawerEntities = new ArrayList<DrawerEntity>();
        try {
            String cacheData = loadCache(jsonKey);
            // Follows the path resdata.navs.<navKey>.items[type].items in the cached menu
            // response. An empty or unparseable cache, a missing resdata or navs, or a missing nav
            // entry throws and is caught, returning an empty list.
            JSONObject jResObj = NBSJSONObjectInstrumentation.init(cacheData);
            JSONObject navObject = jResObj.getJSONObject("resdata").optJSONObject("navs");
            JSONArray itemsArray = navObject.optJSONObject(navKey).optJSONArray("items");
            // Menus are read only when the nav has at least two group entries; with fewer, the
            // result is empty even for type 0. Each pass parses the entry at index type, so the
            // list returned is that group's menus. An index past the end gives a null object,
            // which parseMenuItems turns into an empty list.
            if (itemsArray != null && itemsArray.length() >= 2) {
                for (int i = 0; i < itemsArray.length(); i++) {
                    JSONObject serviceObject = itemsArray.optJSONObject(type);
                    drawerEntities = parseMenuItems(serviceObject);  // 第几组菜单
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // The error log is written only when ApiConfig.debugEnabled is set; the stack trace is
            // printed either way.
            if (ApiConfig.debugEnabled) {
                Log.e(logTag, "MenuDataCenter---getMenuData读取数据失败" + ex.getMessage());
            }
        }
        return drawerEntities;
    }

    /**
     * 方法说明： 解析
     *
     * @param itemsObj
     */
    public List<DrawerEntity> parseMenuItems(JSONObject itemsObj) {
        List<DrawerEntity> list = new ArrayList<>();
        try {
            // Each item must wrap its fields in a menu object; items without one are skipped
            // rather than added blank. A null itemsObj throws here and gives an empty list.
            JSONArray itemsArray = itemsObj.optJSONArray("items");
            if (itemsArray != null) {
                for (int i = 0; i < itemsArray.length(); i++) {
                    JSONObject itemObject = itemsArray.optJSONObject(i);
                    JSONObject menuObject = itemObject.optJSONObject("menu");  // 得到数据的集合
                    if (menuObject != null) {
                        String menuId = menuObject.optString("id"); // 菜单id
                        String name = menuObject.optString("name");  // 菜单名称
                        String smallIconUrl = menuObject.optString("small_icon_url");  // 菜单的Icon
                        String url = menuObject.optString("url");  // 跳转的地址
                        // isShow is stored as text and is not used for filtering here.
                        String isShow = menuObject.optString("isShow");

                        DrawerEntity entity = new DrawerEntity();
                        entity.setDrawerMenuId(menuId);
                        entity.setTitle(name);
                        entity.setDrawerIconUrl(smallIconUrl);
                        entity.setTargetUrl(url);
                        entity.setIsShow(isShow);

                        list.add(entity);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

 // ------------------------- 获取Mainxxx的抽屉数据源-------------------------

    /**
     * 方法说明： 得到Drawer菜单数据--带角标的
     */
    public List<DrawerEntity> getDrawerMenus() {
        List<DrawerEntity> allDrawerEntities = new ArrayList<DrawerEntity>();             // 所有的数据源
        // Builds the first menu group, index 0, of the ApiConfig.serviceCode107 nav from the cache
        // under JsonKeys.mainWodeDrawerKey, then overlays badge numbers from the mainNumDrawerKey
        // cache.
        String userMobile = userSession.getCurrentPhoneNumber();
        String mainWodeDrawerKey = JsonKeys.mainWodeDrawerKey;
        String navKey = ApiConfig.serviceCode107;
        int type = 0;  //第一组
        List<DrawerEntity> menuDrawerEntities = loadMenuData(userMobile, mainWodeDrawerKey, navKey, type);  // 所有的菜单---无右上角小角标数字、也无特殊状态

        /**
         * 解析得到的数字
         */
        String numDrawerJsonData = loadCache(JsonKeys.mainNumDrawerKey);
        List<DrawerEntity> numCacheEntities = parseDrawerNums(numDrawerJsonData);

        // For each menu, the first count entry with an equal menu id wins and the search stops.
        // Menus with no match keep their number as parsed, and count entries with no matching menu
        // are dropped. Menu objects are changed in place and returned in menu order. Example:
        // menus [a, b] with counts [b=3, b=5] give a unchanged and b with 3.
        for (int i = 0; i < menuDrawerEntities.size(); i++) {
            DrawerEntity entity1 = menuDrawerEntities.get(i);
            for (int j = 0; j < numCacheEntities.size(); j++) {
                DrawerEntity entity2 = numCacheEntities.get(j);
                if (entity1.getDrawerMenuId().equals(entity2.getDrawerMenuId())) {
                    entity1.setDrawerNum(entity2.getDrawerNum()); // 未读消息数字存在
                    break;
                }
            }
            allDrawerEntities.add(entity1);
        }
        return allDrawerEntities;
    }

    /**
     * 方法说明： 得到Drawer---两行和右边的状态
     */
    public List<DrawerEntity> getDrawerNoticeMenus() {
        List<DrawerEntity> allDrawerEntities = new ArrayList<DrawerEntity>();             // 所有的数据源
        // Same merge as getDrawerMenus, but for group index 1 and the notice cache under
        // mainNoticeDrawerKey, copying the isReturn status instead of counts; the first notice
        // with a matching id wins.
        String userMobile = userSession.getCurrentPhoneNumber();
        String mainWodeDrawerKey = JsonKeys.mainWodeDrawerKey;
        String navKey = ApiConfig.serviceCode107;
        int type = 1; //第二组
        List<DrawerEntity> menuDrawerEntities = loadMenuData(userMobile, mainWodeDrawerKey, navKey, type);  // 所有的菜单---无右上角小角标数字、也无特殊状态

        /**
         * 解析得到--通知状态--处理
         */
        String noticeDrawerJsonData = loadCache(JsonKeys.mainNoticeDrawerKey);
        List<DrawerEntity> notiCacheEntities = parseDrawerNotices(noticeDrawerJsonData);

        for (int i = 0; i < menuDrawerEntities.size(); i++) {
            DrawerEntity entity1 = menuDrawerEntities.get(i);
            for (int j = 0; j < notiCacheEntities.size(); j++) {
                DrawerEntity entity2 = notiCacheEntities.get(j);
                if (entity1.getDrawerMenuId().equals(entity2.getDrawerMenuId())) {
                    entity1.setDrawerNoticeStatus(entity2.getDrawerNoticeStatus()); // 通知状态存在
                    break;
                }
            }
            allDrawerEntities.add(entity1);
        }
        return allDrawerEntities;
    }

    /*
     *方法名：解析
     */
    public List<MainTaskMsgEntity> parseTaskMessages(String allData) {
        List<MainTaskMsgEntity> messageEntities = new ArrayList<MainTaskMsgEntity>();
        List<ViewPagerEntity> viewPagerEntities = new ArrayList<ViewPagerEntity>();
        try {
            // 开始解析jsonRootObject
            MainTaskMsgEntity messageEntity = new MainTaskMsgEntity();
            // Returns at most one MainTaskMsgEntity. On status success it holds the header's
            // moreMessageUrl and one ViewPagerEntity per messageList element. On any other status,
            // or on an exception before the add, the list is empty.
            JSONObject jsonRootObject = NBSJSONObjectInstrumentation.init(allData);
            String status = jsonRootObject.optString("status");
            if ("success".equals(status)) { // 成功
                JSONObject resdata = jsonRootObject.optJSONObject("resdata");
                String messageModelName = resdata.optString("messageModelName"); // 固定题目
                String messageTitleIcon = resdata.optString("icon");    // 图标
                String moreMessageUrl = resdata.optString("moreMessageUrl");    // 查看更多任务
                String messageListUrl = resdata.optString("messageListUrl");    // 去任务页面的链接
                messageEntity.setTitleMoreUrl(moreMessageUrl);

                // 解析子Item
                JSONArray messageKonwsArray = resdata.optJSONArray("messageList");
                // A missing messageList still yields the entity, holding an empty pager list.
                if (messageKonwsArray != null) {
                    for (int i = 0; i < messageKonwsArray.length(); i++) {
                        ViewPagerEntity viewPagerEntity = new ViewPagerEntity();
                        JSONObject messageItemObj = messageKonwsArray.optJSONObject(i);
                        String msgTitle = messageItemObj.optString("msgTitle");     // message标题
                        String msIcon = messageItemObj.optString("msgIcon");    // message图标
                        String msgContent = messageItemObj.optString("msgContent");    // message 内容
                        // buttonNum is kept as text in count; names and URLs for both buttons are
                        // copied whatever its value, as empty strings when absent.
                        String buttonNum = messageItemObj.optString("buttonNum");  // 按钮的数量
                        String linkURL = messageItemObj.optString("linkURL");    // message  内容整个链接
                        String btn1Name = messageItemObj.optString("btn1Name");    // 按钮1名称
                        String btn2Name = messageItemObj.optString("btn2Name");   // 按钮2名称
                        String btn1Url = messageItemObj.optString("btn1Url");    // 按钮1地址
                        String btn2Url = messageItemObj.optString("btn2Url");   // 按钮2地址

                        viewPagerEntity.setTitle(msgTitle);
                        viewPagerEntity.setmTitleIcon(msIcon);
                        viewPagerEntity.setContent(msgContent);
                        viewPagerEntity.setCount(buttonNum);
                        viewPagerEntity.setTargetUrl(linkURL);
                        viewPagerEntity.setTargetName1(btn1Name);
                        viewPagerEntity.setTargetName2(btn2Name);
                        viewPagerEntity.setTargetButtonUrl1(btn1Url);
                        viewPagerEntity.setTargetButtonUrl2(btn2Url);
                        // 把解析的ViewPagerEntity添加到ArrayList集合中
                        viewPagerEntities.add(viewPagerEntity);
                    }
                }
                messageEntity.setViewPagerEntityList(viewPagerEntities);
                messageEntities.add(messageEntity);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return messageEntities;
    }
}
