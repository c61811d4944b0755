/*
 * Text input that keeps the caret after the last character, so a tap or arrow key anywhere in the
 * text still leaves new input going at the end.
 */
package com.evvolin.kiosoft2.utils.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class PhoneEditextView extends AppCompatEditText {
    public PhoneEditextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PhoneEditextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhoneEditextView(Context context) {
        super(context);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // 光标始终保持在文本末尾
        if (selStart == selEnd) {
            setSelection(getText().length());
        }
    }
}
