package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Stand-in for the AVLoadingIndicatorView library (not served here): the loading row's
 * spinner, a plain indeterminate progress bar.
 */
public class AVLoadingIndicatorView extends ProgressBar {

    /**
     * The indicator attributes are ignored here, while the library draws its own animation.
     */
    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
