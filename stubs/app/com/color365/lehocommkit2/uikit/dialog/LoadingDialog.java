// Stand-in for lehocommkit2's LoadingDialog: a dialog holding a spinner.
package com.color365.lehocommkit2.uikit.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        super(context);
        setContentView(new ProgressBar(context));
        setCancelable(false);
    }
}
