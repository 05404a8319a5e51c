/*
 * Shows a one-row news ticker in its own window along the top of an activity: a scrolling text of
 * news titles, a megaphone icon at the left and a close icon at the right. getInstance keeps one
 * shared instance, and building it runs init. init sizes the row from the orientation and status
 * bar, wires the ticker to step through the list and fills the shared window params. show moves
 * the row below a display notch and adds the window, and the static mShowMsgBoxToast flag blocks a
 * second add until hideLanternToast removes it. Reaching the end of the list, the close icon, a
 * tap on the text and dismiss all hide the window and clear the shared instance, so the next
 * getInstance builds a new one.
 */
package com.iqiyi.sdk.widget;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.iqiyi.sdk.platform.GamePlatform;
import com.iqiyi.sdk.service.aidl.LanternNewsModel;
import com.iqiyi.sdk.widget.MarqueeTextView.OnScollFinishCallBack;
import com.selnorio.plugin.utils.CPResourceUtil;
import com.selnorio.plugin.utils.GameLog;
import com.selnorio.plugin.utils.RomUtil;
import com.selnorio.plugin.utils.ScreenAdaptationUtil;
import com.selnorio.plugin.utils.UICommonUtil;

import java.util.List;

public class FloatLanternToast {
    /**
     * Set to null by dismiss, dismissWithNoMsg and the end of the list, after which getInstance
     * builds a new instance from its fresh arguments.
     */
    private static FloatLanternToast sFloatLanternToast;
    private static final String TAG = "FloatLanternToast";
    /**
     * Static, so it tracks whether any instance's window is attached. showLanternToast sets it and
     * hideLanternToast clears it. While it is true, a new instance skips init.
     */
    public static boolean mShowMsgBoxToast = false;
    /**
     * 1 * 60 * 60 * 1000 evaluates to 3,600,000. The next two lines give 7,200,000 and 60,000.
     */
    public static long showToastMsgTime = 1 * 60 * 60 * 1000;
    public static long showBoxMsgTime = 2 * 60 * 60 * 1000;
    public static long waitingTimeAfterCloseBoxMsg = 1 * 60 * 1000;
    public static int showBoxMsgNumOneDay = 4;
    /**
     * Shared by all instances. Each init rewrites its size and style, and showLanternToast sets
     * its position before adding the window.
     */
    public static WindowManager.LayoutParams sMsgBoxToastWmParams = new WindowManager.LayoutParams();
    /**
     * Base top offset. show adds a notch allowance for a single call and then sets it back to 10.
     */
    private static int mLocationY = 10;

    /**
     * Index of the message now on screen. dismiss and the ticker callback use it to mark that
     * message read.
     */
    private int msgIndex = 0;
    private LanternNewsModel mHostNewsModel;
    private List<LanternNewsModel> mLanternNewsModels;
    private Activity mActivity;
    RelativeLayout mRlToast;
    MarqueeTextView textInfo;
    private WindowManager mWindowManager;
    private int mHeight;
    int displayWidth;

    private FloatLanternToast(Activity activity,
            List<LanternNewsModel> lanternNewsModels) {
        mActivity = activity;
        mLanternNewsModels = lanternNewsModels;

        // While a window from an earlier instance is still showing, init is skipped and mRlToast
        // stays null, so the next getInstance call builds again.
        if (!mShowMsgBoxToast) {
            try {
                init(lanternNewsModels);
            } catch (Exception e) {
                GameLog.log_e(e.toString());
                // A failed init leaves no usable view; for example, get(0) throws on an empty
                // list. A null mRlToast makes getInstance rebuild next time.
                mRlToast = null;
            }
        }
    }

    /**
     * The arguments are used only when the instance is first created. Later calls get the existing
     * instance with its original activity and list, unless it was left without views.
     */
    public synchronized static FloatLanternToast getInstance(Activity activity, List<LanternNewsModel> lanternNewsModels) {
        if (sFloatLanternToast == null || sFloatLanternToast.mRlToast == null) {
            sFloatLanternToast = new FloatLanternToast(activity, lanternNewsModels);
        }
        return sFloatLanternToast;
    }

    private void initWMLayoutParams() {
        // Must match the size given to mRlToast in init. mHeight is converted from dp here.
        sMsgBoxToastWmParams.width = displayWidth + UICommonUtil.dip2px(mActivity, 8.0f);
        sMsgBoxToastWmParams.height = UICommonUtil.dip2px(mActivity, mHeight);
        sMsgBoxToastWmParams.windowAnimations = android.R.style.Animation;
        sMsgBoxToastWmParams.gravity = Gravity.TOP;
        // FLAG_NOT_FOCUSABLE and FLAG_NOT_TOUCH_MODAL let key input, and touches outside the row,
        // reach the activity below.
        sMsgBoxToastWmParams.type = LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        sMsgBoxToastWmParams.format = PixelFormat.RGBA_8888;
        sMsgBoxToastWmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
                | LayoutParams.FLAG_NOT_TOUCH_MODAL;
    }

    public void init(List<LanternNewsModel> lanternNewsModels) {
        mWindowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        // Height starts at 40 dp and grows by half the status bar height when the activity is not
        // full screen. A status bar value of 48 makes it 64.
        mHeight = 40;
        int iconHeight = 8;
        if (!isFullScreen()) {
            mHeight += UICommonUtil.getStatusBarHeight(mActivity) / 2;
            iconHeight += UICommonUtil.getStatusBarHeight(mActivity) / 2;
        }

        // Width is 90% of the display in portrait and 70% in landscape (1080 gives 972 or 756).
        // Any other requested orientation leaves displayWidth at 0.
        if (mActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || mActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
            displayWidth = (int) (mWindowManager.getDefaultDisplay().getWidth() * 0.9);
        } else if (mActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || mActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            displayWidth = (int) (mWindowManager.getDefaultDisplay().getWidth() * 0.7);
        }

        LinearLayout.LayoutParams toastParam = new LinearLayout.LayoutParams(
                displayWidth + UICommonUtil.dip2px(mActivity, 8.0f),
                UICommonUtil.dip2px(mActivity, mHeight));
        mRlToast = new RelativeLayout(mActivity);
        mRlToast.setLayoutParams(toastParam);

        // textview
        RelativeLayout.LayoutParams textParam = new RelativeLayout.LayoutParams(
                displayWidth + UICommonUtil.dip2px(mActivity, 8.0f),
                UICommonUtil.dip2px(mActivity, 36));
        // The 36 dp text strip sits at the bottom of the taller row, so the extra height added for
        // the status bar stays empty above it.
        textParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        textParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

        textInfo = new MarqueeTextView(mActivity, displayWidth - UICommonUtil.px2dip(mActivity, 20));
        textInfo.setSingleLine();
        textInfo.setGravity(Gravity.CENTER_VERTICAL);
        textInfo.setTextColor(Color.rgb(255, 255, 255));
        textInfo.setLayoutParams(textParam);
        // The side padding leaves room at both ends for the megaphone and close icons laid over
        // the strip.
        textInfo.setPadding(120, 0, 120, 0);
        textInfo.setBackgroundResource(CPResourceUtil.getDrawableId(mActivity, "lantern_toast_background"));
        // Starts with the first title. An empty list throws here, and the constructor catches it.
        textInfo.setText(Html.fromHtml(lanternNewsModels.get(msgIndex).title));
        textInfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTextInfoPressed();
            }
        });
        // Runs when the marquee finishes a pass. The work is posted to the UI thread because it
        // changes views and the window.
        textInfo.start(new OnScollFinishCallBack() {
            @Override
            public void onFinish() {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (lanternNewsModels != null
                                    && lanternNewsModels.size() > 0) {
                                // Marks the message that just scrolled as read before moving on.
                                GamePlatform.getInstance()
                                        .setLanternNewsHasRead(
                                                mLanternNewsModels
                                                        .get(msgIndex).msgId);
                            }
                            msgIndex += 1;
                            if (lanternNewsModels != null
                                    && lanternNewsModels.size() > 0
                                    && msgIndex < lanternNewsModels.size()) {
                                textInfo.setText(Html
                                        .fromHtml(lanternNewsModels
                                                .get(msgIndex).title));
                            } else if (msgIndex == lanternNewsModels.size()) {
                                textInfo.setText("");
                                hideLanternToast();
                                sFloatLanternToast = null;
                            }
                        } catch (Exception e) {
                            GameLog.log_e(TAG + " line 166 erro : " +e.toString());
                        }
                    }
                });

            }
        });
        mRlToast.addView(textInfo);

        // icon
        RelativeLayout.LayoutParams closeParam = new RelativeLayout.LayoutParams(
                UICommonUtil.dip2px(mActivity, 36),
                UICommonUtil.dip2px(mActivity, 36));
        closeParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        closeParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        closeParam.rightMargin = 60;
        ImageView closeIcon = new ImageView(mActivity);
        closeIcon.setImageResource(CPResourceUtil.getDrawableId(mActivity, "icon_msg_box_toast_close"));
        closeIcon.setLayoutParams(closeParam);
        // 13 dp of padding at the top and bottom leaves 10 dp of the 36 dp height for the image.
        closeIcon.setPadding(80, UICommonUtil.dip2px(mActivity, 13), 0, UICommonUtil.dip2px(mActivity, 13));
        closeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing marks the current message read. dismissWithNoMsg is the variant that
                // does not.
                dismiss();
            }
        });
        mRlToast.addView(closeIcon);

        // icon
        RelativeLayout.LayoutParams megaParam = new RelativeLayout.LayoutParams(
                UICommonUtil.dip2px(mActivity, 12),
                UICommonUtil.dip2px(mActivity, 12));
        megaParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        megaParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, textInfo.getId());
        megaParam.leftMargin = 60;
        // Centres the 12 dp icon in the 36 dp strip: at density 2 this is (72 - 24) / 2 = 24 px.
        megaParam.bottomMargin = (UICommonUtil.dip2px(mActivity, 36) - UICommonUtil
                .dip2px(mActivity, 12)) / 2;
        ImageView megaIcon = new ImageView(mActivity);
        megaIcon.setImageResource(CPResourceUtil.getDrawableId(mActivity, "icon_msg_box_toast_megaphone"));
        megaIcon.setLayoutParams(megaParam);
        mRlToast.addView(megaIcon);

        // Runs last so the shared window params pick up the displayWidth and mHeight just
        // computed.
        initWMLayoutParams();
    }

    private void showLanternToast(int x, int y) {

        // The static flag makes this a no-op while any lantern window is attached, so the same
        // view is not added twice.
        if (!mShowMsgBoxToast) {
            sMsgBoxToastWmParams.x = x;
            sMsgBoxToastWmParams.y = y;
            mWindowManager.addView(mRlToast, sMsgBoxToastWmParams);
            mShowMsgBoxToast = true;
        }
    }


    private void updateLanternToast(int x, int y) {
        if (!mShowMsgBoxToast) {
            sMsgBoxToastWmParams.x = x;
            sMsgBoxToastWmParams.y = y;
            mWindowManager.updateViewLayout(mRlToast, sMsgBoxToastWmParams);
            mShowMsgBoxToast = true;
        }
    }

    private void hideLanternToast() {
        if (mShowMsgBoxToast) {
            // removeViewImmediate detaches synchronously, so the flag is cleared only after the
            // window is removed.
            mWindowManager.removeViewImmediate(mRlToast);
            mShowMsgBoxToast = false;
        }
    }

    private boolean isFullScreen() {
        final WindowManager.LayoutParams attrs = mActivity.getWindow().getAttributes();
        // True only when the FLAG_FULLSCREEN bit is set in the activity window's attributes.
        return (attrs.flags & LayoutParams.FLAG_FULLSCREEN) == LayoutParams.FLAG_FULLSCREEN;
    }

    /**
     * The dialog reads msgIndex when it runs. dismiss() runs right after posting it and marks that
     * message read, but leaves msgIndex unchanged.
     */
    private void onTextInfoPressed() {
        try {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                        LanterToastContentDialog dialog = new LanterToastContentDialog(mActivity, mLanternNewsModels.get(msgIndex));
                        dialog.show();
                }
            });
            dismiss();
        } catch (Exception e) {
            GameLog.log_e(e.toString());
        }
    }

    public void setText(String text) {
        if (textInfo != null) textInfo.setText(text);
    }

    public void show() {
        GameLog.log_d(TAG + ", SHOW");
        try {
            // Notch allowance: in portrait, 80 when isOppo and 110 when isMiui; 80 in any
            // orientation on other notched devices. Notched isMiui in portrait puts the row at y =
            // 120.
            if(RomUtil.isOppo() && ScreenAdaptationUtil.hasNotchInOppo(mActivity)) {
                if(mActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        || mActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT){
                    mLocationY = mLocationY + 80;
                    GameLog.log_d(TAG + ", SHOW on oppo notch height");
                }
            } else if(RomUtil.isMiui() && RomUtil.hasNotchScreen(mActivity)) {
                if(mActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        || mActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT){
                    mLocationY = mLocationY + 110;
                    GameLog.log_e(TAG + "SHOW MIUI_NOTCH_HEIGHT ");
                }
            } else if (RomUtil.hasNotchScreen(mActivity) && !RomUtil.isMiui() && !RomUtil.isOppo()){
                mLocationY = mLocationY + 80;
            }
            showLanternToast(0, mLocationY);
            // Resetting stops the allowance from piling up over later calls.
            mLocationY = 10;
        } catch (Exception e) {
            GameLog.log_e(e.toString());
            GameLog.log_d(TAG + ", SHOW err");
        }
    }

    /**
     * Marks the message at msgIndex read, then removes the window and drops the shared instance,
     * so the next show needs a fresh getInstance.
     */
    public void dismiss() {
        try {
            GamePlatform.getInstance().setLanternNewsHasRead(
                    mLanternNewsModels.get(msgIndex).msgId);
            hideLanternToast();
            sFloatLanternToast = null;
        } catch (Exception e) {
            GameLog.log_e(e.toString());
        }
    }

    /**
     * Same teardown as dismiss, but no message is marked read.
     */
    public void dismissWithNoMsg() {
        try {
            hideLanternToast();
            sFloatLanternToast = null;
        } catch (Exception e) {
            GameLog.log_e(e.toString());
        }
    }

    /**
     * The arguments take effect only when a new instance is built; otherwise the existing one is
     * shown.
     */
    public static void showLanternToast(Activity activity, List<LanternNewsModel> lanternNewsModels) {
        FloatLanternToast.getInstance(activity, lanternNewsModels).show();
    }
}
