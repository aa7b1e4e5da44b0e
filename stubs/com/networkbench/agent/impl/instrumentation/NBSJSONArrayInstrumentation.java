// Stand-in for Tingyun/NetworkBench's NBSJSONArrayInstrumentation: called in place of
// new JSONArray(String) and JSONArray.toString(), so it does exactly those.
package com.networkbench.agent.impl.instrumentation;

import org.json.JSONArray;
import org.json.JSONException;

public final class NBSJSONArrayInstrumentation {

    private NBSJSONArrayInstrumentation() {
    }

    public static JSONArray init(String json) throws JSONException {
        return new JSONArray(json);
    }

    public static String toString(JSONArray array) {
        return array.toString();
    }
}
