/*
 * Scrolls a TextView's text as a ticker driven by run(), which reposts itself every 100 ms until
 * paused. start() stores the finish callback, resets the offsets and posts the first tick. Each
 * cycle holds the text for 5 seconds (long text slides sideways meanwhile), then lifts it upward,
 * fires onFinish, and brings text back up from below. onTouch pauses the loop on down or move and
 * resumes it on any other action; start() must run before touch events arrive, because it creates
 * the gesture detector.
 */
package com.iqiyi.sdk.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.selnorio.plugin.utils.GameLog;

public class MarqueeTextView extends TextView implements android.view.View.OnTouchListener,Runnable {

	/**
	 * When true, run() returns without reposting, so the loop ends until resume() posts it again.
	 */
	private boolean mStopMarquee;
	private String mText;
	public int mCoordinateY;
	private int mTextWidth;
	private OnScollFinishCallBack mCallBack;
	/**
	 * Set by a 5-second delayed task; once true, the long-text branch switches from sideways to
	 * upward scrolling. mStartScrollToYY plays the same role for short text.
	 */
	private boolean mStartScrollToY = false;
	private boolean mStartScrollToYY = false;
	private boolean isFirstY = true;
	private boolean isFirst = true;

	public int mCoordinateX = 0;
	GestureDetector gestureDetector;
	int xOffset;
	/**
	 * Only the (Context, int) constructor sets this; with the other constructors it stays 0, so
	 * long text wraps back to offset 0.
	 */
	int textViewWidth = 0;

	public MarqueeTextView(Context context,int width) {
		super(context);
		textViewWidth = width;
	}

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void start(OnScollFinishCallBack callBack){
		
		mCallBack = callBack;
		 gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
			
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				GameLog.log_e("onSingleTapUp");
				return false;
			}
			
			@Override
			public void onShowPress(MotionEvent e) {
				GameLog.log_e("onShowPress");
				
			}
			
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				GameLog.log_e("onScroll");
				return true;
			}
			
			@Override
			public void onLongPress(MotionEvent e) {
				GameLog.log_e("onLongPress");
			}
			
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				return false;
			}
			
			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}
		});
		
		xOffset = 0;
		mStopMarquee = false;
		mText = getText().toString();
		mCoordinateY = 0;
		mCoordinateX = 0;
		post(this);
	}

	@Override
	public void run() {
		mText = getText().toString();//得到TextView的字符串text
		mTextWidth = (int) Math.abs(getPaint().measureText(mText));//得到text的宽度

		if (!mStopMarquee) {
			
			//一屏能显示
			if(mText.length()<=18){
				
				if(mCoordinateY==0&&!mStartScrollToYY){
					
					if(isFirstY){
						isFirstY = false;
						
					Handler h = new Handler(Looper.getMainLooper());
					h.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							mStartScrollToYY = true;
						}
					}, 5000);
					}
					
				}else{
					
					// Y climbs 8 px per 100 ms tick; from 0 it first passes 60 at 64, after 8
					// ticks.
					mCoordinateY+=8;
					scrollTo(0, mCoordinateY);
				}
				
				// The jump to -80 starts the next text below the view; it climbs 8 px per tick and
				// reaches 0 after 10 ticks, where the wait begins again.
				if(mCoordinateY>60){
					scrollTo(0, 80);
					mCoordinateY = -80;
					isFirstY = true;
					mStartScrollToYY = false;
					mCallBack.onFinish();
				}
				
				postDelayed(this, 100);
				
			}
			
			if (mText.length()>18) {

				if (mCoordinateY == 0&&!mStartScrollToY) {
					
					if(mCoordinateX==0){
						Handler h2 = new Handler(Looper.getMainLooper());
						h2.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								mStartScrollToY = true;
							}
						}, 5000);
					}
					isFirst = false;
					mCoordinateX+=4;
					scrollTo(mCoordinateX, 0);
					// Past the measured text width the text restarts from the right edge: X jumps
					// to minus the view width and counts up by 4 again.
					if(mCoordinateX>mTextWidth){
						scrollTo(-textViewWidth,0);
						mCoordinateX = -textViewWidth;
					}

				} else {
					mCoordinateY += 8;
					// isFirst is true only on the climb back after a reset, so the new text rises
					// at X 0 rather than at the old sideways offset.
					if(isFirst){
						scrollTo(0, mCoordinateY);
					}else{
						scrollTo(mCoordinateX, mCoordinateY);
					}

				}

				if (mCoordinateY > 60) {
					scrollTo(0, 80);
					mCoordinateY = -80;
					mCoordinateX =0;
					isFirst = true;
					mStartScrollToY = false;
					mCallBack.onFinish();
				}

				postDelayed(this, 100);
			}
		
			
		}
	}

	public void resume() {
		if (mStopMarquee) {
			mStopMarquee = false;
			// Removing queued ticks first keeps a single loop running instead of two reposting in
			// parallel.
			removeCallbacks(this);
			post(this);
		}
	}

	public void pause(){
		mStopMarquee = true;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_SCROLL:
			pause();
			break;
		
		default:
			resume();
			break;
		}
		
		gestureDetector.onTouchEvent(event);
		
		return true;
	}
	
	/**
	 * Measures with a fresh default Paint rather than this view's paint, so the result ignores the
	 * view's text size.
	 */
	public int getTextWidth(String text) 
	{ 
		Paint paint = new Paint(); 
		
		Rect rect = new Rect(); 
		paint.getTextBounds(text, 0, text.length(), rect); 
		
		return rect.width(); 
	} 
	
	public interface OnScollFinishCallBack{
		void onFinish();
	}
	
}
