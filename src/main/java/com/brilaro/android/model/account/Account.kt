/*
 * Holds a user's session fields and derives state from them. A non-empty token counts as logged
 * in, and both isExpired and the masked name depend on that check.
 */
package com.brilaro.android.model.account

import android.text.TextUtils
import com.brilaro.android.R
import com.color365.lehocommkit2.utils.ResourcesUtils

class Account {
    var username = ""
    var sid: Int = 0
    var user_type = 1
    var expires: Long = 0//过期时间
    var is_expired: Int = 0//0未过期，1以过期
    var is_bind_mail: Int = 0//0未绑定，1绑定
    var token = ""
    var headImageSign = ""


    fun isLogin(): Boolean {
        return !TextUtils.isEmpty(token)
    }

    fun isIdValid(): Boolean {
        return sid > 0
    }

    /**
     * A logged-out account, a flag of 1 or an expires of 0 all count as expired; only a logged-in
     * account with flag 0 and a nonzero expires is active.
     */
    fun isExpired(): Boolean {
        return !isLogin() || is_expired == 1 || expires == 0L
    }

    override fun toString(): String {
        return "Account(username='$username', sid=$sid, user_type=$user_type, expires=$expires, is_expired=$is_expired, is_bind_mail=$is_bind_mail, token='$token')"
    }

    private var mQuickLoginUser: String? = null
        get() {
            if (isLogin()) {
                if (field == null) {
                    field = ResourcesUtils.getString(R.string.quickLoginUser)
                }
                return field
            }
            return ""
        }


    fun getMaskName(): String = mQuickLoginUser!!

}
