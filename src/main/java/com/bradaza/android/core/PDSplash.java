/*
 * Shows a splash layout over the activity's content and later fades it out. show inflates the
 * layout, makes it transparent, and sizes the logo image from the shorter screen side. remove runs
 * a half-second fade on the UI thread, detaches both views when it ends, and then brings the
 * activity's GL surface view to the top.
 */
package com.bradaza.android.core;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

public class PDSplash {
    private static final String TAG = "PDSplash";

    public volatile View mSplashView = null;
    public ImageView mImageView;
    private WindowManager mWindowManager = null;
    private PDMainActivity mActivity = null;

    PDSplash( PDMainActivity activity ) {
        mActivity = activity;
    }

    public void show() {
        LayoutInflater inflater = LayoutInflater.from(mActivity.getBaseContext());

        mSplashView = inflater.inflate(mActivity.getResources().getIdentifier("splash", "layout", mActivity.getPackageName()), null);
        // Full transparency keeps the content below the splash visible around the logo.
        mSplashView.setBackgroundColor( 0x00000000 );
        mActivity.addContentView(mSplashView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mWindowManager = (WindowManager)mActivity.getBaseContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = mActivity.getWindowManager().getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);
        // The shorter of width and height, so the logo size does not depend on orientation.
        int shortSide = size.x > size.y ? size.y : size.x;
        mImageView = (ImageView) mActivity.findViewById(mActivity.getResources().getIdentifier("splashlogo", "id", mActivity.getPackageName()));

        // Pick the largest logo size not exceeding a third of the shorter screen side
        int logoSizes[] = { 120, 160, 240, 320, 480, 640 };
        String logoName;
        int i = 0;
        // Stops at the first size above shortSide / 3, so the smallest larger size wins: a short
        // side of 1080 gives a limit of 360 and picks 480. Below 120 it picks 120; if no size
        // exceeds the limit, the index clamps to 640.
        for (; i < logoSizes.length; ++i) {
            if (logoSizes[i] > shortSide / 3)
                break;
        }
        if (i > logoSizes.length - 1)
            i = logoSizes.length - 1;
        logoName = "splashlogo_" + logoSizes[i];

        mImageView.setImageResource(mActivity.getResources().getIdentifier(logoName, "drawable", mActivity.getPackageName()));
        mImageView.setBackgroundColor( 0x00000000 );
        int width = logoSizes[i];
        // The height is the width scaled by 303/160: a 480 width gives 480 * 303 / 160 = 909, by
        // integer division.
        int height = width * 303 / 160;
        mImageView.getLayoutParams().width = width;
        mImageView.getLayoutParams().height = height;
    }

    public void remove() {
        if (mSplashView != null) {
            // remove may be called from any thread, so the animation and view changes are posted
            // to the UI thread.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Animation animation = new AlphaAnimation(1f,0f);
                    animation.setInterpolator(new AccelerateInterpolator());
                    // Fades from fully opaque to fully transparent over 500 ms, easing in.
                    animation.setDuration(500);
                    animation.setAnimationListener(new Animation.AnimationListener(){
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            // Repeats the null check because this callback runs after the
                            // animation, by which time another remove may have cleared the views.
                            if(mSplashView != null ) {
                                mSplashView.setVisibility( View.GONE );
                                ((ViewGroup) mImageView.getParent()).removeView( mImageView );
                                ((ViewGroup) mSplashView.getParent()).removeView( mSplashView );
                                mSplashView = null;
                                mImageView = null;
                            }

                            // Runs even if the views were already gone, so the GL surface ends up
                            // drawn above the window content either way.
                            mActivity.getSurfaceView().setZOrderOnTop(true);
                            mActivity.getSurfaceView().setZOrderMediaOverlay(true);
                        }
                    });
                    // Checked again inside the posted task because the view may have been cleared
                    // between the call and the task running.
                    if(mSplashView != null) {
                        mSplashView.startAnimation(animation);
                    }
                }
            });
        }
    }
}
