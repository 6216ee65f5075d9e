/*
 * Keeps the current Account in memory and in a Pref file as JSON, and fans out login state
 * changes. The account getter loads lazily: first from the current key, then from the older compat
 * key (copying a found value to the current key), and finally from a blank Account, so it never
 * returns null. The update and logout notifiers post an AccountEvent on EventBus. Every notifier
 * calls the default callback and then drains the queue filled by registerAccountCallback, so each
 * registered callback fires for at most one event.
 */
package com.brilaro.android.account

import android.text.TextUtils
import com.brilaro.android.model.account.Account
import com.brilaro.android.model.account.AccountEvent
import com.color365.lehocommkit2.component.GsonComponent
import com.color365.lehocommkit2.utils.Pref
import org.greenrobot.eventbus.EventBus
import java.util.LinkedList

class AccountManager private constructor() {

    /**
     * Returned by the getter when nothing is stored; the same instance is reused each time.
     * isLogin then reports whatever Account.isLogin() gives for a default-constructed Account.
     */
    private val emptyAccount = Account()

    /**
     * Assigning null clears only memory. The next read reloads from storage, which is why
     * updateAccount2Local removes both keys when given null.
     */
    var account: Account? = null
        get() {
            if (field == null) {
                field = accountWithLocale
            }
            if (field == null) {
                field = accountWithLocaleCompat
                if (field != null) {
                    // A record found under the compat key is written under ACCOUNT_LOCALE_KEY, so
                    // later loads take the first branch. The compat entry stays until
                    // updateAccount2Local(null) removes it.
                    updateAccount2Local(field)
                }
            }
            if (field == null) {
                field = emptyAccount
            }
            return field
        }

    /**
     * These accessors read through the getter, which always returns a non-null Account. When
     * logged out they return the blank account's values.
     */
    val sid: Int
        get() = account!!.sid

    val nickname: String
        get() = account!!.username

    val token: String
        get() = account!!.token

    val headImageSign: String
        get() = account!!.headImageSign

    /**
     * 当前是否有登录的用户信息.
     */
    @Synchronized
    fun isLogin(): Boolean {
        // Given the getter, the null check always passes, so the result comes from
        // Account.isLogin().
        return account != null && account!!.isLogin()
    }

    /**
     * 从本地获取用户信息.
     */
    private val accountWithLocale: Account?
        get() {
            val pref = Pref.get(ACCOUNT_PREF_NAME)
            val json = pref.getString(ACCOUNT_LOCALE_KEY, null)
            return if (!TextUtils.isEmpty(json))
                GsonComponent.fromJson(json, Account::class.java)
            else
                null
        }

    private val accountWithLocaleCompat: Account?
        get() {
            val pref = Pref.get(ACCOUNT_PREF_NAME)
            val json = pref.getString(ACCOUNT_LOCALE_COMPAT_KEY, null)
            return if (!TextUtils.isEmpty(json))
                GsonComponent.fromJson(json, Account::class.java)
            else
                null
        }

    /**
     * 通知用户信息更新
     */
    fun notifyAccountUpdate(account: Account) {
        // The event is posted and storage updated before any callback runs, so a callback that
        // reads account or isLogin sees the new value.
        synchronized(this) {
            EventBus.getDefault().post(AccountEvent(account))
            updateAccount2Local(account)

            defaultCallback.onSuccess(account)

            // poll removes each callback as it is invoked, so a registered callback is one-shot
            // and must register again to hear a later event.
            var callback = callbacks.poll()
            while (callback != null) {
                callback.onSuccess(account)
                callback = callbacks.poll()
            }
        }
    }

    /**
     * 通知用户登出
     */
    fun notifyAccountLogout() {
        synchronized(this) {
            // A null account in the event tells EventBus subscribers the user is logged out.
            EventBus.getDefault().post(AccountEvent(null))

            defaultCallback.onLogout()

            var callback = callbacks.poll()
            while (callback != null) {
                callback.onLogout()
                callback = callbacks.poll()
            }
        }
    }

    /**
     * 通知用户登陆失败
     */
    fun notifyAccountFailure() {
        synchronized(this) {
            // Failure and cancel neither post to EventBus nor touch storage; only the callbacks
            // learn of them.
            defaultCallback.onFailure()
            var callback = callbacks.poll()
            while (callback != null) {
                callback.onFailure()
                callback = callbacks.poll()
            }
        }
    }

    /**
     * 用户登陆取消
     */
    fun notifyAccountCancel() {
        synchronized(this) {
            defaultCallback.onCancel()
            var callback = callbacks.poll()
            while (callback != null) {
                callback.onCancel()
                callback = callbacks.poll()
            }
        }
    }

    @Synchronized
    fun registerAccountCallback(callback: AccountCallback?): Boolean {
        // Returns false for null and for a callback already queued, as judged by equals.
        // LinkedList.offer always succeeds, so true means the callback will receive the next
        // notify call.
        if (callback == null) return false
        return !callbacks.contains(callback) && callbacks.offer(callback)
    }

    @Synchronized
    fun logout() {
        // Memory and storage are cleared before listeners run, so they observe the logged-out
        // state.
        updateAccount2Local(null)
        notifyAccountLogout()
    }

    /**
     * 更新用户信息到本地
     */
    fun updateAccount2Local(account: Account?) {
        this.account = account
        if (account == null) {
            Pref.get(ACCOUNT_PREF_NAME).remove(ACCOUNT_LOCALE_KEY)
            Pref.get(ACCOUNT_PREF_NAME).remove(ACCOUNT_LOCALE_COMPAT_KEY)
        } else {
            // The whole Account is serialized with GsonComponent, the same mapper the getters use
            // to read it back. Only the current key is written here.
            Pref.get(ACCOUNT_PREF_NAME).put(ACCOUNT_LOCALE_KEY, GsonComponent.toJson(account))
        }
    }

    /**
     * INSTANCE is created on the first access to manager, through Kotlin's object initialization.
     */
    private object InstanceHolder {
        val INSTANCE: AccountManager = AccountManager()
    }

    // 默认回调
    private val defaultCallback: DefaultAccountCallback = DefaultAccountCallback()
    /**
     * FIFO queue of pending one-shot callbacks. Every method shown that touches it does so under
     * this instance's lock.
     */
    private val callbacks = LinkedList<AccountCallback>()

    companion object {

        // Changing these strings would leave data already saved under the old file name or keys
        // unread.
        private const val ACCOUNT_PREF_NAME = "com.leholady.business"
        private const val ACCOUNT_LOCALE_KEY = "AccountManager::Account"
        private const val ACCOUNT_LOCALE_COMPAT_KEY = "UserManager::userInfo" // 兼容旧版本
        const val GENDER_MALE = "M"
        const val GENDER_FEMALE = "F"

        val manager: AccountManager
            get() = InstanceHolder.INSTANCE

        fun refrestMemberInfo() {
        }
    }

}
