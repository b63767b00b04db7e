/*
 * An EditText that tells a registered listener when the back key is released before the soft
 * keyboard handles it, so the caller can react to the keyboard being dismissed.
 */
package com.lanbebex.utils.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class BackEditText extends EditText {

    public interface ImeBackListener {
        void onImeBack(BackEditText editText);
    }

    public BackEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BackEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackEditText(Context context) {
        super(context);
    }

    private ImeBackListener mOnImeBack;

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key-up half of the press is reported, so one back press calls the listener
        // once.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            if (mOnImeBack != null) {
                mOnImeBack.onImeBack(this);
            }
        }
        // The event is still dispatched afterwards, so the listener cannot stop it.
        return super.dispatchKeyEvent(event);
    }

    public void setOnImeBackListener(ImeBackListener listener) {
        mOnImeBack = listener;
    }
}
