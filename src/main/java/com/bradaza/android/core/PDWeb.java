/*
 * Opens links and store pages from the activity: open and launchAppStore hand a URL to the system
 * with ACTION_VIEW, choosing a store by platform when no URL is given. WebViewRunnable builds a
 * JavaScript-enabled WebView, passes it to the Owner and adds it on top of the activity's content.
 */
package com.bradaza.android.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class PDWeb {
    private PDMainActivity mActivity;
    private Owner owner;

    public PDWeb(PDMainActivity activity, Owner owner) {
        this.mActivity = activity;
        this.owner = owner;
    }

    /**
     * Must run on the UI thread, since it creates a view and adds it to the activity; mId holds
     * the URL to load.
     */
    private class WebViewRunnable implements Runnable {

        private String mId;

        public WebViewRunnable(Activity activity, String id) {
            mId = id;
        }

        @Override
        public void run() {
            final WebView newWebView = new WebView(mActivity);
            owner.setWebView(newWebView);
            WebSettings ws = newWebView.getSettings();
            ws.setJavaScriptEnabled(true);
            newWebView.loadUrl(mId);
            newWebView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
            // WRAP_CONTENT in both directions sizes the view to its page and adds it over the
            // existing content.
            mActivity.addContentView(newWebView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void open(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Throws ActivityNotFoundException when no app handles the URL; nothing here catches it.
        mActivity.startActivity(intent);
    }

    public void launchAppStore(String url) {
        Intent intent;

        if( url != null ) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            mActivity.startActivity(intent);
        } else if( mActivity.getNativeMethods().JAVA_GetAndroidPlatform() == 0 ) {
            try {
                intent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + mActivity.getApplicationContext().getPackageName()));
                mActivity.startActivity(intent);
            } catch(ActivityNotFoundException e) {
                // Reached when no app handles market links, so the browser opens the Play page
                // instead.
                intent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id="
                        + mActivity.getApplicationContext().getPackageName()));
                mActivity.startActivity(intent);
            }
        } else {
            intent = new Intent(Intent.ACTION_VIEW,Uri.parse("amzn://apps/android?p="+ mActivity.getApplicationContext().getPackageName()));
            mActivity.startActivity(intent);
        }
    }

    /**
     * Implemented by whoever holds the WebView, so the runnable can hand over the view it creates.
     */
    public interface Owner {
        WebView getWebView();
        void setWebView(WebView webview);
    }
}
