// Stand-in for lehocommkit2's PromptDialog: a title, a text and two action buttons; an action whose
// listener returns true closes the dialog.
package com.color365.lehocommkit2.uikit.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PromptDialog extends Dialog {
    public interface OnActionClickListener {
        boolean onActionClick(PromptDialog dialog);
    }

    private final TextView mContent;
    private final Button mAction1;
    private final Button mAction2;

    public PromptDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        mContent = new TextView(context);
        mAction1 = new Button(context);
        mAction2 = new Button(context);
        layout.addView(mContent);
        layout.addView(mAction1);
        layout.addView(mAction2);
        setContentView(layout);
    }

    public void setContent(CharSequence content) {
        mContent.setText(content);
    }

    public TextView getAction1() {
        return mAction1;
    }

    public TextView getAction2() {
        return mAction2;
    }

    public void setAction1Listener(OnActionClickListener listener) {
        listen(mAction1, listener);
    }

    public void setAction2Listener(OnActionClickListener listener) {
        listen(mAction2, listener);
    }

    private void listen(Button action, final OnActionClickListener listener) {
        action.setOnClickListener(v -> {
            if (listener.onActionClick(this)) {
                dismiss();
            }
        });
    }
}
