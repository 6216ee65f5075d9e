/*
 * Password-reset screen: the user first requests a verification code for an email, then submits
 * the email, a new password and that code. Both requests are form-body POSTs through xUtils. They
 * share the common fields identify, Unix-seconds timestamp, version, platform and package name,
 * plus an MD5 sign built by concatenating values in a fixed order per request. Each request shows
 * a loading indicator before sending and hides it in onFinished. The server's msg, or the error
 * text, is shown as a toast.
 */
package com.brilaro.android.ui.login

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.brilaro.android.Constants
import com.brilaro.android.api.NetCode
import com.brilaro.android.model.BaseCustomResponseBean
import com.brilaro.android.ui.activity.BasicActivity
import com.brilaro.android.utils.MD5Util
import com.color365.clickeffect.CEImageView
import com.color365.clickeffect.CETextView
import com.color365.lehocommkit2.utils.ToastUtils
import com.google.gson.Gson
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.brilaro.android.R
import org.xutils.common.Callback
import org.xutils.http.RequestParams
import org.xutils.x

class ForgetPwdActivity : BasicActivity(), View.OnClickListener {
    /**
     * A single listener for the three views wired in initView; any other id falls through with no
     * action.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.forget_pwd_back_iv -> {
                finish()
            }

            R.id.forget_pwd_verify_tv -> {
                sendVerifyCode()
            }

            R.id.forget_pwd_reset -> {
                resetPwd()
            }
        }
    }

    private fun resetPwd() {
        showLoading()
        val userName = findViewById<EditText>(R.id.forget_pwd_user_name_et).text.toString()
        val password = findViewById<EditText>(R.id.forget_pwd_password_et).text.toString()
        val verifyCode = findViewById<EditText>(R.id.forget_pwd_verify_et).text.toString()
        // Whole seconds, not milliseconds: 12345678 ms becomes "12345". The same string goes into
        // both the sign and the t field, so both must come from this one value.
        val time = (System.currentTimeMillis() / 1000).toString()
        // The concatenation order is code, email, identify, package name, new password, platform,
        // timestamp, then a fixed trailing string. Changing the order or any value changes the
        // digest, so it must stay in step with the body fields added below.
        val sign = MD5Util.md5(verifyCode + userName + Constants.AppParams.mIMEI + "com.vpn.android" + password + "2" + time + "1.0YOUR_APP_SECRET")
        val params = RequestParams(NetCode.host() + Constants.RequestUrls.findPassword)
        params.addBodyParameter("identify", Constants.AppParams.mIMEI)
        params.addBodyParameter("t", time)
        params.addBodyParameter("ver", "1.0")
        params.addBodyParameter("plat", "2")
        params.addBodyParameter("email", userName)
        params.addBodyParameter("password", password)
        params.addBodyParameter("code", verifyCode)
        params.addBodyParameter("sign", sign)
        params.addBodyParameter("pack_name", "com.vpn.android")
        x.http().post(params, object : Callback.CommonCallback<String> {
            override fun onSuccess(result: String) {
                // Gson maps the JSON body onto BaseCustomResponseBean and only msg is used. A JSON
                // reply that reports a failure is still handled here and shown as a toast.
                val response = Gson().fromJson(result, BaseCustomResponseBean::class.java)
                ToastUtils.shortMessage(this@ForgetPwdActivity, response.msg)
            }

            override fun onError(ex: Throwable, isOnCallback: Boolean) {
                // localizedMessage can be null, hence the fallback string resource.
                ToastUtils.shortMessage(this@ForgetPwdActivity, ex.localizedMessage
                    ?: getString(R.string.purchaseVerificationFailed))
            }

            override fun onCancelled(cex: Callback.CancelledException) {}

            // xUtils calls onFinished after success, error or cancel, so this is the one place
            // loading is cleared.
            override fun onFinished() {
                hideLoading()
            }
        })
    }

    private fun sendVerifyCode() {
        showLoading()
        val userName = findViewById<EditText>(R.id.forget_pwd_user_name_et).text.toString()
        val time = (System.currentTimeMillis() / 1000).toString()
        // The sign for the code request concatenates email, identify, package name, platform,
        // timestamp and the same fixed tail. The parentheses only group the concatenation and do
        // not change the result.
        val sign = MD5Util.md5(userName + Constants.AppParams.mIMEI + "com.vpn.android" + ("2" + time) + "1.0YOUR_APP_SECRET")
        val params = RequestParams(NetCode.host() + Constants.RequestUrls.sendVerifyCode)
        params.addBodyParameter("identify", Constants.AppParams.mIMEI)
        params.addBodyParameter("t", time)
        params.addBodyParameter("ver", "1.0")
        params.addBodyParameter("plat", "2")
        params.addBodyParameter("email", userName)
        params.addBodyParameter("sign", sign)
        params.addBodyParameter("pack_name", "com.vpn.android")
        x.http().post(params, object : Callback.CommonCallback<String> {
            override fun onSuccess(result: String) {
                val response = Gson().fromJson(result, BaseCustomResponseBean::class.java)
                ToastUtils.shortMessage(this@ForgetPwdActivity, response.msg)
            }

            override fun onError(ex: Throwable, isOnCallback: Boolean) {
                ToastUtils.shortMessage(this@ForgetPwdActivity, ex.localizedMessage
                    ?: getString(R.string.purchaseVerificationFailed))
            }

            override fun onCancelled(cex: Callback.CancelledException) {
            }

            override fun onFinished() {
                hideLoading()
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_pwd)

        // Makes the status bar translucent so the layout draws under it.
        QMUIStatusBarHelper.translucent(this)

        initView()

    }

    /**
     * Must run after setContentView, since findViewById needs the inflated layout.
     */
    private fun initView() {
        findViewById<CETextView>(R.id.forget_pwd_verify_tv).setOnClickListener(this)
        findViewById<Button>(R.id.forget_pwd_reset).setOnClickListener(this)
        findViewById<CEImageView>(R.id.forget_pwd_back_iv).setOnClickListener(this)
    }
}
