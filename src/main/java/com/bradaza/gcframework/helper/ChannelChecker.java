/*
 * Reports whether the first channel in the global channel config has a matching access class on
 * the classpath. isChannelAvailable first requires the init properties resource to load, then
 * reads the comma-separated "channelList" string from GCGlobalConfig. It formats the first entry
 * into a class name and tries to load it, and any failed step leaves the result false.
 */
package com.bradaza.gcframework.helper;

import com.bradaza.gcframework.config.FrameworkConstants;
import com.bradaza.gcframework.global.GCGlobalConfig;
import com.bradaza.gcframework.utils.GCLogUtil;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ChannelChecker {
    public ChannelChecker() {

    }

    public boolean isChannelAvailable() {
        boolean result = false;

        // The do/while(false) block lets each failed check break straight to the single return
        // with result still false.
        do {
            if (!loadProperties()) {
                break;
            }

            GCGlobalConfig config = GCGlobalConfig.getInstance();
            JsonObject channelConfig = config.getChannelConfig();
            String channelStr = channelConfig.get("channelList").getAsString();
            String[] channelArray = channelStr.split(",");
            // split drops trailing empty strings, so a value such as "," gives length 0 here,
            // while an empty value gives one empty name and goes on.
            if (channelArray.length <= 0) {
                break;
            }

            // 只检查第一个渠道
            String channelName = channelArray[0];

            String channelAccessClassName = String.format(FrameworkConstants.channelAccessClassFormat, channelName);
            try {
                // The class is only loaded, never instantiated; a ClassNotFoundException is logged
                // and leaves result false.
                Class.forName(channelAccessClassName);
                result = true;
            } catch (ClassNotFoundException e) {
                GCLogUtil.e(new Object[]{FrameworkConstants.frameworkName, e});
            }
        } while (false);

        return result;
    }

    /**
     * Only success is reported, since the Properties object stays local; a missing resource yields
     * a null stream, load throws NullPointerException and the generic branch returns false.
     */
    private boolean loadProperties() {
        boolean result = true;

        Properties initProp = new Properties();
        try {
            try (InputStream in = getClass().getResourceAsStream(FrameworkConstants.initPropPath)) {
                initProp.load(in);
            }
        } catch (IOException e) {
            result = false;
        } catch (Exception e) {
            result = false;
        }

        return result;
    }
}
