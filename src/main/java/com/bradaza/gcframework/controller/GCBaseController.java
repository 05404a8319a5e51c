/*
 * Base class for the controllers, holding a lazily created shared instance and the
 * request-parameter builder the controllers start from. makePublicParams signs each request with
 * makeSign. It also stamps the platform, SDK and game versions, game and channel ids, session id
 * and current client time.
 */
package com.bradaza.gcframework.controller;

import android.os.Build;
import android.support.annotation.RequiresApi;

import com.bradaza.gcframework.config.FrameworkConstants;
import com.bradaza.gcframework.global.GCGlobalConfig;
import com.bradaza.gcframework.global.GCGlobalGame;
import com.bradaza.gcframework.utils.HashUtil;
import com.bradaza.gcframework.utils.TimeUtil;
import com.google.gson.JsonObject;

@RequiresApi(api = Build.VERSION_CODES.KITKAT)

public class GCBaseController {
    private static GCBaseController instance = null;

    GCBaseController() {
    }
    private  String errorMsg = "";
    private java.lang.Boolean isCanRun = true;

    /**
     * Lazy singleton; because the method itself is synchronized, only one thread at a time reaches
     * the inner check.
     */
    public static synchronized GCBaseController getInstance() {

        if (instance == null) {
            synchronized (GCBaseController.class) {
                if (instance == null) {
                    instance = new GCBaseController();
                }
            }
        }
        return instance;
    }

    public void controllerInit() {

    }

    /**
     * The sign is the lowercased hash of the gameId followed by the lowercased hash of the game
     * key, so it changes only when either value changes, not per request.
     */
    public String makeSign() {
        String combineSign = GCGlobalConfig.getInstance().getGameId() + HashUtil.hash(GCGlobalConfig.getInstance().getGameKey()).toLowerCase();

        return HashUtil.hash(combineSign).toLowerCase();
    }

    public JsonObject makePublicParams() {
        // A new object is built on each call; callers add or overwrite keys on it, as the avatar
        // controller does with gameId and platform.
        JsonObject paramsJson = new JsonObject();
        String sign = makeSign();
        paramsJson.addProperty("platform", FrameworkConstants.platformAndroid);
        paramsJson.addProperty("gcSdk_Lite_Version",FrameworkConstants.sdkVersion);
        paramsJson.addProperty("gameId", GCGlobalConfig.getInstance().getGameId());
        paramsJson.addProperty("channelId", GCGlobalConfig.getInstance().getChannelId());
        paramsJson.addProperty("sign", sign);
        paramsJson.addProperty("gameVersion", GCGlobalGame.getInstance().getGameVersion());
        paramsJson.addProperty("gcSessionId", GCGlobalConfig.getInstance().getGcSessionId());
        paramsJson.addProperty("optime_client", TimeUtil.getCurrentTime());
        return paramsJson;
    }


}
