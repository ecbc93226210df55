/*
 * Returns a value chosen by a string key in the first argument, taken from device parameters,
 * common utilities or an init config passed as the second argument. Any failure is logged and
 * gives null.
 */
package com.lantedex.api.util;

import com.lantedex.api.custom.UMTCustomInitConfig;
import com.lantedex.api.bean.MessageBuilder;
import com.lantedex.utils.CommonUtils;
import com.lantedex.utils.log.ErrorLogger;
import com.lantedex.utils.MiscUtils;
import com.lantedex.utils.params.DeviceParams;

public class ChannelUtils {
    public static void call(String str, Object... objArr) {
    }


    public static Object getValue(Object... objArr) {
        try {
            // The key is trimmed, so " dc " matches "dc". A key that matches no case falls through
            // and returns null.
            String key = objArr[0].toString().trim();
            switch (key) {
                case "dc":
                    // "dc" expects a String and "appKey" expects a UMTCustomInitConfig in
                    // objArr[1]. A wrong type throws ClassCastException and yields null.
                    return CommonUtils.toDc((String) objArr[1]);
                case "itm":
                    return MiscUtils.getItm();
                case "appKey":
                     return ((UMTCustomInitConfig) objArr[1]).getAdnAppKey();
                case "connect_type":
                    return DeviceParams.getConnectType();
                case "phone_type":
                    return DeviceParams.getPhoneType();
            }
        } catch (Throwable e) {
            // An empty array, a null first element and a bad cast all end here, and the method
            // returns null.
            ErrorLogger.error(MessageBuilder.create("getValue error: ").append(e.getMessage()).toString());
        }

        return null;
    }
}
