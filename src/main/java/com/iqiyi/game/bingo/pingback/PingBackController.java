package com.iqiyi.game.bingo.pingback;

import android.content.Context;

import java.util.HashMap;

/**
 * The crash ping-back: one GET with the crash parameters, sent off the crashing thread; kept on
 * disk by BingoPingBack when it cannot be sent.
 */
public class PingBackController {
    private static PingBackController instance = null;

    public static synchronized PingBackController getInstance() {
        if (instance == null) {
            instance = new PingBackController();
        }
        return instance;
    }

    /**
     * Null context or params are dropped silently. Otherwise the caller blocks up to 3 s while
     * BingoPingBack sends.
     */
    public void crashPingback(Context context, HashMap<String, String> params) {
        if (context == null || params == null) {
            return;
        }
        BingoPingBack.getInstance().send(context, params);
    }
}
