/*
 * Shows a barcode camera overlay on the activity and keeps the last scanned code for callers to
 * collect. start saves the requested rectangle and texture flag, then on the UI thread inflates
 * the layout named barcode_capture, adds it over the activity content, positions it, and either
 * moves on to camera setup or asks PDPermissions for camera access. permissionGrantedCallback
 * replays start with the saved rectangle and flag, so start must have run first. CameraOn blocks a
 * repeated start and is changed only inside UI-thread runnables. getCurrentCode returns a stored
 * code once and then empties it.
 */
package com.bradaza.android.core.QRCode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bradaza.android.core.PDMainActivity;
import com.bradaza.android.core.PDPermissions;

public class PDBarcode {
    private static final String TAG = "#PDBarcode";

    /**
     * Set to true inside start's UI runnable and back to false by stop and
     * permissionGrantedCallback; while it is true, start returns early.
     */
    private boolean CameraOn = false;
    private boolean CameraActive = false;

    private int pictureWidth = 0;
    private int pictureHeight = 0;
    private int previewWidth = 0;
    private int previewHeight = 0;

    /**
     * start saves the overlay placement here so permissionGrantedCallback can rebuild the view in
     * the same spot after the permission is granted.
     */
    private int viewX = 0;
    private int viewY = 0;
    private int viewWidth = 0;
    private int viewHeight = 0;

    /**
     * When true, start pushes the inflated view off-screen instead of placing it at viewX/viewY.
     */
    private boolean mUseTexture = false;

    private PDMainActivity mActivity;

    private View mBarcodeView;

    private static final int RC_BARCODE_CAPTURE = 9001;
    private static final int RC_HANDLE_CAMERA_PERM = 2;
    private static final int RC_HANDLE_GMS = 9001;

    /**
     * Cleared by start, by clearCurrentCode and by each read of getCurrentCode that finds a value.
     */
    private String currentCode = "";

    public PDBarcode(PDMainActivity activity) {
        mActivity = activity;
    }

    public void setCameraInfo(int pictureWidth, int pictureHeight,
                              int previewWidth, int previewHeight) {
        this.pictureWidth = pictureWidth;
        this.pictureHeight = pictureHeight;
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public boolean getUseTexture() {
        return mUseTexture;
    }

    public void click() {
    }
    
    /**
     * Stores the requested size as the view size; called from start with the same w and h that
     * start has already stored.
     */
    @SuppressLint("InlinedApi")
	private void createCameraSource(boolean autoFocus, boolean useFlash, int width, int height) {
        mActivity.getApplicationContext();
        viewWidth = width;
        viewHeight = height;
    }

    public void onResume() {
        // Resuming goes straight to startCameraSource and does not check CameraOn or the
        // permission state.
        startCameraSource();
    }

    public void onPause()
    {
    }

    public void onDestroy() {
    }

    private void startCameraSource() {
    }

    /**
     * Each code is read only once. If currentCode is "ABC", the first call returns "ABC" and
     * empties the field, and the next call returns "".
     */
    public String getCurrentCode() {
        String result = "";

        if (!currentCode.isEmpty()) {
            result = currentCode;
            currentCode = "";
        }

        return result;
    }

    public void clearCurrentCode() {
        currentCode = "";
    }

    /**
     * True when the package manager reports any camera, front or back.
     */
    public boolean isAvailable() {
        return mActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    public boolean isActive() {
        return CameraActive;
    }

    public int getPermission() {
        PDPermissions permissions = mActivity.getPermissions();
        // The camera slot is also the one start() sets the rationale for and requests.
        return permissions.statePermission(permissions.PDPERMISSIONS_REQUEST_CAMERA);
    }

    public void stop() {
        // Only clears CameraOn on the UI thread and leaves the view attached, so the next start
        // removes that view and inflates a new one.
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                CameraOn = false;
            }
        });
    }

    public void start(final int x, final int y, final int w, final int h, String rationale_title, String rationale_message, boolean useTexture) {

        // Set rationale for the barcode camera
        if (rationale_title != null) {
            PDPermissions permissions = mActivity.getPermissions();
            permissions.setPermissionRationale(permissions.PDPERMISSIONS_REQUEST_CAMERA, rationale_title, rationale_message);
        }

        // This check comes after the rationale update, so an already running camera still gets the
        // new rationale text but keeps its code and geometry.
        if (CameraOn) {
            return;
        }

        currentCode = "";

        mUseTexture = useTexture;

        viewX = x;
        viewY = y;
        viewWidth = w;
        viewHeight = h;

        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Both flags are set on the UI thread just before the view is built, not at the
                // moment start is called.
                CameraOn = true;
                CameraActive = true;

                // The layout id is looked up by name at runtime through getIdentifier instead of a
                // generated R constant.
                int idLayout = mActivity.getResources().getIdentifier("barcode_capture", "layout", mActivity.getPackageName());

                final LayoutInflater inflater = (LayoutInflater) mActivity.getBaseContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // A start after stop or after the permission grant replaces the earlier view.
                if (mBarcodeView != null && mBarcodeView.getParent() != null) ((ViewGroup) mBarcodeView.getParent()).removeView(mBarcodeView);
                // Inflated without a parent, so the layout params are set here by hand, first by
                // addContentView and then by setLayoutParams.
                mBarcodeView = inflater.inflate(idLayout, null);

                mActivity.addContentView(mBarcodeView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                // Example: start(20, 40, 300, 200, ...) gives a 300×200 box with a left margin of
                // 20 and a top margin of 40, and these params replace the MATCH_PARENT ones passed
                // to addContentView.
                FrameLayout.LayoutParams cameraLayout = new FrameLayout.LayoutParams(w, h);
                cameraLayout.setMargins(x, y, 0, 0);

                // Out of the screen
                if (mUseTexture) {
                    cameraLayout.setMargins(10000, 10000, 0, 0);
                }
                
                mBarcodeView.setLayoutParams(cameraLayout);


                PDPermissions permissions = mActivity.getPermissions();
                if (permissions.hasPermission(permissions.PDPERMISSIONS_REQUEST_CAMERA)) {

                    createCameraSource(true, false, w, h);
                    startCameraSource();

                } else {
                    // Only the request is sent here; permissionGrantedCallback later runs start
                    // again with the saved geometry.
                    permissions.requestPermission(permissions.PDPERMISSIONS_REQUEST_CAMERA);
                }
            }
        });
    }

    public void permissionGrantedCallback() {

        // The earlier start already set CameraOn, so it is cleared first or the replayed start
        // would return at its early check; null rationale leaves the existing rationale as it is.
        CameraOn = false;
        start(viewX, viewY, viewWidth, viewHeight, null, null, mUseTexture);
    }

    public void permissionDeniedCallback() {

    }

    public void onChangeRotation(int rotation) {

    }
}
