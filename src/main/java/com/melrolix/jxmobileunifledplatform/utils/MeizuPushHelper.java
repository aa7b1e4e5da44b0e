/*
 * Sends notifications through a push server's HTTP API and signs each request with an MD5 over its
 * sorted parameters plus an app secret. In one path, createPushTask posts a message body to get a
 * task id and stores it in the static taskId. It then calls sendPushMessageById, which posts that
 * id with a fixed list of push IDs. In the other path, sendPushMessageToAll posts a message body
 * straight to pushToAppUrl with no task id. Every request goes through App's configured HTTP
 * helper, and each reply is parsed as a JSON envelope of code, message and value, where the string
 * "200" means success. Errors are only printed as stack traces or written to the debug log, and
 * nothing is reported back to callers.
 */
package com.melrolix.jxmobileunifledplatform.utils;

import android.text.TextUtils;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.melrolix.jxmobileunifledplatform.App;
import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;
import com.melrolix.library.okhttp.AsyncResponseHandler;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class MeizuPushHelper {
    
    /**
     * Task id from the last "200" reply to getTaskIdUrl. It is shared by all calls and read by
     * sendPushMessageById, which requests a new one while this is null or empty.
     */
    private static String taskId;
    
    /**
     * Endpoint used by sendPushMessageToAll; it takes the message body directly and needs no task
     * id.
     */
    private static String pushToAppUrl = "https://api-push.meizu.com/garcia/api/server/push/pushTask/pushToApp";
    /**
     * Endpoint that createPushTask posts the message body to; its reply carries the taskId for the
     * push-by-id call.
     */
    private static String getTaskIdUrl = "https://api-push.meizu.com/garcia/api/server/push/pushTask/getTaskId";
    /**
     * Endpoint that sendPushMessageById posts taskId and the push IDs to.
     */
    private static String pushByIdUrl = "https://api-push.meizu.com/garcia/api/server/push/task/varnished/pushByPushId";
    
    /**
     * Builds the notification JSON, signs appId, pushType and messageJson, and asks the server for
     * a task id. On a "200" reply it stores taskId and immediately calls sendPushMessageById. The
     * request is asynchronous, so taskId is not yet updated when this method returns.
     * JSONException or UnsupportedEncodingException thrown while building or encoding the request
     * is caught by the outer catch and only printed.
     */
    public static  void createPushTask() {
        
        try {
            //消息栏
            JSONObject noticeBarInfo = new JSONObject();
            noticeBarInfo.put("noticeBarType", Integer.valueOf(0));
            noticeBarInfo.put("title", "魅族推送标题");
            noticeBarInfo.put("content", "魅族推送内容");
            
            //扩展栏
            JSONObject noticeExpandInfo = new JSONObject();
            noticeExpandInfo.put("noticeExpandType", Integer.valueOf(0));
            noticeExpandInfo.put("noticeExpandContent", "");
            
            JSONObject clickTypeInfo = new JSONObject();
            clickTypeInfo.put("clickType", Integer.valueOf(3));
            clickTypeInfo.put("url", "");
            // parameters holds a JSON document as a plain string, so it is serialized as an
            // escaped string inside clickTypeInfo, not as a nested object.
            clickTypeInfo.put("parameters", "{\"url\" : \"https://www.baidu.com\"}");
            clickTypeInfo.put("activity", "");
            clickTypeInfo.put("customAttribute", "");
            
            JSONObject pushTimeInfo = new JSONObject();
            pushTimeInfo.put("offLine", Integer.valueOf(1));
            pushTimeInfo.put("validTime", Integer.valueOf(24));
            
            JSONObject advanceInfo = new JSONObject();
            advanceInfo.put("fixSpeed", Integer.valueOf(0));
            advanceInfo.put("fixSpeedRate", "");
            advanceInfo.put("suspend", Integer.valueOf(1));
            advanceInfo.put("isFixDisplay", Integer.valueOf(0));
            advanceInfo.put("clearNoticeBar", Integer.valueOf(0));
            advanceInfo.put("fixStartDisplayTime", "");
            advanceInfo.put("fixEndDisplayTime", "");
            
            JSONObject notificationType = new JSONObject();
            notificationType.put("vibrate", Integer.valueOf(1));
            notificationType.put("lights", Integer.valueOf(1));
            notificationType.put("sound", Integer.valueOf(1));
            // notificationType sits inside advanceInfo, not at the top level of messageJson.
            advanceInfo.put("notificationType", notificationType);
            
            // messageJson collects the five sections. Its serialized text is both signed and sent,
            // so any change here also changes the sign.
            JSONObject messageJson = new JSONObject();
            
            messageJson.put("noticeBarInfo", noticeBarInfo);
            messageJson.put("noticeExpandInfo", noticeExpandInfo);
            messageJson.put("clickTypeInfo", clickTypeInfo);
            //消息时间
            messageJson.put("pushTimeInfo", pushTimeInfo);
            messageJson.put("advanceInfo", advanceInfo);
            
            org.json.JSONObject messageModelJsonObject = messageJson;
            
            // signatureMap holds raw, unencoded values, and the sign is computed over these.
            // params carries the URL-encoded forms of the same values.
            Map<String, String> signatureMap = new HashMap<>();
            signatureMap.put("appId", "YOUR_APP_ID");
            signatureMap.put("pushType", "0");
            // This entry and the messageJson entry in params serialize the same object, so the
            // signed text matches the text that is sent.
            signatureMap.put("messageJson", messageModelJsonObject instanceof JSONObject ?
                    NBSJSONObjectInstrumentation.toString(messageModelJsonObject) : messageModelJsonObject.toString());
            
            
            // Values are URL-encoded by hand before the map goes to the HTTP helper.
            Map<String, String> params = new HashMap<>();
            //公共参数
            params.put("appId", URLEncoder.encode("YOUR_APP_ID", "UTF-8"));
            params.put("pushType", URLEncoder.encode("0", "UTF-8"));
            // The sign is computed from the raw values and then URL-encoded like the rest. The app
            // secret is only appended inside getSignature and is never put into params.
            params.put("sign", URLEncoder.encode(getSignature(signatureMap, "YOUR_APP_SECRET"), "UTF-8"));
            
            params.put("messageJson", URLEncoder.encode(
                            messageModelJsonObject instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(messageModelJsonObject) : messageModelJsonObject.toString(), "UTF-8"));
            
            
            
            // The handler's callbacks run when the reply arrives, after createPushTask has already
            // returned.
            App.getHttpHelperWithConfig().request(getTaskIdUrl, params, new AsyncResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    if (ApiConfig.debugEnabled) {
                        Log.i("MeizuMsgPush", "MeizuPush>>>>getTaskId>>>>content: " + content);
                    }
                    try {
                        // getString throws JSONException if code, message or value is missing.
                        // That exception is caught below, so the follow-up push is skipped.
                        JSONObject jsonObject = NBSJSONObjectInstrumentation.init(content);
                        String code = jsonObject.getString("code");
                        String message = jsonObject.getString("message");
                        String value = jsonObject.getString("value");
                        
                        if("200".equals(code)) {
                            // value carries the task data as nested JSON. getString returns it as
                            // text, so it is parsed a second time to reach taskId.
                            jsonObject = NBSJSONObjectInstrumentation.init(value);
                            // taskId must be stored before the call below: sendPushMessageById
                            // reads it and, if it is empty, starts createPushTask again.
                            taskId = jsonObject.getString("taskId");
                            String pushType = jsonObject.getString("pushType");
                            String appId = jsonObject.getString("appId");
                            
                            sendPushMessageById();
                        }
                        
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                
                @Override
                public void onFailure(Exception error, String content) {
                    // Transport errors only reach the debug log. No retry is made, and taskId
                    // keeps its earlier value.
                    super.onFailure(error, content);
                    if(ApiConfig.debugEnabled) {
                        Log.i("MeizuMsgPush", "MeizuPush>>>>getTaskId>>>>error: "+error+"  content: "+content);
                    }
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
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Sends the current task's message to a fixed list of push IDs. If taskId is null or empty, it
     * calls createPushTask and returns, and that method calls back here once a task id arrives, so
     * either method can start the chain. The sign covers appId, taskId and pushIds only, because
     * this request sends no pushType or messageJson.
     */
    public static void sendPushMessageById() {
    
        // TextUtils.isEmpty treats null and "" alike, so the first call and an empty id from the
        // server both take this path.
        if(TextUtils.isEmpty(taskId)) {
            createPushTask();
            return;
        }
        Map<String, String> signatureMap = new HashMap<>();
        signatureMap.put("appId", "YOUR_APP_ID");
        signatureMap.put("taskId",taskId);
        // The push IDs form one comma-separated string that is signed as-is here and sent
        // URL-encoded below. The two literals have to match for the sign to cover what is sent.
        signatureMap.put("pushIds","WXG575b0f410d5858597f7a5044737e0a475e5f0d4306,G3G60774577495c58535f065479415572586973467242,B68766c0a477d057b7c4451585504695765746b06477b,0XC7151617d79690376530e6159044258627855667178");
    
        try {
            Map<String, String> params = new HashMap<>();
            params.put("appId", URLEncoder.encode("YOUR_APP_ID", "UTF-8"));
            params.put("taskId", URLEncoder.encode(taskId, "UTF-8"));
            // URLEncoder turns each comma into %2C; the server receives the list as one parameter.
            params.put("pushIds", URLEncoder.encode("WXG575b0f410d5858597f7a5044737e0a475e5f0d4306,G3G60774577495c58535f065479415572586973467242,B68766c0a477d057b7c4451585504695765746b06477b,0XC7151617d79690376530e6159044258627855667178", "UTF-8"));
            params.put("sign", URLEncoder.encode(getSignature(signatureMap, "YOUR_APP_SECRET"), "UTF-8"));
    
            // The reply is only logged. A "200" code adds a success line to the debug log.
            App.getHttpHelperWithConfig().request(pushByIdUrl, params, new AsyncResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    if (ApiConfig.debugEnabled) {
                        Log.i("MeizuMsgPush", "MeizuPush>>>>sendPushMessageById>>>>content: " + content);
                    }
            
                    try {
                        // A missing code, message or value raises JSONException, which is printed
                        // and otherwise ignored.
                        JSONObject jsonObject = NBSJSONObjectInstrumentation.init(content);
                        String code = jsonObject.getString("code");
                        String message = jsonObject.getString("message");
                        String value = jsonObject.getString("value");
                
                        if ("200".equals(code)) {
                            if (ApiConfig.debugEnabled) {
                                Log.i("MeizuMsgPush", "MeizuPush>>>>sendPushMessageById: 推送成功");
                            }
                        }
                
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
        
                @Override
                public void onFailure(Exception error, String content) {
                    super.onFailure(error, content);
                    if (ApiConfig.debugEnabled) {
                        Log.i("MeizuMsgPush", "MeizuPush>>>>sendPushMessageById>>>>error: " + error + "  content: " + content);
                    }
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
        
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Builds a message body like the one in createPushTask and posts it straight to pushToAppUrl,
     * signed over appId, pushType and messageJson. No task id is involved. clickTypeInfo differs
     * here: it has no parameters entry, and customAttribute is an empty JSON object string. So
     * this body and its sign differ from createPushTask's.
     */
    public static void sendPushMessageToAll() {
        try {
            //消息栏
            JSONObject noticeBarInfo = new JSONObject();
            noticeBarInfo.put("noticeBarType", Integer.valueOf(0));
            noticeBarInfo.put("title", "魅族推送标题");
            noticeBarInfo.put("content", "魅族推送内容");
            
            //扩展栏
            JSONObject noticeExpandInfo = new JSONObject();
            noticeExpandInfo.put("noticeExpandType", Integer.valueOf(0));
            noticeExpandInfo.put("noticeExpandContent", "");
            
            JSONObject clickTypeInfo = new JSONObject();
            clickTypeInfo.put("clickType", Integer.valueOf(3));
            clickTypeInfo.put("url", "");
            // Android's JSONObject.put removes a key when the value is null, so parameters is left
            // out of clickTypeInfo instead of being written as null.
            clickTypeInfo.put("parameters", null);
            clickTypeInfo.put("activity", "");
            // customAttribute is the text "{}", serialized as a string, not as a nested object.
            clickTypeInfo.put("customAttribute", "{}");
            
            JSONObject pushTimeInfo = new JSONObject();
            pushTimeInfo.put("offLine", Integer.valueOf(1));
            pushTimeInfo.put("validTime", Integer.valueOf(24));
            
            JSONObject advanceInfo = new JSONObject();
            advanceInfo.put("fixSpeed", Integer.valueOf(0));
            advanceInfo.put("fixSpeedRate", "");
            advanceInfo.put("suspend", Integer.valueOf(1));
            advanceInfo.put("isFixDisplay", Integer.valueOf(0));
            advanceInfo.put("clearNoticeBar", Integer.valueOf(0));
            advanceInfo.put("fixStartDisplayTime", "");
            advanceInfo.put("fixEndDisplayTime", "");
            
            JSONObject notificationType = new JSONObject();
            notificationType.put("vibrate", Integer.valueOf(1));
            notificationType.put("lights", Integer.valueOf(1));
            notificationType.put("sound", Integer.valueOf(1));
            advanceInfo.put("notificationType", notificationType);
            
            JSONObject messageJson = new JSONObject();
            
            messageJson.put("noticeBarInfo", noticeBarInfo);
            messageJson.put("noticeExpandInfo", noticeExpandInfo);
            messageJson.put("clickTypeInfo", clickTypeInfo);
            //消息时间
            messageJson.put("pushTimeInfo", pushTimeInfo);
            messageJson.put("advanceInfo", advanceInfo);
            
            org.json.JSONObject messageModelJsonObject = messageJson;
            
            
            
            // The order of entries in params does not matter for the sign, because getSignature
            // sorts its own copy of signatureMap.
            Map<String, String> signatureMap = new HashMap<>();
            signatureMap.put("appId", "YOUR_APP_ID");
            signatureMap.put("pushType", "0");
            signatureMap.put("messageJson", messageModelJsonObject instanceof JSONObject ?
                    NBSJSONObjectInstrumentation.toString(messageModelJsonObject) : messageModelJsonObject.toString());
            
            
            Map<String, String> params = new HashMap<>();
            //公共参数
            params.put("appId", URLEncoder.encode("YOUR_APP_ID", "UTF-8"));
            params.put("pushType", URLEncoder.encode("0", "UTF-8"));
            
            params.put("messageJson", URLEncoder.encode(
                    messageModelJsonObject instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(messageModelJsonObject) : messageModelJsonObject.toString(), "UTF-8"));
            
            
            // The sign is added last, but it still covers only the raw values in signatureMap, not
            // the encoded ones in params.
            params.put("sign", URLEncoder.encode(getSignature(signatureMap, "YOUR_APP_SECRET"), "UTF-8"));
            
            // The reply is only logged; success means the string code "200", as in the other
            // handlers.
            App.getHttpHelperWithConfig().request(pushToAppUrl, params, new AsyncResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    if (ApiConfig.debugEnabled) {
                        Log.i("MeizuMsgPush", "MeizuPush>>>>sendPushMessageToAll>>>>content: " + content);
                    }
                    
                    try {
                        JSONObject jsonObject = NBSJSONObjectInstrumentation.init(content);
                        String code = jsonObject.getString("code");
                        String message = jsonObject.getString("message");
                        String value = jsonObject.getString("value");
                        
                        if ("200".equals(code)) {
                            if (ApiConfig.debugEnabled) {
                                Log.i("MeizuMsgPush", "MeizuPush>>>>sendPushMessageById: 推送成功");
                            }
                        }
                        
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                
                @Override
                public void onFailure(Exception error, String content) {
                    super.onFailure(error, content);
                    if (ApiConfig.debugEnabled) {
                        Log.i("MeizuMsgPush", "MeizuPush>>>>sendPushMessageToAll>>>>error: " + error + "  content: " + content);
                    }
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
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Copies the map into a TreeMap so keys come out in ascending, case-sensitive String order,
     * and joins each pair as key=value with no separator between pairs. It then appends the secret
     * str and returns Md5Utils.md5 of the whole text. For example, {pushType=0, appId=A} with
     * secret S sorts to appId, pushType and hashes "appId=ApushType=0S". The input map is not
     * changed. An empty map hashes the secret alone, a null value is appended as "null", and a
     * null key makes the TreeMap throw.
     */
    public static String getSignature(Map<String,String> signatureMap, String str) {
        Map<String,String> map = new TreeMap<>(signatureMap);
        Set<Map.Entry<String, String>> set = map.entrySet();
        StringBuilder basestring = new StringBuilder();
        for (Map.Entry<String, String> entry : set) {
            //拼接排序后的参数
            basestring.append(entry.getKey()).append(
                    "=").append(entry.getValue());
        }
        // unsignedString is captured before the secret is appended, so the debug log below never
        // contains the secret.
        String unsignedString = basestring.toString();
        //拼接app-secret
        basestring.append(str);
        if (ApiConfig.debugEnabled) {
            Log.i("MeizuMsgPush", "MeizuPush>>>>getSignature>>>>basestring: " + unsignedString);
        }
        // The hash input includes the secret; the text is encoded with Md5Utils.charsetName before
        // hashing.
        String md5Str = Md5Utils.md5(basestring.toString(),Md5Utils.charsetName);
        if (ApiConfig.debugEnabled) {
            Log.i("MeizuMsgPush", "MeizuPush>>>>getSignature>>>>md5Str: " + md5Str);
        }
        
        return md5Str;
    }
    
}
