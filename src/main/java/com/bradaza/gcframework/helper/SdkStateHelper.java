package com.bradaza.gcframework.helper;

import com.bradaza.gcframework.global.GCGlobalGame;
import com.bradaza.gcframework.global.GCGlobalUser;
import com.bradaza.gcframework.utils.GCLogUtil;

/**
 * Records a change of the player's state (account and role) in the log.
 */
public class SdkStateHelper {

	public static void notifyStateChanged() {
		// Logs the openid, role id, game server id and level, in that order, as they stand when
		// the call is made.
		GCLogUtil.log("state", GCGlobalUser.getInstance().getGcOpenid(), GCGlobalGame.getInstance().getRoleId(),
				GCGlobalGame.getInstance().getGameServerId(), GCGlobalGame.getInstance().getUserLevel());
	}
}
