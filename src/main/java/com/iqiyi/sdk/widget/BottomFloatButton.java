/*
 * Builds a bottom-centred overlay made of a background and a 100 by 100 px icon, attaches it to
 * the app window through WindowManager, and records the screen rectangle it covers in x_1, y_1,
 * x_2 and y_2 so callers can test positions against it. addToWindow attaches it hidden, show
 * attaches it when needed and makes it visible, dissmis hides it without detaching, and
 * removeFromWindow detaches it. setAnimation and closeAnimation grow the icon to 1.4 times its
 * size and back, and isScale keeps the two in alternation. Attaching, removing, showing and hiding
 * are synchronized on the view itself.
 */
package com.iqiyi.sdk.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selnorio.plugin.utils.CPResourceUtil;

import java.lang.reflect.Field;

public class BottomFloatButton extends RelativeLayout {
	
	public int x_1 = 0;    //底部删除点的左上角或者右上角的x坐标
	public int y_1 = 0;    //底部删除点的左上角或者右上角的y坐标
	public int x_2 = 0;    //底部删除点的右下角或者右下角的x坐标
	public int y_2 = 0;    //底部删除点的右下角或者右下角的y坐标
	Context context;
	ImageView  eye_icon;
	private WindowManager mWindowManager;
	/**
	 * True between setAnimation and closeAnimation. Repeated calls to either one do nothing until
	 * the other runs, so the icon is never scaled from a size it does not have.
	 */
	private boolean isScale = false;
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public BottomFloatButton(Context context) {
		super(context);
		this.context = context;
        try{
		if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.JELLY_BEAN) {
			setBackgroundResource(CPResourceUtil.getDrawableId(getContext(), "slidebar_bottom_delete_bg"));
		} else {
			setBackgroundResource(CPResourceUtil.getDrawableId(getContext(), "slidebar_bottom_delete_bg"));
		}
		eye_icon = new ImageView(context);
		eye_icon.setBackgroundResource(CPResourceUtil.getDrawableId(getContext(), "slidebar_eye_icon"));
		// The icon is 100 by 100 raw pixels, not dp, so it looks smaller on denser screens while
		// the window around it is sized in dp.
		LayoutParams eye_icon_param = new LayoutParams(100, 100);
		eye_icon_param.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		eye_icon.setLayoutParams(eye_icon_param);
	} catch (Exception e) {
		e.printStackTrace();
	}
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		addView(eye_icon);
	}

	/**
	 * Does nothing if the view already has a parent, so a second call neither adds another window
	 * nor recomputes the bounds.
	 */
	public synchronized void addToWindow() {
		if (getParent() == null) {
			WindowManager.LayoutParams bottomParams = new WindowManager.LayoutParams();
			bottomParams.format = PixelFormat.RGBA_8888;
			bottomParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
			// 250 by 100 dp: at density 2.0 this is a 500 by 200 px window.
			bottomParams.width = dip2px(context, 250);
			bottomParams.height = dip2px(context, 100);
			bottomParams.gravity = Gravity.CENTER | Gravity.BOTTOM;
			try {
				removeFromWindow();
				mWindowManager.addView(this, bottomParams);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// The view stays hidden after being attached. show() makes it visible.
			setVisibility(View.GONE);

			// The view is not laid out yet, so the bounds come from the window's size. Worked
			// example: a display 1080 wide and a window 500 wide give x_1 = 290 and x_2 = 790.
			x_1 = (mWindowManager.getDefaultDisplay().getWidth() - bottomParams.width) / 2;
			// The top edge is measured above the status bar. A display height of 1920, a window of
			// 260 and a status bar of 60 give y_1 = 1600 and y_2 = 1860.
			y_1 = mWindowManager.getDefaultDisplay().getHeight() - bottomParams.height-getStatusBarHeight();
			x_2 = x_1 + bottomParams.width;
			y_2 = y_1 + bottomParams.height;
		}		
	}
	
	
	

	public synchronized void removeFromWindow() {
		try {
		if (getParent() != null)
			mWindowManager.removeView(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public  synchronized  void show(){
		if (getParent() != null) {
			setVisibility(View.VISIBLE);
		}else{
			addToWindow();
			setVisibility(View.VISIBLE);
		}
		// The bounds are recomputed from the layout params the view carries once attached, so they
		// follow the size the window was added with.
		x_1 = (mWindowManager.getDefaultDisplay().getWidth() - getLayoutParams().width) / 2;
		y_1 = mWindowManager.getDefaultDisplay().getHeight() - getLayoutParams().height-getStatusBarHeight();
		x_2 = x_1 + getLayoutParams().width;
		y_2 = y_1 + getLayoutParams().height;
		
	}
	
	/**
	 * Only changes visibility. The window stays attached, so a later show() skips addToWindow.
	 */
	public synchronized void dissmis(){
	try {
		if (getParent()!= null)
		setVisibility(View.GONE);
	} catch (Exception e) {
		e.printStackTrace();
	}
}
	
	public void setAnimation(){
		if(!isScale){
			isScale = true;
			eye_icon.clearAnimation();
			// A pivot of 0.5, 0.5 relative to the icon scales it about its centre. Fill-after
			// keeps the 1.4 size once the 500 ms run ends.
			ScaleAnimation scaleAnimation=new ScaleAnimation(1.0f,1.4f,1.0f,1.4f,ScaleAnimation.RELATIVE_TO_SELF,0.5f,ScaleAnimation.RELATIVE_TO_SELF,0.5f);
			scaleAnimation.setDuration(500);
			scaleAnimation.setRepeatCount(0);
			scaleAnimation.setFillAfter(true);
			scaleAnimation.setStartOffset(0);
			eye_icon.setAnimation(scaleAnimation);
			scaleAnimation.startNow();
		}
	}
	
	public void closeAnimation(){
		if(isScale){
			eye_icon.clearAnimation();
			// Starts from 1.4 to match the size setAnimation left behind, then returns to 1.0.
			ScaleAnimation scaleAnimation=new ScaleAnimation(1.4f,1.0f,1.4f,1.0f,ScaleAnimation.RELATIVE_TO_SELF,0.5f,ScaleAnimation.RELATIVE_TO_SELF,0.5f);
			scaleAnimation.setDuration(500);
			scaleAnimation.setRepeatCount(0);
			scaleAnimation.setFillAfter(true);
			scaleAnimation.setStartOffset(0);
			eye_icon.setAnimation(scaleAnimation);
			scaleAnimation.startNow();
			isScale = false;
		}
	}
	/**
	 * Reads the platform's internal status_bar_height dimension id by reflection and converts it
	 * to pixels. Any failure is logged and yields 0, which places y_1 at the display height minus
	 * the window height.
	 */
	private int getStatusBarHeight() {	
		int statusBarHeight = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusBarHeight;
	}
	public int dip2px(Context mContext, float dpValue) {
		float scale = mContext.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 100 dp at density 2.625 is
		// 262.5, plus 0.5 gives 263.
		return (int) (dpValue * scale + 0.5f);
	}
}
