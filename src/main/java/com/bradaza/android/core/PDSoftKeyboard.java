/*
 * Captures text from the soft keyboard through an invisible, off-screen EditText added to the
 * activity's content. open sets the open flag and posts SoftKeyboardRunnable to the UI thread,
 * which builds the field if none exists, focuses it and forces the keyboard up. read may run off
 * the UI thread: it hands the current text to the Callback and returns the flag. Closing, whether
 * through close or an IME action, saves the trimmed text, hides the keyboard, removes the field,
 * clears the flag and restores immersive mode.
 */
package com.bradaza.android.core;

import android.app.Activity;
import android.os.IBinder;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicIntegerArray;

public class PDSoftKeyboard  {
    private final static String TAG = "#PDSoftKeyboard";
    /**
     * Static, so every instance shares it; open resets it to false, and otherwise only the getter
     * and setter touch it.
     */
    private static boolean inputCloseState = false;

    private PDMainActivity mActivity;
    /**
     * Trimmed text saved when the field closes, so reads after closing still return the last
     * entry; it is emptied when the field opens again.
     */
    private String lastTxtResult;
    // Volatile, as read() takes it on the caller's thread while the UI thread may null it.
    volatile EditText maintxt;
    /**
     * Always false, so SetEditTextPosition does nothing and an IME action takes the branch that
     * closes the field.
     */
    private final boolean useOSTextInput = false;
    private Callback mCallback;
    private int mMaxlen;

    /**
     * A single slot that holds 1 while the keyboard is open and 0 after it closes; it is atomic
     * because the UI thread writes it while read takes it on the caller's thread.
     */
    public AtomicIntegerArray KeyboardOpen = new AtomicIntegerArray(1);

    public interface Callback {
        void keyboardReadout(String s);
    }

    public PDSoftKeyboard(PDMainActivity activity, Callback callback) {
        lastTxtResult = "";
        mActivity = activity;
        mCallback = callback;
    }
    public boolean getInputCloseState() { return inputCloseState; }
    public void setInputCloseState(boolean state) { inputCloseState = state; }
    public void onPause() {

    }
    public void onResume() {

    }


    /**
     * The flag is set before posting, so a read made before the runnable runs already reports 1.
     * If a field is still open, the runnable only refocuses it, and the new text and maxlen are
     * not applied.
     */
    public void open(final String inittext, final int maxlen, int fieldtype, int align, int type, int size, int bottom) {
        mMaxlen = maxlen;
        KeyboardOpen.set(0,1);
        inputCloseState = false;
        PDSoftKeyboardListener.getInstance(mActivity).init();

        mActivity.runOnUiThread(new SoftKeyboardRunnable(mActivity, inittext, maxlen, KeyboardOpen, fieldtype, align, type, size, bottom));
    }

    public int read(){
        String text = getTextValue();
        mCallback.keyboardReadout(text);
        new StringBuilder("#KBD Open (").append(text.length()).append(") ").append(KeyboardOpen.get(0));
        return KeyboardOpen.get(0);
    }

    /**
     * The text is saved before the view is removed. The flag drops to 0 only when this runs on the
     * UI thread, so a read made in between still sees 1 and the live text.
     */
    public void close()    {
        mActivity.runOnUiThread(new Runnable() {
            public void run()
            {
                if (maintxt != null)
                {
                    maintxt.clearFocus();
                    String fstr = maintxt.getText().toString();
                    lastTxtResult = fstr.trim();
                    IBinder iBinder = maintxt.getWindowToken();
                    InputMethodManager iMethodManager = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    iMethodManager.hideSoftInputFromWindow(iBinder, 0);
                    ViewGroup vg = (ViewGroup) maintxt.getParent();
                    if (vg !=null) vg.removeView(maintxt);
                }
                maintxt = null;
                KeyboardOpen.set(0,0);
                goImmersive();
            }
        });
    }

    public void setText(final String newtext)
    {
        mActivity.runOnUiThread(new Runnable() {
            public void run()
            {
                if (maintxt != null)
                {
                    maintxt.setText(newtext);
                }
            }
        });
    }

    private void goImmersive() {
        mActivity.goImmersive();
    }

    /**
     * Copies the volatile field once, so the null check and the read use the same box. With "  abc
     * " typed, it returns "  abc " while open and "abc" after closing.
     */
    public String getTextValue() {

        String fstr = lastTxtResult;
        EditText box = maintxt;
        if (box != null)
        {
            Editable editable = box.getText();
            if (editable != null) fstr = editable.toString();
        }
        return fstr;
    }

    public void SetEditTextPosition(final float x, final float y, final float width, final float height){
        if (useOSTextInput) {
            mActivity.runOnUiThread(new PDSoftKeyboardPositionRunnable(this, x, y, width, height));
        }
    }


    private class SoftKeyboardRunnable implements  Runnable {
        private InputMethodManager mMgr;
        private String mInittext;
        private int mMaxlen;
        private int mType;
        private AtomicIntegerArray mOpenFlag;
        private int mAlignment;
        private int mSize;

        public SoftKeyboardRunnable(Activity activity, String inittext, int maxlen, AtomicIntegerArray openFlag, int fieldtype, int align, int type, int size, int bottom) {
            mInittext = inittext;
            mMaxlen = maxlen;
            mMgr = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            mOpenFlag = openFlag;
            mSize = size;
            mAlignment = align;
            mType = type;
        }

        public void run() {
            // Cleared first so that reads in this session never return the previous session's
            // text.
            lastTxtResult = "";
            if (null  == maintxt) {
                maintxt = new PDEditText(mActivity);
                // keep the edit box invisible and off screen; only the soft keyboard is shown
                maintxt.setBackgroundColor( 0x00000000 );
                maintxt.setCursorVisible(false);
                maintxt.setTextColor(0x00000000);
                maintxt.setX(0);
                maintxt.setY(-1000f);
                mOpenFlag.set(0,1);

                // The filter is set before setText, so an inittext longer than maxlen is cut as
                // well.
                InputFilter[] filters = new InputFilter[1];
                filters[0] = new InputFilter.LengthFilter(mMaxlen);
                maintxt.setFilters(filters );
                maintxt.setText(mInittext);
                maintxt.setImeOptions(
                        EditorInfo.IME_FLAG_NO_EXTRACT_UI |
                                EditorInfo.IME_ACTION_DONE |
                                EditorInfo.IME_FLAG_NO_FULLSCREEN
                );
                // 0 gives upper-case text, 1 e-mail text and 2 a phone pad; any other value keeps
                // the default input type.
                switch (mType) {
                    case 0:
                        maintxt.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                        break;
                    case 1:
                        maintxt.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                        break;
                    case 2:
                        maintxt.setInputType(InputType.TYPE_CLASS_PHONE);
                        break;
                }

                maintxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Done or Next calls keyboardReturn; when getKeyboardExitOnReturn is 0,
                        // the action is consumed and the field stays open.
                        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                            mActivity.getNativeMethods().keyboardReturn();
                            if (mActivity.getNativeMethods().getKeyboardExitOnReturn() == 0) {
                                return true;
                            }
                        }
                        // Any other action except UNSPECIFIED, and Done or Next when exit on
                        // return is not 0, closes the field in the same way as close.
                        if (actionId != EditorInfo.IME_ACTION_UNSPECIFIED){
                            if(useOSTextInput) {
                                String fstr = maintxt.getText().toString();
                                mCallback.keyboardReadout(fstr.trim());
                            } else{
                                if (maintxt != null)
                                {
                                    String fstr = maintxt.getText().toString();
                                    lastTxtResult = fstr.trim();
                                    IBinder iBinder = maintxt.getWindowToken();
                                    mMgr.hideSoftInputFromWindow(iBinder, 0);
                                    ((ViewGroup) maintxt.getParent()).removeView(maintxt);
                                    mOpenFlag.set(0,0);
                                    goImmersive();
                                }
                            }
                            // Clearing maintxt makes the next open build a fresh field.
                            if (maintxt != null) {
                                maintxt.clearFocus();
                                maintxt = null;
                            }
                        }

                        return false;
                    }
                });
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                mActivity.addContentView(maintxt, lp);
            }
            maintxt.requestFocus();
            mMgr.showSoftInput(maintxt, InputMethodManager.SHOW_FORCED);

        }
    }
}
