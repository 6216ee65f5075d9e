/*
 * Runs the email-binding screen for the current account in two steps. sendVerifyCode requests a
 * verification code for the entered name, and bindEmail then submits the name, the password and
 * that code. Both read the input fields at tap time, stamp the request with the current time in
 * seconds, sign it with an MD5 over the values sent, and post it through xUtils. Each shows the
 * loading dialog before posting and hides it in onFinished. A toast shows the server's msg on
 * success or the error text on failure.
 */
package com.brilaro.android.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.brilaro.android.Constants
import com.brilaro.android.account.AccountManager
import com.brilaro.android.api.NetCode
import com.brilaro.android.model.BaseCustomResponseBean
import com.brilaro.android.utils.MD5Util
import com.color365.clickeffect.CEButton
import com.color365.clickeffect.CEImageView
import com.color365.clickeffect.CETextView
import com.color365.lehocommkit2.utils.ToastUtils
import com.google.gson.Gson
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.brilaro.android.R
import org.xutils.common.Callback
import org.xutils.http.RequestParams
import org.xutils.x

class BindEmailActivity : BasicActivity(), View.OnClickListener {
    override fun onClick(v: View?) {
        // A null view matches no branch and is ignored.
        when (v?.id) {
            R.id.bind_email_verify_tv -> {
                sendVerifyCode()
            }
            R.id.bind_email_bind -> {
                bindEmail()
            }
            R.id.bind_email_back_iv -> {
                finish()
            }
        }
    }

    private fun bindEmail() {
        showLoading()
        val mAccount = AccountManager.manager
        val bindEmailNameEt =
            findViewById<EditText>(R.id.bind_email_user_name_et).text.toString()
        val bindEmailPasswordEt =
            findViewById<EditText>(R.id.bind_email_password_et).text.toString()
        val bindEmailVerifyEt =
            findViewById<EditText>(R.id.bind_email_verify_et).text.toString()

        // Seconds since the epoch, so 1234567890123 ms becomes "1234567890". The same string goes
        // into both the sign and the t parameter.
        val t: String = (System.currentTimeMillis() / 1000).toString()
        // The values are joined in the alphabetical order of their parameter names (code,
        // identify, pack_name, password, plat, t, token, username, ver), and a fixed suffix is
        // appended. Any change to a sent value or parameter name has to be made here as well.
        val sign = MD5Util.md5(
            "${bindEmailVerifyEt}${Constants.AppParams.mIMEI}com.vpn.android${bindEmailPasswordEt}2${t}${mAccount.token}${bindEmailNameEt}1.0" +
                    "YOUR_SIGN_SECRET"
        )
        val params = RequestParams(NetCode.host() + Constants.RequestUrls.bindEmailVerifyCode)
        params.addBodyParameter("identify", Constants.AppParams.mIMEI)
        params.addBodyParameter("t", t)
        params.addBodyParameter("ver", "1.0")
        params.addBodyParameter("plat", "2")
        params.addBodyParameter("token", mAccount.token)
        params.addBodyParameter("username", bindEmailNameEt)
        params.addBodyParameter("password", bindEmailPasswordEt)
        params.addBodyParameter("code", bindEmailVerifyEt)
        params.addBodyParameter("sign", sign)
        params.addBodyParameter("pack_name", "com.vpn.android")

        x.http().post(params,
            object : Callback.CommonCallback<String> {
                override fun onSuccess(result: String) {
                    // The reply's code is not checked, so any reply that parses is shown as its
                    // msg.
                    val bean = Gson().fromJson(result, BaseCustomResponseBean::class.java)
                    ToastUtils.shortMessage(this@BindEmailActivity, bean.msg)
                }

                override fun onError(ex: Throwable, isOnCallback: Boolean) {
                    // Falls back to a string resource when the exception carries no message.
                    ToastUtils.shortMessage(
                        this@BindEmailActivity,
                        ex.localizedMessage ?: getString(R.string.purchaseVerificationFailed)
                    )
                }

                override fun onCancelled(cex: Callback.CancelledException) {
                }

                // Runs after success, error or cancel, so the dialog closes however the request
                // ends.
                override fun onFinished() {
                    hideLoading()
                }
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_email)
        // Needed here because this one-argument onCreate does not go through BasicActivity's
        // persistable overload.
        QMUIStatusBarHelper.translucent(this)
        initView()
    }

    private fun initView() {
        findViewById<CETextView>(R.id.bind_email_verify_tv).setOnClickListener(this)//验证码
        findViewById<CEButton>(R.id.bind_email_bind).setOnClickListener(this)
        findViewById<CEImageView>(R.id.bind_email_back_iv).setOnClickListener(this)
    }


    private fun sendVerifyCode() {
        // If a dialog is already visible, showLoading keeps it and does not open another.
        showLoading()
        val mAccount = AccountManager.manager
        val bindEmailNameEt =
            findViewById<EditText>(R.id.bind_email_user_name_et).text.toString()
        val t: String = (System.currentTimeMillis() / 1000).toString()
        // Uses the same alphabetical ordering as bindEmail, without code and password.
        val sign = MD5Util.md5(
            "${Constants.AppParams.mIMEI}com.vpn.android2${t}${mAccount.token}${bindEmailNameEt}1.0" +
                    "YOUR_SIGN_SECRET"
        )
        val params = RequestParams(NetCode.host() + Constants.RequestUrls.bindSendVerifyCode)
        params.addBodyParameter("identify", Constants.AppParams.mIMEI)
        params.addBodyParameter("t", t)
        params.addBodyParameter("ver", "1.0")
        params.addBodyParameter("plat", "2")
        params.addBodyParameter("token", mAccount.token)
        params.addBodyParameter("username", bindEmailNameEt)
        params.addBodyParameter("sign", sign)
        params.addBodyParameter("pack_name", "com.vpn.android")

        x.http().post(params,
            object : Callback.CommonCallback<String> {
                override fun onSuccess(result: String) {
                    val bean = Gson().fromJson(result, BaseCustomResponseBean::class.java)
                    ToastUtils.shortMessage(this@BindEmailActivity, bean.msg)
                }

                override fun onError(ex: Throwable, isOnCallback: Boolean) {
                    ToastUtils.shortMessage(
                        this@BindEmailActivity,
                        ex.localizedMessage ?: getString(R.string.purchaseVerificationFailed)
                    )
                }

                override fun onCancelled(cex: Callback.CancelledException) {
                }

                override fun onFinished() {
                    hideLoading()
                }
            })
    }
}
