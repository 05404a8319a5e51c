/*
 * Filters page loads for the hub web views. allowURL decides whether a URL may load, and
 * onPageStarted and both shouldOverrideUrlLoading variants all go through it. A URL carrying a
 * zoom-trigger marker is not loaded; instead it becomes a zoom request to the activity's surface
 * view for that view's Id. When a page finishes, the matching slot in the controller's shared web
 * view array hides its network spinner, and the view is made visible.
 */
package com.bradaza.android.core;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class HubWebViewClient extends WebViewClient
{
    /**
     * Returns false for the blocked host, for any zoom-trigger URL and for URLs containing the
     * second marker; all other URLs load. For example, a URL containing SocialHubZoomTrigger3
     * requests zoom level 3 and is not loaded.
     */
    private boolean allowURL(HubWebView view, String url)
    {
        boolean retV = !url.contains("www.studio-site.example");
        if(retV)
        {
            new StringBuilder().append("_|").append(url).append("|_");
            if (url.contains("SocialHubZoomTrigger"))
            {
                // Suffixes are checked from 2 upward. A bare marker, or any suffix outside 2 to 5,
                // falls through to level 1.
                if( url.contains("SocialHubZoomTrigger2") )
                    ((PDMainActivity) view.getContext()).getSurfaceView().WebViewZoomTrigger(view.Id, 2);
                else if( url.contains("SocialHubZoomTrigger3") )
                    ((PDMainActivity) view.getContext()).getSurfaceView().WebViewZoomTrigger(view.Id, 3);
                else if( url.contains("SocialHubZoomTrigger4") )
                    ((PDMainActivity) view.getContext()).getSurfaceView().WebViewZoomTrigger(view.Id, 4);
                else if( url.contains("SocialHubZoomTrigger5") )
                    ((PDMainActivity) view.getContext()).getSurfaceView().WebViewZoomTrigger(view.Id, 5);
                else
                    ((PDMainActivity) view.getContext()).getSurfaceView().WebViewZoomTrigger(view.Id, 1);
                retV = false;
            }
            else{
                retV = !url.contains("HelpShift");
            }
        }
        return retV;
    }

    @Override
    public void onPageStarted (WebView view, String url, Bitmap favicon)
    {
        if( allowURL((HubWebView)view, url) ){
            super.onPageStarted(view,url, favicon);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        // Returning true tells the WebView to skip the load, so the result of allowURL is
        // inverted.
        return !allowURL((HubWebView)view, url);
    }

    @TargetApi(24)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
    {
    	String url = request.getUrl().toString();
    	return !allowURL((HubWebView)view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        // Matches by identity against each slot of the shared array. A view that is not in the
        // array still becomes visible below.
        for(int i=0;i<PDWebViewController.MAXWEBVIEWS;i++) {
            if(view.equals(PDWebViewController.webView[i])){
                if(PDWebViewController.webView[i].networkSpinner != null){

                    PDWebViewController.webView[i].networkSpinner.setVisibility(View.INVISIBLE);
                }
            }
        }
        super.onPageFinished(view, url);
        ((HubWebView)view).setVisibility(View.VISIBLE);
    }

}
