package com.aldabex.beerprank.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's text view, used by its layouts, adapters and dialogs.
 */
public class CTextView extends TextView {

    public CTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
