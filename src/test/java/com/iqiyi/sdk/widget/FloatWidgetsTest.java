/*
 * Drives the floating menu, its drop target, the news banner and the marquee text under
 * Robolectric. setUp initialises the host for game 1234 and logs in. Widget state is read through
 * statics of SmallFloatMenu and FloatLanternToast, and through the drawable resource each
 * ImageView was created from. Time passes only through PlatformHost.idle, which runs the main
 * looper's delayed tasks.
 */
package com.iqiyi.sdk.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.sdk.PlatformHost;
import com.iqiyi.sdk.platform.GamePlatform;
import com.selnorio.plugin.utils.UICommonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FloatWidgetsTest {

	private PlatformHost host;
	private GamePlatform platform;

	@Before
	public void setUp() throws Exception {
		host = new PlatformHost();
		platform = GamePlatform.getInstance();
		host.init("1234");
		platform.iqiyiUserLogin(host.activity);
	}

	private int res(String type, String name) {
		// getIdentifier returns 0 for an unknown name, which then fails the equality checks.
		return host.app.getResources().getIdentifier(name, type, host.app.getPackageName());
	}

	private int icon() {
		ImageView icon = SmallFloatMenu.sFloatMenuView.findViewById(res("id", "iv_float_menu_icon"));
		// The resource the icon's drawable was created from, read through its shadow.
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both the current uptime, and metaState is 0.
		SmallFloatMenu.sFloatMenuView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void floatMenuShowsFollowsStatusHalfHidesAndIsHiddenByDropOnTarget() throws Exception {
		platform.initSliderBar(host.activity);
		// After 2100 ms the menu view has been added to a parent.
		PlatformHost.idle(2100);
		assertNotNull(SmallFloatMenu.sFloatMenuView.getParent());
		assertEquals(res("drawable", "icon_side_bar_menu"), icon());

		// Unread news switches the icon to its red-dot form. 2000 ms later it changes to the
		// half-hidden left-side red-dot form.
		host.service.postNews("m1", "Cup", "Details");
		PlatformHost.idle(100);
		assertEquals(res("drawable", "icon_side_bar_menu_red_dot"), icon());
		PlatformHost.idle(2000);
		assertEquals(res("drawable", "icon_side_bar_hide_left_red_dot"), icon());

		BottomFloatButton target = SmallFloatMenu.mBottomFloatButton;
		// Presses near the left edge, drags with a pause in between, then moves to the drop target
		// and releases there.
		touch(MotionEvent.ACTION_DOWN, 10, 100);
		touch(MotionEvent.ACTION_MOVE, 150, 200);
		PlatformHost.idle(100);
		touch(MotionEvent.ACTION_MOVE, 150, 210);
		// The centre of the target's recorded bounds, with the status bar height added to y so the
		// touch falls inside them.
		float x = (target.x_1 + target.x_2) / 2f;
		float y = (target.y_1 + target.y_2) / 2f + UICommonUtil.getStatusBarHeight(host.activity);
		touch(MotionEvent.ACTION_MOVE, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		// Dropping on the target opens the warning dialog. Confirming it sets isNoShow and, after
		// 600 ms, the menu view has no parent.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof GameHideFloatMenuWarningDialog);
		dialog.findViewById(res("id", "game_hide_float_warning_positive_btn")).performClick();
		PlatformHost.idle(600);

		assertTrue(SmallFloatMenu.isNoShow);
		assertNull(SmallFloatMenu.sFloatMenuView.getParent());
	}

	@Test
	public void newsScrollsInTheBannerAndATapOpensTheItemAndMarksItRead() throws Exception {
		// The markup in the title is not shown: the banner text reads "Spring Cup".
		host.service.postNews("m1", "<b>Spring</b> Cup", "Play three rounds");
		host.service.postNews("m2", "Autumn Cup", "Play five rounds");
		platform.initSliderBar(host.activity);
		PlatformHost.idle(2100);
		FloatLanternToast banner = FloatLanternToast.getInstance(host.activity, null);
		assertTrue(FloatLanternToast.mShowMsgBoxToast);
		assertEquals("Spring Cup", banner.textInfo.getText().toString());

		// After 7000 ms the banner shows the second item, and one item still counts as unread.
		PlatformHost.idle(7000);
		assertEquals("Autumn Cup", banner.textInfo.getText().toString());
		assertEquals(1, platform.getQIYIType().getInt("unread_news"));

		// A tap opens the dialog with that item's content, brings unread_news to 0 and clears
		// mShowMsgBoxToast.
		banner.textInfo.performClick();
		PlatformHost.idle(100);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Play five rounds", ((TextView) dialog.findViewById(res("id", "lantern_news_content"))).getText().toString());
		assertEquals(0, platform.getQIYIType().getInt("unread_news"));
		assertTrue(!FloatLanternToast.mShowMsgBoxToast);
	}

	@Test
	public void firstShowOfTheDropTargetMakesItVisible() throws Exception {
		BottomFloatButton target = new BottomFloatButton(host.activity);
		// The first show attaches the new drop target and leaves it visible.
		target.show();
		assertNotNull(target.getParent());
		assertEquals(View.VISIBLE, target.getVisibility());
	}

	@Test
	public void bannerScrollKeepsItsPaceWhenPausedAndResumedWithinATick() throws Exception {
		MarqueeTextView marquee = new MarqueeTextView(host.activity, 500);
		// Long enough to scroll within the 500-pixel-wide layout it is added to.
		marquee.setText("Spring Cup: play three rounds this week and win a golden club for your bag");
		host.activity.addContentView(marquee, new ViewGroup.LayoutParams(500, 100));
		marquee.start(null);
		PlatformHost.idle(150);
		int x = marquee.mCoordinateX;
		PlatformHost.idle(500);
		// Distance scrolled in 500 ms, measured once scrolling is under way.
		int pace = marquee.mCoordinateX - x;
		x = marquee.mCoordinateX;
		// Pause then resume within a single tick.
		marquee.pause();
		marquee.resume();
		// Measured over the same 500 ms as pace.
		PlatformHost.idle(500);
		// One step more at most: the resume scrolls at once.
		assertTrue(pace + " then " + (marquee.mCoordinateX - x), marquee.mCoordinateX - x <= pace + 4);
	}
}
