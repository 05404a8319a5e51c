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

    /** Records the call and gives the engine's answer. */
    private static <T> T answer(T value, Object... call) {
        record(call);
        return value;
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

    @Implementation protected void keyboardResult(String text) { record("keyboardResult", text); }
    @Implementation protected void keyboardReturn() { record("keyboardReturn"); }
    @Implementation protected int getKeyboardExitOnReturn() { return answer(0, "getKeyboardExitOnReturn"); }
    @Implementation protected int getKeyboardTextColour() { return answer(0, "getKeyboardTextColour"); }
    @Implementation protected float getKeyboardTextSize() { return answer(0f, "getKeyboardTextSize"); }
    @Implementation protected void JNIkeyboardHeight(int i) { record("JNIkeyboardHeight", i); }
    @Implementation protected void messageBoxResult(int i) { record("messageBoxResult", i); }
    @Implementation protected void JNIFileOpenAssetCallback(FileDescriptor a, int b, int c) { record("JNIFileOpenAssetCallback", a, b, c); }
    @Implementation protected void JNISaveFileName(String s) { record("JNISaveFileName", s); }
    @Implementation protected int getPARAMInt(String s) { return answer(0, "getPARAMInt", s); }
    @Implementation protected static String getPARAMString(String s) { return answer(null, "getPARAMString", s); }
    @Implementation protected int getPARAMDefined(String param) { return answer(0, "getPARAMDefined", param); }
    @Implementation protected int getPARAMLONGPAUSE() { return answer(0, "getPARAMLONGPAUSE"); }
    @Implementation protected int getMinFrameRate() { return answer(0, "getMinFrameRate"); }
    @Implementation protected String GetPushID() { return answer(null, "GetPushID"); }
    @Implementation protected void SetPushID(String value) { record("SetPushID", value); }
    @Implementation protected void SubmitExtendsOndestroy(int value) { record("SubmitExtendsOndestroy", value); }
    @Implementation protected void SubmitExtendsOnPause(int value) { record("SubmitExtendsOnPause", value); }
    @Implementation protected static void JNISTKSubscribed(int i) { record("JNISTKSubscribed", i); }
    @Implementation protected static void JNISTKAvailable(int i) { record("JNISTKAvailable", i); }
    @Implementation protected void ChatLoggedIn() { record("ChatLoggedIn"); }
    @Implementation protected void ChatNotLoggedIn() { record("ChatNotLoggedIn"); }
    @Implementation protected void ChatJoinedRoom(String room) { record("ChatJoinedRoom", room); }
    @Implementation protected void ChatLeftRoom(String room) { record("ChatLeftRoom", room); }
    @Implementation protected void ChatFailedJoinRoom(String room) { record("ChatFailedJoinRoom", room); }
    @Implementation protected void ChatReceivedMessage(String a, String b, String c, int d) { record("ChatReceivedMessage", a, b, c, d); }
    @Implementation protected void ChatReceivedNumAuthorised(String a, int b) { record("ChatReceivedNumAuthorised", a, b); }
    @Implementation protected void ChatReceivedAllowedUserList(String a, int b, String c) { record("ChatReceivedAllowedUserList", a, b, c); }
    @Implementation protected int JNIGetBackButtonGameCount() { return answer(0, "JNIGetBackButtonGameCount"); }
    @Implementation protected float JNIGetPersistent(int a) { return answer(persistents[a], "JNIGetPersistent", a); }
    @Implementation protected void JNISetPersistent(int a, float b) { record("JNISetPersistent", a, b); persistents[a] = b; }
    @Implementation protected void JNIPressBackButton() { record("JNIPressBackButton"); }
    @Implementation protected void SavePlayStoreId(String id) { record("SavePlayStoreId", id); }
    @Implementation protected void WebViewZoomTrigger(int i1, int i2) { record("WebViewZoomTrigger", i1, i2); }
    @Implementation protected void ANDCameraRGBA(int[] rgba, int i1, int i2) { record("ANDCameraRGBA", rgba, i1, i2); }
    @Implementation protected void ANDSetChromebook(int i) { record("ANDSetChromebook", i); }
    @Implementation protected void ANDSetDownloaded(int i) { record("ANDSetDownloaded", i); }
    @Implementation protected void ANDSetMTouched() { record("ANDSetMTouched"); }
    @Implementation protected void JNIConfigurationChanged(int a, int b, int c) { record("JNIConfigurationChanged", a, b, c); }
    @Implementation protected void JNIInputEvent(int i, float f1, float f2) { record("JNIInputEvent", i, f1, f2); }
    @Implementation protected void JNISaveDirs(int a, String b, String c, String d) { record("JNISaveDirs", a, b, c, d); }
    @Implementation protected void JNIStoreImageData(byte[] a, int b, int c) { record("JNIStoreImageData", a, b, c); }
    @Implementation protected void JNISetPointer(int a, int b, float c, float d, float e, int f, int g, int h) {
        record("JNISetPointer", a, b, c, d, e, f, g, h);
    }
    @Implementation protected int GetAndroidPlatform() { return answer(0, "GetAndroidPlatform"); }
    @Implementation protected int USEOGL2() { return answer(1, "USEOGL2"); }
    @Implementation protected void BradaZaSetExitDialogFlag() { record("BradaZaSetExitDialogFlag"); }
    @Implementation protected String getIabPublicKey() { return answer(null, "getIabPublicKey"); }
    @Implementation protected void nativeOnCreate() { record("nativeOnCreate"); }
    @Implementation protected void nativeOnStart() { record("nativeOnStart"); }
    @Implementation protected void nativeOnResume() { record("nativeOnResume"); }
    @Implementation protected void nativeOnResumeWithURL(String url) { record("nativeOnResumeWithURL", url); }
    @Implementation protected void nativeInit() { record("nativeInit"); }
    @Implementation protected void nativeReInit() { record("nativeReInit"); }
    @Implementation protected void nativeResize(int width, int height) { record("nativeResize", width, height); }
    @Implementation protected void nativeRender() { record("nativeRender"); }
    @Implementation protected void nativeOnPause() { record("nativeOnPause"); }
    @Implementation protected void nativeOnStop() { record("nativeOnStop"); }
    @Implementation protected void nativeOnRestart() { record("nativeOnRestart"); }
    @Implementation protected void nativeOnDestroy(int deleteContents) { record("nativeOnDestroy", deleteContents); }
    @Implementation protected void nativePreInit() { record("nativePreInit"); }
    @Implementation protected void nativeWait() { record("nativeWait"); }
    @Implementation protected void nativeDone() { record("nativeDone"); }
    @Implementation protected int getAnalytics() { return answer(0, "getAnalytics"); }
    @Implementation protected void setAnalytics(int v) { record("setAnalytics", v); }
    @Implementation protected String getLogEntriesAppId() { return answer(null, "getLogEntriesAppId"); }
}
