/*
 * Gates actions behind a logged-in account. rule() runs the command on the UI-thread executor at
 * once when AccountManager reports a login; otherwise it starts quickLogin() and runs the command
 * only from the success callback. quickLogin() builds a signed, timestamped parameter set and
 * sends it to the quick-registration path through RxApi. On success it hands the Account to
 * AccountManager.notifyAccountUpdate, stores the login time in Pref and calls the caller's
 * callback; on error it calls the callback's onFailure.
 */
package com.brilaro.android.account

import android.annotation.SuppressLint
import android.content.Context
import com.brilaro.android.Constants
import com.brilaro.android.api.RxApi
import com.brilaro.android.api.BaseResponse
import com.brilaro.android.model.account.Account
import com.brilaro.android.utils.LogUtils
import com.brilaro.android.utils.MD5Util
import com.color365.lehocommkit2.execute.UiThreadExecutorService
import com.color365.lehocommkit2.network.ErrorConsumer
import com.color365.lehocommkit2.network.NetworkError
import com.color365.lehocommkit2.network.Params
import com.color365.lehocommkit2.utils.Pref
import com.google.gson.reflect.TypeToken
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

object AccessRuler {

    /**
     * Returns without doing anything when either argument is null.
     */
    fun rule(context: Context?, command: Runnable?) {
        if (context == null || command == null) return
        val manager = AccountManager.manager
        if (manager.isLogin()) {
            // 已经登录的用户, 允许访问Runnable
            UiThreadExecutorService.getInstance().execute(command)
        } else {
            // 未登录的用户, 执行快速登录.
            quickLogin(object : AccountCallback() {
                override fun onSuccess(account: Account) {
                    UiThreadExecutorService.getInstance().execute(command)
                }

                // With this handler empty, a failed quick login discards the command without
                // running it.
                override fun onFailure() {
                }
            })
        }
    }


    /**
     * 执行快速登陆.
     * 该事件异步的.
     */
    @SuppressLint("CheckResult")
    fun quickLogin(callback: AccountCallback? = null) {
        val manager = AccountManager.manager
        // Whole seconds since the epoch, e.g. 12345678 ms gives "12345". The same string feeds
        // both sign and the t field, so it is computed once and shared.
        val t = (System.currentTimeMillis() / 1000).toString()
        // 计算sign
        val sign = MD5Util.md5(Constants.AppParams.mIMEI + "com.vpn.android" + "2" + t +
                manager.token + "1.0" + "YOUR_SIGN_SALT")
        // Each field must carry the value that went into sign, which joins identify, pack_name,
        // plat, t, token and ver: the fields in the order of their names, as every signed request does.
        val params = Params.create()
                .add("identify", Constants.AppParams.mIMEI) // IMEI
                .add("t", t)
                .add("ver", "1.0")
                .add("plat", "2")
                .add("token", manager.token)
                .add("pack_name", "com.vpn.android")
                .add("sign", sign)
                .cache(TimeUnit.HOURS.toMillis(1)) // 缓存1个小时

        LogUtils.i("######", "quick-login. params = identify=" + Constants.AppParams.mIMEI
                + "  t=" + t
                + "   pack_name=com.vpn.android"
                + "  sign=" + sign)
        // The anonymous TypeToken keeps the generic type BaseResponse<Account> available at
        // runtime, so the response parses into an Account, which map then unwraps.
        RxApi.request(
                Constants.RequestUrls.quickReg,
                params,
                object : TypeToken<BaseResponse<Account>>() {}
        ).map {
            // A response without data makes !! throw inside map. That becomes a stream error
            // handled by the ErrorConsumer below, so the callback gets onFailure instead of
            // onSuccess.
            it.data!!
        }.subscribe(Consumer{ account ->
            AccountManager.manager.notifyAccountUpdate(account)
            // AccountManager is updated before this line and before the callback, so a callback
            // that checks isLogin already sees the new account. This time is stored in
            // milliseconds, unlike the seconds-based t sent to the server.
            Pref.get().put(Constants.PrefKeys.QUICK_LOGIN_TIME, System.currentTimeMillis())
            callback?.onSuccess(account)
            LogUtils.d("######. quick login = $account")
        }, object : ErrorConsumer(){
            // Reached for request errors and for the missing-data case above. The callback
            // defaults to null, in which case only the log records the failure. AccountManager's
            // queued callbacks are not notified from here.
            override fun accept(t: NetworkError?) {
                LogUtils.i("######", "quick-login. msg = " + t?.localizedMessage)
                callback?.onFailure()
            }
        })
    }
}
