/*
 * Shows a password-change screen where the back icon closes the activity and the reset button
 * sends the typed old and new passwords to the server. confirmChange shows a loading indicator,
 * signs the request with MD5, posts it through xUtils, and reports the server's message or the
 * error text as a toast. The indicator is hidden in onFinished, which closes out the request after
 * it has either succeeded or failed.
 */
package com.brilaro.android.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText

import com.brilaro.android.Constants
import com.brilaro.android.account.AccountManager
import com.brilaro.android.api.NetCode
import com.brilaro.android.model.BaseCustomResponseBean
import com.brilaro.android.utils.MD5Util
import com.color365.clickeffect.CEImageView
import com.color365.lehocommkit2.utils.ToastUtils
import com.google.gson.Gson
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.brilaro.android.R

import org.xutils.common.Callback
import org.xutils.http.RequestParams
import org.xutils.x

class ChangePasswordActivity : BasicActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_change_password)
        QMUIStatusBarHelper.translucent(this)

        initView()
    }

    private fun initView() {
        findViewById<CEImageView>(R.id.change_pwd_back_iv).setOnClickListener(this)
        findViewById<Button>(R.id.change_pwd_reset).setOnClickListener(this)
    }

    /**
     * Dispatches on the clicked view's id; a null view or any other id matches no branch and does
     * nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.change_pwd_back_iv -> {
                finish()
            }
            R.id.change_pwd_reset -> {
                confirmChange()
            }
        }
    }

    private fun confirmChange() {
        // Paired with hideLoading in onFinished, so the indicator stays up until the request has
        // ended.
        showLoading()
        val oldPwd = findViewById<EditText>(R.id.change_pwd_old_et).text.toString()
        val newPwd = findViewById<EditText>(R.id.change_pwd_new_et).text.toString()
        val manager = AccountManager.manager
        // Whole seconds as a string, e.g. 12345678 ms becomes "12345"; this one value is sent as
        // "t" and also fed into the sign, so the two always agree.
        val time = "${System.currentTimeMillis() / 1000}"
        // Request signature over the device id, passwords, timestamp and token
        val sign = MD5Util.md5(Constants.AppParams.mIMEI + newPwd + oldPwd + "com.vpn.android2"
                + time + manager.token + "1.0SIGN_SALT_PLACEHOLDER")
        val params = RequestParams(NetCode.host() + Constants.RequestUrls.modifyPassword)
        params.addBodyParameter("identify", Constants.AppParams.mIMEI)
        params.addBodyParameter("t", time)
        params.addBodyParameter("ver", "1.0")
        params.addBodyParameter("plat", "2")
        params.addBodyParameter("token", manager.token)
        params.addBodyParameter("old_password", oldPwd)
        params.addBodyParameter("new_password", newPwd)
        params.addBodyParameter("sign", sign)
        params.addBodyParameter("pack_name", "com.vpn.android")
        x.http().post(params, object : Callback.CommonCallback<String> {
            override fun onSuccess(result: String) {
                // Only msg is read and shown; no status field is checked, so success and rejection
                // both end as a toast.
                val resultBean = Gson().fromJson(result, BaseCustomResponseBean::class.java)
                ToastUtils.shortMessage(this@ChangePasswordActivity, resultBean.msg)
            }

            override fun onCancelled(cex: Callback.CancelledException) {

            }

            override fun onError(ex: Throwable, isOnCallback: Boolean) {
                // Falls back to a string resource when the exception has no localized message.
                ToastUtils.shortMessage(this@ChangePasswordActivity, ex.localizedMessage ?: getString(R.string.purchaseVerificationFailed))
            }

            override fun onFinished() {
                hideLoading()
            }
        })
    }
}
