/*
 * Gives activities a shared base that makes the status bar translucent, tracks a single loading
 * dialog, and hides the soft keyboard when a touch starts outside the focused EditText.
 * dispatchTouchEvent checks each ACTION_DOWN through isShouldHideKeyBord, calls hideSoftInput, and
 * then passes the event on. showLoading and hideLoading share mLoading, so subclasses call them in
 * pairs around a task.
 */
package com.brilaro.android.ui.activity

import android.content.Context
import android.os.Bundle
import android.os.IBinder
import android.os.PersistableBundle
import android.support.annotation.CallSuper
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.color365.lehocommkit2.uikit.activity.BaseActivity
import com.color365.lehocommkit2.uikit.dialog.LoadingDialog
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

abstract class BasicActivity : BaseActivity() {

    /**
     * This overload runs only for activities declared persistable, so subclasses that use the
     * one-argument onCreate set the translucent bar themselves.
     */
    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        super.onCreate(savedInstanceState, persistentState)
        QMUIStatusBarHelper.translucent(this)
    }

    private var mLoading: LoadingDialog? = null

    /**
     * Clears mLoading only while the dialog is showing; a dialog dismissed some other way stays
     * referenced until showLoading replaces it.
     */
    protected fun hideLoading() {
        if (mLoading != null) {
            if (mLoading!!.isShowing) {
                mLoading?.dismiss()
                mLoading = null
            }
        }
    }

    protected fun showLoading() {
        if (mLoading != null) {
            if (mLoading!!.isShowing) {
                return
            }
        }
        mLoading = LoadingDialog(context)
        mLoading!!.show()
    }


    //空白位置点击事件代码如下
    @CallSuper
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val v: View? = currentFocus
            if (isShouldHideKeyBord(v, ev)) {
                hideSoftInput(v!!.windowToken)
            }
        }
        // Always forwards the event, so the touched view still receives it.
        return super.dispatchTouchEvent(ev)
    }

    protected fun isShouldHideKeyBord(v: View?, ev: MotionEvent): Boolean {

        if (v != null && v is EditText) {
            val l = intArrayOf(0, 0)
            v.getLocationInWindow(l)
            val left = l[0]
            val top = l[1]
            val bottom: Int = top + v.getHeight()
            val right: Int = left + v.getWidth()
            // Bounds are strict. With left 100, top 200, width 300 and height 50, a tap at (150,
            // 220) is inside, the next line yields false and the keyboard stays up; a tap at (150,
            // 300), or exactly at x 100, returns true.
            return if (ev.x > left && ev.x < right && ev.y > top && ev.y < bottom) { // 点击EditText的事件，忽略它。
                !(!(ev.y > top) || ev.y < bottom)
            } else {
                true
            }
        }
        return false
    }


    private fun hideSoftInput(token: IBinder?) {
        if (token != null) {
            val im =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

}
