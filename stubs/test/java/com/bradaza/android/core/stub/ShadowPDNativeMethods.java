package com.bradaza.android.core.stub;

import com.bradaza.android.core.PDNativeMethods;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the native game engine libpdandroid (not rebuilt): a Robolectric shadow of
 * PDNativeMethods' native methods. It records each native call with its arguments in calls (each
 * entry: the method name, then the arguments) and answers plain values: USEOGL2 1, the persistent
 * slots 1..8 kept as set (JNISetPersistent / JNIGetPersistent), everything else 0, 0f or null.
 * Runs and tests act as the engine by calling the JAVA_* methods of PDNativeMethods.
 */
@Implements(PDNativeMethods.class)
public class ShadowPDNativeMethods {
    public static final List<List<Object>> calls = new ArrayList<List<Object>>();
    private static final float[] persistents = new float[9];

    private static synchronized void record(Object... call) {
        calls.add(Arrays.asList(call));
    }

    /** The recorded calls of one native method, in order; each entry holds its arguments. */
    public static synchronized List<List<Object>> callsOf(String name) {
        List<List<Object>> found = new ArrayList<List<Object>>();
        for (List<Object> call : calls) {
            if (call.get(0).equals(name)) {
                found.add(call.subList(1, call.size()));
            }
        }
        return found;
    }

    /** The names of the recorded calls, in order. */
    public static synchronized List<Object> names() {
        List<Object> found = new ArrayList<Object>();
        for (List<Object> call : calls) {
            found.add(call.get(0));
        }
        return found;
    }

    @Resetter
    public static synchronized void reset() {
        calls.clear();
        Arrays.fill(persistents, 0f);
    }

    @Implementation
    protected void keyboardResult(String text) {
        record("keyboardResult", text);
    }

    @Implementation
    protected void keyboardReturn() {
        record("keyboardReturn");
    }

    @Implementation
    protected int getKeyboardExitOnReturn() {
        record("getKeyboardExitOnReturn");
        return 0;
    }

    @Implementation
    protected int getKeyboardTextColour() {
        record("getKeyboardTextColour");
        return 0;
    }

    @Implementation
    protected float getKeyboardTextSize() {
        record("getKeyboardTextSize");
        return 0f;
    }

    @Implementation
    protected void JNIkeyboardHeight(int paramInt) {
        record("JNIkeyboardHeight", paramInt);
    }

    @Implementation
    protected void messageBoxResult(int paramInt) {
        record("messageBoxResult", paramInt);
    }

    @Implementation
    protected void JNIFileOpenAssetCallback(FileDescriptor paramFileDescriptor, int fileType, int armAsset) {
        record("JNIFileOpenAssetCallback", paramFileDescriptor, fileType, armAsset);
    }

    @Implementation
    protected void JNISaveFileName(String paramString) {
        record("JNISaveFileName", paramString);
    }

    @Implementation
    protected int getPARAMInt(String paramString) {
        record("getPARAMInt", paramString);
        return 0;
    }

    @Implementation
    protected static String getPARAMString(String paramString) {
        record("getPARAMString", paramString);
        return null;
    }

    @Implementation
    protected int getPARAMDefined(String param) {
        record("getPARAMDefined", param);
        return 0;
    }

    @Implementation
    protected int getPARAMLONGPAUSE() {
        record("getPARAMLONGPAUSE");
        return 0;
    }

    @Implementation
    protected int getMinFrameRate() {
        record("getMinFrameRate");
        return 0;
    }

    @Implementation
    protected String GetPushID() {
        record("GetPushID");
        return null;
    }

    @Implementation
    protected void SetPushID(String value) {
        record("SetPushID", value);
    }

    @Implementation
    protected void SubmitExtendsOndestroy(int value) {
        record("SubmitExtendsOndestroy", value);
    }

    @Implementation
    protected void SubmitExtendsOnPause(int value) {
        record("SubmitExtendsOnPause", value);
    }

    @Implementation
    protected static void JNISTKSubscribed(int paramInt) {
        record("JNISTKSubscribed", paramInt);
    }

    @Implementation
    protected static void JNISTKAvailable(int paramInt) {
        record("JNISTKAvailable", paramInt);
    }

    @Implementation
    protected void ChatLoggedIn() {
        record("ChatLoggedIn");
    }

    @Implementation
    protected void ChatNotLoggedIn() {
        record("ChatNotLoggedIn");
    }

    @Implementation
    protected void ChatJoinedRoom(String room) {
        record("ChatJoinedRoom", room);
    }

    @Implementation
    protected void ChatLeftRoom(String room) {
        record("ChatLeftRoom", room);
    }

    @Implementation
    protected void ChatFailedJoinRoom(String room) {
        record("ChatFailedJoinRoom", room);
    }

    @Implementation
    protected void ChatReceivedMessage(String room, String user, String message, int privacy) {
        record("ChatReceivedMessage", room, user, message, privacy);
    }

    @Implementation
    protected void ChatReceivedNumAuthorised(String room, int num) {
        record("ChatReceivedNumAuthorised", room, num);
    }

    @Implementation
    protected void ChatReceivedAllowedUserList(String room, int num, String users) {
        record("ChatReceivedAllowedUserList", room, num, users);
    }

    @Implementation
    protected int JNIGetBackButtonGameCount() {
        record("JNIGetBackButtonGameCount");
        return 0;
    }

    @Implementation
    protected float JNIGetPersistent(int kind) {
        record("JNIGetPersistent", kind);
        return persistents[kind];
    }

    @Implementation
    protected void JNISetPersistent(int kind, float value) {
        record("JNISetPersistent", kind, value);
        persistents[kind] = value;
    }

    @Implementation
    protected void JNIPressBackButton() {
        record("JNIPressBackButton");
    }

    @Implementation
    protected void SavePlayStoreId(String id) {
        record("SavePlayStoreId", id);
    }

    @Implementation
    protected void WebViewZoomTrigger(int paramInt1, int paramInt2) {
        record("WebViewZoomTrigger", paramInt1, paramInt2);
    }

    @Implementation
    protected void ANDCameraRGBA(int[] paramArrayOfInt, int paramInt1, int paramInt2) {
        record("ANDCameraRGBA", paramArrayOfInt, paramInt1, paramInt2);
    }

    @Implementation
    protected void ANDSetChromebook(int paramInt) {
        record("ANDSetChromebook", paramInt);
    }

    @Implementation
    protected void ANDSetDownloaded(int paramInt) {
        record("ANDSetDownloaded", paramInt);
    }

    @Implementation
    protected void ANDSetMTouched() {
        record("ANDSetMTouched");
    }

    @Implementation
    protected void JNIConfigurationChanged(int paramInt1, int paramInt2, int paramInt3) {
        record("JNIConfigurationChanged", paramInt1, paramInt2, paramInt3);
    }

    @Implementation
    protected void JNIInputEvent(int paramInt, float paramFloat1, float paramFloat2) {
        record("JNIInputEvent", paramInt, paramFloat1, paramFloat2);
    }

    @Implementation
    protected void JNISaveDirs(int versionInt, String ExternalPath, String DataPath, String PackPath) {
        record("JNISaveDirs", versionInt, ExternalPath, DataPath, PackPath);
    }

    @Implementation
    protected void JNIStoreImageData(byte[] paramArrayOfByte, int paramInt1, int paramInt2) {
        record("JNIStoreImageData", paramArrayOfByte, paramInt1, paramInt2);
    }

    @Implementation
    protected void JNISetPointer(int paramInt1, int paramInt2, float paramFloat1, float paramFloat2, float paramFloat3, int paramInt3, int paramInt4, int paramInt5) {
        record("JNISetPointer", paramInt1, paramInt2, paramFloat1, paramFloat2, paramFloat3, paramInt3, paramInt4, paramInt5);
    }

    @Implementation
    protected int GetAndroidPlatform() {
        record("GetAndroidPlatform");
        return 0;
    }

    @Implementation
    protected int USEOGL2() {
        record("USEOGL2");
        return 1;
    }

    @Implementation
    protected void BradaZaSetExitDialogFlag() {
        record("BradaZaSetExitDialogFlag");
    }

    @Implementation
    protected String getIabPublicKey() {
        record("getIabPublicKey");
        return null;
    }

    @Implementation
    protected void nativeOnCreate() {
        record("nativeOnCreate");
    }

    @Implementation
    protected void nativeOnStart() {
        record("nativeOnStart");
    }

    @Implementation
    protected void nativeOnResume() {
        record("nativeOnResume");
    }

    @Implementation
    protected void nativeOnResumeWithURL(String url) {
        record("nativeOnResumeWithURL", url);
    }

    @Implementation
    protected void nativeInit() {
        record("nativeInit");
    }

    @Implementation
    protected void nativeReInit() {
        record("nativeReInit");
    }

    @Implementation
    protected void nativeResize(int width, int height) {
        record("nativeResize", width, height);
    }

    @Implementation
    protected void nativeRender() {
        record("nativeRender");
    }

    @Implementation
    protected void nativeOnPause() {
        record("nativeOnPause");
    }

    @Implementation
    protected void nativeOnStop() {
        record("nativeOnStop");
    }

    @Implementation
    protected void nativeOnRestart() {
        record("nativeOnRestart");
    }

    @Implementation
    protected void nativeOnDestroy(int deleteContents) {
        record("nativeOnDestroy", deleteContents);
    }

    @Implementation
    protected void nativePreInit() {
        record("nativePreInit");
    }

    @Implementation
    protected void nativeWait() {
        record("nativeWait");
    }

    @Implementation
    protected void nativeDone() {
        record("nativeDone");
    }

    @Implementation
    protected int getAnalytics() {
        record("getAnalytics");
        return 0;
    }

    @Implementation
    protected void setAnalytics(int v) {
        record("setAnalytics", v);
    }

    @Implementation
    protected String getLogEntriesAppId() {
        record("getLogEntriesAppId");
        return null;
    }
}
