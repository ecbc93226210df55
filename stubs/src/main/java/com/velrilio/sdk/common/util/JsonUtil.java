// Stand-in for the ToBid mediation SDK's JSON helper, com.velrilio.sdk.common.util.JsonUtil.
package com.velrilio.sdk.common.util;

import org.json.JSONObject;

import java.util.Map;

public class JsonUtil {
    public static String mapToJson(Map<String, Object> map) {
        return map == null ? null : new JSONObject(map).toString();
    }
}
