package com.bradaza.android.thirdparty;

/**
 * support TalkingData SDK
 */

public class BWTalkingData {
    /**
     * Null until getInstance is first called.
     */
    private static BWTalkingData instance = null;

    /**
     * Created lazily on the first call. Every later call returns that same instance, so settings
     * made through it are shared by all callers.
     */
    public static BWTalkingData getInstance() {
        if (instance == null) {
            instance = new BWTalkingData();
        }
        return instance;
    }

    /**
     * set account id
     * @param account account id
     */
    public void setAccount(String account) {

    }

    /**
     * set account type
     * @param type type
     */
    public void setAccountType(int type) {

    }

    /**
     * set account name
     * @param name name
     */
    public void setAccountName(String name) {

    }

    /**
     * set level
     * @param level level
     */
    public void setLevel(int level) {

    }

    /**
     * set game server
     * @param server server
     */
    public void setGameServer(String server) {

    }

    public void onChargeRequest(String orderId, String item, double amount, String currencyType, double virtualCurrencyAmount, String paymentType) {

    }

    public void onChargeSuccess(String orderId) {

    }

    public void onReward(double virtualCurrencyAmount, String reason) {

    }

    public void onPurchase(String item, int itemNumber, double price) {

    }

    public void onUse(String item, int itemNumber) {

    }

    public void onMissionBegin(String missionId) {

    }

    public void onMissionCompleted(String missionId) {

    }

    public void onMissionFailed(String missionId, String cause) {

    }

    public void OnEvent(String eventId, String eventLabel) {

    }
}
