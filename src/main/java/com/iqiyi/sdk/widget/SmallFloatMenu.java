/*
 * Manages a draggable floating ball drawn in its own window over an Activity: it adds, moves and
 * removes a FloatMenuView through the WindowManager, snaps it to the left or right edge, and fades
 * it through two timed hide stages. Most state is static and shared with the single instance from
 * getInstance, and showingFloatMenu guards every addView, updateViewLayout and removeViewImmediate
 * call. showpopwindow builds the view lazily through createPopu, which also records the display
 * size and the vertical drag bounds that the touch listener and updateLocation clamp against. A
 * touch either opens a side bar (short tap), asks through a warning dialog to remove the ball when
 * it is dropped on the BottomFloatButton target, or snaps it to the nearer edge; these paths
 * re-arm the hide timer through updateFloatMenuIcon and hideHalfFloatMenu. Once the user confirms
 * removal, isNoShow blocks showing until a new SmallFloatMenu is constructed.
 */
package com.iqiyi.sdk.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.iqiyi.sdk.platform.GamePlatform;
import com.selnorio.plugin.utils.GameConfigs;
import com.selnorio.plugin.utils.GameLog;
import com.selnorio.plugin.utils.RomUtil;
import com.selnorio.plugin.utils.ScreenAdaptationUtil;

import java.lang.reflect.Field;

public class SmallFloatMenu {

	private static String TAG = SmallFloatMenu.class.getSimpleName();

	/** 悬浮框被用户关闭后不再显示 */
	public static boolean isNoShow = false;

	static Context context;// 上下文对象
	private static WindowManager mWindowManager;// 窗口管理者
	/**
	 * Shared by every add and update call; x and y are rewritten just before each addView or
	 * updateViewLayout.
	 */
	public static WindowManager.LayoutParams sliderImageButtonWmParams = new WindowManager.LayoutParams();// 给悬浮框的布局参数

	public static FloatMenuView sFloatMenuView;// 漂浮框的view对象
	public static SmallFloatMenu mSmallFloatMenu;
	static BottomFloatButton mBottomFloatButton;
	/**
	 * Static because isLeft reads it to choose the edge; it holds the last raw touch x and is
	 * reset to 0 when the removal dialog closes, which puts the ball on the left.
	 */
	private static float xInScreen;// 添加到Window中的位置
	private static float yInScreen;

	/**
	 * Raw screen point of the last ACTION_DOWN; MOVE and UP measure the drag distance from it to
	 * tell a tap from a drag.
	 */
	private float xDownInScreen;
	private float yDownInScreen;

	/**
	 * Finger offset inside the view, subtracted from raw coordinates so the window's corner keeps
	 * the same distance from the finger while dragging.
	 */
	private float xInView;
	private float yInView;

	private String uid;
	/**
	 * Current top of the window in pixels, kept within yMoveMin..yMoveMax, which createPopu sets.
	 */
	private float yLocation;
	private float yMoveMax;
	private float yMoveMin;

	/**
	 * Holds half the display height (set in createPopu) while displayWidth is the full width;
	 * yMoveMax and getDefaultYLocation depend on this halving.
	 */
	float displayHeight;
	float displayWidth;
	/**
	 * Last icon flag given to updateFloatMenuIcon; 0 means no pending message, and both the hide
	 * stages and onFloatMenuClicked pick their variant from it.
	 */
	private int updateStatus = 0;

	public static final int STATUS_NO_HIDE = 0; // 没有隐藏，表现为和当前状态一致（需要获取当前updateStatus）
	public static final int STATUS_HIDE = 1; // 隐藏，在边缘露出一半
	public static final int STATUS_LIGHT_HIDE = 2; // 隐藏，消息状态。
	/**
	 * Delay in milliseconds before each hide stage.
	 */
	public static final int hideRabbitTime = 2000;

	private static final int MSG_HIDE_FLOAT_MENU = 1;
	private static final int MSG_LIGHT_HIDE_FLOAT_MENU = 2;

	/**
	 * Hide stage reached so far; hideHalfFloatMenu schedules the next stage from it, and any touch
	 * resets it to STATUS_NO_HIDE.
	 */
	private int currentHideStatus;

	/**
	 * True while the view is attached to the window manager.
	 */
	private static boolean showingFloatMenu;

	/**
	 * Top in pixels used for landscape requests; defaultXLocation is where the ball returns after
	 * the removal dialog closes.
	 */
	private int defaultYLocation = 65;
	private int defaultXLocation = 0;

	/**
	 * While true, onActivityResume does not reshow the ball.
	 */
	public boolean changeAccount = false;

	/**
	 * Stores the context in a static field, so the last constructed instance decides which
	 * Activity the static members use. A view left from earlier is detached and dropped so the
	 * next showpopwindow rebuilds it with the new context.
	 */
	@SuppressLint("NewApi")
	public SmallFloatMenu(Context mcontext) {
		context = mcontext;
		// The window manager is fetched once and kept across instances.
		if (mWindowManager == null) {
			mWindowManager = (WindowManager) mcontext.getSystemService(Context.WINDOW_SERVICE);
		}
		initWMLayoutParams(sliderImageButtonWmParams);
		mBottomFloatButton = new BottomFloatButton(mcontext);

		if (sFloatMenuView != null && context != null) {
			try {
				hideFloatMenu();
				sFloatMenuView = null;
			} catch (Exception e) {
				GameLog.log_e(TAG + " 122 " + e.toString());
			}
		}
		isNoShow = false;
	}

	/**
	 * 获取mSmallFloatMenu
	 * 
	 * @param mcontext
	 * @return
	 */
	@SuppressLint("NewApi")
	public static SmallFloatMenu getInstance(Context mcontext) {
		// Lazily creates the single instance; the context argument only matters on the first call,
		// later calls return the existing instance bound to the earlier context.
		if (mSmallFloatMenu == null) {
			mSmallFloatMenu = new SmallFloatMenu(mcontext);
		}
		return mSmallFloatMenu;
	}

	/**
	 * Top-left gravity makes x and y offsets from the screen's top-left corner; NOT_FOCUSABLE with
	 * NOT_TOUCH_MODAL lets keys and touches outside the ball reach the game underneath. The type
	 * is an application sub-window type, not a system overlay type.
	 */
	private void initWMLayoutParams(WindowManager.LayoutParams layoutParams) {
		sliderImageButtonWmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		sliderImageButtonWmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.windowAnimations = android.R.anim.slide_in_left;
		layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
		layoutParams.format = PixelFormat.RGBA_8888;
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
	}

	/**
	 * 显示悬浮框
	 */
	private void showFloatMenu(int x, int y) {
		// The flag turns repeated calls into no-ops instead of a second addView, which the window
		// manager rejects for a view that is already attached.
		if (!showingFloatMenu) {
			sliderImageButtonWmParams.x = x;
			sliderImageButtonWmParams.y = y;
			mWindowManager.addView(sFloatMenuView, sliderImageButtonWmParams);
			showingFloatMenu = true;
		}
	}

	/**
	 * 更新悬浮框位置
	 */
	private void updateFloatMenu(int x, int y) {
		// Ignored while detached, since updateViewLayout needs an attached view.
		if (showingFloatMenu) {
			sliderImageButtonWmParams.x = x;
			sliderImageButtonWmParams.y = y;
			mWindowManager.updateViewLayout(sFloatMenuView, sliderImageButtonWmParams);
		}
	}

	/**
	 * 去除悬浮框
	 */
	private static void hideFloatMenu() {
		// removeViewImmediate detaches synchronously, so the flag matches the real window state
		// right away.
		if (showingFloatMenu) {
			mWindowManager.removeViewImmediate(sFloatMenuView);
			showingFloatMenu = false;
		}
	}

	/**
	 * 创建悬浮窗口
	 */
	@SuppressLint("NewApi")
	public void showpopwindow() {
		if (isNoShow) {
			return;
		}

		if (showingFloatMenu) {
			return;
		}

		// Window operations are posted to the Activity's UI thread; a non-Activity context shows
		// nothing.
		if (context != null && context instanceof Activity) {

			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mBottomFloatButton != null) {
						mBottomFloatButton.addToWindow();
					}

					// The first show builds the view at the default position; later shows reattach
					// the existing view at the last edge and height.
					if (sFloatMenuView == null) {//未初始化
						createPopu();
					} else {
						try {
							showFloatMenu(getSmallFloatMenuX(), (int)yLocation);
						} catch (Exception e) {
							e.printStackTrace();
							GameLog.log_e(TAG + " 243 " + e.toString());
						}
					}
					//show 后隐藏掉。
					hideHalfFloatMenu();
				}
			});
		}

	}

	/**
	 * 隐藏悬浮窗口
	 */
	public static void hidePopWindow() {
		// Each removal has its own try, so a failure detaching the ball still lets the drop target
		// be removed.
		try {
			if (showingFloatMenu) {
				hideFloatMenu();
			}
		} catch (Exception e) {
			e.printStackTrace();
			GameLog.log_e(TAG + " 264 " + e.toString());
		}

		try {
			if (mBottomFloatButton != null) {
				mBottomFloatButton.removeFromWindow();
			}
		} catch (Exception e) {
			e.printStackTrace();
			GameLog.log_e(TAG + " 272 " + e.toString());
		}
	}

	/**
	 * 创建悬浮窗口
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void createPopu() {
		currentHideStatus = STATUS_NO_HIDE;
		try {
			// Example: a 1920px tall display gives displayHeight 960, so at density 3.0 yMoveMax
			// is 1920 - 150 = 1770.
			displayHeight = mWindowManager.getDefaultDisplay().getHeight() / 2.0f;
			displayWidth = mWindowManager.getDefaultDisplay().getWidth();

			sFloatMenuView = new FloatMenuView(context);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				sFloatMenuView.setBackground(null);
			} else {
				sFloatMenuView.setBackgroundDrawable(null);
			}
			sFloatMenuView.setPadding(0, 0, 0, 0);

			// Placed before yInScreen is set; the edge comes from xInScreen, which is 0 on first
			// launch, so isLeft gives x = 0.
			showFloatMenu(getSmallFloatMenuX(), getDefaultYLocation());

			yInScreen = getDefaultYLocation();
			yMoveMax = displayHeight * 2 - dip2px(context, 50);
			yMoveMin = 0;
			//handle oppo notch screen
			if (RomUtil.isOppo() && ScreenAdaptationUtil.hasNotchInOppo(context)
					&& context instanceof Activity
					&& (((Activity)context).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
					|| ((Activity)context).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)){
				// Shifts both bounds 80px down so the ball's top cannot go above 80px.
				yMoveMin = 80; //有刘海屏，竖屏
				yMoveMax += 80;
			}
			yLocation = yInScreen;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs outside the try, so the touch listener is still attached if sizing above threw
		// after the view was created.
		dragAndDropFunc();
	}

	/**
	 * 悬浮球被拖动的处理
	 */
	private void dragAndDropFunc() {
		// These 50dp sizes are restored to WRAP_CONTENT right after the listener is set, and the
		// listener runs only later, so each updateViewLayout from a touch sends WRAP_CONTENT.
		sliderImageButtonWmParams.width = dip2px(context, 50);
		sliderImageButtonWmParams.height = dip2px(context, 50);
		try {
			sFloatMenuView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Any touch clears the message-tip flag, so the next updateFloatMenuIcon shows
					// only a red dot instead of the specific message icon.
					GameConfigs.showMsgTips = false;
					// 点击时恢复到正常显示
					currentHideStatus = STATUS_NO_HIDE;

					// While true, the hide handler drops any stage message that fires, so the ball
					// stays fully shown under the finger.
					isTouching = true;
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Only the first stage is cancelled; a pending light-hide message still
						// arrives but is dropped because isTouching is true.
						hideHandler.removeMessages(MSG_HIDE_FLOAT_MENU);

						sFloatMenuView.setStatus(FloatMenuView.STATUS_NORMAL);
						xInView = event.getX();
						yInView = event.getY();
						xDownInScreen = event.getRawX();
						yDownInScreen = event.getRawY();
						xInScreen = event.getRawX();
						yInScreen = event.getRawY();
						break;
					case MotionEvent.ACTION_MOVE:
						float xInScreen_tmp = event.getRawX();
						float yInScreen_tmp = event.getRawY();
						// Clamps raw y to the display height so a drag past the bottom edge goes
						// no further.
						if (yInScreen_tmp >= mWindowManager.getDefaultDisplay().getHeight()) {
							yInScreen_tmp = mWindowManager.getDefaultDisplay().getHeight();
						}
						float x_abs1 = Math.abs(xDownInScreen - xInScreen_tmp);
						float y_abs1 = Math.abs(yDownInScreen - yInScreen_tmp);

						// Moves within 20px of the down point are jitter and leave the ball still.
						// Example: down at (100,500), move to (112,516) gives sqrt(144+256) = 20,
						// not above 20, so nothing moves.
						if (Math.sqrt(x_abs1 * x_abs1 + y_abs1 * y_abs1) > 20) {
							xInScreen = xInScreen_tmp;
							yInScreen = yInScreen_tmp;

							// Window top is finger y minus the offset in the view, clamped to the
							// bounds; x is not clamped while dragging.
							yLocation = yInScreen - yInView;

							if ((yLocation) > yMoveMin && (yLocation) < yMoveMax) {
								updateFloatMenu((int) (xInScreen - xInView), (int) yLocation);
							} else if (yLocation <= yMoveMin) {
								updateFloatMenu((int) (xInScreen - xInView), (int) yMoveMin);
								yLocation = yMoveMin;
							} else {
								updateFloatMenu((int) (xInScreen - xInView), (int) yMoveMax);
								yLocation = yMoveMax;
							}
							// Reveals the removal target once a real drag starts.
							mBottomFloatButton.show();
						}
						// The target bounds exclude the status bar, so its height is subtracted
						// from raw y before testing; inside them the target's animation starts,
						// outside it stops.
						if (xInScreen_tmp >= mBottomFloatButton.x_1 && xInScreen_tmp <= mBottomFloatButton.x_2 && (yInScreen_tmp - getStatusBarHeight()) >= mBottomFloatButton.y_1
								&& (yInScreen_tmp - getStatusBarHeight()) <= mBottomFloatButton.y_2) {
							mBottomFloatButton.setAnimation();
						} else {
							mBottomFloatButton.closeAnimation();
						}
						break;
					case MotionEvent.ACTION_UP:
						isTouching = false;
						float xInScreen_tmp_up = event.getRawX();
						float yInScreen_tmp_up = event.getRawY();
						if (yInScreen_tmp_up >= mWindowManager.getDefaultDisplay().getHeight()) {
							yInScreen_tmp_up = mWindowManager.getDefaultDisplay().getHeight();
						}
						// A release within 30px of the down point counts as a tap and is checked
						// before the drop target; since the tap radius exceeds the 20px drag
						// threshold, a release 25px away has moved the ball and still opens the
						// side bar.
						float x_abs1_up = Math.abs(xDownInScreen - xInScreen_tmp_up);
						float y_abs1_up = Math.abs(yDownInScreen - yInScreen_tmp_up);
						if (Math.sqrt(x_abs1_up * x_abs1_up + y_abs1_up * y_abs1_up) < 30) {
							onFloatMenuClicked();
						} else if (xInScreen_tmp_up >= mBottomFloatButton.x_1 && xInScreen_tmp_up <= mBottomFloatButton.x_2 && (yInScreen_tmp_up - getStatusBarHeight()) >= mBottomFloatButton.y_1
								&& (yInScreen_tmp_up - getStatusBarHeight()) <= mBottomFloatButton.y_2) {
							removeSmallFloatMenu(sFloatMenuView);
						} else {
							// Otherwise snaps the ball to the nearer edge at its clamped height.
							updateLocation();
						}
						// Re-applying the current icon resets the hide stage and restarts the hide
						// timer.
						updateFloatMenuIcon(updateStatus);
						mBottomFloatButton.dissmis();
						break;
					default:
						break;
					}
					// Returning true consumes the gesture, so MOVE and UP keep arriving after
					// DOWN.
					return true;
				}
			});
			sliderImageButtonWmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			sliderImageButtonWmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		} catch (Exception e) {
			GameLog.log_e(TAG + " 396 " + e.toString());
		}

	}

	public void updateLocation() {
		// Puts the ball at the edge chosen from xInScreen, with yLocation clamped to the drag
		// bounds; does nothing while detached.
		if (!showingFloatMenu) {
			return;
		}

		if (context == null) {
			return;
		}

		if (yLocation > yMoveMin && yLocation < yMoveMax) {
			updateFloatMenu(getSmallFloatMenuX(), (int) yLocation);
		} else if (yLocation <= yMoveMin) {
			updateFloatMenu(getSmallFloatMenuX(), (int) yMoveMin);
		} else {
			updateFloatMenu(getSmallFloatMenuX(), (int) yMoveMax);
		}

	}

	/**
	 * Left when the last touch x lies in the left half. Example: width 1080, xInScreen 500 gives
	 * 1000 < 1080, left; 600 gives 1200, right.
	 */
	private boolean isLeft() {
		boolean isLeft;
		if (xInScreen * 2 < displayWidth) {
			isLeft = true;
		} else {
			isLeft = false;
		}
		return isLeft;
	}

	/**
	 * Returns 0 for the left edge and the full display width for the right edge.
	 */
	private int getSmallFloatMenuX() {
		int x;
		if (isLeft()) {
			x = 0;
		} else {
			x = (int) displayWidth;
		}
		return x;
	}

	public boolean isTouching = false;

	/**
	 * Runs the two hide stages on the main thread: the first hides the ball against its edge and
	 * queues the second, which switches to the lighter look. Red-dot variants are used whenever
	 * updateStatus is not 0.
	 */
	Handler hideHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (isTouching) {
				return;
			}
			// A stage arriving after the view was dropped, or with no context, is ignored.
			if (sFloatMenuView == null || context == null) {
				return;
			}
			switch (msg.what) {
			case MSG_HIDE_FLOAT_MENU:
				// Queued before the status change, so the light stage still follows 2000 ms later
				// if the status update throws.
				hideHandler.sendEmptyMessageDelayed(MSG_LIGHT_HIDE_FLOAT_MENU, hideRabbitTime);

				try {
					if (isLeft() && updateStatus == STATUS_NO_HIDE) {
						sFloatMenuView.setStatus(FloatMenuView.STATUS_HIDE_LEFT);
					} else if (!isLeft() && updateStatus == STATUS_NO_HIDE) {
						sFloatMenuView.setStatus(FloatMenuView.STATUS_HIDE_RIGHT);
					} else {
						if (isLeft()) {
							sFloatMenuView.setStatus(FloatMenuView.STATUS_HIDE_LEFT_RED_DOT);
						} else {
							sFloatMenuView.setStatus(FloatMenuView.STATUS_HIDE_RIGHT_RED_DOT);
						}
					}
					currentHideStatus = STATUS_HIDE;
					mBottomFloatButton.dissmis();
				} catch (Exception e) {
					e.printStackTrace();
					GameLog.log_e(TAG + " 532 " + e.toString());
				}
				break;
			case MSG_LIGHT_HIDE_FLOAT_MENU:
				if (isLeft() && updateStatus == STATUS_NO_HIDE) {
					sFloatMenuView.setStatus(FloatMenuView.STATUS_LIGHT_HIDE_LEFT);
				} else if (!isLeft() && updateStatus == STATUS_NO_HIDE) {
					sFloatMenuView.setStatus(FloatMenuView.STATUS_LIGHT_HIDE_RIGHT);
				} else {
					if (isLeft()) {
						sFloatMenuView.setStatus(FloatMenuView.STATUS_LIGHT_HIDE_LEFT_RED_DOT);
					} else {
						sFloatMenuView.setStatus(FloatMenuView.STATUS_LIGHT_HIDE_RIGHT_RED_DOT);
					}
				}
				currentHideStatus = STATUS_LIGHT_HIDE;
				break;
			}
		}

	};

	/**
	 * Opens the side bar on the page matching the current icon flag: 2 and 3 welfare, 4 privilege,
	 * 5 news, 6 activity, any other value (0, 1, 15 included) the normal page.
	 */
	public void onFloatMenuClicked() {
		switch (updateStatus) {
		case 2:
			GamePlatform.getInstance().openSideBar(GamePlatform.OPEN_WELFARE, FloatMenuView.POSITION_SIDEBAR);
			break;
		case 3:
			GamePlatform.getInstance().openSideBar(GamePlatform.OPEN_WELFARE, FloatMenuView.POSITION_SIDEBAR);
			break;
		case 4:
			GamePlatform.getInstance().openSideBar(GamePlatform.OPEN_PRIVILEGE, FloatMenuView.POSITION_SIDEBAR);
			break;
		case 5:
			GamePlatform.getInstance().openSideBar(GamePlatform.OPEN_NEWS, FloatMenuView.POSITION_SIDEBAR);
			break;
		case 6:
			GamePlatform.getInstance().openSideBar(GamePlatform.OPEN_ACTIVITY, FloatMenuView.POSITION_SIDEBAR);
			break;
		default:
			GamePlatform.getInstance().openSideBar(GamePlatform.OPEN_NORMAL, FloatMenuView.POSITION_SIDEBAR);
			break;
		}
	}

	/**
	 * Posts to the UI thread through a cast to Activity, so the context must be an Activity.
	 * Specific icons appear only while GameConfigs.showMsgTips is true; otherwise flags 2 to 6 and
	 * 15 fall back to the red dot, and unknown flags show the normal icon.
	 */
	public void updateFloatMenuIcon(final int flag) {
		if (null == sFloatMenuView || context == null) {
			return;
		}

		GameLog.log_d(TAG + ", updateFloatMenuIcon , flag :" + flag);

		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateStatus = flag;
				try {
					switch (flag) {
					case 0:
						sFloatMenuView.setStatus(FloatMenuView.STATUS_NORMAL);
						break;
					case 1:
						setRedDotStatus();
						break;
					case 2:
						if (GameConfigs.showMsgTips) {
							sFloatMenuView.setStatus(FloatMenuView.STATUS_HAS_VOUCHER);
						} else {
							setRedDotStatus();
						}
						break;
					case 3:
						if (GameConfigs.showMsgTips) {
							sFloatMenuView.setStatus(FloatMenuView.STATUS_HAS_WELFARE);
						} else {
							setRedDotStatus();
						}
						break;
					case 4:
						if (GameConfigs.showMsgTips) {
							sFloatMenuView.setStatus(FloatMenuView.STATUS_HAS_PRIVILEGE);
						} else {
							setRedDotStatus();
						}
						break;
					case 5:
						if (GameConfigs.showMsgTips) {
							sFloatMenuView.setStatus(FloatMenuView.STATUS_HAS_NEWS);
						} else {
							setRedDotStatus();
						}
						break;
					case 6:
						if (GameConfigs.showMsgTips) {
							sFloatMenuView.setStatus(FloatMenuView.STATUS_HAS_ACTIVITY);
						} else {
							setRedDotStatus();
						}
						break;
					case 15:
						if (GameConfigs.showMsgTips) {
							sFloatMenuView.setStatus(FloatMenuView.STATUS_HAS_BACKPACK);
						} else {
							setRedDotStatus();
						}
						break;
					default:
						sFloatMenuView.setStatus(FloatMenuView.STATUS_NORMAL);
						break;
					}
					// The tip shows once: clearing it makes later updates show only the red dot,
					// and resetting the stage restarts the full hide sequence.
					GameConfigs.showMsgTips = false;
					currentHideStatus = STATUS_NO_HIDE;
					hideHalfFloatMenu();
				} catch (Exception e) {
					e.printStackTrace();
					GameLog.log_e(TAG + " 497 " + e.toString());
				}
			}
		});
	}

	private void setRedDotStatus() {
		sFloatMenuView.setStatus(FloatMenuView.STATUS_RED_DOT);
	}

	/**
	 * 隐藏小悬浮窗
	 */
	public void hideHalfFloatMenu() {
		// Clears both pending stages first so repeated calls never stack timers, then queues the
		// stage after currentHideStatus; at STATUS_LIGHT_HIDE nothing more is queued.
		hideHandler.removeMessages(MSG_HIDE_FLOAT_MENU);
		hideHandler.removeMessages(MSG_LIGHT_HIDE_FLOAT_MENU);
		GameLog.log_d(TAG + ",hideHalfFloatMenu, currentHideStatus :" + currentHideStatus);
		switch (currentHideStatus) {
		case STATUS_NO_HIDE:
			hideHandler.sendEmptyMessageDelayed(MSG_HIDE_FLOAT_MENU, hideRabbitTime);
			break;
		case STATUS_HIDE:
			hideHandler.sendEmptyMessageDelayed(MSG_LIGHT_HIDE_FLOAT_MENU, hideRabbitTime);
			break;
		default:
			break;
		}
	}

	/**
	 * Cached in pixels; 0 means not read yet, so a failed lookup is retried on every call.
	 */
	int statusBarHeight = 0;

	private int getStatusBarHeight() {

		if (statusBarHeight == 0) {
			try {
				// Reads the framework's internal status_bar_height resource id by reflection; any
				// failure leaves 0, and the drop-target test then uses raw y unchanged.
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object o = c.newInstance();
				Field field = c.getField("status_bar_height");
				int x = (Integer) field.get(o);
				statusBarHeight = context.getResources().getDimensionPixelSize(x);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return statusBarHeight;

	}

	/**
	 * dip转为PX
	 */
	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before truncating rounds to the nearest pixel. Example: 50dp at density 2.75
		// gives 137.5 + 0.5 = 138.
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void removeSmallFloatMenu(final View view) {
		// Showing the confirmation dialog detaches the ball and target through onActivityPause
		// (when logged in); dismissing it calls showpopwindow, which returns early if isNoShow is
		// set, and moves the ball back to the default left position.
		GameHideFloatMenuWarningDialog dialog = new GameHideFloatMenuWarningDialog(context, uid);
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface arg0) {
				onActivityPause();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				showpopwindow();
				xInScreen = 0;
				yLocation = getDefaultYLocation();
				updateFloatMenu(defaultXLocation, getDefaultYLocation());
				updateFloatMenuIcon(updateStatus);
				mBottomFloatButton.dissmis();
			}
		});
		dialog.setFlatMenuWarningDialogCallBack(new GameHideFloatMenuWarningDialog.FloatMenuHideWarningCallBack() {
			@Override
			public void onHideFloatMenu() {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					// Animates a value from 1 to 0 over 500 ms and applies it as the view's scale
					// in the update listener; the ball is removed and isNoShow set when it ends or
					// is cancelled.
					ObjectAnimator anim = ObjectAnimator.ofFloat(view, "zhy", new float[] {1f, 0f}).setDuration(500);
					anim.start();
					anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							float scale = (Float) animation.getAnimatedValue();
							view.setScaleX(scale);
							view.setScaleY(scale);
						}
					});

					anim.addListener(new Animator.AnimatorListener() {

						@Override
						public void onAnimationStart(Animator arg0) {
						}

						@Override
						public void onAnimationRepeat(Animator arg0) {
						}

						@Override
						public void onAnimationEnd(Animator arg0) {
							isNoShow = true;
							SmallFloatMenu.hidePopWindow();
						}

						@Override
						public void onAnimationCancel(Animator arg0) {
							isNoShow = true;
							SmallFloatMenu.hidePopWindow();
						}
					});
				} else {
					// Without the animator API the ball is removed at once.
					isNoShow = true;
					SmallFloatMenu.hidePopWindow();
				}
			}

			@Override
			public void onCancel() {
				// Cancelling returns the ball to the left edge at the default height and restores
				// its icon and hide timer.
				xInScreen = 0;
				yLocation = getDefaultYLocation();
				updateFloatMenu(defaultXLocation, getDefaultYLocation());
				// 把iconstatus也恢复掉
				updateFloatMenuIcon(updateStatus);
				mBottomFloatButton.dissmis();
			}
		});
		dialog.show();
	}

	/**
	 * Reshows only for a logged-in user with no account change under way, and clears isTouching in
	 * case the Activity paused mid-drag, so the hide stages run again.
	 */
	public void onActivityResume() {
		try {
			if (GamePlatform.getInstance().isLogin() && !changeAccount) {
				GameLog.log_d(TAG + " onActivityResume showPopWindow");
				showpopwindow();
				isTouching = false;
				hideHalfFloatMenu();
			}
		} catch (Exception e) {
			e.printStackTrace();
			GameLog.log_e(TAG + " on resume " + e.toString());
		}
	}

	/**
	 * Detaches the ball and the drop target while the user is logged in; onActivityResume adds
	 * them back.
	 */
	public void onActivityPause() {
		try {
			if (GamePlatform.getInstance().isLogin()) {
				GameLog.log_d(TAG + " onActivityPause hidePopWindow");
				hidePopWindow();
			}
		} catch (Exception e) {
			e.printStackTrace();
			GameLog.log_e(TAG + " on pause " + e.toString());
		}
	}

	/**
	 * Passed to the warning dialog when removal is requested.
	 */
	public void setUID(String uid) {
		this.uid = uid;
	}

	/**
	 * Needs createPopu to have set displayHeight. Landscape and sensor-landscape requests use the
	 * fixed 65px; any other orientation uses half the screen minus half a 48dp ball. Example:
	 * 1920px tall at density 3.0 gives 960 - 144/2 = 888.
	 */
	private int getDefaultYLocation() {
		int orientation = ((Activity)context).getRequestedOrientation();
		if(orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				|| orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE){
			return defaultYLocation;
		}else{
			return (int) displayHeight - dip2px(context, 48) / 2;
		}
	}

	/**
	 * Detaches everything and drops the view so the next showpopwindow rebuilds it through
	 * createPopu, and turns message tips back on.
	 */
	public void resetAllStatus() {
		hidePopWindow();
		sFloatMenuView = null;
		GameConfigs.showMsgTips = true;
	}
}
