/*
 * Caches one JSON string per current user and turns the navigation sections of a parsed JSON
 * object into entity lists. Rows in jx_jsoncache are keyed by the current user's phone number plus
 * JsonKeys.searchRecommendBaseKey. saveJson swaps the row for that key inside one transaction, and
 * loadJson decodes the stored bytes back into a String. parseBanliList builds one BanliEntity per
 * entry of navs."1151".items, each holding child rows from parseMenuItems. parseBanliItemList
 * flattens navs."1152".items into a single list in which each header row is followed by its menu
 * rows. Both parse methods catch any exception and return the entries collected up to that point.
 */
package com.melrolix.jxmobileunifledplatform.mainbusiness.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.melrolix.jxmobileunifledplatform.base.cache.UserManager;
import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;
import com.melrolix.jxmobileunifledplatform.constants.JsonKeys;
import com.melrolix.jxmobileunifledplatform.mainbusiness.entity.BanliEntity;
import com.melrolix.jxmobileunifledplatform.mainbusiness.entity.BanliItemEntity;
import com.melrolix.jxmobileunifledplatform.utils.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Caches the recommendation JSON per user and parses the navigation lists.
 */
@NBSInstrumented
public class ActivityHelper {
	/**
	 * Comes from DatabaseHelper.getInstance, so every ActivityHelper built on that context shares
	 * the same database helper.
	 */
	private DatabaseHelper databaseHelper;
	private String tag = this.getClass().getSimpleName();

	public ActivityHelper(Context context) {
		databaseHelper = DatabaseHelper.getInstance(context);
	}

	/**
	 * Deletes and then inserts inside one transaction, which keeps at most one row per user and
	 * key. If either statement throws, including on a null json, setTransactionSuccessful is
	 * skipped and the old row is kept.
	 */
	public void saveJson(String json) {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		try {

			db.beginTransaction();
			db.execSQL("delete from jx_jsoncache where usermobile=? and jsonKey=?", new String[]{UserManager.getInstance().getCurrentPhoneNumber(), JsonKeys.searchRecommendBaseKey});
			// Stores the text as a blob of bytes in the platform default charset, which loadJson
			// decodes with the same default.
			db.execSQL("insert into jx_jsoncache(usermobile,jsoncontent,jsonKey)  values(?,?,?)", new Object[]{UserManager.getInstance().getCurrentPhoneNumber(), json.getBytes(), JsonKeys.searchRecommendBaseKey});
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			if (ApiConfig.debugEnabled)
				Log.e(tag, "updateRecommendJsonData更新热门推荐数据失败" + e.getMessage());
		} finally {
			// endTransaction commits only when setTransactionSuccessful was reached; otherwise it
			// rolls back.
			db.endTransaction();
		}
	}

	/**
	 * Returns "" when the user has no cached row or when the read throws, so callers test for an
	 * empty string rather than for null.
	 */
	public String loadJson() {
		Cursor cursor = null;
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		String result = "";
		try {
			String[] selectionArgs = new String[]{UserManager.getInstance().getCurrentPhoneNumber(), JsonKeys.searchRecommendBaseKey};
			// db is declared as SQLiteDatabase, so the check holds for any non-null value and the
			// query runs through the NBS instrumentation wrapper.
			if (!(db instanceof SQLiteDatabase)) {
				cursor = db.rawQuery("select jsoncontent from jx_jsoncache where usermobile=? and jsonKey=?", selectionArgs);
			} else {
				cursor = NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase) db, "select jsoncontent from jx_jsoncache where usermobile=? and jsonKey=?", selectionArgs);
			}
			// Reads only the first row, which matches the single row that saveJson leaves.
			if (cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndex("jsoncontent");
				byte[] bytes = cursor.getBlob(columnIndex);
				result = new String(bytes);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (ApiConfig.debugEnabled)
				Log.e(tag, "getRecommendJsonData读取数据失败" + e.getMessage());
			result = "";
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}

	/**
	 * A missing "navs", "1151" or "items" makes an opt call return null, and the next call throws.
	 * That exception is caught and the list comes back empty. An item whose own "items" is missing
	 * fails inside parseMenuItems before it is added, so the items before it are kept and the rest
	 * are dropped.
	 */
	public List<BanliEntity> parseBanliList(JSONObject jsonObject) {
		List<BanliEntity> entityList = new ArrayList<>();
		try {
			JSONArray sumArray = jsonObject.optJSONObject("navs").optJSONObject("1151").optJSONArray("items");
			for (int i = 0; i < sumArray.length(); i++) {
				BanliEntity entity = new BanliEntity();
				JSONObject itemObject = sumArray.optJSONObject(i);
				entity.setIcon(itemObject.optString("big_icon_url"));
				entity.setName(itemObject.optString("name"));
				entity.setUrl(itemObject.optString("url"));
				entity.setList(parseMenuItems(itemObject.optJSONArray("items")));
				entityList.add(entity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entityList;
	}

	/**
	 * Example: two groups with three and two menus give H,m,m,m,H,m,m, which is seven rows. H has
	 * view type 1 and m has view type 0. A header is added before its menus are parsed, so a group
	 * whose "items" is missing keeps its header but stops the loop.
	 */
	public List<BanliItemEntity> parseBanliItemList(JSONObject jsonObject) {
		List<BanliItemEntity> banliItemEntities = new ArrayList<>();
		try {
			JSONArray array = jsonObject.optJSONObject("navs").optJSONObject("1152").optJSONArray("items");
			for (int i = 0; i < array.length(); i++) {
				BanliItemEntity entity = new BanliItemEntity();
				JSONObject item = array.optJSONObject(i);
				entity.setIcon(item.optString("big_icon_url"));
				entity.setName(item.optString("name"));
				entity.setUrl(item.optString("url"));
				entity.setViewType(1);
				banliItemEntities.add(entity);

				banliItemEntities.addAll(parseMenuItems(item.optJSONArray("items")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return banliItemEntities;
	}

	/**
	 * Has no catch of its own, so a null array or an element without a "menu" object throws to the
	 * calling parse method.
	 */
	private List<BanliItemEntity> parseMenuItems(JSONArray jsonArray) {
		List<BanliItemEntity> menuItems = new ArrayList<>();
		for (int j = 0; j < jsonArray.length(); j++) {
			BanliItemEntity entity = new BanliItemEntity();
			JSONObject menuObject = jsonArray.optJSONObject(j).optJSONObject("menu");
			entity.setUrl(menuObject.optString("url"));
			entity.setName(menuObject.optString("name"));
			entity.setIcon(menuObject.optString("big_icon_url"));
			// isShow is stored as the raw string value and not converted to a boolean.
			entity.setIsShow(menuObject.optString("isShow"));
			entity.setViewType(0);
			menuItems.add(entity);
		}
		return menuItems;
	}

}
