/*
 * Gathers device identifiers once, at construction: the system Android ID; a per-install id kept
 * in the app's private preferences; and, on non-Google builds, an advertising id from secure
 * settings. Getters return these cached values. setPid replaces the in-memory id without saving
 * it.
 */
package com.bradaza.android.core;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

public class PDIdentity
{
    private PDMainActivity mActivity;
    private final String TAG = "#PDIdentity";
    private Context mContext;
    private String mAidfa = null;
    /**
     * Never assigned in this class, so aIdfv returns null.
     */
    private String mAidfv = null;
    private String mDeviceId = null;
    private String mPid = null;

    public PDIdentity(PDMainActivity context)
    {
        mActivity = context;
        mContext = context;
        mDeviceId = Settings.Secure.getString(mContext.getContentResolver(),Settings.Secure.ANDROID_ID);
        SharedPreferences sharedPreferences;
        sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        new StringBuilder().append("PDIdentity 3 ").append("+ mContext.getPackageName()=").append(mContext.getPackageName());
        new StringBuilder().append("PDIdentity 3 ").append("sharedPref:").append(sharedPreferences.toString());
        // When the key is missing this yields the empty default, which triggers a new random UUID.
        // It is committed synchronously so that later launches reuse it.
        mPid = sharedPreferences.getString("DEVICE_ID", "");
        if (mPid == "")
        {
            UUID uid = UUID.randomUUID();
            mPid = uid.toString();
            SharedPreferences.Editor ed;
            ed = sharedPreferences.edit();
            ed.putString("DEVICE_ID", mPid);
            ed.commit();
        }

        if(!mActivity.getNativeMethods().getIsGoogle())
        {
            try {
                ContentResolver cr = mContext.getContentResolver();
                // getInt throws when limit_ad_tracking is absent, so advertising_id is then not
                // read and mAidfa stays null.
                Settings.Secure.getInt(cr, "limit_ad_tracking");
                mAidfa = Settings.Secure.getString(cr, "advertising_id");
                new StringBuilder().append("Amazon advertisingID: ").append(mAidfa);
            } catch (Settings.SettingNotFoundException e) {
            }
        }
    }

    public String pId()
    {
        return mPid;
    }

    public String deviceId()
    {
        return mDeviceId;
    }

    public String aIdfa()
    {
        return mAidfa;
    }

    public String aIdfv()
    {
        return mAidfv;
    }

    public void setPid(String pid)
    {
        this.mPid = pid;
    }
}
