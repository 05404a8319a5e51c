/*
 * Shows a web page inside a full-size dialog over an Activity, with an optional title bar whose
 * text follows the page title and whose × closes the dialog. The constructor only stores settings
 * and creates the page client. onCreate builds the layout, and initWebView creates and configures
 * the WebView, registers the JavaScript bridge and posts the first load of the stored URL. Pages
 * can close the dialog through the bridge, JavaScript alerts become native dialogs, and the back
 * key walks page history before closing. Each close path in this class ends in cancel, after which
 * onStop destroys the WebView.
 */
package com.bradaza.gcframework.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradaza.gcframework.config.CodeMsgConfig;
import com.bradaza.gcframework.config.MessageKeys;

public class WebDialog extends Dialog {

    protected Activity activity;
    protected TextView titleView;
    protected RelativeLayout titleBar;
    protected LinearLayout container;
    protected WebView webView;
    protected WebViewClient webViewClient;
    protected String url;
    /**
     * When false, initTitleBar is skipped and titleView stays null, so page titles are ignored.
     */
    final boolean showTitleBar;
    /**
     * Chooses how back is handled when the page has history: true lets the page's own
     * onBackPressed script decide, false uses WebView.goBack.
     */
    final boolean handleBackInJs;

    public WebDialog(Activity activity, String url) {
        // Defaults are no title bar and back handled by page script.
        this(activity, url, false, true);
    }

    public WebDialog(Activity activity, String url, boolean showTitleBar, boolean handleBackInJs) {
        super(activity);
        this.showTitleBar = showTitleBar;
        this.handleBackInJs = handleBackInJs;
        this.activity = activity;
        this.url = url;
        // Created here rather than in onCreate; its ProgressDialog is built from this dialog's
        // context, which exists once super(activity) has run.
        webViewClient = new WebDialogClient();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is added, so this has to precede
        // addContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getContext().setTheme(android.R.style.Theme_Black_NoTitleBar);

        container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        // The title bar is added to the vertical container before the web view, which places it on
        // top; both init methods need container to exist already.
        if (showTitleBar) initTitleBar();
        initWebView();

        addContentView(container, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Posting to the web view's queue runs the load on the UI thread, so this can be called from
     * other threads such as bridge callbacks; webView exists only after onCreate, so the dialog
     * must have been shown first.
     */
    public void loadUrl(final String targetUrl) {
        webView.post(new Runnable() {
            public void run() {
                webView.loadUrl(targetUrl);
            }
        });
    }


    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        webView = new WebView(getContext());
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setVisibility(View.VISIBLE);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(getContext())
                        .setTitle(CodeMsgConfig.getInstance().getValue(MessageKeys.textHintMsg))
                        .setMessage(message)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                // Confirming at once lets the script continue without waiting for the OK tap, and
                // returning true stops WebView from showing its own alert.
                result.confirm();
                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // titleView is null when the dialog was built without a title bar.
                if (titleView != null)
                    titleView.setText(title);
            }
        });

        webView.setWebViewClient(webViewClient);
        webView.requestFocus();
        // Pages reach the bridge as window.android, e.g. android.close() closes this dialog;
        // JavaScript must be enabled below for the bridge to be callable.
        webView.addJavascriptInterface(createJsBridge(), "android");
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are not handled in the web view: the URL goes to whatever app resolves
                // ACTION_VIEW, and startActivity throws ActivityNotFoundException when none does.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
            }
        });
        WebSettings settings = webView.getSettings();
        settings.setSavePassword(true);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // The initial load is posted so it runs after the view has been configured and attached to
        // the container.
        webView.post(new Runnable() {
            public void run() {
                webView.loadUrl(url);
            }
        });
        container.addView(webView);
    }

    /**
     * Package-visible factory, so a subclass can expose a different bridge object under the same
     * name.
     */
    Object createJsBridge() {
        return new JsBridge();
    }

    class JsBridge {

        @JavascriptInterface
        public void showHTML(String toastString, String htmlString) {

        }

        @JavascriptInterface
        public void close() {
            System.out.println("js call sdk close");
            // cancel closes the dialog, which triggers onStop and destroys the web view.
            WebDialog.this.cancel();
        }

    }

    private class WebDialogClient extends WebViewClient {

        private ProgressDialog progressDialog = new ProgressDialog(getContext());
        String pendingUrl = "";

        public WebDialogClient() {
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The posted runnable reads pendingUrl when it runs, not when it is posted.
            pendingUrl = url;
            webView.post(new Runnable() {
                public void run() {
                    webView.loadUrl(pendingUrl);
                }
            });
            // Returning true tells WebView not to load the URL itself; the posted loadUrl keeps
            // every navigation inside this web view.
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            String errorInfo = "[errorCode:" + errorCode + "][description:" + description + "][failingUrl:" + failingUrl + "]";
            // No toast appears for failing addresses starting with this prefix, but the dialog
            // closes on every reported error.
            if (!failingUrl.startsWith("aaa"))
                Toast.makeText(activity, CodeMsgConfig.getInstance().getValue(MessageKeys.toastNetworkErrorRetryMsg), Toast.LENGTH_LONG).show();
            WebDialog.this.closeDialog();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (url.startsWith("aaa") || url.startsWith("aaa")) {
                // A page whose address starts with this prefix is stopped as soon as loading
                // begins.
                view.stopLoading();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            CookieManager cookieManager = CookieManager.getInstance();
            // Below API 21, CookieSyncManager must be created before cookies are synced; from 21,
            // CookieManager handles syncing itself.
            if (Build.VERSION.SDK_INT < 21) {
                CookieSyncManager.createInstance(activity);
            }
            cookieManager.setAcceptCookie(true);
        }
    }

    private void initTitleBar() {
        titleBar = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams rightViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rightViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        RelativeLayout.LayoutParams titleViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleView = new TextView(getContext());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.getPaint().setFakeBoldText(true);
        titleView.setLayoutParams(titleViewParams);

        TextView closeView = new TextView(getContext());
        // A multiplication sign padded with spaces serves as the close glyph and widens its touch
        // area.
        closeView.setText("  \u00D7  ");
        closeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        closeView.setLayoutParams(rightViewParams);
        closeView.setClickable(true);
        closeView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                WebDialog.this.closeDialog();
            }
        });
        titleBar.addView(titleView);
        titleBar.addView(closeView);
        titleBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Padding is in pixels: 3 above and below, and 8 on the right beside the close glyph.
        titleBar.setPadding(0, 3, 8, 3);

        container.addView(titleBar);
    }


    void closeDialog() {
        // Uses cancel rather than dismiss, so any OnCancelListener set on the dialog runs before
        // it is dismissed.
        WebDialog.this.cancel();
    }

    // However the dialog closes, its web view is released with it; a closed dialog is not shown again.
    @Override
    protected void onStop() {
        super.onStop();
        webView.destroy();
    }


    @Override
    public void onBackPressed() {
        // Example: with only the first page loaded there is no history, so back closes the dialog;
        // after following one link it navigates back instead.
        if (!webView.canGoBack()) {
            closeDialog();
        } else {
            if (handleBackInJs) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Calls the page's global onBackPressed function when it defines one,
                        // otherwise steps browser history back by one.
                        webView.loadUrl("javascript:if(typeof onBackPressed=='function') onBackPressed();else history.go(-1);");
                    }
                });
            } else {
                webView.goBack();
            }
        }
    }
}
