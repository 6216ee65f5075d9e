/*
 * Login screen: checks that the username and password are filled, then posts them with device and
 * timestamp fields and an MD5 sign, and shows the server's reply as a toast. It also links to
 * password reset, registration and a guest path into MainActivity. onCreate stores the device IMEI
 * in Constants.AppParams.mIMEI before any request can be made. The sign and identify field here,
 * and in the reset screen, read that value.
 */
package com.brilaro.android.ui.login

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.brilaro.android.Constants
import com.brilaro.android.api.NetCode
import com.brilaro.android.model.BaseCustomResponseBean
import com.brilaro.android.ui.activity.BasicActivity
import com.brilaro.android.ui.activity.MainActivity
import com.brilaro.android.utils.MD5Util
import com.color365.clickeffect.CEButton
import com.color365.clickeffect.CETextView
import com.color365.lehocommkit2.utils.DeviceUtils
import com.color365.lehocommkit2.utils.ToastUtils
import com.google.gson.Gson
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.brilaro.android.R
import org.xutils.common.Callback
import org.xutils.http.RequestParams
import org.xutils.x

class LoginActivity : BasicActivity(), View.OnClickListener {
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.login_login_btn -> login()
            // Reset opens on top, so pressing back returns here. Register and guest finish this
            // activity first, so it is not left in the back stack.
            R.id.login_forget_pwd_tv -> {
                startActivity(Intent(context, ForgetPwdActivity::class.java))
            }
            R.id.login_register_tv -> {
                finish()
                startActivity(Intent(context, RegisterActivity::class.java))
            }
            R.id.login_tourist_tv -> {
                finish()
                startActivity(Intent(context, MainActivity::class.java))
            }
        }
    }

    private fun login() {
        val userName = findViewById<EditText>(R.id.login_user_name_et).text.toString()
        // Both empty checks return before showLoading, so no indicator is left showing on a
        // rejected input.
        if (userName.isEmpty()) {
            ToastUtils.shortMessage(this, getString(R.string.login_please_input_username))
            return
        }
        val password = findViewById<EditText>(R.id.login_user_pwd).text.toString()
        if (password.isEmpty()) {
            ToastUtils.shortMessage(this, getString(R.string.login_input_pwd))
            return
        }
        showLoading()
        val time = (System.currentTimeMillis() / 1000).toString()
        // The concatenation order is identify, package name, password, platform, timestamp,
        // username, then the fixed tail. The parenthesised group does not change the
        // concatenation, but any reordering changes the digest.
        val sign: String = MD5Util.md5(Constants.AppParams.mIMEI + "com.vpn.android" + (password + "2" + time + userName) + "1.0YOUR_APP_SECRET")
        val params = RequestParams(NetCode.host() + Constants.RequestUrls.userLogin)
        params.addBodyParameter("identify", Constants.AppParams.mIMEI)
        params.addBodyParameter("t", time)
        params.addBodyParameter("ver", "1.0")
        params.addBodyParameter("plat", "2")
        // This request names the field username, while the reset screen sends the same kind of
        // input as email.
        params.addBodyParameter("username", userName)
        params.addBodyParameter("password", password)
        params.addBodyParameter("sign", sign)
        params.addBodyParameter("pack_name", "com.vpn.android")
        x.http().post(params, object : Callback.CommonCallback<String> {
            override fun onSuccess(result: String) {
                // Only msg from the parsed reply is used, as a toast; a JSON body reporting
                // failure also lands here.
                val response = Gson().fromJson(result, BaseCustomResponseBean::class.java)
                ToastUtils.shortMessage(this@LoginActivity, response.msg)
            }

            override fun onError(ex: Throwable, isOnCallback: Boolean) {
                ToastUtils.shortMessage(this@LoginActivity, ex.localizedMessage
                    ?: getString(R.string.purchaseVerificationFailed))
            }

            override fun onCancelled(cex: Callback.CancelledException) {
            }

            // xUtils runs onFinished after success, error or cancel, so loading always clears
            // here.
            override fun onFinished() {
                hideLoading()
            }
        })

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        QMUIStatusBarHelper.translucent(this)
        // Set on every create and read by login() for the identify field and the sign, so it must
        // be assigned before the login button can be pressed.
        Constants.AppParams.mIMEI = DeviceUtils.getIMEI(this)

        findViewById<CEButton>(R.id.login_login_btn).setOnClickListener(this)
        findViewById<CETextView>(R.id.login_forget_pwd_tv).setOnClickListener(this)
        findViewById<CETextView>(R.id.login_register_tv).setOnClickListener(this)
        findViewById<CETextView>(R.id.login_tourist_tv).setOnClickListener(this)
    }
}
