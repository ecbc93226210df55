// Stand-in for an ad SDK's JSON serialiser, com.obbezo.sdk.common.json.JSONSerializer (maps through org.json).
package com.obbezo.sdk.common.json;

import org.json.JSONObject;

import java.util.Map;

public class JSONSerializer {
    public static String Serialize(Object value) {
        if (value instanceof Map) return new JSONObject((Map<?, ?>) value).toString();
        return JSONObject.quote(String.valueOf(value));
    }
}
