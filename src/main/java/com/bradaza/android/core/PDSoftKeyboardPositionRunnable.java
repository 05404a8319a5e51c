/*
 * Moves and resizes the keyboard's hidden edit box to a given rectangle. It is posted to the UI
 * thread by SetEditTextPosition and does nothing when no box is open; width and height are
 * truncated to whole pixels.
 */
package com.bradaza.android.core;

class PDSoftKeyboardPositionRunnable implements  Runnable{
    final float x;
    final float y;
    final float width;
    final float height;

    private final PDSoftKeyboard keyboard;

    PDSoftKeyboardPositionRunnable(PDSoftKeyboard keyboard, final float x, final float y, final float width , final float height){
        this.keyboard = keyboard;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void run(){
        if (keyboard.maintxt != null)
        {
            keyboard.maintxt.setX(x);
            keyboard.maintxt.setY(y);
            keyboard.maintxt.setWidth((int)width);
            keyboard.maintxt.setHeight((int)height);
        }
    }
}
