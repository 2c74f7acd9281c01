/*
 * TextView subclass with no behavior of its own; it only passes through the three standard
 * constructors, so layouts can name it.
 */
package com.soltelio.faxinshe.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The text of the user's level badge (Fragment4 sets the level name). */
public class JZADScoreTextView extends TextView {

    public JZADScoreTextView(Context context) {
        super(context);
    }

    public JZADScoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JZADScoreTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
