package com.brinelia.bradaza.sdk.stub;

import com.brinelia.bradaza.sdk.BradaZaSDKJNIHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the native game libnative-lib (not rebuilt): a Robolectric shadow of
 * BradaZaSDKJNIHelper's natives. It records each native call as "nativeX" with the JSON the game
 * would receive; runs act as the game by calling BradaZaSDKJNIHelper's static methods.
 */
@Implements(BradaZaSDKJNIHelper.class)
public class ShadowBradaZaSDKJNIHelper {
    public static final List<String[]> calls = Collections.synchronizedList(new ArrayList<String[]>());

    private static void record(String name, String json) {
        calls.add(new String[]{name, json});
    }

    /** The JSON of the last call to the named native method, or null. */
    public static String last(String name) {
        synchronized (calls) {
            for (int i = calls.size() - 1; i >= 0; i--) {
                if (calls.get(i)[0].equals(name)) {
                    return calls.get(i)[1];
                }
            }
        }
        return null;
    }

    @Implementation
    protected static void nativeLogin(String json) { record("nativeLogin", json); }

    @Implementation
    protected static void nativeExit(String json) { record("nativeExit", json); }

    @Implementation
    protected static void nativeLogout(String json) { record("nativeLogout", json); }

    @Implementation
    protected static void nativePay(String json) { record("nativePay", json); }

    @Implementation
    protected static void nativeInit(String json) { record("nativeInit", json); }

    @Implementation
    protected static void nativeActivityCode(String json) { record("nativeActivityCode", json); }

    @Implementation
    protected static void nativeAccountSwitch(String json) { record("nativeAccountSwitch", json); }

    @Implementation
    protected static void nativeFloatLogout(String json) { record("nativeFloatLogout", json); }

    @Implementation
    protected static void nativeUploadFile(String json) { record("nativeUploadFile", json); }

    @Implementation
    protected static void nativeCheckPictrue(String json) { record("nativeCheckPictrue", json); }

    @Implementation
    protected static void nativeGetGameServerList(String json) { record("nativeGetGameServerList", json); }

    @Implementation
    protected static void nativeShare(String json) { record("nativeShare", json); }
}
