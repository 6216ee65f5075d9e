// Stand-in for QMUI's QMUIRoundButton (QMUI is served only on AndroidX): a button that can dim
// while pressed.
package com.qmuiteam.qmui.widget.roundwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class QMUIRoundButton extends Button {
    private boolean mChangeAlphaWhenPress;

    public QMUIRoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChangeAlphaWhenPress(boolean changeAlpha) {
        mChangeAlphaWhenPress = changeAlpha;
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (mChangeAlphaWhenPress) {
            setAlpha(pressed ? 0.6f : 1f);
        }
    }
}
