/*
 * Shows a centered confirmation dialog that cannot be cancelled and has two buttons. It reports
 * its display and each button tap through PingBackController, tagged with the given uid, and
 * forwards the choice to a FloatMenuHideWarningCallBack. Everything is built in initView from the
 * constructors, so the display report is sent when the dialog is created, not when it is shown.
 * The callback must be set before either button is tapped, because the handlers call it without a
 * null check.
 */
package com.iqiyi.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.selnorio.plugin.utils.CPResourceUtil;
import com.selnorio.plugin.utils.PingBackController;

/**
 * 隐藏悬浮图标弹窗
 */

public class GameHideFloatMenuWarningDialog extends Dialog {
    private Button positiveBtn;
    private Button negativeBtn;
    /**
     * Receives the user's choice; it is set through setFlatMenuWarningDialogCallBack after
     * construction.
     */
    private FloatMenuHideWarningCallBack callBack;
    /**
     * Passed unchanged to every PingBackController report from this dialog.
     */
    private String uid;
    /**
     * Used for view id lookups and pingbacks; the layout id uses getContext() instead.
     */
    private Context context;

    public GameHideFloatMenuWarningDialog(Context context,String uid) {
        super(context);
        this.uid = uid;
        this.context = context;
        initView();
    }

    public GameHideFloatMenuWarningDialog(Context context, int themeResId, String uid) {
        super(context, themeResId);
        this.uid = uid;
        this.context = context;
        initView();
    }

    public void setFlatMenuWarningDialogCallBack(FloatMenuHideWarningCallBack callBack) {
        this.callBack = callBack;
    }


    private void initView() {
        // Must come before setContentView, because Android accepts window feature requests only
        // before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setGravity(Gravity.CENTER);
        setContentView(CPResourceUtil.getLayoutId(getContext(),"game_hide_float_warning_dialog"));
        // Back presses and outside taps are ignored, so the dialog closes only through the two
        // buttons, each of which reports, notifies the callback, then dismisses.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable((getWhiteDrawable()));

        positiveBtn = (Button)findViewById(CPResourceUtil.getId(context, "game_hide_float_warning_positive_btn"));
        negativeBtn = (Button) findViewById(CPResourceUtil.getId(context, "game_hide_float_warning_negative_btn"));
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PingBackController.getInstance().clickHideFloatMenuDialogPos(context,uid);
                callBack.onHideFloatMenu();
                dismiss();
            }
        });

        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PingBackController.getInstance().clickHideFloatMenuDialogNeg(context,uid);
                callBack.onCancel();
                dismiss();
            }
        });
        // The positive button reuses the white rounded shape; the negative one gets the orange
        // shape with a single rounded corner.
        positiveBtn.setBackground(getWhiteDrawable());
        setNegativeBtnBackGround();
        //展示时数据上报
        PingBackController.getInstance().showHideFloatMenuDialog(context,uid);
    }

    private void setNegativeBtnBackGround() {
        int strokeWidth = 1;
        int cornerRadius = 13;
        int color = Color.parseColor("#FFB718");
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(color);
        // Radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left, so only
        // the bottom-right corner is rounded, by 13 px.
        float[] cornerRadii = {0f, 0f, 0f, 0f, cornerRadius, cornerRadius, 0f, 0f};
        gd.setCornerRadii(cornerRadii);
        gd.setStroke(strokeWidth, color);
        negativeBtn.setBackground(gd);
    }
    /**
     * White fill with all corners rounded by 13 px and a 1 px white stroke; each call returns a
     * new instance, so the window background and the positive button hold separate drawables.
     */
    private GradientDrawable getWhiteDrawable() {
        int strokeWidth = 1;
        int cornerRadius = 13;
        int color = Color.parseColor("#FFFFFF");
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(color);
        gd.setCornerRadius(cornerRadius);
        gd.setStroke(strokeWidth, color);
        return gd;
    }


    /**
     * Implemented by the caller: onHideFloatMenu runs after a positive tap and onCancel after a
     * negative one, each right before dismiss.
     */
    protected interface FloatMenuHideWarningCallBack {
        void onCancel();
        void onHideFloatMenu();
    }
}
