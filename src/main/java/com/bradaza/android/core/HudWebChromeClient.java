/*
 * Connects web page file inputs to Android pickers. Both chooser hooks store the page's callback
 * and launch a picker for the requested type under one fixed request code. The activity must
 * forward its onActivityResult here. That method hands the chosen Uri, or null on cancel, to
 * whichever callback is pending, then clears it so each callback is answered once.
 */
package com.bradaza.android.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;


public class HudWebChromeClient extends  WebChromeClient
{
   private PDMainActivity mActivity;
   private ValueCallback<Uri>    uploadFile;
   private ValueCallback<Uri[]>  uploadFiles;

   public static final int CHOOSE_REQUEST_CODE=36881;

    public HudWebChromeClient(PDMainActivity activity) {
        mActivity =activity;
    }

    // Legacy file chooser hook used by older WebView versions
    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture){
        // Kept until onActivityResult answers it; a later call replaces any callback that has not
        // yet been answered.
        uploadFile =valueCallback;
        OpenFileChooseProcess(acceptType);
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams){
        uploadFiles =valueCallback;
        // Only the first accepted type chooses the picker. Returning true means this client will
        // answer the callback.
        OpenFileChooseProcess(fileChooserParams.getAcceptTypes()[0]);
        return true;
    }

    /**
     * An empty type opens any document. A type containing video or image opens the matching media
     * picker; any other type opens the documents of that type.
     */
    private void OpenFileChooseProcess(String t){
        Intent intent=null;
        if(TextUtils.isEmpty(t)) {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.setType("*/*");
        }else if(t.indexOf("video")!=-1){
            intent=new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, t);
        } else if(t.indexOf("image")!=-1) {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, t);
        } else {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.setType(t);
        }
        this.mActivity.startActivityForResult(intent,CHOOSE_REQUEST_CODE);
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        StringBuilder str=new StringBuilder();
        str.append(requestCode).append("====");

        if(resultCode ==Activity.RESULT_OK) {
            switch (requestCode) {
                case CHOOSE_REQUEST_CODE:
                    if(null != uploadFile) {
                        // Inside this branch resultCode is already OK, so result is null only when
                        // data is null.
                        Uri result=data == null || resultCode !=Activity.RESULT_OK ? null :data.getData();
                        uploadFile.onReceiveValue(result);
                        uploadFile = null;
                    }

                    if(null != uploadFiles) {
                        Uri result=data == null || resultCode !=Activity.RESULT_OK ? null :data.getData();
                        // Single selection: the array always holds exactly one element, which may
                        // be null.
                        uploadFiles.onReceiveValue(new Uri[]{result});
                        uploadFiles = null;
                    }

                    break;
            }
        }else if(resultCode ==Activity.RESULT_CANCELED) {
            if(null != uploadFile) {
                uploadFile.onReceiveValue(null);
                uploadFile = null;
            }

            if(null != uploadFiles) {
                uploadFiles.onReceiveValue(null);
                uploadFiles = null;
            }
        }
    }

}
