/*
 * Turns one recognition result JSON into plain text. No state is kept between calls.
 */
package com.melrolix.jxmobileunifledplatform.plugin.audio;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析科大讯飞听写（iat）结果 JSON：ws[] 中每个词取 cw[0].w 依次拼接。
 */
public class SpeechJsonParser {

    public static String parseIatResult(String json) {
        StringBuilder text = new StringBuilder();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                // 每个词的第一个候选即最可能的结果
                JSONArray candidates = words.getJSONObject(i).getJSONArray("cw");
                text.append(candidates.getJSONObject(0).getString("w"));
            }
        } catch (Exception e) {
            // On any parse error the text gathered so far is returned. For example, a missing cw
            // in the third word still returns the first two words.
            e.printStackTrace();
        }
        return text.toString();
    }
}
