/*
 * Registers a user: the username and password typed on screen are posted to the register endpoint
 * through xUtils, together with a timestamp, fixed app values and an MD5 signature. onCreate
 * inflates the layout and routes both clickable views to the single onClick handler. The register
 * button starts the request, while the login link closes this screen and opens LoginActivity. A
 * loading indicator is shown before the request and hidden in onFinished, which runs after
 * success, error or cancellation.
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
import com.brilaro.android.utils.MD5Util
import com.color365.clickeffect.CEButton
import com.color365.clickeffect.CETextView
import com.color365.lehocommkit2.utils.ToastUtils
import com.google.gson.Gson
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.brilaro.android.R
import org.xutils.common.Callback
import org.xutils.http.RequestParams
import org.xutils.x

class RegisterActivity : BasicActivity(), View.OnClickListener {

    /**
     * v is nullable, so a null view matches no branch and the click does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.register_register_btn -> register()
            R.id.register_login_tv -> {
                // Finishing first means pressing back from LoginActivity does not return to this
                // screen.
                finish()
                startActivity(Intent(context, LoginActivity::class.java))
            }
        }
    }

    private fun register() {

        // The fields are read as they are, with no empty check, so empty strings are still signed
        // and sent.
        val username = findViewById<EditText>(R.id.register_user_name_et).text.toString()
        val password = findViewById<EditText>(R.id.register_user_pwd).text.toString()

        showLoading()

        // Unix time in whole seconds, so 1700000000123 ms becomes "1700000000". The same string
        // feeds both the sign and the t parameter.
        val t = "" + (System.currentTimeMillis() / 1000)
        val pack_name = "com.vpn.android"
        val rand_char = "YOUR_SIGN_SALT";
        val version = "1.0"
        val plat = "2"
        // Request signature: MD5 over device id, package, credentials, platform, time, version and salt
        val sign: String =
            MD5Util.md5(Constants.AppParams.mIMEI + pack_name + password + plat + t + username + version + rand_char)
        val params = RequestParams(NetCode.host() + Constants.RequestUrls.userRegister)

        // Each body value must match the piece used in the sign string, or the sent signature will
        // not match the sent fields.
        params.addBodyParameter("identify", Constants.AppParams.mIMEI)
        params.addBodyParameter("t", t)
        params.addBodyParameter("ver", version)
        params.addBodyParameter("plat", plat)
        params.addBodyParameter("username", username)
        params.addBodyParameter("password", password)
        params.addBodyParameter("sign", sign)
        params.addBodyParameter("pack_name", pack_name)

        x.http().post(params, object : Callback.CommonCallback<String> {
            override fun onSuccess(result: String) {
                val baseResponse =
                    Gson().fromJson(result, BaseCustomResponseBean::class.java)
                // The server's msg is shown whatever the outcome; nothing else happens after
                // success.
                ToastUtils.shortMessage(this@RegisterActivity, baseResponse.msg)
            }

            override fun onError(ex: Throwable, isOnCallback: Boolean) {
                ToastUtils.shortMessage(
                    this@RegisterActivity,
                    ex.localizedMessage ?: getString(R.string.purchaseVerificationFailed)
                )
            }

            // Nothing is shown on cancellation; the loading indicator is still hidden in
            // onFinished.
            override fun onCancelled(cex: Callback.CancelledException) {
            }

            override fun onFinished() {
                hideLoading()
            }

        })

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        QMUIStatusBarHelper.translucent(this)
        initView()
    }

    private fun initView() {
        findViewById<CEButton>(R.id.register_register_btn).setOnClickListener(this)
        findViewById<CETextView>(R.id.register_login_tv).setOnClickListener(this)
    }
}
