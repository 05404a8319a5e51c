/*
 * Creates the Handler that BradaZaSDKJNIHelper posts to, gives it and this activity to the helper
 * in onCreate, and then starts SDK initialization. The Handler is built with the no-argument
 * constructor while the activity is being constructed, so it binds to the main thread's Looper.
 * Every request the helper posts, from any thread, is therefore carried out on the main thread,
 * one at a time in queue order. The dispatch code reads each argument back from the message's
 * Bundle by the key the helper wrote. It then calls the matching BradaZaSDKAccessInterface method,
 * passing this activity as the first argument.
 */
package com.brinelia.bradaza.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import cocos2dxapp.bradaza.bw.com.cocos2dx.R;

/**
 * Hosts the handler that carries out requests posted by BradaZaSDKJNIHelper, and forwards every
 * lifecycle callback to the SDK singleton.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Created in a field initializer, which runs on the thread constructing the activity, so
     * messages are handled on that thread's Looper.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(android.os.Message msg) {
            // dispatchMessage is overridden instead of handleMessage; super runs first, so a
            // message's callback, or else handleMessage (a no-op here), is executed before the
            // branches below.
            super.dispatchMessage(msg);
            // getData never returns null: for messages sent without a Bundle, such as UPLOADFILE
            // or SDK_USERCENTER, it creates an empty one. Missing keys read as null for strings
            // and 0 for numbers.
            Bundle bundle = msg.getData();
            // The codes are tested in turn; a what value matching no branch falls through and is
            // dropped without any call.
            if (msg.what == BradaZaSDKJNIHelper.SDK_LOGIN) {
                String loginType = bundle.getString("loginType");
                BradaZaSDKAccessInterface.getInstance().SDK_Login(MainActivity.this, loginType);
            } else if (msg.what == BradaZaSDKJNIHelper.SDK_PAY) {
                String payType = bundle.getString("payType");
                // The helper stored payMoney with putInt, so getInt returns it; were the key
                // absent this would be 0 and SDK_Pay would still be called.
                int payMoney = bundle.getInt("payMoney");
                String productName = bundle.getString("productName");
                String productId = bundle.getString("productId");
                String extra = bundle.getString("extra");
                String gameUserInfoJson = bundle.getString("gameUserInfoJson");
                BradaZaSDKAccessInterface.getInstance().SDK_Pay(MainActivity.this, payType, payMoney,
                        productName, productId, extra, gameUserInfoJson);
            } else if (msg.what == BradaZaSDKJNIHelper.SDK_GAMEROLELOGIN) {
                String gameRoleData = bundle.getString("gameRoleData");
                // gameRoleData is handed on unparsed, exactly as the helper received it.
                BradaZaSDKAccessInterface.getInstance().SDK_GameRoleLogin(MainActivity.this, gameRoleData);
            } else if (msg.what == BradaZaSDKJNIHelper.SDK_SUBMITEXTENDDATA) {
                String type = bundle.getString("type");
                String gameRoleData = bundle.getString("gameRoleData");
                BradaZaSDKAccessInterface.getInstance().SDK_SubmitExtendData(MainActivity.this, type, gameRoleData);
            } else if (msg.what == BradaZaSDKJNIHelper.SDK_LOGOUT) {
                String gameUserInfoJson = bundle.getString("gameUserInfoJson");
                BradaZaSDKAccessInterface.getInstance().SDK_Logout(MainActivity.this, gameUserInfoJson);
            } else if (msg.what == BradaZaSDKJNIHelper.SDK_EXIT) {
                String gameUserInfoJson = bundle.getString("gameUserInfoJson");
                // Uses the same key as logout; only msg.what separates the two calls.
                BradaZaSDKAccessInterface.getInstance().SDK_GameExit(MainActivity.this, gameUserInfoJson);
            }else if (msg.what == BradaZaSDKJNIHelper.SDK_GAMESENDEVENT) {
                String eventId = bundle.getString("eventId");
                String eventType = bundle.getString("eventType");
                String eventData = bundle.getString("eventData");
                int roleLevel = bundle.getInt("roleLevel");
                int vipLevel = bundle.getInt("vipLevel");
                // The Bundle's two ints are read after the strings, but they are passed last,
                // matching the helper's parameter order.
                BradaZaSDKAccessInterface.getInstance().SDK_GameSendEvent(MainActivity.this,
                        eventId, eventType, eventData, roleLevel, vipLevel);
            }else if (msg.what == BradaZaSDKJNIHelper.SDK_GAMECHECKIN) {
                String checkLabel = bundle.getString("checkLabel");
                int checkDays = bundle.getInt("checkDays");
                int roleLevel = bundle.getInt("roleLevel");
                int vipLevel = bundle.getInt("vipLevel");
                BradaZaSDKAccessInterface.getInstance().SDK_GameCheckIn(MainActivity.this,
                        checkLabel, checkDays, roleLevel, vipLevel);
            }else if (msg.what == BradaZaSDKJNIHelper.SDK_GAMECAMPAIGN) {
                String action = bundle.getString("action");
                String campaign = bundle.getString("campaign");
                String campaignMode = bundle.getString("campaignMode");
                int roleLevel = bundle.getInt("roleLevel");
                int vipLevel = bundle.getInt("vipLevel");
                BradaZaSDKAccessInterface.getInstance().SDK_GameCampaign(MainActivity.this,
                        action, campaign, campaignMode, roleLevel, vipLevel);
            }else if (msg.what == BradaZaSDKJNIHelper.SDK_GAMEMISSION) {
                String action = bundle.getString("action");
                String missionId = bundle.getString("missionId");
                String reason = bundle.getString("reason");
                int payMoney = bundle.getInt("payMoney");
                String currencyType = bundle.getString("currencyType");
                int roleLevel = bundle.getInt("roleLevel");
                int vipLevel = bundle.getInt("vipLevel");
                BradaZaSDKAccessInterface.getInstance().SDK_GameMission(MainActivity.this,
                        action, missionId, reason, payMoney, currencyType, roleLevel, vipLevel);
            }else if (msg.what == BradaZaSDKJNIHelper.SENDITEM) {
                String action = bundle.getString("action");
                String item = bundle.getString("item");
                // getLong and getDouble match the putLong and putDouble used by sendItem; a
                // mismatched getter would return 0 instead of the stored value.
                long itemNumber = bundle.getLong("itemNumber");
                double price = bundle.getDouble("price");
                String missionId = bundle.getString("missionId");
                int trueCurrency = bundle.getInt("trueCurrency");
                int roleLevel = bundle.getInt("roleLevel");
                int vipLevel = bundle.getInt("vipLevel");
                BradaZaSDKAccessInterface.getInstance().sendItem(MainActivity.this, action, item,
                        itemNumber, price, missionId, trueCurrency, roleLevel, vipLevel);
            }else if (msg.what == BradaZaSDKJNIHelper.SENDVIRTUALCURRENCY) {
                long currencyAmount = bundle.getLong("currencyAmount");
                String reason = bundle.getString("reason");
                int roleLevel = bundle.getInt("roleLevel");
                int vipLevel = bundle.getInt("vipLevel");
                BradaZaSDKAccessInterface.getInstance().sendVirtualCurrency(MainActivity.this, currencyAmount, reason, roleLevel, vipLevel);
            }else if (msg.what == BradaZaSDKJNIHelper.UPLOADFILE) {
                // Nothing is read from the empty Bundle; the request carries only its code.
                BradaZaSDKAccessInterface.getInstance().uploadFile(MainActivity.this);
            } else if (msg.what == BradaZaSDKJNIHelper.CHECKPICTRUE) {
                String roleIds = bundle.getString("roleIds");
                BradaZaSDKAccessInterface.getInstance().checkPictrue(MainActivity.this, roleIds);
            } else if (msg.what == BradaZaSDKJNIHelper.GETGAMESERVERLIST) {
                BradaZaSDKAccessInterface.getInstance().getGameServerList(MainActivity.this);
            } else if (msg.what == BradaZaSDKJNIHelper.SHARE) {
                String targetUrl = bundle.getString("targetUrl");
                String imagePath = bundle.getString("imagePath");
                String title = bundle.getString("title");
                String description = bundle.getString("description");
                String extInfo = bundle.getString("extInfo");
                BradaZaSDKAccessInterface.getInstance().share(MainActivity.this, targetUrl, imagePath, title, description, extInfo);
            } else if (msg.what == BradaZaSDKJNIHelper.SDK_INIT) {
                bundle.getInt("status");
                bundle.getString("message");
                bundle.getString("data");
            }else if (msg.what == BradaZaSDKJNIHelper.SDK_Uid_Login) {
                String gameChannelType = bundle.getString("gameChannelType");
                String userId = bundle.getString("userId");
                String userName = bundle.getString("userName");
                String loginJsonExtra = bundle.getString("loginJsonExtra");
                // Uid login goes to startLoginUid, not to SDK_Login, with the four strings in the
                // order the helper wrote them.
                BradaZaSDKAccessInterface.getInstance().startLoginUid(MainActivity.this,gameChannelType, userId, userName, loginJsonExtra);
            }else if (msg.what == BradaZaSDKJNIHelper.SHOWQUESTIONNAIRE) {
                BradaZaSDKAccessInterface.getInstance().showQuestionnaire(MainActivity.this);
            }else if (msg.what == BradaZaSDKJNIHelper.ACTIVITYCODE) {
                String activityCode = bundle.getString("activityCode");
                BradaZaSDKAccessInterface.getInstance().activityCode(MainActivity.this,activityCode);
            }else if (msg.what == BradaZaSDKJNIHelper.SDK_USERCENTER) {
                BradaZaSDKAccessInterface.getInstance().userCenter(MainActivity.this);
            }
        };
    };

    // Used to load the 'native-lib' library on application startup.
    static {
        // Runs when the class is initialized, before onCreate, so the native methods declared in
        // BradaZaSDKJNIHelper can resolve against this library.
        System.loadLibrary("native-lib");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Wiring the helper first means any request method called from here on finds mHandler set.
        BradaZaSDKJNIHelper.init(mHandler, this);
        // 初始化SDK
        BradaZaSDKAccessInterface.getInstance().SDK_Init(this);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Here and in the callbacks below, except onDestroy, super runs first and the SDK second,
        // so the SDK sees each state after the framework has applied it.
        BradaZaSDKAccessInterface.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        BradaZaSDKAccessInterface.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BradaZaSDKAccessInterface.getInstance().onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        BradaZaSDKAccessInterface.getInstance().onStop(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BradaZaSDKAccessInterface.getInstance().onPause(this);
    }

    @Override
    protected void onDestroy() {
        // The order is reversed here: the SDK's onDestroy runs before super.onDestroy, while the
        // activity has not yet finished its own teardown.
        BradaZaSDKAccessInterface.getInstance().onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent goes to the SDK together with this activity; getIntent() still returns
        // the old intent unless setIntent is called.
        BradaZaSDKAccessInterface.getInstance().onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode, resultCode and data are passed on unchanged, after the framework's own
        // handling.
        BradaZaSDKAccessInterface.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The same arrays are forwarded as given; grantResults[i] is the result for
        // permissions[i].
        BradaZaSDKAccessInterface.getInstance().onRequestPermissionsResult(this, requestCode,
                permissions, grantResults);
    }
}
