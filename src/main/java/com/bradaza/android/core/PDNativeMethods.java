/*
 * Bridges the native game engine loaded from pdandroid and the Android activity that hosts it.
 * Calls from native code arrive at the JAVA_ methods, which read device, locale, network,
 * clipboard and preference data or hand work to the activity's helpers. Those helpers cover the
 * web views, screen capture, server, barcode overlay and permissions, plus the keyboard, message
 * box, sound and file objects this class builds. Results travel back through the native methods,
 * and several helpers receive this object as their callback, so keyboard text, message-box
 * buttons, asset descriptors, file names and image data reach native code directly. Shared state
 * is the owning activity, a cached build-flavor code, a static timer origin and a cached clipboard
 * string.
 */
package com.bradaza.android.core;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.bradaza.android.thirdparty.BWTalkingData;
import com.bradaza.android.thirdparty.PDFacebook;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class PDNativeMethods implements PDFileSystem.AssetCallback, PDFileSystem.SaveCallback,
        PDMessageBox.Callback, PDSoftKeyboard.Callback,
        PDFacebook.AssetCallback
{

    ///////////////////////////////////////////////////////////////////

    private static final String TAG = "#PDNativeMethods";

    /**
     * Class initialization loads the libraries before any native method can be called. A missing
     * gnustl_shared is tolerated and ignored. pdandroid has no catch, so if it fails to load,
     * initialization fails with UnsatisfiedLinkError and the class cannot be used.
     */
    static
    {
        try
        {
            System.loadLibrary("gnustl_shared");
        }
        catch (UnsatisfiedLinkError e)
        {
            ;
        }

        // Loaded second, so any dependency on the shared runtime loaded just above is already in
        // the process.
        System.loadLibrary("pdandroid");
    }

    ///////////////////////////////////////////////////////////////////

    static long nTimeFirst = 0L;

    // INTERFACE

    public void JAVA_Log(String str)
    {
    }

    /**
     * Static counters shared by every instance. AchievementCountFound grows by one on each
     * JAVA_GameCenterTestAchievement call, before the platform check, and nothing shown here
     * resets it.
     */
    static int AchievementCount = 0;
    static int AchievementCountFound = 0;

    /**
     * The identity object owned by the activity supplies the id, so all three JAVA_GetDeviceId
     * variants return the same pId value.
     */
    public String JAVA_GetDeviceId()
    {
        return this.mActivity.getIdentity().pId();
    }

    public String JAVA_GetDeviceIdFa()
    {
        // Called only for its effect on the identity object; its return value is discarded and the
        // result below is the same pId as JAVA_GetDeviceId.
        this.mActivity.getIdentity().aIdfa();
        return this.mActivity.getIdentity().pId();
    }

    public String JAVA_GetDeviceIdFv()
    {
        return this.mActivity.getIdentity().pId();
    }

    public String JAVA_GetDeviceAndroidId()
    {
        // Unlike the pId-based getters, this returns the identity object's separate deviceId
        // value.
        return this.mActivity.getIdentity().deviceId();
    }

    public String JAVA_GetDeviceManufacturer()
    {
        return android.os.Build.MANUFACTURER;
    }

    public void JAVA_SetDeviceId(String devId)
    {
        // Writes into the same private preferences file that JAVA_GetValue reads, so
        // JAVA_GetValue("DEVICE_ID") returns this string afterwards.
        JAVA_StoreValue("DEVICE_ID", devId);
    }

    public void JAVA_GooglePlayEvent(String eventId, int inc)
    {

    }

    public float JAVA_GooglePlayGetPlayerStat(String playerStat)
    {
        return 0.0F;
    }

    public void JAVA_SetAndroidTranslation(String key, String val)
    {
        // Only these two keys are recognised; any other key is ignored without error. A null key
        // throws NullPointerException here.
        if (key.equals("back_button_pressed"))
        {
            this.mActivity.setBackButtonPressedString(val);
        }
        else if (key.equals("video-recoder-finish"))
        {
            // Kept for the toast shown when a screen recording stops in
            // JAVA_ScreenCapture_StopRecording; until this key is set that field is still null.
            videoRecoderFinishString = val;
        }
    }

    /**
     * Static flag set by JAVA_Reboot. Reboot(Context) sets the activity's own RebootFlag instead,
     * which is a different field.
     */
    public static boolean RebootFlag = false;

    /**
     * The result is cached in androidPlatform. The flavor string "google" maps to 0 and "amazon"
     * maps to 1. Any other flavor leaves -1, so the resource lookup runs again on every call. This
     * requires a string resource named app_build_flavor in the app package.
     */
    public int JAVA_GetAndroidPlatform()
    {
        if (androidPlatform == -1)
        {
            int resourceId = this.mActivity.getResources().getIdentifier("app_build_flavor",
                    "string", this.mActivity.getPackageName());
            // getIdentifier returns 0 when the resource is absent, and getString(0) then throws
            // Resources.NotFoundException to the caller.
            String flavor = this.mActivity.getString(resourceId);

            if (flavor != null)
            {
                // The two checks are independent, and a given string can match at most one of
                // them.
                if (flavor.equals("google"))
                {
                    androidPlatform = 0;
                }
                if (flavor.equals("amazon"))
                {
                    androidPlatform = 1;
                }
            }
        }

        return this.androidPlatform;
    }

    /**
     * Type codes: 0 is model, 1 is brand, 2 is the OS release string and 3 is a language-country
     * tag; any other code returns null.
     */
    public String JAVA_GetSysString(int type)
    {
        String str = null;

        if (type == 0)
        {
            str = android.os.Build.MODEL;
        }
        else if (type == 1)
        {
            str = android.os.Build.BRAND;
        }
        else if (type == 2)
        {
            str = android.os.Build.VERSION.RELEASE;
        }
        else if (type == 3)
        {
            String language;
            String country;
            // Greater than 23 means API level 24 or newer, where Configuration.getLocales exists;
            // older devices use the single locale field. Either way the first (primary) locale is
            // used.
            if (android.os.Build.VERSION.SDK_INT > 23)
            {
                language = this.mActivity.getResources().getConfiguration().getLocales().get(0).getLanguage();
                country = this.mActivity.getResources().getConfiguration().getLocales().get(0).getCountry();
            }
            else
            {
                language = this.mActivity.getResources().getConfiguration().locale.getLanguage();
                country = this.mActivity.getResources().getConfiguration().locale.getCountry();
            }
            // Locale.US keeps the format independent of the device locale. Example: language "en"
            // and country "GB" give "en-GB"; a locale with no country gives "en-".
            str = String.format(Locale.US, "%s-%s", language, country);
        }

        return str;
    }

    public int JAVA_GetNetworkReachable()
    {
        // Reachability means only that the system reports an active network. isConnected is not
        // checked, so a network that is still connecting also counts as 1.
        ConnectivityManager cm = (ConnectivityManager)this.mActivity.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (cm.getActiveNetworkInfo() == null)
        {
            return 0;
        }

        return 1;
    }

    /**
     * Returns 1 as soon as any connected network whose type name equals "WIFI", ignoring case, is
     * found; otherwise 0. A null connectivity service also gives 0.
     */
    public int JAVA_NetworkIsWifi()
    {
        ConnectivityManager cm = (ConnectivityManager)this.mActivity.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (cm == null)
        {
            return 0;
        }

        // On API level 21 and later every Network is queried individually; older releases only
        // offer getAllNetworkInfo, which may return null and is guarded.
        if (android.os.Build.VERSION.SDK_INT >= 21)
        {
            for (Network network : cm.getAllNetworks())
            {
                NetworkInfo networkInfo = cm.getNetworkInfo(network);
                if (networkInfo != null)
                {
                    String type = networkInfo.getTypeName();
                    boolean connected = networkInfo.isConnected();
                    if ((type.equalsIgnoreCase("WIFI")) && connected)
                    {
                        return 1;
                    }
                }
            }

            return 0;
        }
        else
        {
            NetworkInfo[] infos = cm.getAllNetworkInfo();
            if (infos != null)
            {
                for (NetworkInfo networkInfo : infos)
                {
                    if (networkInfo != null)
                    {
                        String type = networkInfo.getTypeName();
                        boolean connected = networkInfo.isConnected();
                        if ((type.equalsIgnoreCase("WIFI")) && connected)
                        {
                            return 1;
                        }
                    }
                }
            }
        }

        return 0;
    }

    public void JAVA_ExitRequested()
    {
        // JAVA_ExitRequested, JAVA_ANDROID_Quit and JAVA_GameExit all do the same thing: they
        // finish the host activity.
        this.mActivity.finish();
    }

    public void JAVA_ANDROID_Quit()
    {
        this.mActivity.finish();
    }

    /**
     * Collects the external storage root, the app's internal files directory, the package name and
     * the version code, and pushes them to native code in one JNISaveDirs call.
     */
    public void JAVA_GetDirs()
    {
        String pathSDCard = Environment.getExternalStorageDirectory().getAbsolutePath();
        String dataPath = this.mActivity.getFilesDir().getAbsolutePath();
        String packageName = this.mActivity.getPackageName();

        int versionCode = 0;
        try
        {
            // If the package lookup throws, versionCode stays 0 and the other three values are
            // still delivered.
            versionCode = this.mActivity.getPackageManager().getPackageInfo(
                    this.mActivity.getPackageName(), 0).versionCode;
        }
        catch (Exception e) { }

        JNISaveDirs(versionCode, pathSDCard, dataPath, packageName);
    }

    public String JAVA_GetValue(String key)
    {
        // Preferences live in a private file named after the application package. A missing key
        // returns "", so callers cannot tell an absent key from one stored as "".
        SharedPreferences preferences =
                this.mActivity.getSharedPreferences(this.mActivity.getApplicationContext()
                        .getPackageName(), Context.MODE_PRIVATE);
        String val = preferences.getString(key, "");

        new StringBuilder()
                .append("GetValue ").append(key).append(" = ").append(val);

        return val;
    }

    /**
     * commit() writes to disk synchronously and blocks the caller until the write finishes, so a
     * following JAVA_GetValue sees the new value.
     */
    public void JAVA_StoreValue(String key, String val)
    {
        new StringBuilder()
                .append("StoreValue ").append(key).append(" = ").append(val);

        SharedPreferences.Editor edit =
                this.mActivity.getSharedPreferences(this.mActivity
                        .getApplicationContext().getPackageName(), Context.MODE_PRIVATE).edit();
        edit.putString(key, val);
        edit.commit();
    }

    public String JAVA_GetLaunchUri()
    {
        return this.mActivity.getLaunchUri();
    }

    /**
     * The first call stores the origin in the static nTimeFirst and returns 0. Later calls return
     * nanoseconds since then divided by 1000, i.e. microseconds. Example: 2.5 s later gives
     * 2,500,000.
     */
    public int JAVA_GetMSTimer()
    {
        long nowTime = System.nanoTime();
        if (nTimeFirst == 0L)
        {
            nTimeFirst = nowTime;
        }
        nowTime -= nTimeFirst;
        nowTime /= 1000L;
        // The int cast keeps only values up to 2,147,483,647, roughly 35.8 minutes of
        // microseconds; beyond that the result wraps.
        return (int)nowTime;
    }

    public int JAVA_GetUnixTime()
    {
        // Whole seconds since the Unix epoch, truncated by integer division and then narrowed to
        // int.
        return (int)(System.currentTimeMillis() / 1000L);
    }

    public int JAVA_GetTimeZone()
    {
        TimeZone timeZone = TimeZone.getDefault();
        timeZone.getOffset(1L);
        // getRawOffset is in milliseconds and excludes daylight saving. Example: a zone at
        // UTC+5:30 has 19,800,000 ms and returns 19800 seconds.
        return timeZone.getRawOffset() / 1000;
    }

    /**
     * openInApp == 0 hands the URL to the web view handler. Any other value opens a web view at
     * (0,0) sized to the full display, then sets the cancel-button flag on web view 0.
     */
    public void JAVA_OpenURL(String url, int openInApp)
    {
        if (openInApp == 0)
        {
            this.mActivity.getWebViewHandler().open(url);
        }
        else
        {
            DisplayMetrics dm = new DisplayMetrics();
            // The display metrics give the full-screen width and height in pixels used for the
            // sized web view below.
            this.mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

            this.mActivity.getWebViewController().OpenURL_Sized(url, 0, 0, 0, dm
                    .widthPixels, dm.heightPixels);
            this.mActivity.getWebViewController().SetURL_Flags(0, PDWebViewController.eWEBVIEWFLAG_CANCELBUTTON);
        }
    }

    public int JAVA_GameRestarted()
    {
        return this.mActivity.getGameRestarted();
    }

    /**
     * Starts at 1, so only the two checks below can lower it. A URL matching neither scheme
     * reports 1 without any lookup, and a URL containing both is decided by the second check.
     */
    public int JAVA_CanOpenURL(String url)
    {
        int res = 1;

        if (url.contains("whatsapp://"))
        {
            PackageManager pm = this.mActivity.getPackageManager();
            try
            {
                pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
                res = 1;
            }
            catch (PackageManager.NameNotFoundException e)
            {
                res = 0;
            }
        }

        if (url.contains("fb://"))
        {
            try
            {
                this.mActivity.getPackageManager()
                        .getApplicationInfo("com.facebook.katana", 0);
                res = 1;
            }
            catch (PackageManager.NameNotFoundException e)
            {
                res = 0;
            }
        }

        new StringBuilder()
                .append("JAVA_CanOpenURL ").append(url).append(" =").append(res);

        return res;
    }

    public void JAVA_MarketLaunchAppStore(String gameId)
    {
        this.mActivity.getWebViewHandler().launchAppStore(gameId);
    }

    public void JAVA_FBAppLaunch(String url)
    {
        // Opens the URL with whatever app handles ACTION_VIEW. No ActivityNotFoundException is
        // caught here, so a URL with no handler throws to the caller.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        this.mActivity.startActivity(intent);
    }

    public void JAVA_WhatsAppLaunch(String textWithUrl)
    {
        int textStart = textWithUrl.indexOf("text=") + 5;
        int textLength = textWithUrl.substring(textStart).indexOf("&");
        // With no "&" after the text, the value runs to the end of the string. If "text=" is
        // absent, indexOf gives -1 and the value is taken from index 4 onward.
        if (textLength == -1)
        {
            textWithUrl = textWithUrl.substring(textStart);
        }
        else
        {
            textWithUrl = textWithUrl.substring(textStart, textStart + textLength);
        }

        try
        {
            // Percent-decoding turns "Hi%20there" into "Hi there". If decoding throws, the
            // still-encoded text is sent unchanged.
            textWithUrl = URLDecoder.decode(textWithUrl, "UTF-8");
        }
        catch (Exception e) { }

        Intent sendIntent = new Intent();
        sendIntent.setType("text/plain");
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, textWithUrl);
        // setPackage restricts the plain-text share to that one package. If it is not installed,
        // the ActivityNotFoundException below is ignored and nothing is shown.
        sendIntent.setPackage("com.whatsapp");

        try
        {
            this.mActivity.startActivity(sendIntent);
        } catch (ActivityNotFoundException e) { }
    }

    public void JAVA_KeyboardInit(String text,
                             int h_type,
                             int h_return,
                             int h_caps,
                             int h_autocorrect,
                             int h_lines,
                             int max_len)
    {
        // The keyboard's open takes its arguments in a different order than this method receives
        // them (max_len second, h_type fifth). Changing either signature must keep this mapping.
        this.mSoftKeyboard.open(text, max_len, h_return, h_caps, h_type, h_lines, h_autocorrect);
    }

    public void JAVA_KeyboardClose()
    {
        this.mSoftKeyboard.close();
    }

    public int JAVA_KeyboardCloseState()
    {
        return this.mSoftKeyboard.getInputCloseState() ? 1 : 0;
    }

    public int JAVA_KeyboardRead()
    {
        return this.mSoftKeyboard.read();
    }

    /**
     * Estimates the keyboard height as the decor view's height minus the bottom of the visible
     * window frame. Example: a 2400-pixel view with a visible bottom at 1500 gives 900.
     */
    public void JAVA_KeyboardReadHeight()
    {
        Rect visibleFrame = new Rect();
        View contentView = this.mActivity.getWindow().getDecorView();
        contentView.getRootView().getWindowVisibleDisplayFrame(visibleFrame);
        int visibleBottomHeight = visibleFrame.bottom;
        int rootViewHeight = contentView.getHeight();
        contentView.getWidth();

        int heightKeyboard = rootViewHeight - visibleBottomHeight;
        // The height goes to native code through the activity's native-methods object rather than
        // through this instance directly.
        this.mActivity.getNativeMethods().JNIkeyboardHeight(heightKeyboard);
    }

    public void JAVA_KeyboardSetText(String text)
    {
        this.mSoftKeyboard.setText(text);
    }

    public void JAVA_KeyboardSetEditTextPosition(float x, float y, float w, float h)
    {
        this.mSoftKeyboard.SetEditTextPosition(x, y, w, h);
    }

    /**
     * Called by the soft keyboard, which received this object as its callback in the constructor;
     * it forwards the typed text straight to native code.
     */
    @Override
    public void keyboardReadout(String text)
    {
        keyboardResult(text);
    }

    /**
     * Implemented in pdandroid. Being private, it is reached from Java only through
     * keyboardReadout.
     */
    private native void keyboardResult(String text);

    public native void keyboardReturn();

    public native int getKeyboardExitOnReturn();

    public native int getKeyboardTextColour();

    public native float getKeyboardTextSize();

    public native void JNIkeyboardHeight(int height);

    public void JAVA_MessageBox(String title, String msg, String btn1, String btn2)
    {
        this.mMessageBox.show(title, msg, btn1, btn2);
    }

    /**
     * Called by the message box built in the constructor; it passes the pressed button's id to
     * native code unchanged.
     */
    @Override
    public void messageResult(int buttonId)
    {
        messageBoxResult(buttonId);
    }

    private native void messageBoxResult(int buttonId);

    public void JAVA_SendEmail(String subject, String body, String address)
    {
        PDEmail.send(this.mActivity, subject, body, address);
    }

    public void JAVA_Facebooklogin()
    {
    }

    public void JAVA_Facebooklogout()
    {
    }

    public int JAVA_FacebookisActive()
    {
        return 0;
    }

    public void JAVA_FacebookRefreshPlayerToken()
    {
    }

    public String JAVA_FacebookGetPlayerToken()
    {
        return "";
    }

    public void JAVA_FacebookloadDetails()
    {
    }

    public String JAVA_FacebookGetPlayerName()
    {
        return "";
    }

    public String JAVA_FacebookGetPlayerFirstName()
    {
        return "";
    }

    public String JAVA_FacebookGetPlayerID()
    {
        return "";
    }

    public void JAVA_FacebookMakeRequest(String RequestStr, String paramMap,
                                         String postStr)
    {
    }

    public String JAVA_FacebookGetRequestId()
    {
        return "";
    }

    public String JAVA_FacebookCheckForNotificationsWallpost()
    {
        return "";
    }

    public int JAVA_FacebookCheckForNotificationsNotif()
    {
        return 0;
    }

    public void JAVA_GetFriendPic(String profileRef)
    {
        // mFacebook is set only by setFacebook, so that must run first or this throws
        // NullPointerException. This object is passed as the asset callback, so image data can
        // come back through JNIStoreImageData.
        this.mFacebook.BW_requestProfilePic(profileRef, this);
    }

    public void JAVA_FacebookAskForInvitableFriends()
    {
    }

    public void JAVA_FacebookTrackEvent(String statKey)
    {
    }

    public int JAVA_FacebookGetNumFriends()
    {
        return 0;
    }

    public String JAVA_FacebookGetFriendData(int friendIndex, int dataType)
    {
        return "";
    }

    public void JAVA_FacebookGetPermission(String permissionType)
    {
    }

    public int JAVA_FacebookCheckPermission(String permissionType)
    {
        return 0;
    }

    public void JAVA_FacebookRefreshPermissions()
    {
    }

    public String JAVA_FacebookGetRefURL()
    {
        String refURL = "";
        if (refURL.length() > 512)
        {
          refURL = refURL.substring(0, 512);
        }
        return refURL;
    }

    public void JAVA_FacebookShowMFS()
    {
    }

    public int JAVA_GetPhysMem()
    {
        // Memory and free-space figures are computed by static helpers of the file-system class;
        // only available memory needs the activity.
        return PDFileSystem.getPhysMem();
    }

    public int JAVA_GetAvailMem()
    {
        return PDFileSystem.getAvailableMem(this.mActivity);
    }

    public int JAVA_GetFreeSpaceMb()
    {
        return PDFileSystem.getFreeSpaceMb();
    }

    public void JAVA_FileOpenAsset(String fileName)
    {
        // Passes this object as the AssetCallback, so the opened asset arrives in
        // JNIFileOpenAssetCallback.
        PDFileSystem.fileOpenAsset(this.mActivity, fileName, this);
    }

    /**
     * Native side of the asset callback. It receives a descriptor plus a start offset and a
     * length, so native code must read only that byte range of the descriptor.
     */
    @Override
    public native void JNIFileOpenAssetCallback(FileDescriptor fd,
                                                int fileOffset, int length);

    public int JAVA_FileGetFiles()
    {
        // This object is passed as the SaveCallback, so file names can be reported through
        // JNISaveFileName; the count itself is returned.
        return this.mFileSystem.getNumFiles(this.mActivity, this);
    }

    public List<File> JAVA_FileGetFilesFromDirectory(File directory)
    {
        return this.mFileSystem.getFiles(directory);
    }

    /**
     * Native side of the save callback; it receives one file name per call.
     */
    @Override
    public native void JNISaveFileName(String filename);

    public void JAVA_CreateDirectory(String dirName)
    {
        this.mFileSystem.mkdir(this.mActivity, dirName);
    }

    public void JAVA_DeleteFile(String path)
    {
        this.mFileSystem.delete(path);
    }

    public void JAVA_Dir(String dir)
    {
        this.mFileSystem.dir(dir);
    }

    public String JAVA_CreateShareDir()
    {
        return this.mFileSystem.ShareMkdir();
    }

    public int JAVA_SamplePlay(int handle, int loop, float vol, float pan,
                               float rate)
    {
        // pan and rate arrive in the order (pan, rate) but are passed to playSample as (rate,
        // pan); keep this swap if either signature changes.
        return this.mSound.playSample(handle, loop, vol, rate, pan);
    }

    public void JAVA_SampleVolume(int handle, float volume)
    {
        this.mSound.volumeSample(handle, volume);
    }

    public int JAVA_SampleIsPlaying(int handle)
    {
        return this.mSound.isPlayingSample(handle);
    }

    public void JAVA_SampleStop(int handle)
    {
        this.mSound.stopSample(handle);
    }

    public void JAVA_SamplePause(int handle)
    {
        this.mSound.pauseSample(handle);
    }

    public void JAVA_SampleUnPause(int handle)
    {
        this.mSound.resumeSample(handle);
    }

    public int JAVA_SampleLoad(String filename)
    {
        return this.mSound.load(filename);
    }

    public void JAVA_SampleDelete(int handle)
    {
        this.mSound.delete(handle);
    }

    public void JAVA_MusicVolume(float volume)
    {
        this.mSound.setVolume(volume);
    }

    public void JAVA_MusicPrepare(String fileName, int loop)
    {
        // Any nonzero loop value means loop forever; 0 plays once.
        this.mSound.prepareMusic(fileName, loop != 0 );
    }

    public void JAVA_MusicStop()
    {
        this.mSound.stopMusic();
    }

    public void JAVA_MusicPause()
    {
        this.mSound.pauseMusic();
    }

    public void JAVA_MusicStart()
    {
        this.mSound.startMusic();
    }

    public void JAVA_PlayStoreInit()
    {
    }

    public int JAVA_MarketBillingSupported()
    {
        return 1;
    }

    public void JAVA_MarketRestoreTransactions()
    {
    }

    public void JAVA_RegisterProductID(String paramString)
    {
    }

    public void JAVA_RequestProductData()
    {
    }

    public int JAVA_RequestProductDataResponse()
    {
        return 1;
    }

    public String JAVA_GetPriceForID(String paramString)
    {
        return "";
    }

    public String JAVA_GetTitleForID(String paramString)
    {
        return "";
    }

    public String JAVA_GetDescriptionForID(String paramString)
    {
        return "";
    }

    /**
     * Uses the same API-level-24 split as locale type 3 above. Locale.getCountry returns "" when
     * the primary locale carries no country.
     */
    public String JAVA_GetCountryCode()
    {
        String country;
        if (android.os.Build.VERSION.SDK_INT >= 24)
        {
            country = this.mActivity.getResources().getConfiguration()
                    .getLocales().get(0).getCountry();
        }
        else
        {
            country = this.mActivity.getResources().getConfiguration().locale.getCountry();
        }
        return country;
    }

    /**
     * Tries the configuration's primary locale first, then the JVM default locale, and finally
     * falls back to "USD".
     */
    public String JAVA_GetCurrencyCode()
    {
        Currency currency = null;

        Locale locale;
        if (android.os.Build.VERSION.SDK_INT >= 24)
        {
            locale = this.mActivity.getResources().getConfiguration()
                    .getLocales().get(0);
        }
        else
        {
            locale = this.mActivity.getResources().getConfiguration().locale;
        }

        try
        {
            // Currency.getInstance throws IllegalArgumentException for a locale without a
            // supported country, such as a bare "en". Example: configuration "en" fails, and a
            // default locale of "en_GB" then yields "GBP".
            currency = Currency.getInstance(locale);
        }
        catch (IllegalArgumentException ex)
        {
            locale = Locale.getDefault();
            try
            {
                currency = Currency.getInstance(locale);
            }
            catch (IllegalArgumentException e) { }
        }

        // getInstance can also return null for a country with no currency; that case ends at "USD"
        // too.
        if (currency != null)
        {
            return currency.getCurrencyCode();
        }

        return "USD";
    }

    public void JAVA_MakePaymentForID(String paramString)
    {
    }

    public String JAVA_TransactionReceipt()
    {
        return null;
    }

    public String JAVA_TransactionSignature()
    {
        return "";
    }

    public void JAVA_MarketRequestPurchase(int paramInt)
    {
    }

    public int JAVA_TransactionComplete()
    {
        return 0;
    }

    public int JAVA_TransactionCancelled()
    {
        return 1;
    }

    public void JAVA_TransactionIsValidated(String v)
    {
    }

    public void JAVA_RestoreTransactions()
    {
    }

    public void JAVA_SetAnalytics(int value)
    {
        // Routed through the activity's native-methods object to the native setAnalytics and
        // getAnalytics declared below.
        this.mActivity.getNativeMethods().setAnalytics(value);
    }

    public int JAVA_GetAnalytics()
    {
        return this.mActivity.getNativeMethods().getAnalytics();
    }

    public void JAVA_NanigansTrackEvent(String paramString1, String paramString2, String paramString3)
    {
        if (PDMainActivity.DEBUG)
        {
        }
    }

    public void JAVA_NanigansTrackEvent2(String paramString1, String paramString2, String paramString3, String paramString4)
    {
        if (PDMainActivity.DEBUG)
        {
        }
    }

    public void JAVA_NanigansSetUserID(String paramString)
    {
    }

    public int JAVA_OfferwallSupported()
    {
        // Offerwall support follows the build flavor: 1 only when JAVA_GetAndroidPlatform resolves
        // to 0.
        return getIsGoogle() ? 1 : 0;
    }

    public int JAVA_VideoAdvertsSupported()
    {
        return 1;
    }

    public void JAVA_ConvertToLocalCurrency(String v, float f)
    {
    }

    public void JAVA_HELPSHIFT_login(String token, String key, String server)
    {
    }

    public void JAVA_HELPSHIFT_showFAQ(String token, String key, String server)
    {
    }

    public void JAVA_HELPSHIFT_showFAQSection(String token, String key, String server,
                                              int sectionId)
    {
    }

    public void JAVA_HELPSHIFT_showFAQSingle(String token, String key, String server,
                                             int faqId)
    {
    }

    public void JAVA_HELPSHIFT_showConv(String token, String key, String server)
    {
    }

    public void JAVA_HELPSHIFT_showInbox()
    {
    }

    public void JAVA_HELPSHIFT_refreshInbox()
    {
    }

    public int JAVA_HELPSHIFT_countUnreadMessages()
    {
        return 1;
    }

    public int JAVA_HELPSHIFT_countUnreadSupportMessages()
    {
        return 1;
    }

    public int JAVA_HELPSHIFT_countAllMessages()
    {
        return 1;
    }

    public void JAVA_HELPSHIFT_loadInboxMessage(int nextMsg)
    {
    }

    public void JAVA_HELPSHIFT_seenInboxMessage(int inbox)
    {
    }

    public void JAVA_HELPSHIFT_readInboxMessage(int mInboxId)
    {
    }

    public void JAVA_HELPSHIFT_deleteInboxMessage(int delInboxId)
    {
    }

    public String JAVA_HELPSHIFT_getInboxMessageData(int pID, int field)
    {
        return "";
    }

    public void JAVA_HELPSHIFT_addPropertyInt(String key, int data)
    {
    }

    public void JAVA_HELPSHIFT_addPropertyString(String key, String data)
    {
    }

    public void JAVA_Tapjoy_Init(String key)
    {
    }

    public int JAVA_Tapjoy_IsAdReady()
    {
        return -1;
    }

    public void JAVA_Tapjoy_ShowAd(int delay)
    {
    }

    public int JAVA_Tapjoy_IsAdFinished()
    {
        return 0;
    }

    public void JAVA_Tapjoy_StopAd(int key)
    {
    }

    public void JAVA_Tapjoy_PrepareAd()
    {
    }

    public void JAVA_Tapjoy_ShowOfferWall()
    {
    }

    public void JAVA_SUPERSONIC_Init(String key)
    {
        if (JAVA_VideoAdvertsSupported() == 0)
        {
            return;
        }
    }

    public int JAVA_SUPERSONIC_IsAdReady()
    {
        if (JAVA_VideoAdvertsSupported() == 0)
        {
            return 0;
        }
        return 0;
    }

    public void JAVA_SUPERSONIC_ShowAd(int adID)
    {
        if (JAVA_VideoAdvertsSupported() == 0)
        {
            return;
        }
    }

    public int JAVA_SUPERSONIC_IsAdFinished()
    {
        // JAVA_VideoAdvertsSupported returns 1, so this evaluates to 0.
        return JAVA_VideoAdvertsSupported() == 0 ? 1 : 0;
    }

    public void JAVA_SUPERSONIC_StopAd(int adID)
    {
    }

    public void JAVA_SUPERSONIC_PrepareAd()
    {
        if (JAVA_VideoAdvertsSupported() == 0)
        {
            return;
        }
    }

    public void JAVA_SUPERSONIC_ShowOfferWall()
    {
        if (JAVA_VideoAdvertsSupported() == 0)
        {
            return;
        }
    }

    public void JAVA_SUPERSONIC_INTER_PlayAd()
    {
        if (JAVA_VideoAdvertsSupported() == 0)
        {
            return;
        }
    }

    public int JAVA_SUPERSONIC_INTER_IsAdFinished()
    {
        return 0;
    }

    public int JAVA_TRIALPAY_IsAdFinished()
    {
        return 0;
    }

    public void JAVA_TRIALPAY_ShowOfferWall()
    {
    }

    public void JAVA_TRIALPAY_Init(String token)
    {
    }

    public void JAVA_HASOFFER_Init(String token, String key)
    {
    }

    public void JAVA_HASOFFER_LogOn()
    {
    }


    public void JAVA_Adjust_TrackEvent(String event)
    {
    }

    public void JAVA_Adjust_TrackPurchaseEvent(String event, long priceInCents,
                                               String currencyCode, String transactionId)
    {
    }

    public void JAVA_NotifySessionIsActive()
    {
    }

    public void JAVA_WebViewController_OpenURL_Sized(String url, int left,
                                                     int top, int flags, int width, int height)
    {
        // The web view methods forward their arguments unchanged to the activity's web view
        // controller.
        this.mActivity.getWebViewController()
                .OpenURL_Sized(url, left, top, flags, width, height);
    }

    public void JAVA_WebViewController_MoveURL_Sized(int ID, int left,
                                                     int top, int width, int height)
    {
        this.mActivity.getWebViewController()
                .MoveURL_Sized(ID, left, top, width, height);
    }

    public void JAVA_WebViewController_CloseURL(int ID)
    {
        this.mActivity.getWebViewController().CloseURL(ID);
    }

    public void JAVA_WebViewController_SetURL_Flags(int ID, int flag)
    {
        this.mActivity.getWebViewController().SetURL_Flags(ID, flag);
    }

    public void JAVA_WebViewController_SetCancelSize(int ID, int width,
                                                     int height, int size)
    {
        // Despite the method name, the width, height and size go to the controller's setSocialHub.
        this.mActivity.getWebViewController().setSocialHub(ID, width, height, size);
    }

    public int JAVA_WebViewController_WebViewIsOpen(int ID)
    {
            // The bounds check keeps an out-of-range id from indexing the static webView array.
            // Example: ID equal to MAXWEBVIEWS, or -1, returns 0 instead of throwing.
            if ((ID >= 0) && (ID < PDWebViewController.MAXWEBVIEWS))
            {
                return PDWebViewController.webView[ID] != null ? 1 : 0;
            }
        return 0;
    }

    public void JAVA_SetHelpShiftPushID(String data)
    {
    }

    ///////////////////////////////////////////////////////////////////

    public int GameCentreAvailable = -1;

    /**
     * Last non-empty clipboard text. JAVA_GetClipboardText writes it on the UI thread, the caller
     * reads it, and JAVA_CleanClipboardText resets it to null.
     */
    private String clipTextStr = null;
    private int mCount = 0;
    /**
     * Rebuilt by both version methods as versionName(versionCode).
     */
    private String verName = "";
    private String mPid = null;

    /**
     * True only when the cached flavor code is 0, so it shares the resource-lookup behaviour of
     * JAVA_GetAndroidPlatform.
     */
    public boolean getIsGoogle()
    {
        return JAVA_GetAndroidPlatform() == 0;
    }

    public int JAVA_GameCenterIsAvailable()
    {
        return 0;
    }

    public int JAVA_GameCenterIsLoggedIn()
    {
        // For the flavor that maps to 0 this always reports logged in; every other flavor reports
        // 0.
        if (getIsGoogle())
        {
            return 1;
        }

        return 0;
    }

    public void JAVA_GameCenterLogin()
    {
        if (getIsGoogle())
        {
        }
        else
        {
        }
    }

    public void JAVA_GameCenterStartupLogin()
    {
        if (getIsGoogle())
        {
        }
    }

    public void JAVA_GameCenterTestAchievement(String achievementId)
    {
        // Counts every call, for any flavor, before the platform check returns.
        AchievementCountFound += 1;
        if (getIsGoogle()) {
            return;
        }
    }

    public void JAVA_GameCenterSubmitAchievement(String achievementId, float percentComplete)
    {
        if ((getIsGoogle()) && (JAVA_GameCenterIsLoggedIn() == 1))
        {
            new StringBuilder()
                    .append("JAVA_GameCenterSubmitAchievement ").append(achievementId)
                    .append(" is ").append(achievementId);
        }
    }

    public void JAVA_GameCenterShowAchievements()
    {
        if (getIsGoogle())
        {
        }
        else
        {
        }
    }

    public void JAVA_GameCenterShowLeaderboard(String leaderboard)
    {
        if (getIsGoogle())
        {
        }
        else
        {
        }
    }

    public String JAVA_GameCenterGetId()
    {
        if (getIsGoogle())
        {
            return "";
        }
        else
        {
            return "";
        }
    }

    public void JAVA_GameCenterReportScore(int score, String leaderboardId)
    {
        if (getIsGoogle())
        {
            if (JAVA_GameCenterIsLoggedIn() != 1)
            {
                return;
            }
        }
    }

    /**
     * Native lookups of engine parameters by name. getPARAMString is static, so Java code can call
     * it without an instance.
     */
    public native int getPARAMInt(String param);

    public static native String getPARAMString(String param);

    public native int getPARAMDefined(String param);

    public native int getPARAMLONGPAUSE();

    public native int getMinFrameRate();

    public void JAVA_ShareSheetText(int mode, String text)
    {
        new StringBuilder()
                .append("JAVA_ShareSheetText type=").append(mode)
                .append(" txt=").append(text);
    }

    /**
     * Only the text is shared. It goes through a system chooser titled "share", so the user picks
     * the target each time; the image file name and position are not used here.
     */
    public void JAVA_OpenShareSheet(String text, String imageFilename, float PX, float PY)
    {
        Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setType("text/plain");
        this.mActivity.startActivity(Intent.createChooser(sendIntent, "share"));
    }

    public int JAVA_GetRemoteNotifJobId()
    {
        return PDPushMessageReceivingService.GetRemoteNotifJobId();
    }

    public int JAVA_GetRemoteNotifGiftContext()
    {
        return PDPushMessageReceivingService.GetRemoteNotifGiftContext();
    }

    public int JAVA_GetRemoteNotifAction()
    {
        return PDPushMessageReceivingService.GetRemoteNotifAction();
    }

    public String JAVA_GetRemoteNotifSource()
    {
        // The push service may report a null source; it is turned into "" so native code always
        // receives a string.
        String source = PDPushMessageReceivingService.GetRemoteNotifSource();
        return source != null ? source : "";
    }

    public native String GetPushID();
    public native void SetPushID(String value);

    public native void SubmitExtendsOndestroy(int value);
    public native void SubmitExtendsOnPause(int value);

    public static native void JNISTKSubscribed(int paramInt);

    public static native void JNISTKAvailable(int paramInt);

    public void JAVA_SendLocalNotification(String message, float secondsFromNow, int badge, int notifId)
    {
        // The message, delay in seconds, badge count and id pass unchanged to the static push
        // helper.
        PDPush.sendLocalNotification(message, secondsFromNow, badge, notifId);
    }

    public native void ChatLoggedIn();

    public native void ChatNotLoggedIn();

    public native void ChatJoinedRoom(String room);

    public native void ChatLeftRoom(String room);

    public native void ChatFailedJoinRoom(String room);

    public native void ChatReceivedMessage(String room, String user, String message, int privacy);

    public native void ChatReceivedNumAuthorised(String room, int num);

    public native void ChatReceivedAllowedUserList(String room, int num, String users);

    public native int JNIGetBackButtonGameCount();

    public native float JNIGetPersistent(int kind);

    public native void JNISetPersistent(int kind, float value);

    public native void JNIPressBackButton();

    public native void SavePlayStoreId(String id);

    public native void WebViewZoomTrigger(int webViewId, int zoomLevel);

    /**
     * The owning activity, set once in the constructor; nearly every JAVA_ method reaches Android
     * through it.
     */
    private PDMainActivity mActivity;
    private PDSoftKeyboard mSoftKeyboard;
    private PDMessageBox mMessageBox;
    private PDSound mSound;
    private PDFileSystem mFileSystem;

    /**
     * mActivity is assigned before nativePreInit runs, and the helpers are built afterwards. The
     * keyboard and message box receive this object so their results can be forwarded to native
     * code.
     */
    public PDNativeMethods(PDMainActivity activity)
    {
        this.mActivity = activity;

        nativePreInit();

        this.mSoftKeyboard = new PDSoftKeyboard(activity, this);
        this.mMessageBox = new PDMessageBox(activity, this);
        this.mSound = new PDSound(activity);
        this.mFileSystem = new PDFileSystem();
    }

    public void setFacebook(PDFacebook facebook)
    {
        // Must be called before JAVA_GetFriendPic, which uses this field without a null check.
        this.mFacebook = facebook;
    }

    public PDSoftKeyboard getSoftKeyboard()
    {
        return this.mSoftKeyboard;
    }

    /**
     * The host activity's pause and resume reach only the sound helper through these methods; the
     * null check covers calls before construction finished.
     */
    public void onPause()
    {
        if (this.mSound != null)
        {
            this.mSound.onPause();
        }
    }

    public void onResume()
    {
        if (this.mSound != null)
        {
            this.mSound.onResume();
        }
    }

    private PDFacebook mFacebook;
    private String videoRecoderFinishString;

    public void JAVA_FBADS_Init(String key)
    {
    }

    public int JAVA_FBADS_IsAdReady()
    {
        return 0;
    }

    public void JAVA_FBADS_ShowAd(int adID)
    {
    }

    public int JAVA_FBADS_IsAdFinished()
    {
        return 0;
    }

    public void JAVA_FBADS_StopAd(int key)
    {
    }

    public void JAVA_FBADS_PrepareAd()
    {
    }

    public void JAVA_FBADS_ShowOfferWall()
    {
    }

    public String JAVA_FirebaseGetValueForKey(String key)
    {
        return null;
    }

    public void JAVA_FirebaseAddPropertyString(String key, String value)
    {
    }

    /**
     * -1 means the flavor is not yet resolved (or matched neither known value); 0 and 1 are cached
     * results of JAVA_GetAndroidPlatform.
     */
    private int androidPlatform = -1;

    public int JAVA_ScreenCapture_IsAvailable()
    {
        // API level 21 or later reports screen capture as available.
        return Build.VERSION.SDK_INT >= 21 ? 1 : 0;
    }

    public void JAVA_ScreenCapture_StartRecording()
    {
        // Both start methods call startRecordingWithAudio, so recording started here also captures
        // audio; this one has no null check on the activity.
        this.mActivity.getScreenCapture().startRecordingWithAudio();
    }

    public void JAVA_ScreenCapture_StartRecordingWithAudio()
    {
        if (this.mActivity != null)
        {
            this.mActivity.getScreenCapture().startRecordingWithAudio();
        }
    }

    public void JAVA_ScreenCapture_StopRecording()
    {
        if (this.mActivity != null)
        {
            // Stopping and releasing run on the UI thread; this method returns before that work
            // has necessarily finished.
            this.mActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // The recorder is stopped first and then released. If stopping throws, the
                        // release is skipped, but the toast check below still runs.
                        mActivity.getScreenCapture().stopRecording();
                        mActivity.getScreenCapture().getPDBWScreenRecorder().onRelease();

                    }
                    catch (IllegalStateException e)
                    {
                        // The catches go from narrowest to broadest: Java rejects a broader
                        // exception type caught before a narrower one, so this order cannot be
                        // changed.
                        Log.getStackTraceString(e);
                    }
                    catch (RuntimeException e)
                    {
                        Log.getStackTraceString(e);
                    }
                    catch (Exception e)
                    {
                        Log.getStackTraceString(e);
                    }

                    // The static flag is cleared before the toast is shown, so each time it is
                    // set, at most one completion message appears.
                    if (PDScreenCapture.isToastTextWin)
                    {
                        PDScreenCapture.isToastTextWin = false;
                        Toast.makeText(PDNativeMethods.this.mActivity, videoRecoderFinishString, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    public int JAVA_ScreenCapture_IsRecording()
    {
        return this.mActivity.getScreenCapture().isRecording() ? 1 : 0;
    }

    public int JAVA_ScreenCapture_IsRecordingWithAudio()
    {
        return this.mActivity.getScreenCapture().isRecordingWithAudio() ? 1 : 0;
    }

    public void JAVA_ScreenCapture_ShowView()
    {
        this.mActivity.getScreenCapture().showView();
    }

    public void JAVA_ScreenCapture_ShowWatchView()
    {
        this.mActivity.getScreenCapture().showWatchView();
    }

    public int JAVA_ScreenCapture_HasRecording()
    {
        return this.mActivity.getScreenCapture().hasRecording() ? 1 : 0;
    }

    public int JAVA_ScreenCapture_GetOverlayState()
    {
        if (this.mActivity.getScreenCapture() != null)
        {
            return this.mActivity.getScreenCapture().getOverlayState();
        }

        return 0;
    }

    public int JAVA_ServerGetURLToFile(String path, String fileName,
                                       int progressCheck, int progressStart)
    {
        int state = 0;

        // state starts at 0, so a thrown exception returns 0, the same as a call that reports
        // state 0.
        try
        {
            state = this.mActivity.getServer().GetURLToFile(path, fileName, progressCheck,
                    progressStart);
        }
        catch (Exception e)
        {
            new StringBuilder()
                    .append("JAVA_ServerGetURLToFile exception ")
                    .append(e.toString());
        }

        return state;
    }

    public int JAVA_ServerGetURLToBuffer(String path, byte[] dataBuffer,
                                         int dataBufferOffset, int dataBufferSize,
                                         int progressCheck, int progressStart)
    {
        // Offset and size arrive as (offset, size) but are passed as (size, offset). Exceptions
        // are not caught here and reach the caller.
        return this.mActivity.getServer().GetURLToBuffer(path, dataBuffer, dataBufferSize,
                dataBufferOffset, progressCheck, progressStart);
    }

    public byte[] JAVA_ServerPostMessage(String path, byte[] dataBuffer,
                                         int dataBufferSize, int progressCheck, int progressStart)
    {
        byte[] reply = null;
        try
        {
            // A thrown exception leaves reply null, so native code receives null instead of a byte
            // array.
            reply = this.mActivity.getServer().PostMessage(path, dataBuffer, dataBufferSize,
                    progressCheck,
                    progressStart);
        }
        catch (Exception e)
        {
            new StringBuilder()
                    .append("JAVA_ServerPostMessage exception ")
                    .append(e.toString());
        }

        return reply;
    }

    public void JAVA_ServerPostQuickMessage(final String path,
                                            final byte[] dataBuffer,
                                            final int dataBufferSize,
                                            final int progressCheck,
                                            final int progressStart)
    {
        // Fire-and-forget: a new thread is started for each call and the reply is discarded. The
        // thread uses the same array reference, so changing dataBuffer after this returns can
        // change what is sent.
        new Thread(new Runnable()
        {
            public void run()
            {
                JAVA_ServerPostMessage(path, dataBuffer, dataBufferSize, progressCheck,
                        progressStart);
            }
        }).start();
    }

    public void JAVA_RecordLog(String event,
                               int valueToSum,
                               String deliminatedParameters,
                               int typeOfLog)
    {
    }

    public void JAVA_Reboot()
    {
        // Only sets the static flag; nothing here finishes the activity.
        RebootFlag = true;
    }

    public int JAVA_GetAPI()
    {
        return Build.VERSION.SDK_INT;
    }

    public native void ANDCameraRGBA(int[] paramArrayOfInt, int paramInt1, int paramInt2);

    public native void ANDSetChromebook(int isChromebook);

    public native void ANDSetDownloaded(int bytes);

    public native void ANDSetMTouched();

    public native void JNIConfigurationChanged(int screenSize, int orientation, int rotation);

    public native void JNIInputEvent(int paramInt, float paramFloat1, float paramFloat2);

    public native void JNISaveDirs(int versionInt, String ExternalPath, String DataPath, String PackPath);

    @Override
    public native void JNIStoreImageData(byte[] image_data, int image_width, int image_height);

    public native void JNISetPointer(int paramInt1, int paramInt2, float paramFloat1, float paramFloat2, float paramFloat3, int paramInt3, int paramInt4, int paramInt5);

    public native int GetAndroidPlatform();

    public native int USEOGL2();

    public void JAVA_SplashRemove()
    {
        // The splash may already be gone or never shown, so a null splash is skipped.
        if (this.mActivity.getSplash() != null)
        {
            this.mActivity.getSplash().remove();
        }
    }

    // Walks a long string in 1000-character chunks (debug builds only)
    public void JAVA_LongString(String str)
    {
        if (PDMainActivity.DEBUG)
        {
            // Everything in this block runs only in debug builds; the chunk bounds clamp the last
            // piece to the string length. Example: length 2500 gives chunks 0-1000, 1000-2000 and
            // 2000-2500.
            str.indexOf("ValidateTransaction");
            int len = str.length();
            for (int i = 0; i < len; i += 1000)
            {
                int end = i + 1000;
                if (end > len)
                {
                    end = len;
                }
                new StringBuilder()
                        .append(TAG).append(":").append(i)
                        .append("(").append(len).append(")");
                str.substring(i, end);
            }
        }
    }

    /**
     * Blocks the calling thread for 2 s before finishing. If interrupted, it restores the
     * interrupt status and then continues.
     */
    public void Reboot(Context context)
    {
        try
        {
            Thread.sleep(2000L);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
        // Sets the activity's own flag, not the static RebootFlag of this class.
        this.mActivity.RebootFlag = true;
        this.mActivity.finish();
    }

    public native void BradaZaSetExitDialogFlag();

    public native String getIabPublicKey();

    public void JAVA_GameExit()
    {
        this.mActivity.finish();
    }

    /**
     * Lifecycle and render entry points implemented in pdandroid; the host activity and renderer
     * decide when each is called.
     */
    public native void nativeOnCreate();
    public native void nativeOnStart();
    public native void nativeOnResume();
    public native void nativeOnResumeWithURL(String url);
    public native void nativeInit();
    public native void nativeReInit();
    public native void nativeResize(int width, int height);
    public native void nativeRender();
    public native void nativeOnPause();
    public native void nativeOnStop();
    public native void nativeOnRestart();
    public native void nativeOnDestroy(int deleteContents);
    public native void nativePreInit();
    public native void nativeWait();
    public native void nativeDone();

    public native int getAnalytics();
    public native void setAnalytics(int v);

    public native String getLogEntriesAppId();

    void JAVA_BRANCH_GenerateDeepLink(String linkName, String link)
    {
    }

    /**
     * A launch URI takes priority. Otherwise the activity's link parameters are returned as JSON,
     * but only when "+clicked_branch_link" is true.
     */
    String JAVA_BRANCH_GetOpenURL()
    {
        String data = "";
        if (this.mActivity.getLaunchUri() != null)
        {
            data = this.mActivity.getLaunchUri();
        }
        else
        {
            JSONObject branchJSON = this.mActivity.getBranchParams();
            if (branchJSON != null) {
                try
                {
                    // getBoolean throws when the key is missing or not a boolean; the catch below
                    // then leaves the result as "".
                    if (branchJSON.getBoolean("+clicked_branch_link"))
                    {
                        data = branchJSON.toString();
                    }
                }
                catch (Exception e) { }
            }
        }

        return data;
    }

    public void JAVA_FacebookLikeShow(String likeUrl, int android_y, int showFacePile)
    {
    }

    public void JAVA_FacebookLikeHide()
    {
    }

    public void  JAVA_QRCode_StartOverlay(float px, float py, float width, float height, String chatRoom, String chatName, int chatPrivate)
    {
        // The float position and size are truncated toward zero by the casts (10.9 becomes 10),
        // and any nonzero chatPrivate means private.
        this.mActivity.getBarcode().start((int) (px), (int) (py), (int) width, (int) height, chatRoom, chatName, chatPrivate != 0);
    }

    public void JAVA_QRCode_StopOverlay()
    {
        this.mActivity.getBarcode().stop();
    }

    public String JAVA_QRCode_IsQRRecognized()
    {
        return this.mActivity.getBarcode().getCurrentCode();
    }

    public void JAVA_QRCode_ClearCurrentCode()
    {
        this.mActivity.getBarcode().clearCurrentCode();
    }

    public int JAVA_CAMERA_IsAvailable()
    {
        return this.mActivity.getBarcode().isAvailable() ? 1 : 0;
    }

    public int JAVA_CAMERA_IsActive()
    {
        return this.mActivity.getBarcode().isActive() ? 1 : 0;
    }

    public int JAVA_CAMERA_GetPermission()
    {
        return this.mActivity.getBarcode().getPermission();
    }

    public int JAVA_SHAREWR_GetPermission()
    {
        // 1 when the external-storage write permission is held, 0 otherwise.
        return this.mActivity.getPermissions().hasPermission(
                this.mActivity.getPermissions().PDPERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE) ? 1 : 0;
    }

    /**
     * Two separate package lookups; if either fails, its value stays at its default. Example: name
     * "2.3.1" and code 45 give "2.3.1(45)"; both lookups failing give "null(0)".
     */
    public String JAVA_GetApp_VerName()
    {
        int versionCode = 0;
        String versionName = null;

        try
        {
            versionCode = this.mActivity.getPackageManager().getPackageInfo(this.mActivity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }

        try
        {
            versionName = this.mActivity.getPackageManager().getPackageInfo(this.mActivity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }

        // Also stored in verName, which JAVA_GetApp_FirstVer overwrites the same way.
        verName = versionName + "(" +versionCode + ")";
        return verName;
    }

    public int JAVA_GetApp_FirstVer()
    {
        int versionCode = 0;
        String versionName = null;

        try
        {
            versionCode = this.mActivity.getPackageManager().getPackageInfo(this.mActivity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }

        try
        {
            versionName = this.mActivity.getPackageManager().getPackageInfo(this.mActivity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }

        verName = versionName + "(" +versionCode + ")";

        // Returns the leading number of the version name. Example: "2.3.1" splits into
        // ["2","3","1"] and returns 2.
        String[] split = versionName.split("\\.");
        // split returns an empty array only when the name is made solely of dots, such as "..". A
        // null name throws NullPointerException, and a non-numeric first part such as "beta"
        // throws NumberFormatException.
        if(split.length==0) return 0;

        return Integer.parseInt(split[0]);
    }

    public String JAVA_GetCompanyPlat_ID()
    {
        return null;
    }

    public String JAVA_GetChannelPlatform_ID()
    {
        return "DEBUG";
    }

    public void JAVA_TalkingDataSetAccount(String account)
    {
        // The same account string goes to the analytics wrapper and to the crash reporter's user
        // id, so reports from both can be matched.
        BWTalkingData.getInstance().setAccount(account);
        CrashReport.setUserId(account);
    }

    public void JAVA_TalkingDataSetAccountType(int type)
    {
        // The remaining analytics methods pass their arguments unchanged to the analytics wrapper
        // singleton.
        BWTalkingData.getInstance().setAccountType(type);
    }

    public void JAVA_TalkingDataSetAccountName(String name)
    {
        BWTalkingData.getInstance().setAccountName(name);
    }

    public void JAVA_TalkingDataSetLevel(int level)
    {
        BWTalkingData.getInstance().setLevel(level);
    }

    public void JAVA_TalkingDataSetGameServer(String gameserver)
    {
        BWTalkingData.getInstance().setGameServer(gameserver);
    }

    public void JAVA_TalkingDataOnChargeRequest(String orderid, String iteamid,float currencyAmount, String currencyType, float virtualCurrencyAmount, String paymentType)
    {
        BWTalkingData.getInstance().onChargeRequest(orderid, iteamid, currencyAmount, currencyType, virtualCurrencyAmount, paymentType);
    }

    public void JAVA_TalkingDataOnChargeSuccess(String orderid)
    {
        BWTalkingData.getInstance().onChargeSuccess(orderid);
    }

    public void JAVA_TalkingDataOnReward(float virtualCurrencyAmount, String reason)
    {
        BWTalkingData.getInstance().onReward(virtualCurrencyAmount, reason);
    }

    public void JAVA_TalkingDataOnPurchase(String item, int itemNumber,float pricePerItem)
    {
        BWTalkingData.getInstance().onPurchase(item, itemNumber, pricePerItem);
    }

    public void JAVA_TalkingDataOnUse(String item, int itemNumber)
    {
        BWTalkingData.getInstance().onUse(item, itemNumber);
    }

    public void JAVA_TalkingDataOnMissionBegin(String missionId)
    {
        BWTalkingData.getInstance().onMissionBegin(missionId);
    }

    public void JAVA_TalkingDataOnMissionCompleted(String missionId)
    {
        BWTalkingData.getInstance().onMissionCompleted(missionId);
    }

    public void JAVA_TalkingDataOnMissionFailed(String missionId,String cause)
    {
        BWTalkingData.getInstance().onMissionFailed(missionId, cause);
    }

    public void JAVA_TalkingDataOnEvent(String eventId, String eventLabel)
    {
        BWTalkingData.getInstance().OnEvent(eventId, eventLabel);
    }

    public String JAVA_GetClipboardText()
    {
        // runOnUiThread runs the task at once when called on the UI thread, but otherwise only
        // queues it. Off the UI thread, the return value below is whatever an earlier call cached,
        // which is null the first time.
        this.mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                ClipboardManager clipboard =
                        (ClipboardManager)mActivity.getSystemService(Context.CLIPBOARD_SERVICE);

                ClipData pasteData = clipboard.getPrimaryClip();

                if (pasteData != null && pasteData.getItemCount()>0)
                {
                    ClipData.Item item = pasteData.getItemAt(0);
                    // A first item that is empty or holds no text (a URI or an intent) leaves the
                    // earlier clipTextStr unchanged rather than overwriting it with "".
                    if (item.getText() != null && !item.getText().toString().isEmpty())
                    {
                        clipTextStr = item.getText().toString();
                    }
                }

                // After each read the clipboard is overwritten with empty plain text, so the same
                // text is not returned again. This happens even when no text item was found.
                ClipData locClipData = ClipData.newPlainText(null, "");
                clipboard.setPrimaryClip(locClipData);
            }
        });

        // Returns the cached field, not a value from the task above; the text stays here until
        // JAVA_CleanClipboardText clears it.
        return clipTextStr;
    }

    public void JAVA_CleanClipboardText()
    {
        // Resets the cache only when it holds text; null or "" is left as it is.
        if(!TextUtils.isEmpty(clipTextStr))
        {
            clipTextStr = null;
        }
    }

    public String JAVA_AgainCompressImage(String path)
    {
        // The path is returned unchanged.
        return path;
    }

    public void CopyAssetImageToSDCard(Context context)
    {
        // Nothing is copied without write permission. With permission, the asset is written only
        // when the target file does not exist yet, so an existing file is never replaced.
        if(JAVA_SHAREWR_GetPermission()==1)
        {
            AssetManager mgr = context.getAssets();//得到AssetManager
            // try-with-resources closes the asset stream, and later the output stream, even when
            // an IOException is thrown. Such exceptions are ignored.
            try (InputStream open = mgr.open("share_android.jpg"))
            {
                File file = new File("/sdcard/Golf/Capture/Shot/share_android.jpg");

                if (!file.exists())
                {
                    // Missing parent folders are created first, so createNewFile does not fail on
                    // the fixed absolute path.
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                    Bitmap bm = BitmapFactory.decodeStream(open);
                    try (FileOutputStream out = new FileOutputStream(file))
                    {
                        // The asset is decoded to a bitmap and re-encoded as JPEG at quality 100.
                        bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    }
                }

            }
            catch (IOException e)
            {
            }

        }
    }

    public void RefreshVideoFile(String name)
    {
        // name is appended directly to the storage root, so it needs a leading slash. Example:
        // "/Golf/Video" gives "<root>/Golf/Video/".
        String folderPath = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + name + "/";
        List<File> files = this.mFileSystem.GetDirFiles(folderPath);
        for (int i = 0; i < files.size(); i++)
        {
            // One media-scanner broadcast is sent per file, so each file is indexed individually
            // and becomes visible to gallery apps.
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            String filePath = folderPath + files.get(i).getName();
            Uri fileUri = Uri.fromFile(new File(filePath));
            scanIntent.setData(fileUri);
            this.mActivity.sendBroadcast(scanIntent);
        }
    }

}
