/*
 * Manages up to ten overlay web views, each kept in an indexed slot of a shared static array,
 * which callers open, move, flag and close by index. Every public call wraps its arguments in a
 * Runnable posted to the activity's UI thread, so all view work happens there even when callers
 * are on another thread. The open runnable builds the view, its close button and, for URLs without
 * .jpg, a loading spinner, then records the slot's rectangle in the view's mx1..my2 fields. The
 * move runnable and onLayout re-apply that stored rectangle, and the close runnable tears the slot
 * down and empties it.
 */
package com.bradaza.android.core;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class PDWebViewController
{
	private HubViewGroup hubView;
	private PDMainActivity mActivity;
	/**
	 * Slot indices passed to every method must lie in 0..MAXWEBVIEWS-1. Nothing checks the range,
	 * so any other value throws ArrayIndexOutOfBoundsException when the runnable runs on the UI
	 * thread.
	 */
	public final static int MAXWEBVIEWS = 10;
	/**
	 * Static, so the slots are shared by all controllers and outlive any one instance; a null
	 * entry marks a free slot.
	 */
	public static HubWebView[] webView = new HubWebView[MAXWEBVIEWS];
        /**
         * Offset of the close button from a view's top-left corner and its size, in pixels, as
         * used by onLayout and the move runnable.
         */
        private int webviewCancelX, webviewCancelY, webviewCancelWidth, webviewCancelHeight;

	/**
	 * Bit flags for SetURL_Flags, combined with OR: 4 blocks touches, 8 shows the close button and
	 * 32 turns off the built-in zoom controls.
	 */
	public static final int eWEBVIEWFLAG_NOUSERINPUT = (1<<2);
	public static final int eWEBVIEWFLAG_CANCELBUTTON = (1<<3);
	public static final int eWEBVIEWFLAG_NOZOOM = (1<<5);
	public PDWebViewController(PDMainActivity activity)
	{		
		mActivity = activity;
		webviewCancelX = 5;
		webviewCancelY = 5;
		webviewCancelWidth = 50;
		webviewCancelHeight = 50;
	}

	/**
	 * Replaces the close-button offset and size; views already placed pick up the change only at
	 * the next move or onLayout.
	 */
	public void setSocialHub(int x, int y, int width, int height)
	{
		webviewCancelX = x;
		webviewCancelY = y;
		webviewCancelWidth = width;
		webviewCancelHeight = height;
	}
	/**
	 * Centres a 64-pixel square on the view's stored rectangle: for (0,0)-(200,100) the centre is
	 * (100,50), so the spinner goes at (68,18)-(132,82).
	 */
	public static void setSpinner(ImageView iv, HubWebView hw)
	{
		int x = (hw.mx1 + hw.mx2)/2;
		int y = (hw.my1 + hw.my2)/2;
		int size = 32;
		iv.layout(x-size, y-size, x+size, y+size);
	}
	/**
	 * Coordinates are left, top, right, bottom in pixels; the view is built later on the UI
	 * thread, not before this returns.
	 */
	public void OpenURL_Sized(String url, int idx, int x1, int y1, int x2, int y2)
	{
		mActivity.runOnUiThread(new WebViewRunnableOpen(mActivity, url, idx, x1, y1, x2, y2));
	}
	public void MoveURL_Sized(int idx, int x1, int y1, int x2, int y2)
	{
		mActivity.runOnUiThread(new WebViewRunnableMove(mActivity, idx, x1, y1, x2, y2));
	}

	public void CloseURL(int idx)
	{
		mActivity.runOnUiThread(new WebViewRunnableClose(mActivity, idx));
	}
	public void SetURL_Flags(int idx, int flags)
	{
		mActivity.runOnUiThread(new WebViewRunnableSetFlags(mActivity, idx, flags));
	}
	/**
	 * Re-applies each open slot's stored rectangle to its view, close button and spinner. With the
	 * default offsets, a view at (100,200) gets its button at (105,205)-(155,255).
	 */
	public void onLayout()
	{
		for (int i=0; i<MAXWEBVIEWS; i++)
		{
			if (webView[i] != null)
			{
				webView[i].layout(webView[i].mx1, webView[i].my1, webView[i].mx2, webView[i].my2);
				if (webView[i].cancelButton != null)
				{
					webView[i].cancelButton.layout(webView[i].mx1+ webviewCancelX, webView[i].my1+ webviewCancelY, webView[i].mx1+ webviewCancelX+ webviewCancelWidth, webView[i].my1+ webviewCancelY+ webviewCancelHeight);
				}
				if (webView[i].networkSpinner != null) setSpinner(webView[i].networkSpinner, webView[i]);
			}
		}
	}
	/**
	 * Creates the group that holds the spinners; the open runnable calls it on first use.
	 */
	private void WebViewRunnableInit()
	{
		hubView = new HubViewGroup(mActivity); 
		hubView.setClipChildren(false);
	}
	private class WebViewRunnableSetFlags implements Runnable
	{
		private int mIndex;
		private int mFlags;
		public WebViewRunnableSetFlags(Activity activity, int idx, int flags)
		{
			mIndex = idx;
			mFlags = flags;
		}
		
		/**
		 * Needs a slot made by the open runnable, which always creates cancelButton, because the
		 * button is read below without a null check.
		 */
		public void run() 
		{
			if (webView[mIndex] != null)
			{
				if (webView[mIndex].networkSpinner != null)
				{
					// Turns the spinner by the clock, one degree per 3 ms: at 1000 ms it sits at
					// 333 degrees, so repeated flag calls make it appear to spin.
					webView[mIndex].networkSpinnerTheta = (System.currentTimeMillis()/3)%360;
					webView[mIndex].networkSpinner.setRotation(webView[mIndex].networkSpinnerTheta);
				}
				if ((mFlags&eWEBVIEWFLAG_CANCELBUTTON)== eWEBVIEWFLAG_CANCELBUTTON)
				{
					webView[mIndex].cancelButton.setVisibility(View.VISIBLE);
					
				}
				else
				{
					webView[mIndex].cancelButton.setVisibility(View.INVISIBLE);
				}

				// A listener returning true consumes every touch, so the page never sees it;
				// returning false lets touches reach the web view as usual.
				if ((mFlags&eWEBVIEWFLAG_NOUSERINPUT) == eWEBVIEWFLAG_NOUSERINPUT)
				{
					webView[mIndex].setOnTouchListener(new View.OnTouchListener() {
									     public boolean onTouch(View v, MotionEvent event) {
									         return true;
									     }
								});
				}
				else
				{
					webView[mIndex].setOnTouchListener(new View.OnTouchListener() {
									     public boolean onTouch(View v, MotionEvent event) {
									         return false;
									     }
								});
				}
				if ((mFlags&eWEBVIEWFLAG_NOZOOM) == eWEBVIEWFLAG_NOZOOM)
				{
					webView[mIndex].getSettings().setBuiltInZoomControls(false);
				}
				else
				{
					webView[mIndex].getSettings().setBuiltInZoomControls(true);
				}
			}
		}
	}
	private class WebViewRunnableClose implements Runnable
	{
		private int mIndex;
		/**
		 * The back-press flag is cleared here, on the caller's thread, before the runnable runs.
		 */
		public WebViewRunnableClose(Activity activity, int idx)
		{
			mIndex = idx;
			mActivity.setWebViewBackPress(false);
		}
		
		public void run() 
		{
			if (webView[mIndex] != null)
			{
				if (webView[mIndex].cancelButton != null)
				{
					((ViewGroup)webView[mIndex].cancelButton.getParent()).removeView(webView[mIndex].cancelButton);
				}
				webView[mIndex].cancelButton = null;
				if (webView[mIndex].networkSpinner != null)
				{
					((ViewGroup)webView[mIndex].networkSpinner.getParent()).removeView(webView[mIndex].networkSpinner);
				}
				webView[mIndex].networkSpinner = null;
				// Loading a blank page stops the current page before the view is detached.
				webView[mIndex].loadUrl("about:blank");
				
			    ViewGroup parent = (ViewGroup)webView[mIndex].getParent();
			    if (parent != null) parent.removeView(webView[mIndex]);
			    // Asks the keyboard helper to drop its layout listener the next time it sees the
			    // keyboard hidden.
			    PDWebViewKeyBoard.getInstance(mActivity).removeWebViewOnGlobalLayoutListener();
				
			}
		    // Cleared even when the slot was already empty, so closing a free slot does nothing
		    // more.
		    webView[mIndex] = null;

		}
	}
	private class WebViewRunnableMove implements Runnable
	{
		private int mIndex;
		private int mx1;
		private int my1;
		private int mx2;
		private int my2;
		public WebViewRunnableMove(Activity activity, int idx, int x1, int y1,  int x2, int y2)
		{
			mIndex = idx;
			mx1 = x1;
			my1 = y1;
			mx2 = x2;
			my2 = y2;
		}
		
		/**
		 * Does nothing for an empty slot. Otherwise it stores the new rectangle so that onLayout
		 * keeps it, then places the view, button and spinner.
		 */
		public void run() 
		{
			if (webView[mIndex] != null)
			{
				webView[mIndex].mx1 = mx1;
				webView[mIndex].my1 = my1;
				webView[mIndex].mx2 = mx2;
				webView[mIndex].my2 = my2;
				
				webView[mIndex].layout(mx1, my1, mx2, my2);
				
				if (webView[mIndex].cancelButton != null)
				{
					
					webView[mIndex].cancelButton.layout(mx1+ webviewCancelX, my1+ webviewCancelY, mx1+ webviewCancelX+ webviewCancelWidth, my1+ webviewCancelY+ webviewCancelHeight);
				}
				if (webView[mIndex].networkSpinner != null) setSpinner(webView[mIndex].networkSpinner, webView[mIndex]);
			}
		}
	}

	private class WebViewRunnableOpen implements Runnable
	{
		private String mUrl;
		private int mIndex;
		private int mx1;
		private int my1;
		private int mx2;
		private int my2;
		/**
		 * Sets the back-press flag at construction, on the caller's thread.
		 */
		public WebViewRunnableOpen(Activity activity, String url, int idx, int x1, int y1,  int x2, int y2)
		{
			mUrl = url;
			mIndex = idx;
			mx1 = x1;
			my1 = y1;
			mx2 = x2;
			my2 = y2;
			mActivity.setWebViewBackPress(true);
		}
		
		public void run() 
		{
			// An occupied slot is torn down first, so the index ends up holding one view.
			if (webView[mIndex] != null)
			{
				if (webView[mIndex].cancelButton != null)
				{
					((ViewGroup)webView[mIndex].cancelButton.getParent()).removeView(webView[mIndex].cancelButton);
					webView[mIndex].cancelButton = null;
				}
				if (webView[mIndex].networkSpinner != null)
				{
					((ViewGroup)webView[mIndex].networkSpinner.getParent()).removeView(webView[mIndex].networkSpinner);
					webView[mIndex].networkSpinner = null;
				}
				
				
			    ViewGroup parent = (ViewGroup)webView[mIndex].getParent();

			    parent.removeView(webView[mIndex]);
 
			    webView[mIndex] = null;
			}
			
			if (hubView == null) WebViewRunnableInit();
			
			webView[mIndex] = new HubWebView(mActivity);
			// Added full-size to the activity's content; its real bounds come from the layout call
			// with the stored rectangle further down.
			mActivity.addContentView(webView[mIndex], new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			
			webView[mIndex].setWebViewClient(new HubWebViewClient());

						
			// Only URLs without .jpg get a spinner, so a .png URL still gets one.
			if (!mUrl.contains(".jpg"))
			{
				webView[mIndex].networkSpinner = new ImageView(mActivity);
				Uri u = Uri.parse("android.resource://"+mActivity.getPackageName()+"/drawable/network_spinner");
				webView[mIndex].networkSpinner.setImageURI(u);
				hubView.addView(webView[mIndex].networkSpinner);
				setSpinner(webView[mIndex].networkSpinner, webView[mIndex]);
				webView[mIndex].networkSpinner.setVisibility(View.VISIBLE);
			}

			webView[mIndex].mx1 = mx1;
			webView[mIndex].my1 = my1;
			webView[mIndex].mx2 = mx2;
			webView[mIndex].my2 = my2;

			webView[mIndex].cancelButton = new ImageView(mActivity);
			Uri u = Uri.parse("android.resource://"+mActivity.getPackageName()+"/drawable/webviewclose");

			webView[mIndex].cancelButton.setImageURI(u);
			RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	         
			DisplayMetrics metrics = new DisplayMetrics();
			mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			
			mActivity.addContentView(webView[mIndex].cancelButton, relParams);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) webView[mIndex].cancelButton.getLayoutParams();
			params.gravity =(Gravity.RIGHT);
			// The width is scaled by screen density but the offset is not: mx2 1000, offset 5,
			// density 2 and width 50 give 995 - 100 = 895.
			relParams.leftMargin = (int)((float)(mx2-webviewCancelX) - metrics.density*(float)webviewCancelWidth);
			webView[mIndex].cancelButton.setLayoutParams(params);
			// Starts hidden. SetURL_Flags with the close-button bit shows it, and a click closes
			// this slot through CloseURL.
			webView[mIndex].cancelButton.setVisibility(View.INVISIBLE);
			webView[mIndex].cancelButton.setOnClickListener(new View.OnClickListener()
			{
				@SuppressWarnings("deprecation")
				public void onClick(View v)
				{
					if (v == webView[mIndex].cancelButton) 
					{
						CloseURL(mIndex);
					}
				}
			});
			
			// An alpha of 1 out of 255 leaves the background almost fully transparent.
			webView[mIndex].setBackgroundColor(Color.argb(1, 1, 1, 1));
			webView[mIndex].Id = mIndex;
			// Pages are always fetched fresh rather than from the cache.
			webView[mIndex].getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			webView[mIndex].setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
			
	        // no http content in https pages
	        if (Build.VERSION.SDK_INT > 21)
	        {
	           webView[mIndex].getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
	        }
	        
			webView[mIndex].getSettings().setUseWideViewPort(true);
			webView[mIndex].getSettings().setLoadWithOverviewMode(true);
			webView[mIndex].getSettings().setJavaScriptEnabled(true);
			webView[mIndex].setOnTouchListener(null);
			webView[mIndex].getSettings().setAllowFileAccess(true);
			webView[mIndex].layout(mx1, my1, mx2, my2);
					
			// Image URLs without a query string are shown through an inline page whose image fills
			// the view width, with the scale fixed by the viewport tag. The URL is HTML-escaped
			// before it goes into the src attribute.
			if (mUrl.contains(".jpg")|| mUrl.contains(".png"))
			{
		    	if (!mUrl.contains("?"))					
		    	{
					String data = "<!DOCTYPE html>"+
									"<html>"+
										"<head>"+
											"<meta name=\"viewport\" content=\"user-scalable=no,initial-scale=1.0, maximum-scale=1.0\">"+
										"</head>"+
										"<body style=\"width:100%; height:auto; margin: 0; padding: 0\">"+
											"<img src=\""+TextUtils.htmlEncode(mUrl)+"\" style=\"width:100%;margin:0;padding:0\" />"+
										"</body>"+
									"</html>";

					webView[mIndex].loadData(data, "text/html; charset=UTF-8", null);
			    	// ImageFlag records which of the two loading paths was taken.
			    	webView[mIndex].ImageFlag = true;
		    	}
			}
			// Everything else loads directly, including image URLs that carry a query.
			if (!mUrl.contains(".jpg")&&!mUrl.contains(".png") || mUrl.contains("?"))
			{
				
				int height = my2 - my1;
		    	// Appends the view height as a query parameter: for a view 300 pixels high,
		    	// page.html becomes page.html?height=300 and page.html?a=1 becomes
		    	// page.html?a=1&height=300.
		    	String url = mUrl + (mUrl.contains("?") ? "&" : "?") + "height="+height;
			webView[mIndex].loadUrl(url);
				webView[mIndex].ImageFlag = false;
				
		    	webView[mIndex].setWebChromeClient(mActivity.getWebChromeClient());
		    	// Only pages loaded on this path get the keyboard resize listener.
		    	PDWebViewKeyBoard.getInstance(mActivity).init();
			}
		}
	}
}
