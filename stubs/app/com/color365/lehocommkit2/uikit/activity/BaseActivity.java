// Stand-in for lehocommkit2's BaseActivity: an AppCompatActivity that hands itself out as context.
package com.color365.lehocommkit2.uikit.activity;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
    public Context getContext() {
        return this;
    }
}
