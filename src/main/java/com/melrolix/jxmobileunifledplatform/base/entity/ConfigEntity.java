/*
 * Turns a configuration JSON object into a ConfigEntity and, as a side effect, caches the domain
 * list, the blacklist and their switch values in App's preferences. getDomainList and getBlackList
 * later parse those cached strings back into lists, so they reflect whatever getConfig last
 * stored. Every field is kept as a string taken with optString, so absent keys become empty
 * strings rather than errors.
 */
package com.melrolix.jxmobileunifledplatform.base.entity;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.melrolix.jxmobileunifledplatform.App;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class ConfigEntity {
    private String health;
    private String ntype;
    private String nmsg;
    private String cache;
    private String sras;
    private String srank;
    private String noticeurl;
    private List<String> domain;
    private String sw;
    private String pType;
    private String polltime;
    private String backtime;
    private String encrypted;
    private String timeout;
    private String showPopup;
    private String popupMsg;
    private String forcePopup;
    private String forceMsg;

    public String getHealth() {
        return health;
    }

    public void setHealth(String health) {
        this.health = health;
    }

    public String getNtype() {
        return ntype;
    }

    public void setNtype(String ntype) {
        this.ntype = ntype;
    }

    public String getNmsg() {
        return nmsg;
    }

    public void setNmsg(String nmsg) {
        this.nmsg = nmsg;
    }

    public String getCache() {
        return cache;
    }

    public void setCache(String cache) {
        this.cache = cache;
    }

    public String getSras() {
        return sras;
    }

    public void setSras(String sras) {
        this.sras = sras;
    }

    public String getSrank() {
        return srank;
    }

    public void setSrank(String srank) {
        this.srank = srank;
    }

    public String getNoticeurl() {
        return noticeurl;
    }

    public void setNoticeurl(String noticeurl) {
        this.noticeurl = noticeurl;
    }

    public List<String> getDomain() {
        return domain;
    }

    public void setDomain(List<String> domain) {
        this.domain = domain;
    }

    public String getSw() {
        return sw;
    }

    public void setSw(String sw) {
        this.sw = sw;
    }

    public String getpType() {
        return pType;
    }

    public void setpType(String pType) {
        this.pType = pType;
    }

    public String getPolltime() {
        return polltime;
    }

    public void setPolltime(String polltime) {
        this.polltime = polltime;
    }

    public String getBacktime() {
        return backtime;
    }

    public void setBacktime(String backtime) {
        this.backtime = backtime;
    }

    public String getEncrypted() {
        return encrypted;
    }

    public void setEncrypted(String encrypted) {
        this.encrypted = encrypted;
    }

    public String getTimeout() {
        return timeout;
    }

    public void setTimeout(String timeout) {
        this.timeout = timeout;
    }

    public String getShowPopup() {
        return showPopup;
    }

    public void setShowPopup(String showPopup) {
        this.showPopup = showPopup;
    }

    public String getPopupMsg() {
        return popupMsg;
    }

    public void setPopupMsg(String popupMsg) {
        this.popupMsg = popupMsg;
    }

    public String getForcePopup() {
        return forcePopup;
    }

    public void setForcePopup(String forcePopup) {
        this.forcePopup = forcePopup;
    }

    public String getForceMsg() {
        return forceMsg;
    }

    public void setForceMsg(String forceMsg) {
        this.forceMsg = forceMsg;
    }

    /**
     * Always returns an entity, never null; any exception is printed and swallowed, keeping
     * whatever was set before it. Example: with no "domain" key, optJSONArray gives null and
     * jsonArray.toString() throws, so doMainList and blackList are not written and domain ends up
     * an empty list, while all scalar fields and both switch values are already set.
     */
    public static ConfigEntity getConfig(JSONObject object) {
        ConfigEntity entity = new ConfigEntity();
        JSONArray jsonArray;
        List<String> listString = new ArrayList<String>();
        try {
            entity.setHealth(object.optString("health"));
            entity.setNtype(object.optString("ntype"));
            entity.setNmsg(object.optString("nmsg"));
            entity.setCache(object.optString("cache"));
            entity.setSras(object.optString("sras"));
            entity.setSrank(object.optString("srank"));
            // JSON keys do not always match field names: noticeurl reads "noticeUrl" and pType
            // reads "ptype"; keep these exact spellings when changing the parser.
            entity.setNoticeurl(object.optString("noticeUrl"));
            entity.setSw(object.optString("sw"));
            entity.setpType(object.optString("ptype"));
            entity.setPolltime(object.optString("polltime"));
            entity.setBacktime(object.optString("backtime"));
            entity.setEncrypted(object.optString("encrypted"));
            entity.setTimeout(object.optString("timeout"));
            entity.setShowPopup(object.optString("showPopup"));
            entity.setPopupMsg(object.optString("popupMsg"));
            entity.setForcePopup(object.optString("forcePopup"));
            entity.setForceMsg(object.optString("forceMsg"));
            //缓存sw开关的值
            App.getPreferences().putString("doMainListsw", object.optString("sw"));
            // blackSw has no field on the entity; it is kept only in preferences under
            // blackListsw.
            App.getPreferences().putString("blackListsw", object.optString("blackSw"));
            //缓存所有接口服务域名
            jsonArray = object.optJSONArray("domain");
            // The domain array is stored as its JSON text so getDomainList can parse it back; this
            // runs before the blacklist is cached, so a failure here also skips the blacklist.
            App.getPreferences().putString("doMainList", jsonArray.toString());
            //缓存所有黑名单
            JSONArray blackArray = object.optJSONArray("blackName");
            // A missing blackName array is cached as an empty JSON array, so getBlackList later
            // yields an empty list instead of failing.
            App.getPreferences().putString("blackList", blackArray == null ? "[]" : blackArray.toString());
            // 添加数据
            for (int i = 0; i < jsonArray.length(); i++) {
                listString.add(jsonArray.getString(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        entity.setDomain(listString);
        return entity;
    }

    //读取缓存的接口服务域名列表
    public static List<String> getDomainList() {
        // Returns a fresh list; if the stored text cannot be parsed, the exception is caught and
        // the list comes back empty or holding the elements read before the failure.
        JSONArray jsonArrayfilter;
        List<String> listfilter = new ArrayList<String>();
        try {
            jsonArrayfilter = NBSJSONArrayInstrumentation.init(App.getPreferences().getString2("doMainList"));
            // 添加数据
            for (int i = 0; i < jsonArrayfilter.length(); i++) {
                listfilter.add(jsonArrayfilter.getString(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listfilter;
    }

    //读取缓存的黑名单列表
    public static List<String> getBlackList() {
        // Same pattern as getDomainList, reading the cached blackList text; a cache written by
        // getConfig without blackName parses to an empty list.
        JSONArray blackListfilter;
        List<String> blacklistfilter = new ArrayList<String>();
        try {
            blackListfilter = NBSJSONArrayInstrumentation.init(App.getPreferences().getString2("blackList"));
            // 添加数据
            for (int i = 0; i < blackListfilter.length(); i++) {
                blacklistfilter.add(blackListfilter.getString(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return blacklistfilter;
    }
}
