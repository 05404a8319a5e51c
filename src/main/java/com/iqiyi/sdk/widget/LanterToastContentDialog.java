/*
 * Shows a centered dialog that cannot be cancelled, with the title and content of a
 * LanternNewsModel and a single confirm button that only dismisses it. The view is built entirely
 * from the constructor through initView. The model must therefore be non-null when passed in, and
 * its fields are read only once, at construction.
 */
package com.iqiyi.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.iqiyi.sdk.service.aidl.LanternNewsModel;
import com.selnorio.plugin.utils.CPResourceUtil;

/**
 * 消息内容弹窗
 */

public class LanterToastContentDialog extends Dialog {
    private Button positiveBtn;
    /**
     * Read only during initView; title and content go to the two text views.
     */
    private LanternNewsModel lanternNewsModel;
    private Context context;
    private TextView lantern_title;
    private TextView lantern_content;

    public LanterToastContentDialog(Context context, LanternNewsModel model) {
        super(context);
        this.lanternNewsModel = model;
        this.context = context;
        initView();
    }


    private void initView() {
        // Has to precede setContentView, which Android requires for window feature requests.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setGravity(Gravity.CENTER);
        setContentView(CPResourceUtil.getLayoutId(getContext(),"lantern_toast_content_dialog"));

        lantern_title = (TextView)findViewById(CPResourceUtil.getId(getContext(),"lantern_news_title"));
        lantern_content = (TextView)findViewById(CPResourceUtil.getId(getContext(),"lantern_news_content"));
        lantern_title.setText(lanternNewsModel.title);
        lantern_content.setText(lanternNewsModel.content);

        // Lets the content view scroll its text by touch when the text is longer than the visible
        // area.
        lantern_content.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Back presses and outside taps are ignored, so the confirm button is the only way offered
        // here to close the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable((getWhiteDrawable()));

        positiveBtn = (Button) findViewById(CPResourceUtil.getId(context, "lantern_news_content_confirm_btn"));
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }


    /**
     * White fill with 13 px rounded corners and a matching 1 px stroke, used as the window
     * background so the dialog shows rounded white corners.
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
}
