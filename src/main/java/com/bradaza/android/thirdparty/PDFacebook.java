/*
 * Keeps user-session fields, reads launch-URI parameters and fetches profile pictures for the
 * native layer, while most other public methods are empty or return fixed values.
 * requestProfilePic and BW_requestProfilePic download an image through a URLConnection whose
 * getInputStream blocks on network I/O, decode it, and drop any bitmap whose rows are not exactly
 * 4 bytes per pixel. If that fails, they fall back to the bundled profilepicdefault.png asset,
 * copy the pixels into a byte array and hand it to an AssetCallback with the width and height.
 * checkForNotificationsWallpost reads the activity's launch URI and, when it contains
 * action=stream, pulls out the ut parameter through getUrlParam.
 */
package com.bradaza.android.thirdparty;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.bradaza.android.core.PDMainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class PDFacebook {
    private final String TAG = "#PDFacebook4";

    private PDMainActivity mActivity;
    private Context mContext;
    private String mToken;
    private String mUserId;
    private String mUserName;
    private String mUserFirstName;
    private List<JSONObject> friends = null;
    private String mCurrentRequestId = "";
    private String mRefUrl = "";
    private int mNumFriends = -1;
    List<String> permissionNeeds = null;
    private final String userFields = "id, name, first_name, last_name, picture.width(128).height(128)";
    private float th = 0.0F;
    private String mAppId;
    /**
     * Reported as 1 or 0 by FBADS_IsAdFinished and FBADS_IsAdReady; both start false.
     */
    private boolean mAdIsFinished;
    private boolean mAdIsReady;

    // 回調函數（用來獲取圖片數據會用到）
    public interface AssetCallback {
        /**
         * Receives raw pixel bytes, 4 per pixel with no row padding, so the array length equals
         * image_width * image_height * 4.
         */
        void  JNIStoreImageData(byte[] image_data, int image_width, int image_height);
    }

    public PDFacebook(Context context, PDMainActivity activity) {

        mContext = context;
        mActivity = activity;

        // Ads are initialised with an empty app id at construction.
        FBADS_Init("");
    }

    private class RequestRunnable implements Runnable
    {
        private Bundle params;

        public RequestRunnable(Bundle p)
        {
            params = p;
        }

        public void run()
        {
        }
    }

    // Login到Facebook，只有facebook sdk才需要
    public void login() {
    }

    // Logout出Facebook，只有facebook sdk才需要
    public void logout() {
        // After logout the four identity getters return null.
        mToken = null;
        mUserId = null;
        mUserName = null;
        mUserFirstName = null;
    }

    // 判斷FB活動狀態，只有facebook sdk才需要
    public int isActive() {
        return 0;
    }

    // Refresh Facebook accesstoken，只有facebook sdk才需要
    public void refreshToken() {
    }

    // 獲取token
    public String getToken() {
        return mToken;
    }

    // 讀取登入資訊，只有facebook sdk才需要
    public void loadDetails() {
    }

    // 獲取用戶名稱，只有facebook sdk才需要
    public String getUserName() {
        return mUserName;
    }

    // 獲取用戶名字，只有facebook sdk才需要
    public String getUserFirstName() {
        return mUserFirstName;
    }

    // 獲取用戶ID，只有facebook sdk才需要
    public String getUserId() {
        return mUserId;
    }

    // 請求添加權限，只有facebook sdk才需要
    public void requestPermission(String permission) {

    }

    // 判斷權限狀態，只有facebook sdk才需要
    public boolean isPermissionGranted(String permission)
    {
        return false;
    }

    // 刷新Facebook的權限資訊，只有facebook sdk才需要
    public void refreshPermissions() {
    }

    // 測試用
    public void makeRequestTest() {
    }

    // 獲取現在RequestId，只有facebook sdk才需要
    public String getCurrentRequestId() {
        return mCurrentRequestId;
    }

    // 從url裡面搶資料，只有facebook sdk才需要
    private String getUrlParam(String param, String url) {
        String urlParam = "";

        int indexStart = url.indexOf("&" + param + "=");

        // A "?param=" match is only tried when no "&param=" is present.
        if (indexStart == -1)
        {
            indexStart = url.indexOf("?" + param + "=");
        }

        if (indexStart != -1)
        {
            // Skipping the leading '&' or '?' makes subUrl start with the parameter name, so its
            // first '=' belongs to this parameter.
            String subUrl = url.substring(indexStart+1);
            int indexEqual = subUrl.indexOf("=");

            if (indexEqual != -1)
            {
                // The value runs up to the next '&', or to the end of the string when the
                // parameter comes last.
                int indexEnd = subUrl.indexOf("&");

                if (indexEnd == -1) indexEnd = subUrl.length();
                urlParam = subUrl.substring(indexEqual+1, indexEnd);
            }
        }

        return urlParam;
    }

    // 獲取url資料，只有facebook sdk才需要
    public String checkForNotificationsWallpost()
    {
        String referrer = "";

        // The result is used without a null check, so getLaunchUri must not return null.
        String url = mActivity.getLaunchUri();

        // action=stream 代表是由wallpost點擊分享連結

        if (url.indexOf("action=stream") != -1)
        {
            referrer = getUrlParam("ut", url);
        }

        return referrer;
    }

    // 獲取通知，只有facebook sdk才需要
    public int checkForNotificationsNotif() {
        return 0;
    }

    // 邀請Facebook好友
    public void requestInvitableFriends() {
    }

    // 追踨事件，只有talking data才需要
    public void trackEvent(String event) {
    }

    // 獲取friends數量，只有facebook sdk才需要
    public int getNumFriends() {
        return 0;
    }

    // 獲取Friend資料
    public String getFriendData(int id, int type) {
        return null;
    }

    // 獲取頭貼
    public void requestProfilePic(String profileRef, final AssetCallback callback) {
        ByteBuffer buffer = null ;
        int dataSize = 0 ;

        URL imageUrl ;
        Bitmap imageBmp = null ;
        try {
            // A reference starting with "https:" is used as the full URL, and anything else is
            // treated as an id and placed into a graph picture URL that asks for 128×128; a null
            // profileRef throws at indexOf.
            if (   (profileRef.indexOf("https:") == 0) ) {
                imageUrl = new URL(profileRef);
            }
            else { // 會從 graph.facebook.com request profile pic
                imageUrl = new URL("https://graph.facebook.com/" + profileRef + "/picture?type=large&width=128&height=128");
            }
        }
        catch (MalformedURLException e) {
            // A malformed URL returns without calling the callback.
            e.getMessage() ;
            return ;
        }
        try	{
            URLConnection conn = imageUrl.openConnection() ;
            conn.addRequestProperty("User-Agent", "Mozilla");
            InputStream connStream = conn.getInputStream();
            imageBmp = BitmapFactory.decodeStream(connStream);
            connStream.close();

            // 不是 width*height*4 的圖片就捨棄
            if (imageBmp != null) {
                // Example: a 128×128 bitmap with rowBytes 512 passes (65536 = 65536), while a
                // 2-bytes-per-pixel bitmap with rowBytes 256 gives 32768 and is discarded.
                if (imageBmp.getWidth() * imageBmp.getHeight() * 4 != imageBmp.getRowBytes() * imageBmp.getHeight())
                    imageBmp = null ;
            }
            // If profile pic failed, load the default profile pic here
            if (imageBmp == null) {
                AssetManager assets = mActivity.getAssets();
                InputStream inputStream = null;
                // A failure to open or decode the default asset is ignored; imageBmp stays null
                // and the final check returns without a callback.
                try {
                    inputStream = assets.open("profilepicdefault.png");
                    imageBmp = BitmapFactory.decodeStream(inputStream);
                    inputStream.close() ;
                } catch (IOException e) {

                }
            }

            if (imageBmp != null) {
                // The buffer is sized to rowBytes * height, which is exactly what
                // copyPixelsToBuffer writes.
                dataSize = imageBmp.getRowBytes() * imageBmp.getHeight();
                buffer = ByteBuffer.allocate(dataSize);
                imageBmp.copyPixelsToBuffer(buffer);
            }
        }
        catch (IOException e) {
            // A network or stream error returns without calling the callback and without trying
            // the default asset.
            e.getMessage() ;
            return ;
        }

        // prevent the error accurs when bitmap data valid, but the bitmap is null
        if ( (imageBmp == null) ||	(dataSize != imageBmp.getWidth() * 4 * imageBmp.getHeight()) ){
            return ;
        }

        // The callback runs on the calling thread, after the blocking download has finished.
        callback.JNIStoreImageData(buffer.array(), imageBmp.getWidth(), imageBmp.getHeight());
    }

    /**
     * Works like requestProfilePic, except that profileRef is always parsed as a full URL in both
     * branches and connect is called before the stream is read.
     */
    public void BW_requestProfilePic(String profileRef, final AssetCallback callback) {
        ByteBuffer buffer = null ;
        int dataSize = 0 ;

        URL imageUrl ;
        Bitmap imageBmp = null ;
        try {
            if (   (profileRef.indexOf("http:") == 0) ) {
                imageUrl = new URL(profileRef);
            }
            else {
                imageUrl = new URL(profileRef);
            }
        }
        catch (MalformedURLException e) {
            e.getMessage() ;
            return ;
        }
        try	{
            URLConnection conn = imageUrl.openConnection() ;
            conn.addRequestProperty("User-Agent", "Mozilla");
            conn.connect();
            InputStream connStream = conn.getInputStream();
            imageBmp = BitmapFactory.decodeStream(connStream);
            connStream.close();


            // 不是 width*height*4 的圖片就捨棄
            if (imageBmp != null) {
                if (imageBmp.getWidth() * imageBmp.getHeight() * 4 != imageBmp.getRowBytes() * imageBmp.getHeight())
                    imageBmp = null ;
            }
            // If profile pic failed, load the default profile pic here
            if (imageBmp == null) {
                AssetManager assets = mActivity.getAssets();
                InputStream inputStream = null;
                try {
                    inputStream = assets.open("profilepicdefault.png");
                    imageBmp = BitmapFactory.decodeStream(inputStream);
                    inputStream.close() ;
                } catch (IOException e) {

                }
            }

            if (imageBmp != null) {
                dataSize = imageBmp.getRowBytes() * imageBmp.getHeight();
                buffer = ByteBuffer.allocate(dataSize);
                imageBmp.copyPixelsToBuffer(buffer);
            }
        }
        catch (IOException e) {
            e.getMessage() ;
            return ;
        }

        // prevent the error accurs when bitmap data valid, but the bitmap is null
        if ( (imageBmp == null) ||	(dataSize != imageBmp.getWidth() * 4 * imageBmp.getHeight()) ){
            return ;
        }

        callback.JNIStoreImageData(buffer.array(), imageBmp.getWidth(), imageBmp.getHeight());
    }

    // 進行請求，只有facebook sdk才需要
    public void makeRequest(String graphPath, String httpMethod, String callbackName) {
    }

    /**
     * Returns null when the asset cannot be opened; decodeStream returns null when the data is not
     * a decodable image.
     */
    public static Bitmap getBitmapFromAsset(Context context, String assetName)
    {
        AssetManager assetManager = context.getAssets();

        InputStream inputStream = null;
        try {
            inputStream = assetManager.open(assetName);
        } catch (IOException e) {
            return null;
        }
        return BitmapFactory.decodeStream(inputStream);
    }

    private static LinearLayout gameWidgets = null;

    // 取得需要使用到的全部權限，只有facebook sdk才需要
    private List<String> getRequiredPermissions() {
        // A fixed list of two permission names.
        return Arrays.asList("public_profile", "user_friends");
    }


    // 獲取URL，只有facebook sdk才需要
    public String getRefUrl()
    {
        return mRefUrl;
    }

    // 設置URL，只有facebook sdk才需要
    public void setRefUrl(String refUrl) {

    }

    // 當FB呼叫裝置之後要有收回的地方，只有facebook sdk才需要
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

        return false;
    }

    // 廣告
    private void loadInterstitialAd() {

    }

    // 銷毀廣告，只有fb-ad才需要
    public void onDestroy() {

    }

    public void FBADS_Init(String appId) {

    }

    /**
     * Given as an int, 1 or 0, instead of a boolean.
     */
    public int FBADS_IsAdReady() {
        return mAdIsReady ? 1 : 0;
    }

    public void FBADS_ShowAd(int id) {

    }

    public int FBADS_IsAdFinished() {
        return mAdIsFinished ? 1 : 0;
    }

    public void FBADS_StopAd(int id) {

    }

    public void FBADS_PrepareAd() {

    }

    public void FBADS_ShowOfferWall() {

    }

    public void LikeShow(String id, int x, int y) {

    }

    public void LikeHide() {

    }
}
