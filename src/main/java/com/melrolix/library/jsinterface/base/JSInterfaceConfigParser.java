/*
 * Reads a JSON array from an asset file into two maps keyed by action: plugin instance and request
 * code. parse must run before the getters return anything, because they hand out the live maps,
 * which are empty until then. A bad entry is logged and skipped. An unreadable file or malformed
 * array stops parsing, and entries loaded up to that point are kept.
 */
package com.melrolix.library.jsinterface.base;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 读取随应用发布的插件配置 assets/js_plugins.json：
 * [{"action":"…","class":"插件全类名","requestCode":…}, …]
 * 每个 action 反射创建一个插件实例（插件须有 public 无参构造），并记下它的请求码。
 */
public class JSInterfaceConfigParser {

    public static final String CONFIG_FILE = "js_plugins.json";

    /**
     * Log tag built from the runtime class name, so a subclass logs under its own name.
     */
    private final String tag = getClass().getSimpleName();

    private Map<String, YHXXJSPlugin> pluginMap = new HashMap<>();
    private Map<String, Integer> pluginRequestCodeMap = new HashMap<>();

    public void parse(Context context) {
        try {
            InputStream in = context.getAssets().open(CONFIG_FILE);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            // Bytes are collected before decoding, so a UTF-8 character split across two 1024-byte
            // reads is decoded intact.
            JSONArray plugins = new JSONArray(out.toString("UTF-8"));
            for (int i = 0; i < plugins.length(); i++) {
                JSONObject item = plugins.getJSONObject(i);
                // Read outside the inner try, so an entry without "action" goes to the outer catch
                // and drops every later entry.
                String action = item.getString("action");
                try {
                    // 一个 action 一个实例：同一插件类配在两个 action 下（如 rd/wd）时各自保存状态
                    YHXXJSPlugin plugin = (YHXXJSPlugin) Class.forName(item.getString("class")).newInstance();
                    // A repeated action replaces the earlier entry.
                    pluginMap.put(action, plugin);
                    // Put after the instance, so when "requestCode" is missing the plugin stays in
                    // pluginMap without a code.
                    pluginRequestCodeMap.put(action, item.getInt("requestCode"));
                } catch (Exception e) {
                    Log.e(tag, "插件加载失败：" + action, e);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Map<String, YHXXJSPlugin> getPluginMap() {
        return pluginMap;
    }

    public Map<String, Integer> getPluginRequestCodeMap() {
        return pluginRequestCodeMap;
    }
}
