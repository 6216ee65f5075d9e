package com.brilaro.android.account

import com.brilaro.android.model.account.Account

/**
 * Hears how a login ends; every method does nothing unless overridden.
 */
open class AccountCallback {
    open fun onSuccess(account: Account) {}
    open fun onFailure() {}
    open fun onLogout() {}
    open fun onCancel() {}
}
