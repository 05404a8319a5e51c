/*
 * Copies a role report from JSON into the GCGlobalGame singleton, then passes the action and the
 * full JSON text to every channel registered in GCGlobalConfig. Most fields are applied only when
 * present and non-empty, so absent fields keep their earlier global values; roleCTime is the
 * exception and resets to 0.
 */
package com.bradaza.gcframework.controller;

import android.os.Build;
import android.support.annotation.RequiresApi;

import com.bradaza.gcframework.GCChannelBaseAccess;
import com.bradaza.gcframework.config.FrameworkConstants;
import com.bradaza.gcframework.global.GCGlobalConfig;
import com.bradaza.gcframework.global.GCGlobalGame;
import com.bradaza.gcframework.utils.GCLogUtil;
import com.bradaza.gcframework.utils.JsonUtil;
import com.google.gson.JsonObject;

import java.util.Map;

public class GCGameUserController
{

    /**
     * Does nothing when JsonUtil.isNotEmpty rejects the object, so no channel gets a report in
     * that case.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void flushGameUserInfo(JsonObject jsonObject)
    {
        if (JsonUtil.isNotEmpty(jsonObject))
        {
            // The action key is required: Gson's get returns null for a missing key, and
            // getAsString then fails before any field is stored.
            String roleReportType = jsonObject.get(FrameworkConstants.actionKey).getAsString();
            GCLogUtil.log("gameRole type:"+roleReportType,"gameRole json:"+jsonObject.toString());

            if (jsonObject.has("roleId")
                    && !jsonObject.get("roleId").getAsString().isEmpty())
            {
                GCGlobalGame.getInstance().setRoleId(jsonObject.get("roleId").getAsString());
            }
            
            if (jsonObject.has("roleName")
                    && !jsonObject.get("roleName").getAsString().isEmpty()) 
            {
                GCGlobalGame.getInstance().setRoleName(jsonObject.get("roleName").getAsString());
            }
            
            // The emptiness test reads the value as a string, so userLevel may arrive as 12 or
            // "12"; getAsInt accepts both.
            if (jsonObject.has("userLevel") 
                    && !jsonObject.get("userLevel").getAsString().isEmpty()) 
            {
                GCGlobalGame.getInstance().setUserLevel(jsonObject.get("userLevel").getAsInt());
            }
            
            if (jsonObject.has("gameServerId")
                    && !jsonObject.get("gameServerId").getAsString().isEmpty()) 
            {
                GCGlobalGame.getInstance().setGameServerId(jsonObject.get("gameServerId").getAsString());
            }
            
            if (jsonObject.has("gameServerName")
                    && !jsonObject.get("gameServerName").getAsString().isEmpty()) 
            {
                GCGlobalGame.getInstance().setGameServerName(jsonObject.get("gameServerName").getAsString());
            }
            
            if (jsonObject.has("balance")
                    && !jsonObject.get("balance").getAsString().isEmpty()) 
            {
                GCGlobalGame.getInstance().setBalance(jsonObject.get("balance").getAsString());
            }

            // Unlike the fields above, partyName and vipLevel are stored whenever the key exists,
            // even if the value is empty.
            if (jsonObject.has("partyName"))
            {
                GCGlobalGame.getInstance().setPartyName(jsonObject.get("partyName").getAsString());
            }

            if (jsonObject.has("vipLevel")) 
            {
                GCGlobalGame.getInstance().setVipLevel(jsonObject.get("vipLevel").getAsInt());
            }
            
            // Only a positive time is kept. A missing, zero or negative roleCTime sets it to 0L,
            // for example -5 becomes 0.
            if (jsonObject.has("roleCTime") && jsonObject.get("roleCTime").getAsLong() > 0)
            {
                GCGlobalGame.getInstance().setRoleCTime(jsonObject.get("roleCTime").getAsLong());
            } 
            else
            {
                GCGlobalGame.getInstance().setRoleCTime(0L);
            }

            if (jsonObject.has("userGroupLabel"))
            {
                GCGlobalGame.getInstance().setUserGroupLabel(jsonObject.get("userGroupLabel").getAsString());
            }
         
            // 将角色数据提交给各个渠道
            Map<String,GCChannelBaseAccess> gcChannelBaseAccessMap = GCGlobalConfig.getInstance().getGCChannelBaseAccessList();
            
            if(gcChannelBaseAccessMap.entrySet() != null)
            {
                // Each channel receives the unmodified JSON, including fields that were skipped
                // above; the call order follows the map's iteration order.
                for(Map.Entry<String, GCChannelBaseAccess> entry: gcChannelBaseAccessMap.entrySet())
                {
                    entry.getValue().channelSubmitExtendData(roleReportType, jsonObject.toString());
                }
            }
        }

    }
}
