/*
 * Thin facade over PDSystemRecoder. Every call is forwarded one-to-one, and the display metrics
 * given at construction are supplied whenever recorder configs are set.
 */
package com.bradaza.android.core;

import android.media.projection.MediaProjection;
import android.os.Build;
import android.util.DisplayMetrics;

public class PDBWScreenRecorder {
    private PDSystemRecoder mPDSystemRecorder;
    private DisplayMetrics mDisplayMetrics;

    public PDBWScreenRecorder(PDMainActivity activity, DisplayMetrics metrics) {
        mDisplayMetrics = metrics;
        mPDSystemRecorder = new PDSystemRecoder(activity);
    }

    /**
     * Recording is offered only from API level 21, where MediaProjection is available.
     */
    public boolean isAvailable() {
        return Build.VERSION.SDK_INT >= 21;
    }

    public boolean isRecordering() {
        return mPDSystemRecorder.isRecorderVideo();
    }

    /**
     * proj is passed through unchanged, together with the stored display metrics.
     */
    public void setRecorderConfigs(int proj) {
        mPDSystemRecorder.setRecoderConfigs(mDisplayMetrics, proj);
    }

    public void setMediaProjection(MediaProjection mediaProjection) {
        mPDSystemRecorder.setMediaProjection(mediaProjection);
    }

    public void onStartRecorder() {
        mPDSystemRecorder.startRecorder();
    }

    public void onResumeRecorder() {
        mPDSystemRecorder.resumeRecorder();
    }

    public void onPauseRecorder() {
        mPDSystemRecorder.pauseRecorder();
    }

    public void onStopRecorder() {
        mPDSystemRecorder.finishRecorder();
    }

    public void onRelease() {
        mPDSystemRecorder.Release();
    }


    /**
     * Delegates to the recorder, which decides what is returned before any recording has finished.
     */
    public String getLastVideoFile() {
        return mPDSystemRecorder.getLastVideoFile();
    }
}
