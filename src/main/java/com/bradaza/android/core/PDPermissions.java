/*
 * Handles Android runtime permissions for one PDMainActivity. It maps small integer codes to
 * manifest permission strings, checks whether they are granted, and requests them. A small state
 * machine decides whether a refusal leads to a rationale dialog and a second request, or to a
 * denial. The activity must forward its permission results to onRequestPermissionsResult, which
 * reads the state that requestPermission or requestPermissionAgain set. While any state other than
 * None is active, stallGame returns true so the caller can pause. Camera outcomes go to the
 * activity's barcode object, and CheckPermission handles batch requests, probing the microphone
 * and camera directly on API 21–22.
 */
package com.bradaza.android.core;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PDPermissions {
    private final String TAG = "#PDPERMISSION";
    
    /**
     * Phases of a single-permission flow: Request is the first system prompt, Rationale is the
     * explanation dialog, RequestAgain is the second prompt, and Denied is set only while onDenied
     * runs, before the flow returns to None.
     */
    enum ePermissionsState {
        None,
        Start,
        Request,
        Rationale,
        RequestAgain,
        Denied,
    }
    /**
     * Only changeState writes this, and onRequestPermissionsResult reads it to tell a first
     * refusal from a second one.
     */
    private ePermissionsState state = ePermissionsState.None;

    /**
     * Results of statePermission; the platform cannot tell "never asked" apart from "blocked", so
     * both share code 0.
     */
    public static final int BLOCKED_OR_NEVER_ASKED = 0;
    public static final int GRANTED = 1;
    public static final int DENIED = 2;
    
    //each constant matches a case in getPermissionString
    public final int PDPERMISSIONS_REQUEST_CONTACTS = 0;
    public final int PDPERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;
    public final int PDPERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 2;
    public final int PDPERMISSIONS_REQUEST_CAMERA = 3;
    public final int PDPERMISSIONS_REQUEST_WAKE_LOCK = 4;
    public final int PDPERMISSIONS_REQUEST_RECORD_AUDIO = 5;

    //Constructor 
    PDPermissions(PDMainActivity activity)
    {
        mActivity = activity;
    }

    /**
     * Serves as the Context for checks, dialogs and requests, and as the source of the barcode,
     * screen-capture and permissions objects that results are routed to.
     */
    private PDMainActivity mActivity = null;

    void changeState(ePermissionsState newstate)
    {
        this.state = newstate;
    }

    /**
     * Indexed by permission code, so it has six slots for codes 0–5. A null slot falls back to the
     * built-in text in getRationalMessage.
     */
    String[] rationaleMessage = new String[6];
    /**
     * One button label shared by every permission; the most recent setPermissionRationale call
     * sets it for all of them.
     */
    String rationaleOk = "Ok";

    public void setPermissionRationale(int permission, String message, String ok)
    {
        // permission must be 0–5; any other value throws ArrayIndexOutOfBoundsException here.
        rationaleMessage[permission] = message;
        rationaleOk = ok;
    }

    String getRationalMessage(int permission)
    {
        String message = "";
        // A custom message wins; otherwise contacts, the two storage codes (which share one text)
        // and camera have defaults. Wake lock (4) and record audio (5) have no default and yield
        // an empty string.
        if(rationaleMessage[permission] != null)
            message = rationaleMessage[permission];
        else
        {
            switch(permission)
            {
            case PDPERMISSIONS_REQUEST_CONTACTS:
                message = "Golf Clash needs the CONTACTS permission";
                break;
            case PDPERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
            case PDPERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
                message = "Golf Clash needs the READ_STORAGE_PERMISSION to read from it's Data Expansion Obb file";
                break;
            case PDPERMISSIONS_REQUEST_CAMERA:
                message = "Golf Clash needs to access the camera to read QA barcodes";
                break;
            }
        }
        return message;
    }

    public boolean stallGame()
    {
        // True from the moment requestPermission runs until the result handler returns to None,
        // including the whole time the rationale dialog is open.
        return this.state != ePermissionsState.None;
    }

    String getPermissionString(int permission)
    {
        // An unknown code leaves the empty string, which the callers pass straight to the
        // platform.
        String result = "";
        switch(permission)
        {
        case PDPERMISSIONS_REQUEST_CONTACTS:
            result = Manifest.permission.GET_ACCOUNTS;
            break;
        case PDPERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
            result = Manifest.permission.READ_EXTERNAL_STORAGE;
            break;
        case PDPERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
            result = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            break;
        case PDPERMISSIONS_REQUEST_CAMERA:
            result = Manifest.permission.CAMERA;
            break;
        case PDPERMISSIONS_REQUEST_WAKE_LOCK:
            result = Manifest.permission.WAKE_LOCK;
            break;
        case PDPERMISSIONS_REQUEST_RECORD_AUDIO:
            result = Manifest.permission.RECORD_AUDIO;
            break;
        }
        return result;
    }

    // Check if the permission needs a rationale for the user
    public boolean needsRationale(int permission)
    {
		String perStr = getPermissionString(permission);
        // True only after an earlier refusal that was not blocked. It is false both before the
        // first prompt and after "don't ask again", and onRequestPermissionsResult treats false as
        // a final denial.
        return ActivityCompat.shouldShowRequestPermissionRationale(mActivity, perStr);
    }

    // Check if running >= M and has permission if is < M
    public boolean hasPermission(int permission)
    {
        boolean hasPermission = true;
        // Below API 23, permissions are granted at install time, so the method returns true
        // without querying.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            String perString = getPermissionString(permission);
            int result = ContextCompat.checkSelfPermission(mActivity, perString);
            if (result == PackageManager.PERMISSION_GRANTED) {
                new StringBuilder("hasPermission: ").append(perString).append(" GRANTED");
            } else {
                new StringBuilder("hasPermission: ").append(perString).append(" DENIED");
                hasPermission = false;
            }
        }
        return hasPermission;
    }

    // Return states defined below BLOCKED_OR_NEVER_ASKED = 0; GRANTED = 1; DENIED = 2;
    public int statePermission(int permission)
    {
        int result = GRANTED;
        if (ContextCompat.checkSelfPermission(mActivity, getPermissionString(permission)) != PackageManager.PERMISSION_GRANTED)
        {
            // Not granted with rationale gives DENIED, and not granted without rationale gives
            // BLOCKED_OR_NEVER_ASKED. Unlike hasPermission, there is no SDK check before the
            // query.
            boolean should = ActivityCompat.shouldShowRequestPermissionRationale(mActivity, getPermissionString(permission));
            if (!should)
                result = BLOCKED_OR_NEVER_ASKED;
            else
                result = DENIED;
        }
        return result;
    }

    public void showRationale(int permLocal)
    {
        // The state changes before the dialog appears, so stallGame keeps returning true while the
        // user reads it.
        changeState(ePermissionsState.Rationale);
        // A final copy lets the anonymous click listener capture the code.
        final int permission = permLocal;
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage(getRationalMessage(permission));
        // Add the buttons
        builder.setPositiveButton(rationaleOk, new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                   // The only button starts the second request, and a refusal of that request ends
                   // the flow with onDenied.
                   requestPermissionAgain(permission);
               }
            });
		// and dont show neg button
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void requestPermission(int permLocal)
    {
        String permission = getPermissionString(permLocal);
        // Request marks this as the first attempt, so a refusal can still lead to the rationale
        // path.
        changeState(ePermissionsState.Request);
        // The request code is the permission code itself, which is how onRequestPermissionsResult
        // maps the result back to getPermissionString and the callbacks.
        ActivityCompat.requestPermissions(mActivity, (new String[]{permission}), permLocal);
    }

    // A refusal of this request reports the denial without showing the rationale again
    public void requestPermissionAgain(int permLocal)
    {
        String permission = getPermissionString(permLocal);
        changeState(ePermissionsState.RequestAgain);
        ActivityCompat.requestPermissions(mActivity,(new String[]{permission}), permLocal);
    }

    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) 
    {
        // Only the first result is checked because these requests ask for a single permission. An
        // empty array, as from an interrupted request, counts as a refusal.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) 
        {
            changeState(ePermissionsState.None);
            onGranted(requestCode);
        } 
        else 
        {
            // For example, a first refusal with a rationale due moves the flow to Rationale.
            // Pressing OK moves it to RequestAgain, and a second refusal then goes Denied,
            // onDenied, None. Because showRationale leaves the state at Rationale, the
            // RequestAgain check below is skipped in the same call.
            if(state == ePermissionsState.Request)
            {
                if(needsRationale(requestCode))
                {
                    mActivity.getPermissions().showRationale(requestCode);
                }
                else
                {
                    onDenied(requestCode);
                    changeState(ePermissionsState.None);
                }
            }
            if(state == ePermissionsState.RequestAgain)
            {
                // The flow holds Denied while onDenied runs, so stallGame still reports true
                // inside the callback.
                changeState(ePermissionsState.Denied);
                onDenied(requestCode);
                changeState(ePermissionsState.None);
            }
        }
    }
    private void onDenied(int requestCode)
    {
        // Only the camera code has a denial handler; refusals of the other codes just end the
        // flow.
        switch(requestCode)
        {
            case PDPERMISSIONS_REQUEST_CAMERA:
            {
                mActivity.getBarcode().permissionDeniedCallback();
            }
            break;
        }
    }
    
    private void onGranted(int requestCode)
    {
        // Only camera has a grant action; the contacts and storage cases exist but do nothing.
        switch(requestCode)
        {
            case PDPERMISSIONS_REQUEST_CONTACTS:
                break;
            case PDPERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
            case PDPERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
                break;
            case PDPERMISSIONS_REQUEST_CAMERA:
                mActivity.getBarcode().permissionGrantedCallback();
                break;
        }
    }

    /**
     * On API 23 and above, this takes any permission strings, collects the ones not yet granted,
     * and asks for all of them in one request with RequestCode. It does not touch the state
     * machine. It returns true only when nothing was missing. On API 21–22 it ignores the array
     * and probes the microphone and camera. Below API 21 neither branch runs, so it returns false.
     */
    public boolean CheckPermission(String[] permissions,int RequestCode) {
        List<String> lackedPermission = new ArrayList<String>();
        boolean allGranted = false;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            for (int i = 0; i < permissions.length; i++) {
                if (ContextCompat.checkSelfPermission(mActivity, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    lackedPermission.add(permissions[i]);
                }
            }
            //判断是否需要动态获取相应的权限，list不为空说明未获取到权限
            if (!lackedPermission.isEmpty()) {
                // Copies the list into an array because requestPermissions takes a String array.
                String[] requestPermissionString = new String[lackedPermission.size()];
                for (int i = 0; i < requestPermissionString.length; i++) {
                    requestPermissionString[i] = lackedPermission.get(i);
                }
                new StringBuilder("需要授权的权限：").append(requestPermissionString.length);
                ActivityCompat.requestPermissions(mActivity, requestPermissionString, RequestCode);
            } else {
                allGranted = true;
            }
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // These probes open the real devices, so they can fail for reasons other than
            // permission, such as the camera being in use.
            if (!checkAudioPermission(mActivity)) {
                lackedPermission.add(Manifest.permission.RECORD_AUDIO);
            }
            if (!checkCameraPermission(mActivity)) {
                lackedPermission.add(Manifest.permission.CAMERA);
            }
            if (!lackedPermission.isEmpty()) {
                String[] requestPermissionString = new String[lackedPermission.size()];
                for (int i = 0; i < requestPermissionString.length; i++) {
                    requestPermissionString[i] = lackedPermission.get(i);
                }
                new StringBuilder("需要授权的权限：").append(requestPermissionString.length);
                // When isFlyme is true, no request is sent and the caller simply gets false.
                if (!isFlyme())
                    ActivityCompat.requestPermissions(mActivity, requestPermissionString, RequestCode);
            } else {
                allGranted = true;
            }
        }

        return allGranted;
    }
    /**
     * 判断当前安卓版本是否是flyme。
     */
    public boolean isFlyme() {
        // The brand is lowercased first, so any capitalisation of the fixed brand string matches.
        if (android.text.TextUtils.equals(android.os.Build.BRAND.toLowerCase(), "meizu")) {
            return true;
        }
        return false;
    }

    private boolean checkAudioPermission(PDMainActivity mactivity) {
        // Return RECORDSTATE_STOPPED:在AudioRecord的初始化过程中如果初始化不成功或者还没有调用startRecording()和stop()，录音状态就处于RECORDSTATE_STOPPED。
        // Return RECORDSTATE_RECORDING：当startRecording()函数被成功调用，录音状态就是RECORDSTATE_RECORDING状态。

        int minBufferSize = AudioRecord.getMinBufferSize(44100,
                AudioFormat.CHANNEL_IN_STEREO,  //CHANNEL_IN_STEREO,
                AudioFormat.ENCODING_PCM_16BIT);
        // Probes access by really recording: 44.1 kHz stereo 16-bit PCM with the minimum buffer.
        // Access counts only if recording starts and a read returns data.
        AudioRecord audioRecord = null;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,
                    AudioFormat.CHANNEL_IN_STEREO,  //CHANNEL_IN_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT, minBufferSize);
        } catch (Exception e1) {
            e1.printStackTrace();
            // The constructor failed, so there is no recorder to release.
            return false;
        }
        try {
            // An IllegalStateException is swallowed here; the recording-state check below decides
            // the outcome.
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            android.util.Log.getStackTraceString(e);
        }

        // A recorder that did not start stays RECORDSTATE_STOPPED: no access. The probe
        // releases the recorder on every outcome.
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            new StringBuilder("audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING : ").append(audioRecord.getRecordingState());
            audioRecord.release();
            return false;
        } else {
            byte[] bytes = new byte[1024];
            int readSize = audioRecord.read(bytes, 0, 1024);

            // A read of up to 1024 bytes that returns zero or a negative error code means the
            // microphone gave no data.
            if (readSize == AudioRecord.ERROR_INVALID_OPERATION || readSize <= 0) {
                audioRecord.stop();
                audioRecord.release();
                return false;
            }

            // The recorder is stopped and released before returning true, so the probe does not
            // hold the microphone.
            audioRecord.stop();
            audioRecord.release();

            return true;
        }
    }

    public boolean checkCameraPermission(PDMainActivity mactivity) {
        // Probes by opening the default camera and writing its own parameters back. Camera.open()
        // returns null when there is no back-facing camera, so the NullPointerException from
        // getParameters is caught and gives false as well.
        boolean canUse = true;
        Camera camera = null;
        try {
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            camera.setParameters(parameters);
        } catch (Exception e) {
            canUse = false;
        }

        if (canUse) {
            // The camera is released only after a fully successful probe.
            camera.release();

        }
        return canUse;
    }

    public void ShowPermissionDialog(final String permissions, final int permission_code) {
        // Posted to the UI thread so that callers on other threads can show the dialog.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle("权限授权");
                builder.setMessage("需要录像权限才能正常工作，请到应用设置页面更改应用授权为允许");
                // A non-cancelable dialog forces the user to press one of its two buttons.
                builder.setCancelable(false);
                builder.setPositiveButton("确定",new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A fixed vendor action carries the app's package name as an extra. If no
                        // activity handles it, startActivityForResult throws, and the catch below
                        // swallows that after the preferences are already saved.
                        Intent intentpermit = new Intent("com.meizu.safe.security.SHOW_APPSEC");
                        intentpermit.addCategory(Intent.CATEGORY_DEFAULT);
                        intentpermit.putExtra("packageName", mActivity.getPackageName());
                        try {
                            // The preferences file is named after the package. The request strings
                            // go under "permissarr" and the code under "perm_code", to be read
                            // back after the settings screen returns.
                            SharedPreferences appsharedPreferences = mActivity.getSharedPreferences(mActivity.getApplicationContext()
                                    .getPackageName(), Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = appsharedPreferences.edit();//取得编辑器
                            editor.putString("permissarr", permissions);
                            editor.putInt("perm_code", permission_code);
                            // commit writes synchronously, so the values are stored before the
                            // settings screen opens.
                            editor.commit();//提交数据存入到xml文件中
                            mActivity.startActivityForResult(intentpermit, PDScreenCapture.REQUEST_MEIZU_MEDIA_PERMISSION);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling leaves the screen-capture overlay in its pending state
                        // instead of starting the settings screen.
                        mActivity.getScreenCapture().setOverlayState(mActivity.getScreenCapture().CAPTURE_OVERLAY_STATE_PENDING);
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }
}
