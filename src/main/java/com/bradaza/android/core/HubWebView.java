/*
 * Web view that passes each finished touch to the activity's surface view and, when ImageFlag is
 * set, also asks it to zoom this view, identified by Id, at level 1. Public fields hold per-view
 * state that other code reads, such as the network spinner hidden when a page finishes.
 */
package com.bradaza.android.core;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ImageView;

public class HubWebView extends WebView
{
    public boolean ImageFlag;
    public int Id;

    public int mx1;
    public int my1;
    public int mx2;
    public int my2;

    public ImageView networkSpinner;
    public float networkSpinnerTheta;
    public ImageView cancelButton;

    private PDMainActivity mActivity;

    public HubWebView(Context context)
    {
        super(context);
        mActivity = (PDMainActivity) context;
    }

    private void webImageTapped(HubWebView webView, String url)
    {
        ((PDMainActivity) webView.getContext()).getSurfaceView().onTouchWebView();
        if( webView.ImageFlag )
        {
            ((PDMainActivity) webView.getContext()).getSurfaceView().WebViewZoomTrigger(webView.Id, 1);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        switch( ev.getAction() )
        {
            case MotionEvent.ACTION_UP:
                webImageTapped(this,"");
            break;
        }
        super.onTouchEvent(ev);
        // Returns true after the WebView's own handling, whatever that returned, so the view keeps
        // receiving the rest of the gesture.
        return true;
    }
}
