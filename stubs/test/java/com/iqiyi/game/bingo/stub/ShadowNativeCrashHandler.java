package com.iqiyi.game.bingo.stub;

import com.iqiyi.game.bingo.NativeCrashHandler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the native crash library libbingo (not rebuilt): a Robolectric shadow of
 * NativeCrashHandler's natives. It records each native call with its arguments and answers 0; a run
 * acts as the library by writing a crash file into the recorded dir and calling
 * NativeCrashHandler.nativeCallback.
 */
@Implements(NativeCrashHandler.class)
public class ShadowNativeCrashHandler {
    public static final List<List<Object>> calls = new ArrayList<List<Object>>();

    @Implementation
    protected int initNative(int sdkVersion, String dir, int maxHistroy, String pkgInfo, boolean isRaiseSignal,
            boolean dumpStackMemory, String libGoogledInfo, String callBackFunc) {
        calls.add(Arrays.<Object>asList("initNative", sdkVersion, dir, maxHistroy, pkgInfo, isRaiseSignal,
                dumpStackMemory, libGoogledInfo, callBackFunc));
        return 0;
    }

    @Implementation
    protected void enableRaiseSignal(boolean isRaise) {
        calls.add(Arrays.<Object>asList("enableRaiseSignal", isRaise));
    }
}
