package com.bradaza.android.core.stub;

import android.app.ActivityOptions;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

/**
 * Stand-in for the system's screen-capture grant (not rebuilt here): the projection token that the
 * capture prompt hands back when the user allows it. It projects video and audio and stays valid.
 */
public class ScreenCaptureGrant extends IMediaProjection.Stub {
    /** The capture prompt's answer when the user allows it. */
    public Intent answer() {
        Bundle extras = new Bundle();
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, this);
        return new Intent().putExtras(extras);
    }

    /**
     * start and stop do nothing here and isValid stays true, unlike the system's projection, which
     * stop ends.
     */
    @Override public void start(IMediaProjectionCallback callback) {}
    @Override public void stop() {}
    @Override public boolean canProjectAudio() { return true; }
    @Override public boolean canProjectVideo() { return true; }
    @Override public boolean canProjectSecureVideo() { return false; }
    @Override public int applyVirtualDisplayFlags(int flags) { return flags; }
    @Override public void registerCallback(IMediaProjectionCallback callback) {}
    @Override public void unregisterCallback(IMediaProjectionCallback callback) {}
    @Override public ActivityOptions.LaunchCookie getLaunchCookie() { return null; }
    @Override public int getTaskId() { return -1; }
    @Override public void setLaunchCookie(ActivityOptions.LaunchCookie cookie) {}
    @Override public void setTaskId(int taskId) {}
    @Override public boolean isValid() { return true; }
    @Override public void notifyVirtualDisplayCreated(int displayId) {}
}
