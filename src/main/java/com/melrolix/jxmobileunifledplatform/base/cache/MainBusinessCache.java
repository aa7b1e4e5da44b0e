/*
 * Caches server JSON responses as blobs in the jx_jsoncache table, keyed by phone number, JSON key
 * and role code, and parses a cached role list. The per-user methods take the phone from
 * UserManager and the role from App.getRoleCode(), while the default methods use "0" for both so
 * data can be kept before a user or role is known. Each save deletes the matching row and inserts
 * a new one inside one transaction, and the matching load returns that row's content or an empty
 * string. clearJson drops every cached key for the current phone.
 */
package com.melrolix.jxmobileunifledplatform.base.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.melrolix.jxmobileunifledplatform.App;
import com.melrolix.jxmobileunifledplatform.constants.JsonKeys;
import com.melrolix.jxmobileunifledplatform.mainbusiness.entity.RoleEntity;
import com.melrolix.jxmobileunifledplatform.utils.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class MainBusinessCache  {

    private final String tag = getClass().getSimpleName();

    private Context context;

    private DatabaseHelper dbHelper;
    private UserManager userManager;

    private String columns = "id,messageId,usermobile,title,content,time,messageUrl,status";

    public MainBusinessCache(Context context){
        this.context=context;
        this.dbHelper= DatabaseHelper.getInstance(context);
        this.userManager= UserManager.getInstance();
    }

    //读json  根据当前手机号和角色 从本地数据库读取
    public String loadJson(String  jsonKey){
        Cursor cursor = null;
        String jsonresStr="";
        SQLiteDatabase db=this.dbHelper.getWritableDatabase();
        try {
            // When db is a SQLiteDatabase the query goes through the instrumentation wrapper; the
            // plain rawQuery call runs only if that check fails.
            if(!(db instanceof SQLiteDatabase)){
                cursor = db.rawQuery("select jsoncontent from jx_jsoncache  where usermobile=? and jsonKey=? and roleType=?", new String[] {userManager.getCurrentPhoneNumber(),jsonKey, App.getRoleCode()});
            }else{
                cursor = NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase)db, "select jsoncontent from jx_jsoncache  where usermobile=? and jsonKey=? and roleType=?", new String[] {userManager.getCurrentPhoneNumber(),jsonKey, App.getRoleCode()});
            }
            // Only the first matching row is read; if none matches or the query throws, the empty
            // string set above is returned.
            if(cursor.moveToNext()) {
                byte[] backByte = cursor.getBlob(cursor.getColumnIndex("jsoncontent"));
                // Decodes with the default charset, the same one saveJson uses in getBytes, so the
                // text round-trips.
                jsonresStr = new String(backByte);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return  jsonresStr;
    }


    //写json 根据当前手机号和角色
    public void saveJson(String json,String jsonKey,String versionKey){
        try {
            JSONObject jsonrootObject= NBSJSONObjectInstrumentation.init(json);
            // Only responses whose status is "success" are cached, so an error reply never
            // replaces stored data; the version-update key is stored whatever its status. For
            // example {"status":"fail"} under any other key writes nothing.
            if("success".equals(jsonrootObject.optString("status"))|| JsonKeys.versionUpdateKey.equals(jsonKey)){
                SQLiteDatabase db=this.dbHelper.getWritableDatabase();
                db.beginTransaction();
                try {

                    // Deleting before inserting in one transaction leaves exactly one row for this
                    // phone, key and role, and a failed insert rolls the delete back as well.
                    db.execSQL("delete from jx_jsoncache where usermobile=? and jsonKey=? and roleType=?", new String[] {userManager.getCurrentPhoneNumber(),jsonKey, App.getRoleCode() });

                    db.execSQL("insert into jx_jsoncache(usermobile,jsoncontent,jsonKey,version,roleType) values(?,?,?,?,?)",
                            new Object[] { userManager.getCurrentPhoneNumber(), json.getBytes(),jsonKey,versionKey, App.getRoleCode() });

                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    // The rethrow skips setTransactionSuccessful, so endTransaction rolls back;
                    // the outer catch then only prints it, and callers never see the failure.
                    throw new RuntimeException("MainBusinessManager-----根据用户和角色更新数据库异常！！！！！");
                } finally {
                    db.endTransaction();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //读json  没有角色信息，从本地数据库读取
    public String loadDefaultJson(String  jsonKey){
        Cursor cursor = null;
        String jsonresStr="";
        SQLiteDatabase db=this.dbHelper.getWritableDatabase();
        try {
            if(!(db instanceof SQLiteDatabase)){
                // Default rows use "0" for both usermobile and roleType, matching what
                // saveDefaultJson writes.
                cursor = db.rawQuery("select jsoncontent from jx_jsoncache  where usermobile=? and jsonKey=? and roleType=?", new String[] {"0",jsonKey, "0"});
            }else{
                cursor = NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase)db, "select jsoncontent from jx_jsoncache  where usermobile=? and jsonKey=? and roleType=?", new String[] {"0",jsonKey, "0"});
            }
            if(cursor.moveToNext()) {
                byte[] backByte = cursor.getBlob(cursor.getColumnIndex("jsoncontent"));
                jsonresStr = new String(backByte);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return  jsonresStr;
    }

    //写json 没有角色信息
    public void saveDefaultJson(String json,String jsonKey){
        try {
            JSONObject jsonrootObject= NBSJSONObjectInstrumentation.init(json);
            if("success".equals(jsonrootObject.optString("status"))||JsonKeys.versionUpdateKey.equals(jsonKey)){
                SQLiteDatabase db=this.dbHelper.getWritableDatabase();
                db.beginTransaction();
                try {

                    // Same status filter and delete-then-insert as saveJson, but under the "0"
                    // user and role, with version also "0".
                    db.execSQL("delete from jx_jsoncache where usermobile=? and jsonKey=? and roleType=?", new String[] {"0",jsonKey, "0"});

                    db.execSQL("insert into jx_jsoncache(usermobile,jsoncontent,jsonKey,version,roleType) values(?,?,?,?,?)",
                            new Object[] { "0", json.getBytes(),jsonKey,"0", "0" });

                    db.setTransactionSuccessful();
                } catch (Exception e) {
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
     * Builds one RoleEntity per element of resdata.menuList from its name and url; e.g.
     * {"status":"success","resdata":{"menuList":[{"name":"A","url":"u"}]}} gives one entity A/u. A
     * non-success status, missing menuList or unparsable input gives an empty list.
     */
    public List<RoleEntity> parseRoles(String jsonStr){
        List<RoleEntity> roleEntities=new ArrayList<RoleEntity>();
        try {
            JSONObject  jsonrootObject= NBSJSONObjectInstrumentation.init(jsonStr);
            String status=jsonrootObject.optString("status");
            if ("success".equals(status)) {//成功
                JSONObject resdataObj= jsonrootObject.optJSONObject("resdata");
                // If resdata is absent, optJSONObject returns null and this call throws; the catch
                // below then returns the still-empty list.
                JSONArray menuListArray=  resdataObj.optJSONArray("menuList");
                if (menuListArray!=null) {
                    for (int i = 0; i < menuListArray.length(); i++) {
                        // A non-object element makes menuObj null and ends parsing with an
                        // exception, keeping only the entities added before it.
                        JSONObject menuObj=menuListArray.optJSONObject(i);
                        String name=menuObj.optString("name");
                        String url=menuObj.optString("url");
                        RoleEntity roleEntity=new RoleEntity();
                        roleEntity.setRoleName(name);
                        roleEntity.setTargetUrl(url);
                        roleEntities.add(roleEntity);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return roleEntities;
    }

    /**
     * 清空当前用户的json缓存
     */
    public void clearJson() {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            // Removes rows for every jsonKey and role of the current phone; the "0" default rows
            // go too only when no phone is stored and the current phone is therefore "0".
            db.execSQL("delete from jx_jsoncache where usermobile=?", new String[]{userManager.getCurrentPhoneNumber()});
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

}
