package com.brilaro.android.ui.activity

import android.os.Bundle
import android.support.v4.app.Fragment
import com.brilaro.android.Constants

/**
 * Shows the fragment named by Constants.Extra.DATA as a screen of its own.
 */
class FragmentHostActivity : BasicActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            val fragment = Fragment.instantiate(this, intent.getStringExtra(Constants.Extra.DATA)!!)
            supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commit()
        }
    }
}
