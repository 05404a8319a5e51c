/*
 * Drives the native engine from GLSurfaceView and Choreographer callbacks. onSurfaceChanged passes
 * the new size and runs native init once per renderer. onSurfaceCreated re-inits native on each
 * surface after the first in the process. onDrawFrame throttles, pushes configuration, renders and
 * handles the reboot flag. doFrame asks for a render on every vsync and re-posts itself.
 */
package com.bradaza.android.core;

import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.view.Choreographer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class PDRenderer implements GLSurfaceView.Renderer, Choreographer.FrameCallback {
	
	/**
	 * Static, so it is shared across renderer instances: only the first surface creation in the
	 * process skips nativeReInit.
	 */
	public static boolean SurfaceCreatedFlag = false;
	
	private int mScreenSize;
	private int mOrientation;
	private int mRotation;
	private int mLastRotation = -1;
	private PDNativeMethods mNative;
	private PDMainActivity mActivity;
	private long startTime;
	
	private final static String TAG = "#PDRenderer";
	
	long frameTimeNanosLast=0;
	private boolean nativeInitFlag=false;
	
	public PDRenderer(PDMainActivity activity) {
		mNative = activity.getNativeMethods();
		
		Configuration config = activity.getResources().getConfiguration();
		// Keeps only the screen-size bits of screenLayout.
		mScreenSize = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		mOrientation = config.orientation;
		mRotation = 0;
		mActivity = activity;
		startTime = System.currentTimeMillis();
	}
	
	@Override
	public void onDrawFrame(GL10 gl) {
        // While an expansion download is running or permissions stall the game, the whole frame is
        // skipped, including the reboot check.
        if( (!mActivity.IsDownloadingExpansion()) && !mActivity.getPermissions().stallGame() ) {
	        // Measured from the reset after the previous frame, or from construction for the first
	        // frame.
	        long passedMS = System.currentTimeMillis() - startTime;

			int minFrameRate = mActivity.getNativeMethods().getMinFrameRate();
			// Values below 2 turn the throttle off.
			if(minFrameRate>=2){
				// Calculate the amount of time to sleep: minFrameRate frames at about 60 fps.
				long sleepTime = (long)(minFrameRate * 16.6666);
				// Example: minFrameRate = 3 gives 49 ms. A frame that took 20 ms then sleeps 29 ms, holding
				// the rate near 20 fps.
				if(passedMS<sleepTime){
					try {
						Thread.sleep(sleepTime - passedMS);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
	        // Reset after any sleep, so the next frame's elapsed time excludes the sleep.
	        startTime = System.currentTimeMillis();
	        
			mNative.JNIConfigurationChanged(mScreenSize, mOrientation, mRotation);
	    	mNative.nativeRender();
    		// The static flag is cleared before Reboot is called, so one request triggers only one
    		// reboot.
    		if (PDNativeMethods.RebootFlag){
    			PDNativeMethods.RebootFlag = false;
    			mActivity.getNativeMethods().Reboot(mActivity);
    		}
        }
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		if (!SurfaceCreatedFlag) {
			SurfaceCreatedFlag = true;
		} else {
			mNative.nativeReInit();
		}
		// Runs after every surface creation, including re-creations.
		mActivity.setPersistents();
	}
	
	public void ReloadRenderSurface() {
	}

	@Override
	public void doFrame(long frameTimeNanos) {
		new StringBuilder("doFrame ").append((frameTimeNanos-frameTimeNanosLast)/100000);
		frameTimeNanosLast=frameTimeNanos;
		mActivity.getSurfaceView().requestRender();
		// Re-posting keeps the vsync loop alive; without it requestRender would stop after one
		// frame.
		Choreographer.getInstance().postFrameCallback(this);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		mNative.nativeResize(width, height);
		// Init follows the first nativeResize, so native code already has the surface size when it
		// initialises.
		if(!nativeInitFlag){
			System.out.print("nativeInitFlag==false\n");
			nativeInitFlag=true;
			mNative.nativeInit();
		}
		mNative.JNIConfigurationChanged(mScreenSize, mOrientation, mRotation);
	}
	
	public void CheckConfigurationData(){
		mNative.JNIConfigurationChanged(mScreenSize, mOrientation, mRotation);
	}
	
}
