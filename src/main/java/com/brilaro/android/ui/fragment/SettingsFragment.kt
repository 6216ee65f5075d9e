/*
 * Shows the settings screen: four text rows open a privacy page, the feedback screen, the app
 * store listing and a share sheet, and a sign-out button appears only while an account is logged
 * in. The fragment stays registered with the default EventBus from onCreate to onDestroy. While
 * registered, AccountEvent posts delivered on the main thread re-run initSignOutBtn, so the button
 * follows the login state. All taps go through the single onClick, which dispatches on the view
 * id.
 */
package com.brilaro.android.ui.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI
import com.brilaro.android.R
import com.brilaro.android.account.AccountManager
import com.brilaro.android.model.account.AccountEvent
import com.color365.clickeffect.CETextView
import com.color365.lehocommkit2.utils.ToastUtils
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SettingsFragment : BasicFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister in onDestroy; EventBus throws if the same subscriber is
        // registered twice.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View?, isPrepared: Boolean, savedInstanceState: Bundle?) {
        super.onViewCreated(view, isPrepared, savedInstanceState)
        // The fragment itself is the listener for every row, which is why onClick switches on view
        // ids; this.view is the fragment's root view, not the nullable parameter.
        this.view!!.findViewById<CETextView>(R.id.readmeView).setOnClickListener(this)
        this.view!!.findViewById<CETextView>(R.id.feedbackView).setOnClickListener(this)
        this.view!!.findViewById<CETextView>(R.id.rateView).setOnClickListener(this)
        this.view!!.findViewById<CETextView>(R.id.shareView).setOnClickListener(this)

        // Sets the initial button state from AccountManager; later changes arrive through
        // onAccountUpdate.
        initSignOutBtn(AccountManager.manager.isLogin())
    }

    /**
     * When logged in, the button is shown with press alpha and routed to onClick; otherwise GONE
     * removes it from the layout so it takes no space. The listener is attached only on the
     * logged-in branch.
     */
    private fun initSignOutBtn(isLogin: Boolean) {
        if (isLogin) {
            view!!.findViewById<QMUIRoundButton>(R.id.signOutBtn).visibility = View.VISIBLE
            view!!.findViewById<QMUIRoundButton>(R.id.signOutBtn).setChangeAlphaWhenPress(true)
            view!!.findViewById<QMUIRoundButton>(R.id.signOutBtn).setOnClickListener(this)
        } else {
            view!!.findViewById<QMUIRoundButton>(R.id.signOutBtn).visibility = View.GONE
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAccountUpdate(event: AccountEvent) {
        // A null account and an account that is not logged in both compare unequal to true, so the
        // button hides; only a logged-in account shows it.
        initSignOutBtn(event.account?.isLogin() == true)
    }


    override fun getContentLayoutResourceId(): Int {
        return R.layout.fragment_settings
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.readmeView -> {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("https://files.example/protocol/privacy.html")
                startActivity(intent)
            }

            R.id.feedbackView -> {
                FeedbackAPI.openFeedbackActivity()
            }

            R.id.rateView -> {
                // Builds the store-details URI from this app's own package name; the NEW_TASK flag
                // starts the store in its own task.
                val uri = Uri.parse("market://details?id=" + context?.packageName)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // resolveActivity returns null when no installed app handles the market scheme;
                // checking first avoids ActivityNotFoundException and shows a toast instead.
                if (intent.resolveActivity(context!!.packageManager) != null) {
                    startActivity(intent)
                } else {
                    ToastUtils.shortMessage(context, R.string.comment_no_app)
                }
            }

            R.id.shareView -> {
                shareApp()
            }

            R.id.signOutBtn -> {
                // The button is hidden here right after logout rather than waiting for
                // onAccountUpdate.
                AccountManager.manager.logout()
                view!!.findViewById<QMUIRoundButton>(R.id.signOutBtn).visibility = View.GONE
            }
        }
    }

    private fun shareApp() {
        // Plain-text ACTION_SEND with a store link as the body and the app name as the subject;
        // the system lets the user pick the receiving app.
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=YOUR_APP_ID")
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        startActivity(shareIntent)
    }
}
