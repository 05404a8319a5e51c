/*
 * Hosts the game's OpenGL rendering and passes key, touch and mouse input to native code. init
 * asks the native side whether to use OpenGL ES 2, installs a PDRenderer, renders continuously,
 * takes focus and keeps the EGL context across pauses. Key presses and releases are turned into
 * eANDInputEvent ordinals and sent through JNIInputEvent with a 1 or 0 state. Touches go through
 * JNISetPointer one pointer at a time, and each batch ends with a call whose index is -1 and whose
 * second argument is the pointer count. Two pointers at identical coordinates are treated as a
 * scroll gesture, with state kept in the scroll fields between events.
 */
package com.bradaza.android.core;

import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class PDSurfaceView extends GLSurfaceView {

    private final String TAG = "#PDSurfaceView";

    public static final boolean UseChoreographer = false;
    private PDMainActivity mActivity = null;
    public PDRenderer mRenderer = null;
    private PDNativeMethods mNative = null;

    public PDSurfaceView(PDMainActivity context) {
        super(context);
        init(context);
    }

    public PDRenderer getRenderer() {
        return this.mRenderer;
    }

    private void init(PDMainActivity activity) {
        this.mActivity = activity;
        this.mNative = activity.getNativeMethods();
        // A value of 1 from the native side selects OpenGL ES 2 with an explicit config; any other
        // value keeps GLSurfaceView's defaults.
        if (mNative.USEOGL2() == 1) {
            this.setEGLContextClientVersion(2); // OpenGL ES 2.0
            // RGB888 without alpha, 16-bit depth, 8-bit stencil
            this.setEGLConfigChooser(8,8, 8, 0, 16, 8);
        }
        this.mRenderer = new PDRenderer(activity);

        // The render mode is set after the renderer because GLSurfaceView accepts a render mode
        // only once a renderer is set.
        this.setRenderer(mRenderer);

        // Render continuously
        this.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

        // GLView takes focus in order to receive key and touch events
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);

        // 设置PreserveEGLContextOnPause为true，onPause时保留EGL Context
        this.setPreserveEGLContextOnPause(true);
    }

    public void onResume() {
        super.onResume();
    }

    public void onPause()
    {
        super.onPause();
    }

    /**
     * Ordinals are the codes sent to native code, so reordering or inserting constants changes
     * what native code receives. The letter and digit runs must stay contiguous because key codes
     * are mapped to them by offset.
     */
    public enum eANDInputEvent
    {
        eAND_NOTHING,
        eAND_TOUCH_ON,
        eAND_TOUCH_OFF,
        eAND_TOUCH_MOVE,

        // SOME DIRECTIONAL KEYS
        eAND_DPAD_UP_ON,
        eAND_DPAD_UP_OFF,
        eAND_DPAD_DOWN_ON,
        eAND_DPAD_DOWN_OFF,
        eAND_DPAD_LEFT_ON,
        eAND_DPAD_LEFT_OFF,
        eAND_DPAD_RIGHT_ON,
        eAND_DPAD_RIGHT_OFF,
        eAND_DPAD_CENTRE_ON,
        eAND_DPAD_CENTRE_OFF,

        // Alphanumeric keys
        eAND_KEY_A,
        eAND_KEY_B,
        eAND_KEY_C,
        eAND_KEY_D,
        eAND_KEY_E,
        eAND_KEY_F,
        eAND_KEY_G,
        eAND_KEY_H,
        eAND_KEY_I,
        eAND_KEY_J,
        eAND_KEY_K,
        eAND_KEY_L,
        eAND_KEY_M,
        eAND_KEY_N,
        eAND_KEY_O,
        eAND_KEY_P,
        eAND_KEY_Q,
        eAND_KEY_R,
        eAND_KEY_S,
        eAND_KEY_T,
        eAND_KEY_U,
        eAND_KEY_V,
        eAND_KEY_W,
        eAND_KEY_X,
        eAND_KEY_Y,
        eAND_KEY_Z,
        eAND_KEY_0,
        eAND_KEY_1,
        eAND_KEY_2,
        eAND_KEY_3,
        eAND_KEY_4,
        eAND_KEY_5,
        eAND_KEY_6,
        eAND_KEY_7,
        eAND_KEY_8,
        eAND_KEY_9,

        eAND_KEY_ENTER,
        eAND_KEY_SPACE,
        eAND_KEY_PERIOD,
        eAND_KEY_COMMA,
        eAND_KEY_DELETE,

        eAND_KEY_BACK,
    };

    //================================================================================
    // onKeyDown - Called by the Android event loop when a key is pressed
    //================================================================================
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean eventProcessed = true;

        // Only ACTION_DOWN is handled; any other action returns false.
        switch(event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                // The second argument is 1 for a press.
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP)  {
                    mNative.JNIInputEvent(eANDInputEvent.eAND_DPAD_UP_ON.ordinal(), 1, 0);
                    break;
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    mNative.JNIInputEvent(eANDInputEvent.eAND_DPAD_DOWN_ON.ordinal(), 1, 0);
                    break;
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    mNative.JNIInputEvent(eANDInputEvent.eAND_DPAD_LEFT_ON.ordinal(), 1, 0);
                    break;
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    mNative.JNIInputEvent(eANDInputEvent.eAND_DPAD_RIGHT_ON.ordinal(), 1, 0);
                    break;
                }

                if( keyCode == KeyEvent.KEYCODE_DEL ) {
                    mNative.JNIInputEvent(eANDInputEvent.eAND_KEY_DELETE.ordinal(), 1, 0);
                    break;
                }

                /////////////处理 A ( 29 ) - Z ( 54 )/////////////
                else if ((keyCode >= KeyEvent.KEYCODE_A) && (keyCode <= KeyEvent.KEYCODE_Z)) {
                    // KEYCODE_C is 31, so 31 - 29 = 2 is added to the ordinal of eAND_KEY_A,
                    // giving eAND_KEY_C.
                    mNative.JNIInputEvent(eANDInputEvent.eAND_KEY_A.ordinal() + keyCode - KeyEvent.KEYCODE_A, 1, 0);
                    break;
                }

                /////////////处理 0 ( 7 ) - 9 ( 16 )/////////////
                else if ((keyCode >= KeyEvent.KEYCODE_0) && (keyCode <= KeyEvent.KEYCODE_9)) {
                    // KEYCODE_5 is 12, which gives the ordinal of eAND_KEY_0 plus 5, or
                    // eAND_KEY_5.
                    mNative.JNIInputEvent(eANDInputEvent.eAND_KEY_0.ordinal() + keyCode - KeyEvent.KEYCODE_0, 1, 0);
                    break;
                }
                else {
                    // Returning false for unmapped keys leaves them, including back and enter, to
                    // the default key handling.
                    eventProcessed = false;
                }
                break;

            default:
                System.out.println("not actiondown? %d\n" + event.getAction());
                eventProcessed = false;
                break;
        }

        return eventProcessed;

    }


    //================================================================================
    // onKeyUp - Called by the Android event loop when a key is released
    //================================================================================
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        System.out.println("onkeyup： " + keyCode + "\n");
        boolean eventProcessed = true;

        switch (event.getAction()) {
            case KeyEvent.ACTION_UP:

                if (keyCode == KeyEvent.KEYCODE_DPAD_UP)  {
                    // Releases send the same _ON ordinal as the press, with state 0; the _OFF
                    // constants are not sent from here.
                    mNative.JNIInputEvent(eANDInputEvent.eAND_DPAD_UP_ON.ordinal(), 0, 0);
                    break;
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    mNative.JNIInputEvent(eANDInputEvent.eAND_DPAD_DOWN_ON.ordinal(), 0, 0);
                    break;
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    mNative.JNIInputEvent(eANDInputEvent.eAND_DPAD_LEFT_ON.ordinal(), 0, 0);
                    break;
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    mNative.JNIInputEvent(eANDInputEvent.eAND_DPAD_RIGHT_ON.ordinal(), 0, 0);
                    break;
                }

                if( keyCode == KeyEvent.KEYCODE_DEL ) {
                    mNative.JNIInputEvent(eANDInputEvent.eAND_KEY_DELETE.ordinal(), 0, 0);
                    break;
                }

                /////////////处理 A ( 29 ) - Z ( 54 )/////////////
                else if ((keyCode >= KeyEvent.KEYCODE_A) && (keyCode <= KeyEvent.KEYCODE_Z)) {
                    // The same offset mapping as in onKeyDown, with state 0 for release.
                    mNative.JNIInputEvent(eANDInputEvent.eAND_KEY_A.ordinal() + keyCode - KeyEvent.KEYCODE_A, 0, 0);
                    break;
                }

                /////////////处理 0 ( 7 ) - 9 ( 16 )/////////////
                else if ((keyCode >= KeyEvent.KEYCODE_0) && (keyCode <= KeyEvent.KEYCODE_9)) {

                    mNative.JNIInputEvent( eANDInputEvent.eAND_KEY_0.ordinal() + keyCode - KeyEvent.KEYCODE_0 , 0, 0);
                    break;
                }

                else {
                    eventProcessed = false;
                }

                break;

            default:
                System.out.println( "not actionup? %d\n" + event.getAction());
                eventProcessed = false;
                break;
        }
        return eventProcessed;
    }

    /**
     * Forwards a web view touch to the native side unchanged.
     */
    public void onTouchWebView() {
        mNative.ANDSetMTouched();
    }

    public void WebViewZoomTrigger(int webViewId,int zoomLevel) {
        mNative.WebViewZoomTrigger(webViewId,zoomLevel);
    }

    /**
     * Scroll state lives across touch events: the position where the gesture began, the current
     * scroll depth, and the depth kept when the last gesture was cancelled.
     */
    private float scrollX;
    private float scrollY;
    private float scrollZ;
    private float lastScrollZ = 0;
    private float startScrollZ = 0;


    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {

        // Only on a Chromebook, and only for mouse hover, is a pointer count of 0 sent; every
        // generic motion event is then consumed.
        if( PDMainActivity.isChromebook() ) {
            // Chromebook event
            int toolType = event.getToolType( 0 );

            if( toolType == MotionEvent.TOOL_TYPE_MOUSE )
            {
                if( event.getAction() == MotionEvent.ACTION_HOVER_ENTER ||
                        event.getAction() == MotionEvent.ACTION_HOVER_MOVE ||
                        event.getAction() == MotionEvent.ACTION_HOVER_EXIT )
                {
                    mNative.JNISetPointer(-1, 0, 0f, 0f, 0.0f, 0, 0, 0);
                }
            }
         }

        return true;
    }

    /**
     * 用户触屏事件回调函数
     *
     * 两指重合时按滚动处理，其余按各触点逐一上报；
     * 最后以 -1 上报本次有效触点数。
     */
    @Override
    public boolean onTouchEvent( MotionEvent event ) {
        // Masking the action keeps ACTION_POINTER_DOWN and the other multi-touch codes apart from
        // the pointer index bits.
        int i, id, action, pointerCount = event.getPointerCount();
        action = event.getAction() & MotionEvent.ACTION_MASK;    //取动作码，支持多点

        // Two pointers at exactly the same coordinates are handled as a scroll gesture rather than
        // as two touches.
        if (pointerCount == 2 && event.getX(0) == event.getX(1) && event.getY(0) == event.getY(1)) {

            id = event.getPointerId(0);//获得ID
            switch (action) {
                // The gesture start is recorded and a count of 0 is sent first; the closing call
                // then reports a count of 1.
                case MotionEvent.ACTION_POINTER_DOWN: //手指按下
                    scrollX = event.getX(0);
                    scrollY = event.getY(0);
                    startScrollZ = event.getY(0);
                    mNative.JNISetPointer(-1, 0, 0f, 0f, 0.0f, 0, 0, 0);
                    pointerCount = 1;
                    break;
                case MotionEvent.ACTION_MOVE://移动
                    if (event.getY(0) != startScrollZ) {
                        // With startScrollZ 500, current y 400 and lastScrollZ 0, scrollZ is (500
                        // - 400) / -20 + 0 = -5. lastScrollZ carries the value kept at cancel into
                        // the next gesture.
                        scrollZ = (startScrollZ - event.getY(0)) / -20 + lastScrollZ;
                    }
                    // Each move reports the fixed start position with the current scroll depth as
                    // pointer 0.
                    mNative.JNISetPointer(0, id, scrollX, scrollY, scrollZ, 0, 0, 0);    //调用本地JNI方法
                    pointerCount = 1;
                    break;
                case MotionEvent.ACTION_CANCEL://取消
                    // The scroll depth reached is kept, so the next gesture continues from it.
                    lastScrollZ = scrollZ;
                    mNative.JNISetPointer(0, id, scrollX, scrollY, scrollZ, 0, 0, 0);    //调用本地JNI方法
                    // Any other action in this branch leaves the count at 2 for the closing call.
                    pointerCount = 0;
                    break;
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {

            // On the last finger up or on cancel, only the closing call is sent, with a count of
            // 0.
            pointerCount = 0;
        } else {

            for (i = 0; i < pointerCount; i++) {
                id = event.getPointerId(i);//获得ID
                float x = event.getX(i);
                float y = event.getY(i);
                int mouseLbtn = 0;
                int mouseRbtn = 0;

                // The tool type of the first pointer decides for every pointer; a mouse hover
                // stores the position, reports 0 pointers and stops the loop.
                if (event.getToolType(0) == MotionEvent.TOOL_TYPE_MOUSE &&
                        (action == MotionEvent.ACTION_HOVER_ENTER ||
                                action == MotionEvent.ACTION_HOVER_MOVE ||
                                action == MotionEvent.ACTION_HOVER_EXIT)) {
                    scrollX = event.getX(0);
                    scrollY = event.getY(0);
                    pointerCount = 0;
                    break;
                }

                if (event.getToolType(0) == MotionEvent.TOOL_TYPE_MOUSE) {
                    // Only a button state of exactly BUTTON_SECONDARY counts as a right press; any
                    // other state, including none, counts as a left press.
                    if (event.getButtonState() == MotionEvent.BUTTON_SECONDARY) {//右键下
                        mouseRbtn = 1;
                    } else {
                        mouseLbtn = 1;
                    }
                }
                else
                {
                    mouseLbtn = 1;
                }
                // Every pointer carries the scroll depth from the last scroll gesture.
                mNative.JNISetPointer(i, id, x, y, scrollZ,
                        mouseLbtn, mouseRbtn, 0);
                scrollX = x;
                scrollY = y;
            }
        }
        // Ends each batch with index -1 and the count of valid pointers in the second argument.
        mNative.JNISetPointer( -1, pointerCount, 0.0f, 0.0f,0.0f, 0, 0, 0 );
        return true;
    }
}
