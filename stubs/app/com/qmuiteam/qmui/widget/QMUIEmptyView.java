// Stand-in for QMUI's QMUIEmptyView (QMUI is served only on AndroidX): a spinner while loading,
// a failure text otherwise, and nothing once hidden.
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class QMUIEmptyView extends FrameLayout {
    private final ProgressBar mLoading;
    private final TextView mText;

    public QMUIEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLoading = new ProgressBar(context);
        mText = new TextView(context);
        mText.setText("Loading failed");
        addView(mLoading, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void show(boolean loading) {
        setVisibility(VISIBLE);
        mLoading.setVisibility(loading ? VISIBLE : GONE);
        mText.setVisibility(loading ? GONE : VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
