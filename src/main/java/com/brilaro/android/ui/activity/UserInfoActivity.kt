/*
 * Shows the signed-in account's sid and expiry time, and sends taps on its rows to other screens
 * or outside apps. onCreate inflates the layout, makes the status bar translucent and calls
 * initView, which reads the account from AccountManager, fills the two text views and registers
 * this activity as the click listener for each row and the back button. onClick then dispatches on
 * the tapped view's id.
 */
package com.brilaro.android.ui.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI
import com.brilaro.android.account.AccountManager
import com.brilaro.android.ui.login.LoginActivity
import com.brilaro.android.utils.DateUtils
import com.color365.clickeffect.CEImageView
import com.color365.clickeffect.CELinearLayout
import com.color365.lehocommkit2.uikit.activity.BaseActivity
import com.color365.lehocommkit2.utils.ToastUtils
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.brilaro.android.R

/**
 * Serves as the one OnClickListener for all rows, so a new clickable row needs both a registration
 * in initView and a branch in onClick.
 */
class UserInfoActivity : BaseActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info_setting)
        QMUIStatusBarHelper.translucent(this)
        // Must run after setContentView, since initView looks up views in the inflated layout.
        initView()
    }

    private fun initView() {
        val manager = AccountManager.manager
        // Requires an account to be loaded; if it is null, the !! throws NullPointerException and
        // the screen fails to open.
        val account = manager.account!!
        // expires is treated as seconds and scaled to milliseconds before formatting, so
        // 1700000000 becomes 1700000000000.
        val expiresTime = DateUtils.format(account.expires * 1000, "yyyy-MM-dd HH:mm")
        findViewById<CELinearLayout>(R.id.user_info_switch_user_llt).setOnClickListener(this)
        findViewById<CELinearLayout>(R.id.user_info_bind_email_llt).setOnClickListener(this)
        findViewById<CELinearLayout>(R.id.user_info_change_pwd_llt).setOnClickListener(this)
        findViewById<CELinearLayout>(R.id.user_info_share_llt).setOnClickListener(this)
        findViewById<CELinearLayout>(R.id.user_info_comment_llt).setOnClickListener(this)
        findViewById<CELinearLayout>(R.id.user_info_contact_us_llt).setOnClickListener(this)
        findViewById<CELinearLayout>(R.id.user_info_privacy_llt).setOnClickListener(this)
        findViewById<CELinearLayout>(R.id.user_info_terms_llt).setOnClickListener(this)
        findViewById<CEImageView>(R.id.back_main_iv).setOnClickListener(this)
        findViewById<TextView>(R.id.user_info_sid_tv).text = manager.account!!.sid.toString()
        findViewById<TextView>(R.id.user_info_expire_date_tv).text = expiresTime
    }

    override fun onClick(v: View?) {
        // A null view or an unmatched id matches no branch, so nothing happens.
        when (v?.id) {
            R.id.user_info_switch_user_llt -> startActivity(Intent(context, LoginActivity::class.java))
            R.id.user_info_bind_email_llt -> startActivity(Intent(context, BindEmailActivity::class.java))
            R.id.user_info_change_pwd_llt -> startActivity(Intent(context, ChangePasswordActivity::class.java))
            R.id.user_info_share_llt -> shareApp()
            R.id.user_info_comment_llt -> {
                val uri = Uri.parse("market://details?id=" + context?.packageName)
                val goMarket = Intent(Intent.ACTION_VIEW, uri)
                goMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // Checks that an app can handle the market URI before starting it, so a device
                // without a store app shows a toast instead of the start failing.
                if (goMarket.resolveActivity(context!!.packageManager) != null) {
                    startActivity(goMarket)
                } else {
                    ToastUtils.shortMessage(context, R.string.comment_no_app)
                }
            }
            R.id.user_info_contact_us_llt -> FeedbackAPI.openFeedbackActivity()
            R.id.user_info_privacy_llt -> {
                // The page opens in whichever app handles ACTION_VIEW for this URI.
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("http://api.service.example/privacy.html")
                startActivity(intent)
            }
            R.id.user_info_terms_llt -> {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("http://api.service.example/agreement.html")
                startActivity(intent)
            }
            // Closes this screen and returns to the previous one on the back stack.
            R.id.back_main_iv -> finish()
        }
    }

    private fun shareApp() {
        // Sends a plain-text share with the store link as the body and the app name as the
        // subject, leaving the choice of target app to the system.
        val share = Intent(Intent.ACTION_SEND)
        share.type = "text/plain"
        val googleLink = "https://play.google.com/store/apps/details?id=com.supermaster.vpn.android"
        share.putExtra(Intent.EXTRA_TEXT, googleLink)
        share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        startActivity(share)
    }
}
