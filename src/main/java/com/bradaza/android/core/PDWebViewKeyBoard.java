/*
 * Resizes the activity's second content child when the soft keyboard shows or hides, by watching
 * global layouts and comparing the window's visible height with the root view's height. The
 * controller calls init after opening a page and asks for the listener's removal when closing one.
 */
package com.bradaza.android.core;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class PDWebViewKeyBoard {
	 
	private PDMainActivity mPDActivity;
 
	private View mWebViewChildOfContent;
	private int usableWebViewHeightPrevious;
	private android.widget.FrameLayout.LayoutParams mWebViewFrameLayoutParams;
	private static PDWebViewKeyBoard mPDWebViewKeyBoard;
	/**
	 * Reset by every getInstance call, so a removal request holds only until the next lookup.
	 */
	private static boolean removeWebViewListener = false;
	public static PDWebViewKeyBoard getInstance(PDMainActivity activity) {
		// Made anew for another activity (a restarted game), so its views are the ones resized.
		if (null == mPDWebViewKeyBoard || mPDWebViewKeyBoard.mPDActivity != activity) {
			synchronized (PDWebViewKeyBoard.class) {
				if (null == mPDWebViewKeyBoard || mPDWebViewKeyBoard.mPDActivity != activity) {
					mPDWebViewKeyBoard = new PDWebViewKeyBoard(activity);
				}
			}
		}
		removeWebViewListener = false;
		return mPDWebViewKeyBoard;
	}
 
	private PDWebViewKeyBoard(PDMainActivity activity) {
		mPDActivity = activity;
	}
 
	public void init() {
		FrameLayout content = (FrameLayout) mPDActivity.findViewById(android.R.id.content);
		// Index 1 is the second view added to the activity's content frame; if there is none,
		// nothing is watched.
		mWebViewChildOfContent = content.getChildAt(1);
		if(mWebViewChildOfContent != null)
		{
			// Registered once: a listener left by an earlier open is taken off first.
			mWebViewChildOfContent.getViewTreeObserver().removeOnGlobalLayoutListener(mWebViewKeyBoardGlobalLayoutListener);
			mWebViewChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(mWebViewKeyBoardGlobalLayoutListener);
			mWebViewFrameLayoutParams = (FrameLayout.LayoutParams) mWebViewChildOfContent.getLayoutParams();
		}
	}
	public void removeWebViewOnGlobalLayoutListener()
	{
		removeWebViewListener = true;
	}
	private ViewTreeObserver.OnGlobalLayoutListener mWebViewKeyBoardGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		public void onGlobalLayout() {
			possiblyWebViewResizeChildOfContent();
		}
	};
 
	/**
	 * usableWebViewHeightPrevious starts at 0, so the first layout always runs the check. Example:
	 * with a root of 2000 and a visible height of 1200, the difference of 800 exceeds 500, so the
	 * height becomes 1200.
	 */
	private void possiblyWebViewResizeChildOfContent() {
		int usableHeightNow = computeUsableWebViewHeight();
		if (usableHeightNow != usableWebViewHeightPrevious) {
			int usableHeightSansKeyboard = mWebViewChildOfContent.getRootView().getHeight();
			int heightDifference = usableHeightSansKeyboard - usableHeightNow;
			if (heightDifference > (usableHeightSansKeyboard / 4)) {
			// keyboard probably just became visible
				mWebViewFrameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
			} else {
				// keyboard probably just became hidden
				mWebViewFrameLayoutParams.height = usableHeightSansKeyboard;
				mPDActivity.goImmersive();
				// The listener is detached only here, on a keyboard-hidden layout that follows a
				// close request.
				if(removeWebViewListener)
				{
					if(mWebViewChildOfContent != null)
					{
						try{
							mWebViewChildOfContent.getViewTreeObserver().removeOnGlobalLayoutListener(mWebViewKeyBoardGlobalLayoutListener);
						}catch(IllegalStateException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
			// Applies the new height, which was set on the layout params object the view already
			// holds.
			mWebViewChildOfContent.requestLayout();
			usableWebViewHeightPrevious = usableHeightNow;
		}
	}

	/**
	 * Height of the visible window frame, which shrinks while the keyboard covers part of the
	 * window.
	 */
	private int computeUsableWebViewHeight() {
		Rect r = new Rect();
		mWebViewChildOfContent.getWindowVisibleDisplayFrame(r);
		int usableHeight = r.bottom - r.top;
		return usableHeight;
	}
}
