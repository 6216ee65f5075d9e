/*
 * Base for the app's fragments. It inflates the content layout once and returns that same view on
 * later onCreateView calls, after detaching it from its old parent. Subclasses get an extra
 * onViewCreated that tells them whether the view was reused, so they can skip setup. It also gives
 * helpers that open a fragment in FragmentHostActivity and reach the host activity.
 */
package com.brilaro.android.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.brilaro.android.Constants
import com.brilaro.android.ui.activity.FragmentHostActivity

abstract class BasicFragment : Fragment(), View.OnClickListener {

    abstract fun getContentLayoutResourceId(): Int

    /**
     * Called on every onCreateView, before the content view is chosen.
     */
    open fun onCreateTitleBar(inflater: LayoutInflater?, container: ViewGroup?) {
    }

    /** The content view inflated first, handed back each time the fragment is attached again. */
    private var mContentView: View? = null
    /**
     * True when the view being returned was made by an earlier onCreateView.
     */
    private var isPrepared = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        onCreateTitleBar(inflater, container)
        // Detaches a reused view because Android throws IllegalStateException when a view that
        // still has a parent is added again.
        isPrepared = mContentView != null
        if (isPrepared) {
            (mContentView!!.parent as? ViewGroup)?.removeView(mContentView)
        } else {
            mContentView = inflater.inflate(getContentLayoutResourceId(), container, false)
        }
        return mContentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Passes isPrepared on, so subclasses override the three-argument form.
        onViewCreated(view, isPrepared, savedInstanceState)
    }

    open fun onViewCreated(view: View?, isPrepared: Boolean, savedInstanceState: Bundle?) {
    }

    override fun onClick(v: View?) {
    }

    /**
     * Opens the fragment in its own screen; its result comes back to this fragment's onActivityResult.
     */
    fun startFragmentForResult(requestCode: Int, fragmentClass: Class<out Fragment>) {
        // FragmentHostActivity builds the fragment from its class name with Fragment.instantiate,
        // so the class needs a public no-argument constructor.
        val intent = Intent(context, FragmentHostActivity::class.java)
        startActivityForResult(intent.putExtra(Constants.Extra.DATA, fragmentClass.name), requestCode)
    }

    /**
     * Does nothing when the fragment is not attached, because activity is null then.
     */
    fun finish() {
        activity?.finish()
    }

    fun setResult(code: Int, data: Intent?) {
        activity?.setResult(code, data)
    }
}
