/*
 * Produces a device identifier of the form "<imei>_<androidId>" and stores it so later calls and
 * later runs return the same value. getDeviceId caches the id in a static field. On first use it
 * reads an existing id file from external storage, checked only when write permission is granted,
 * or else from the app's internal files directory. Otherwise it builds a new id from getImei and
 * getAndroidId and writes it to both places. GCGlobalConfig must already hold an activity context
 * before any call.
 */
package com.bradaza.gcframework.helper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;

import com.bradaza.gcframework.config.FrameworkConstants;
import com.bradaza.gcframework.global.GCGlobalConfig;
import com.bradaza.gcframework.utils.AndroidIdUtil;
import com.bradaza.gcframework.utils.BuildInfoUtil;
import com.bradaza.gcframework.utils.FileTextUtil;
import com.bradaza.gcframework.utils.GCFileUtil;
import com.bradaza.gcframework.utils.GCLogUtil;
import com.bradaza.gcframework.utils.JsonUtil;
import com.bradaza.gcframework.utils.PhoneInfoUtil;

import java.io.File;

public class DeviceIdHelper {
    /**
     * Empty means not yet computed; once set, getDeviceId returns it without touching the files.
     */
    private static String cachedId = "";

    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static String getDeviceId() {
        String result = "";
        if ("".equals(cachedId)) {
            int storagePermission = ContextCompat.checkSelfPermission(GCGlobalConfig.getInstance().getActivityContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Stays empty unless storage permission is granted, so the external checks and writes
            // below then get an empty path.
            String deviceIdSDCardPath = "";
            File idPath = GCGlobalConfig.getInstance().getActivityContext().getFilesDir();

            // The data directory name is appended straight onto the files directory path, so it
            // has to carry its own leading separator.
            String deviceIdInternalPath = idPath.toString() + FrameworkConstants.dataDirName + "/" + FrameworkConstants.deviceIdFileName;
            if (storagePermission == PackageManager.PERMISSION_GRANTED) {
                deviceIdSDCardPath = FrameworkConstants.storageRootDir + FrameworkConstants.dataDirName + "/" + FrameworkConstants.deviceIdFileName;
            }


            // The external copy is checked first and wins when both files exist.
            if (GCFileUtil.isFileExists(deviceIdSDCardPath)) {
                cachedId = FileTextUtil.readFile(deviceIdSDCardPath);
            } else if (GCFileUtil.isFileExists(deviceIdInternalPath)) {
                cachedId = FileTextUtil.readFile(deviceIdInternalPath);
            } else {
                // Example: with no readable IMEI and an Android ID of "abc", the id becomes
                // "0_abc".
                cachedId = getImei() + "_" + getAndroidId();

                // Each write happens only when createOrExistsFile reports success; a failed write
                // still leaves the id cached in memory for this process.
                if (JsonUtil.createOrExistsFile(deviceIdSDCardPath)) {
                    FileTextUtil.writeFile(deviceIdSDCardPath, cachedId);
                }

                if (JsonUtil.createOrExistsFile(deviceIdInternalPath)) {
                    FileTextUtil.writeFile(deviceIdInternalPath, cachedId);
                }
            }

            GCLogUtil.log(new Object[]{cachedId});
            result = cachedId;
        } else {
            result = cachedId;
        }

        return result;
    }

    /**
     * 获取 imei，无效时返回 "0"
     *
     * @return
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static String getImei() {
        // Stays "0" when there is no activity context, READ_PHONE_STATE is not granted, or
        // PhoneInfoUtil returns null.
        String imei = "0";
        if (GCGlobalConfig.getInstance().getActivityContext() != null
                && ContextCompat.checkSelfPermission(GCGlobalConfig.getInstance().getActivityContext(),
                Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            imei = PhoneInfoUtil.getImei() == null ? "0" : PhoneInfoUtil.getImei();
        }
        return imei;
    }

    /**
     * 设备识别号
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static String getAndroidId() {
        String result = BuildInfoUtil.getAndroidId();
        String brokenAndroidId = "9774d56d682e549c";
        // A null value or this fixed value is treated as invalid and replaced by the id from
        // AndroidIdUtil, which is initialised with the activity context first.
        if (brokenAndroidId.equals(result) || result == null) {
            AndroidIdUtil.getInstance(GCGlobalConfig.getInstance().getActivityContext()).init();
            result = AndroidIdUtil.getId();
        }

        return result;
    }
}
