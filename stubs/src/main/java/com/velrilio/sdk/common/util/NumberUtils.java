// Stand-in for the ToBid mediation SDK's number helper, com.velrilio.sdk.common.util.NumberUtils (0 when unparsable).
package com.velrilio.sdk.common.util;

public class NumberUtils {
    public static int parseInt(Object value) {
        try {
            return value == null ? 0 : (int) Double.parseDouble(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
