/*
 * Implements only the three abstract getters of Logger and checks the interface's default methods:
 * tag sanitizing, info and error logging through android.util.Log, the user agent string and the
 * config switch.
 */
package com.valdanor.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    private static class ModuleLogger implements Logger {
        @Override
        public String getTag() {
            return "papm.report.net";
        }

        @Override
        public String getModuleName() {
            return "report";
        }

        @Override
        public String getAppId() {
            return "app-1";
        }
    }

    @Test
    public void implementationGetsTheDefaultBehaviour() {
        Logger logger = new ModuleLogger();
        ShadowLog.clear();

        logger.info(logger.getSanitizedTag(), "sent");
        logger.error(logger.getSanitizedTag(), "failed", new IllegalStateException("x"));

        // Dots are removed from the tag, so papm.report.net becomes papmreportnet.
        assertEquals("papmreportnet", logger.getSanitizedTag());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("papmreportnet");
        assertEquals(2, logs.size());
        assertEquals(Log.INFO, logs.get(0).type);
        assertEquals("sent", logs.get(0).msg);
        assertEquals(Log.ERROR, logs.get(1).type);
        // The error entry keeps the exception that was passed in.
        assertEquals("x", logs.get(1).throwable.getMessage());
        // The user agent is android, then the manufacturer, model and OS release, joined with
        // slashes.
        assertEquals("android/" + Build.MANUFACTURER + "/" + Build.MODEL + "/" + Build.VERSION.RELEASE,
                logger.getUserAgent());
        assertTrue(logger.isConfigEnabled());
    }
}
