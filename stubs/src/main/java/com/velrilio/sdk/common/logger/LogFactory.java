// Stand-in for the ToBid mediation SDK's logger, com.velrilio.sdk.common.logger.LogFactory (to android.util.Log).
package com.velrilio.sdk.common.logger;

import android.util.Log;

import java.util.function.Supplier;

public class LogFactory {
    public static class Logger {
        public void i(String tag, Supplier<String> message) {
            Log.i(tag, message.get());
        }

        public void d(String tag, Supplier<String> message) {
            if (isDebug()) Log.d(tag, message.get());
        }

        public boolean isDebug() {
            return false;
        }
    }

    private static final Logger LOGGER = new Logger();

    public static Logger getLogger() {
        return LOGGER;
    }
}
