/*
 * Text field that, when back reaches it before the input method, restores immersive mode and
 * clears the keyboard-open flag, then dispatches the key normally.
 */
package com.bradaza.android.core;

import android.annotation.SuppressLint;
import android.view.KeyEvent;
import android.widget.EditText;

@SuppressLint("AppCompatCustomView")
public class PDEditText extends EditText
{
    private PDMainActivity mActivity;

    public PDEditText(PDMainActivity context)
    {
        super(context);
        mActivity = context;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event)
    {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            mActivity.goImmersive();
            mActivity.getNativeMethods().getSoftKeyboard().KeyboardOpen.set(0, 0);
        }
        return super.dispatchKeyEvent(event);
    }
}
