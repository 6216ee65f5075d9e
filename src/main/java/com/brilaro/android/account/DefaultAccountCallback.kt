/*
 * Writes each of the four login outcomes to the debug log under the shared tag, with the account
 * shown through its toString.
 */
package com.brilaro.android.account

import com.brilaro.android.model.account.Account
import com.brilaro.android.utils.LogUtils

/**
 * The listener AccountManager always calls: it logs each outcome.
 */
class DefaultAccountCallback : AccountCallback() {
    override fun onSuccess(account: Account) = LogUtils.d("account updated: $account")
    override fun onFailure() = LogUtils.d("account login failed")
    override fun onLogout() = LogUtils.d("account logged out")
    override fun onCancel() = LogUtils.d("account login cancelled")
}
