// Stand-in for Tingyun/NetworkBench's NBSJSONObjectInstrumentation: called in place of
// new JSONObject(String) and JSONObject.toString(), so it does exactly those.
package com.networkbench.agent.impl.instrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public final class NBSJSONObjectInstrumentation {

    private NBSJSONObjectInstrumentation() {
    }

    public static JSONObject init(String json) throws JSONException {
        return new JSONObject(json);
    }

    public static String toString(JSONObject object) {
        return object.toString();
    }
}
