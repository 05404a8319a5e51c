/*
 * Watches the activity's content view through global layout passes and decides from window heights
 * when the soft keyboard has closed, then tells the native side. getInstance keeps one instance
 * per activity, init attaches the layout listener to the first child of the content frame, and
 * removeSoftBoardGlobalLayoutListener detaches it. Each pass compares the visible frame height,
 * plus the navigation bar height when one is detected, with the root view height. A drop in the
 * gap to a quarter of the root height or less marks native input as closed. This happens only once
 * the static first-open flag is set, either by a later getInstance call for the same activity or
 * by the first such pass.
 */
package com.bradaza.android.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class PDSoftKeyboardListener {

    /**
     * Shared by all callers and replaced whenever getInstance receives a different activity; the
     * constructor then clears mFirstOpenSoftKeyboard.
     */
    private static PDSoftKeyboardListener mPDSoftKeyboardListener;
    private PDMainActivity mPDActivity;
    private View mSoftChildOfContent;
    /**
     * Usable height from the last layout pass that changed it; starting at 0 makes the first pass
     * with a nonzero height count as a change.
     */
    private int usableSoftHeightPrevious = 0;
    private static boolean mFirstOpenSoftKeyboard = false;

    private ViewTreeObserver.OnGlobalLayoutListener mSoftBoardGlobalLayoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    possiblySoftKeyBoardResizeChildOfContent();
                }
            };

    private PDSoftKeyboardListener(PDMainActivity activity) {
        this.mPDActivity = activity;
        mFirstOpenSoftKeyboard = false;
    }

    /**
     * Creates the single instance lazily, and anew for another activity (a restarted game), so
     * the current activity's views are the ones watched.
     */
    public static PDSoftKeyboardListener getInstance(PDMainActivity activity) {
        // The activity is compared by identity, and the check repeats inside the lock so that two
        // threads racing here build only one instance.
        if (null == mPDSoftKeyboardListener || mPDSoftKeyboardListener.mPDActivity != activity) {
            synchronized (PDSoftKeyboardListener.class) {
                if (null == mPDSoftKeyboardListener || mPDSoftKeyboardListener.mPDActivity != activity) {
                    mPDSoftKeyboardListener = new PDSoftKeyboardListener(activity);
                }
            }
        } else {
            // A second request for the same activity arms the close detection in
            // possiblySoftKeyBoardResizeChildOfContent.
            if (!mFirstOpenSoftKeyboard) {
                mFirstOpenSoftKeyboard = true;
            }
        }

        return mPDSoftKeyboardListener;
    }

    public void init() {
        // The listener goes on the first child of android.R.id.content; with no child nothing is
        // attached, and removal later does nothing.
        FrameLayout content = (FrameLayout)mPDActivity.findViewById(android.R.id.content);
        mSoftChildOfContent = content.getChildAt(0);
        if (null != mSoftChildOfContent) {
            try {
                mSoftChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(mSoftBoardGlobalLayoutListener);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    public void removeSoftBoardGlobalLayoutListener() {
        if (null != mSoftChildOfContent) {
            try {
                mSoftChildOfContent.getViewTreeObserver().removeOnGlobalLayoutListener(mSoftBoardGlobalLayoutListener);
            } catch (IllegalStateException e) { }
        }
    }

    private void possiblySoftKeyBoardResizeChildOfContent() {
        int usableSoftHeight = computeUsableSoftHeight();
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = mPDActivity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(dm);
        // Clamped to the display height: a visible frame of 1800 plus a 144 navigation bar gives
        // 1944, which on a 1920-pixel display becomes 1920.
        usableSoftHeight = (usableSoftHeight > dm.heightPixels) ? dm.heightPixels : usableSoftHeight;

        if(usableSoftHeight != usableSoftHeightPrevious){
            int heightSoft = mSoftChildOfContent.getRootView().getHeight();
            int heightDifferenceSoft = heightSoft - usableSoftHeight;
            // A root height of 2000 with a usable height of 1700 leaves a gap of 300, which is
            // within 2000/4 = 500, so no keyboard is taken to cover the window.
            if (heightDifferenceSoft <= heightSoft/4){
                // Fires only when native input is still open and the first-open flag is already
                // set, so the first small gap only sets the flag.
                if (!mPDActivity.getNativeMethods().getSoftKeyboard().getInputCloseState() && mFirstOpenSoftKeyboard) {
                    mPDActivity.getNativeMethods().getSoftKeyboard().setInputCloseState(true);
                    usableSoftHeightPrevious = 0;
                }

                if (!mFirstOpenSoftKeyboard)
                    mFirstOpenSoftKeyboard = true;
            }

            // Runs on every height change, whether the keyboard is shown or hidden, so the content
            // view lays itself out again.
            mSoftChildOfContent.requestLayout();
            usableSoftHeightPrevious = usableSoftHeight;
        }
    }

    private int computeUsableSoftHeight() {
        Rect bound = new Rect();
        mSoftChildOfContent.getWindowVisibleDisplayFrame(bound);
        int usableSoftHeight = bound.bottom - bound.top;
        boolean isSupportNavBar = isSupportNavBar();

        if (isSupportNavBar) {
            // The visible frame leaves out the navigation bar, so its height is added back when a
            // bar is detected.
            usableSoftHeight += getNavigationBarHeight();
        }

        return usableSoftHeight;
    }


    private int getNavigationBarHeight() {
        Resources resources = mPDActivity.getResources();
        // getIdentifier returns 0 when the system dimension is not found, and then no height is
        // added.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    private boolean isSupportNavBar() {
        boolean supportNavBar = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            WindowManager windowManager = (WindowManager) mPDActivity.getApplication().getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            Point size = new Point();
            Point realSize = new Point();

            display.getSize(size);
            display.getRealSize(realSize);

            // The real size counts system decorations and getSize leaves them out, so any
            // difference on either axis is taken as an on-screen navigation bar.
            if (realSize.y != size.y || realSize.x != size.x) {
                supportNavBar = true;
            }
        } else {
            // Before API 17 getRealSize is unavailable, so a device without a permanent menu key
            // and without a back key is taken to draw its keys on screen.
            boolean hasMenuKey = ViewConfiguration.get(mPDActivity.getApplication()).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            if (!hasMenuKey && !hasBackKey) {
                supportNavBar = true;
            }
        }

        return supportNavBar;
    }
}
