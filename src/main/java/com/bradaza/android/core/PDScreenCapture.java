/*
 * Records the screen through MediaProjection. On API 21 and up, the constructor builds a
 * PDBWScreenRecorder sized from the real display metrics. startRecordingWithAudio checks
 * permissions and asks the system for capture consent with startActivityForResult, and
 * onRequestPermissionsResult reissues that request once every permission is granted.
 * onActivityResult then passes the projection to the recorder and starts recording. An integer
 * overlay state is set through setOverlayState and read through getOverlayState, and the static
 * mIsRecording mirrors the recorder after each start or stop.
 */
package com.bradaza.android.core;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.view.View;

@TargetApi(21)
public class PDScreenCapture { 

	/**
	 * Stays null below API 21, so startRecording and stopRecording can only be used on API 21 and
	 * later.
	 */
	private PDBWScreenRecorder mPDBWScreenRecorder = null;
	private MediaProjectionManager mMediaProjectionManager;
	
	/**
	 * onActivityResult maps this request code's RESULT_CANCELED to DISMISSED and RESULT_OK to
	 * SHOWN.
	 */
	private final int ACTIVITY_RESULTCODE = 777;
	private boolean mIsAvailable = false;
	private final static String TAG = "#PDScreenCapture";
	public static boolean mIsRecording = false; //目前是否正在錄影
	private PDMainActivity mActivity;
 
	public PDScreenCapture(PDMainActivity activity) {
	 	mActivity = activity;
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			mIsAvailable = false;
		}  else {
			if (mPDBWScreenRecorder == null) {
				@SuppressWarnings("deprecation")
				DisplayMetrics dm = new DisplayMetrics();
				// getRealMetrics gives the full display size with no system decorations taken off,
				// so the recorder is sized to the whole screen.
				mActivity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
				mPDBWScreenRecorder = new PDBWScreenRecorder(mActivity, dm); 
			}
			mIsAvailable = true;
		}
	}
	
	public PDBWScreenRecorder getPDBWScreenRecorder(){
		return mPDBWScreenRecorder;
	}
 
	public void onResume() {
		if ((mOverlayState == CAPTURE_OVERLAY_STATE_PENDING) || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
		}
	}
	
	public boolean IsAvailable() {
		return false;
	}

	public void startRecording(){
		// Starts only when the recorder is available and idle, so repeated calls do nothing.
		// mIsRecording is read back afterwards, so it shows whether the start took effect.
		if (mPDBWScreenRecorder.isAvailable() && !mPDBWScreenRecorder.isRecordering()){
			mPDBWScreenRecorder.onStartRecorder();
			mIsRecording = mPDBWScreenRecorder.isRecordering();
		}
	}
	
	public static boolean mIsResumeRecord = false; 
		
	/**
	 * Order matters: index 3 (CAMERA) is the permission passed to ShowPermissionDialog.
	 */
	private String mRecorderPermission[] = 
	{
		Manifest.permission.WRITE_EXTERNAL_STORAGE,
		Manifest.permission.READ_EXTERNAL_STORAGE,
		Manifest.permission.RECORD_AUDIO,
		Manifest.permission.CAMERA,
	};

	public void startRecordingWithAudio(){  
			// The manager is stored here, and onActivityResult and onRequestPermissionsResult use
			// it later, so this method must run before them.
			mMediaProjectionManager = (MediaProjectionManager)mActivity.getApplicationContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE); 	
			// There are three outcomes. With all permissions held, the state becomes PENDING and
			// consent is requested. On the isFlyme path, the state becomes UNKNOWN and a dialog is
			// shown for CAMERA. Otherwise the state is only set to PENDING, and
			// onRequestPermissionsResult makes the consent request later.
			if (mActivity.getPermissions().CheckPermission(mRecorderPermission, RECORDER_PERMISSION_REQUESTS)) {
				couldBeDismissed = false;
				setOverlayState(CAPTURE_OVERLAY_STATE_PENDING);
				Intent captureIntent = mMediaProjectionManager.createScreenCaptureIntent();
				try {
					mActivity.startActivityForResult(captureIntent, REQUEST_OVERLAY_MEDIA_PROJECTION);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				} 
			} else if (mActivity.getPermissions().isFlyme()) {
				setOverlayState(CAPTURE_OVERLAY_STATE_UNKNOWN);
		    	mActivity.getPermissions().ShowPermissionDialog(mRecorderPermission[3], RECORDER_PERMISSION_REQUESTS);
			} else {
				setOverlayState(CAPTURE_OVERLAY_STATE_PENDING);
			}
	}
	
	public static boolean isToastTextWin = false;
	
	void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == ACTIVITY_RESULTCODE) {
			if (resultCode == Activity.RESULT_CANCELED) {
				setOverlayState(CAPTURE_OVERLAY_STATE_DISMISSED);
			}
			if (resultCode == Activity.RESULT_OK) {
				setOverlayState(CAPTURE_OVERLAY_STATE_SHOWN);
			}
		} else if (requestCode == REQUEST_OVERLAY_MEDIA_PROJECTION) {
			// getMediaProjection returns null unless the consent result was RESULT_OK, so a
			// refusal leaves the recorder untouched.
			final MediaProjection mediaProjection = mMediaProjectionManager.getMediaProjection(resultCode, intent);
			if (mediaProjection != null) {
				int  orientation = mActivity.getResources().getConfiguration().orientation;
				// Orientation and projection are set before any start, so the recorder is
				// configured for the current screen orientation.
				mPDBWScreenRecorder.setRecorderConfigs(orientation);
				mPDBWScreenRecorder.setMediaProjection(mediaProjection);
				// Recording starts only when all three permission checks pass; otherwise the
				// projection is stored but nothing starts.
				if (mActivity.getPermissions().hasPermission(2)
						&& mActivity.getPermissions().hasPermission(5)
						&& mActivity.getPermissions().hasPermission(3)) {
					mActivity.getScreenCapture().startRecording();
				}
			}
		} else if(requestCode == REQUEST_MEIZU_MEDIA_PERMISSION){
			// Re-requests the single permission and request code saved under "permissarr" and
			// "perm_code" in package-named private preferences; the code defaults to 0.
			SharedPreferences preferences = mActivity.getSharedPreferences(mActivity.getApplicationContext().getPackageName(), Activity.MODE_PRIVATE);
			String permiss = preferences.getString("permissarr", "");
			int code = preferences.getInt("perm_code",0);
			String permArr[] = {permiss};
			ActivityCompat.requestPermissions(mActivity, permArr, code);
		} 
	}

	public void showVideoOverlay(final View content) {
	}
	
	public void stopRecording(){
		// Does nothing unless the recorder is available and currently recording.
		if (mPDBWScreenRecorder.isAvailable() && mPDBWScreenRecorder.isRecordering()){
			mPDBWScreenRecorder.onStopRecorder();
			mIsRecording = mPDBWScreenRecorder.isRecordering();
			try {
				// Failures while reading the file path are caught and printed, so the native
				// refresh below still runs.
				recorderFileStr = mPDBWScreenRecorder.getLastVideoFile();
				new StringBuilder(" Stop Recorder Video's path:").append(recorderFileStr);
			} catch (Throwable t) {
				t.printStackTrace();
			}
			// Native code is told to refresh the fixed directory constant, not recorderFileStr.
			mActivity.getNativeMethods().RefreshVideoFile(GOLF_RECODER_FILEPATH);
		}
	}
	 
	private String recorderFileStr;
	public static final String GOLF_RECODER_FILEPATH = "/Golf/Recorder/Watch/Video";
	/**
	 * Request codes that tell the permission and activity-result callbacks apart.
	 */
	public static final int RECORDER_PERMISSION_REQUESTS = 1109;
	public static final int REQUEST_MEIZU_MEDIA_PERMISSION = 1120;

	public boolean isResumeRecorder() {
		return mIsResumeRecord;
	}
	
	public boolean isRecording(){
		return mIsRecording;
	}
	
	public boolean isRecordingWithAudio(){
		// Returns the same flag as isRecording; audio is not tracked separately.
		return mIsRecording;
	}

	public boolean hasRecording() {
		return true;
	}
	
	/**
	 * Polling is the only code that assigns mPollingState, and it moves UNKNOWN or WAITING to
	 * POLLING. After the first call the state therefore stays POLLING.
	 */
	private static int CAPTURE_POLLING_STATE_UNKNOWN = 0; 
	private static int CAPTURE_POLLING_STATE_WAITING = 1; 
	private static int CAPTURE_POLLING_STATE_POLLING = 2; 
	
	private int mPollingState = CAPTURE_POLLING_STATE_UNKNOWN;
	
	 public static final int CAPTURE_OVERLAY_STATE_CAPTURE_UNKNOWN = 0;
	 
	 /**
	  * Shares the value 0 with CAPTURE_OVERLAY_STATE_CAPTURE_UNKNOWN. These fields must stay final
	  * with literal values, because logOverlayState uses them as switch case labels, and their
	  * values 0 to 5 must stay distinct.
	  */
	 private final int CAPTURE_OVERLAY_STATE_UNKNOWN = 0; 
	    
	    private final int CAPTURE_OVERLAY_STATE_CAPTURE_STARTED = 1; 
	    
	    private final int CAPTURE_OVERLAY_STATE_CAPTURE_STOPPED = 2; 
	    
	    private final int CAPTURE_OVERLAY_STATE_DISMISSED = 3; 
	    
	    private final int CAPTURE_OVERLAY_STATE_SHOWN = 4; 
	    
	    public final int CAPTURE_OVERLAY_STATE_PENDING = 5; 

	    public static final int REQUEST_OVERLAY_MEDIA_PROJECTION = 1010;
	    
	    private int mOverlayState = CAPTURE_OVERLAY_STATE_UNKNOWN;
	    
	    private boolean couldBeDismissed = false;

	    /**
	     * Every state change goes through here, followed by the state label.
	     */
	    public void setOverlayState(int state) {
	    	mOverlayState = state;
			logOverlayState("setOverlayState");
		}
	    
	    public int getState() {
	    	return mOverlayState;
	    }
	 
	    public void showView() {
	    }

	    public void showWatchView() {  
	    }
	    
	    private int mOverlayStateLast = -1;
	    
	    private void logOverlayState(String tag) {
	    	// Maps each state to its name; any value outside 0 to 5 gets "Unknown:" plus the
	    	// number.
	    	switch(mOverlayState) { 
	    	case CAPTURE_OVERLAY_STATE_UNKNOWN:
	    		tag += " CAPTURE_OVERLAY_STATE_UNKNOWN";
	    		break;
	    	case CAPTURE_OVERLAY_STATE_CAPTURE_STARTED:
	    		tag += " CAPTURE_OVERLAY_STATE_CAPTURE_STARTED";
	    		break;
	    	case CAPTURE_OVERLAY_STATE_CAPTURE_STOPPED:
	    		tag += " CAPTURE_OVERLAY_STATE_CAPTURE_STOPPED";
	    		break;
	    	case CAPTURE_OVERLAY_STATE_DISMISSED:
	    		tag += " CAPTURE_OVERLAY_STATE_DISMISSED";
	    		break;
	    	case CAPTURE_OVERLAY_STATE_SHOWN:
	    		tag += " CAPTURE_OVERLAY_STATE_SHOWN";
	    		break;
	    	case CAPTURE_OVERLAY_STATE_PENDING:
	    		tag += " CAPTURE_OVERLAY_STATE_PENDING";
	    		break;
	    	default:
	    		tag += " Unknown:" + mOverlayState;
	    		break;
	    	} 
	    }
	    
	    public int getOverlayState() {
	    	// Each read also advances the polling state.
	    	Polling();
	    	new StringBuilder("getOverlayState ").append(mOverlayState);
	    	if (PDMainActivity.DEBUG) {
	    		// In DEBUG builds, remembers the last value read so that changes can be noticed.
	    		if (mOverlayStateLast != mOverlayState) {
	    			mOverlayStateLast = mOverlayState;
	    			new StringBuilder("getOverlayState").append(mOverlayState);
	    		}
	    	}
	    	// A pending capture is reported as stopped.
	    	if (mOverlayState == CAPTURE_OVERLAY_STATE_PENDING) return CAPTURE_OVERLAY_STATE_CAPTURE_STOPPED; 
	    	return mOverlayState;
	    }
	    
	    public void Polling() {
	    	if (mPollingState == CAPTURE_POLLING_STATE_WAITING || mPollingState == CAPTURE_POLLING_STATE_UNKNOWN) {
	    		mPollingState= CAPTURE_POLLING_STATE_POLLING;
	    	}
	    }
 
	    public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
	    	// An empty result array does nothing. Otherwise grants are counted, and only a full
	    	// count launches consent: for example, 3 of 4 granted gives 3 ≠ 4, so no request is
	    	// made. grantResults is indexed by the permissions index.
	    	if (grantResults.length > 0) {
    			int count = 0;
    			for (int i=0; i<permissions.length; i ++) {
    				if (grantResults[i] == PackageManager.PERMISSION_GRANTED) ++count;
    			}
    			if (count == permissions.length) {
    				setOverlayState(CAPTURE_OVERLAY_STATE_PENDING);
    				// Uses the manager stored by startRecordingWithAudio.
    				Intent captureIntent = mMediaProjectionManager.createScreenCaptureIntent(); 
    				mActivity.startActivityForResult(captureIntent, REQUEST_OVERLAY_MEDIA_PROJECTION);
    			} 
    		}
		}

}
