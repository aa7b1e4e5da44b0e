/*
 * Stores and restores a user's custom menu selection in jx_jsoncache under JsonKeys.appCustomKey
 * and the current role code. The selection is read as comma-separated menu titles, the form
 * joinTitles builds; loadMenu splits that text and maps each title back to a group MenuEntity
 * taken from the appBaseKey menu data through MenuDataReader. hasMenu reports whether a selection
 * row exists for a phone.
 */
package com.melrolix.jxmobileunifledplatform.base.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.melrolix.jxmobileunifledplatform.App;
import com.melrolix.jxmobileunifledplatform.base.entity.MenuEntity;
import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;
import com.melrolix.jxmobileunifledplatform.constants.JsonKeys;
import com.melrolix.jxmobileunifledplatform.utils.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class MenuCache  {

    private final String tag = getClass().getSimpleName();

    private Context context;
    private DatabaseHelper dbHelper;

    public MenuCache(Context context){
        this.context = context;
        this.dbHelper = DatabaseHelper.getInstance(context);
    }

    public void saveMenu(String userMobile,String json,String versionKey,String jsonKey){
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            // The row is keyed by appCustomKey; deleting first keeps a single row per phone and
            // role, and a failure skips setTransactionSuccessful so endTransaction rolls back both
            // statements.
            db.execSQL("delete from jx_jsoncache where usermobile=? " + " and jsonKey=? and roleType=?", new String[] {userMobile,JsonKeys.appCustomKey, App.getRoleCode() });
            db.execSQL("insert into jx_jsoncache(usermobile,jsoncontent,jsonKey,version,roleType) " + " values(?,?,?,?,?)", new Object[] { userMobile, json.getBytes(), JsonKeys.appCustomKey, versionKey, App.getRoleCode() });
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // Failures are swallowed, so callers get no signal beyond the printed trace and the
            // debug log.
            e.printStackTrace();
            if (ApiConfig.debugEnabled) {
                Log.e(tag, "MenuDataCenter---updateData更新数据失败" + e.getMessage());
            }
        } finally {
            db.endTransaction();
        }
    }

    public boolean hasMenu( String userMobile)
    {
        Cursor cursor = null;
        boolean flag=false;
        try
        {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();

            if(!(db instanceof SQLiteDatabase)){
                cursor = db.rawQuery("select jsoncontent from jx_jsoncache  where usermobile=? and jsonKey=? and roleType=? ", new String[] {userMobile,JsonKeys.appCustomKey, App.getRoleCode()});
            }else{
                cursor = NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase)db, "select jsoncontent from jx_jsoncache  where usermobile=? and jsonKey=? and roleType=? ", new String[] {userMobile,JsonKeys.appCustomKey, App.getRoleCode()});
            }

            // True when at least one row matches; a failed query leaves flag false.
            flag = cursor.moveToNext();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null) {
                cursor.close();
            }
        }
        return flag;
    }

    /**
     * Appends each title followed by a comma, e.g. titles A and B give "A,B,"; an empty list gives
     * "". The trailing comma does not disturb loadMenu because String.split drops trailing empty
     * strings.
     */
    public String joinTitles(List<MenuEntity> titles){

        String joinTitles="";

        for(int i=0;i<titles.size();i++){
            joinTitles=joinTitles+titles.get(i).getMenuTitle()+",";
        }

        return joinTitles;
    }

    /**
     * Returns groups in the saved title order; titles with no matching group are dropped, and with
     * no saved row or a failed query the list is empty. E.g. saved "B,A," with groups A, B, C
     * yields [B, A].
     */
    public List<MenuEntity> loadMenu( String userMobile){

        //先读取全部分组信息
        List<MenuEntity> groups=new MenuDataReader(this.context).getGroupMenus(userMobile, JsonKeys.appBaseKey, ApiConfig.serviceCode113);

        List<MenuEntity> menus=new ArrayList<MenuEntity>();
        Cursor cursor = null;
        SQLiteDatabase db=this.dbHelper.getWritableDatabase();
        try {

            if(!(db instanceof SQLiteDatabase)){
                cursor = db.rawQuery("select jsoncontent from jx_jsoncache  where usermobile=? and jsonKey=? and roleType=?", new String[] {userMobile,JsonKeys.appCustomKey, App.getRoleCode()});
            }else{
                cursor = NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase)db, "select jsoncontent from jx_jsoncache  where usermobile=? and jsonKey=? and roleType=?", new String[] {userMobile,JsonKeys.appCustomKey, App.getRoleCode()});
            }
            if(cursor.moveToNext()) {
                byte[] backByte = cursor.getBlob(cursor.getColumnIndex("jsoncontent"));
                String datas = new String(backByte);
                String[] splitMenus=datas.split(",");
                for(int i=0;i<splitMenus.length;i++){
                    // Takes the first group with an equal title and stops, so duplicate group
                    // titles resolve to the earliest, while a title repeated in the saved text
                    // adds that group twice.
                    for(int j=0;j<groups.size();j++){
                        if(splitMenus[i].equals(groups.get(j).getMenuTitle())){
                            menus.add(groups.get(j));
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return  menus;
    }

}
