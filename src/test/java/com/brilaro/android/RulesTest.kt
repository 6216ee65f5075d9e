/*
 * Tests of the account and model rules that need no screen. They write straight into the business
 * preference file to check three things: an account saved under the old UserManager key is read
 * back and copied under the AccountManager key, and logout clears both. They also check that a
 * callback is queued once and fired for one update only, and how Account.isExpired weighs token,
 * flag and expiry. The last test checks that ServerItem keeps every field through a parcel round
 * trip.
 */
package com.brilaro.android

import android.os.Parcel
import com.brilaro.android.account.AccountCallback
import com.brilaro.android.account.AccountManager
import com.brilaro.android.model.ServerItem
import com.brilaro.android.model.account.Account
import com.color365.lehocommkit2.utils.Pref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class RulesTest : AppTest() {
    /**
     * A getter, so each use opens the named file afresh; it is the file AccountManager reads, as
     * the first test relies on.
     */
    private val pref get() = Pref.get("com.leholady.business")

    @Test
    fun legacyAccountIsCopiedToTheCurrentKeyAndLogoutClearsBoth() {
        // Only the old key is written, so the account read next can only have come from it.
        pref.put("UserManager::userInfo", """{"username":"old","sid":7,"token":"tk"}""")
        assertEquals(7, AccountManager.manager.account!!.sid)
        // The copy under the new key is stored as JSON text, so the sid is matched as a substring.
        assertTrue(pref.getString("AccountManager::Account", "")!!.contains("\"sid\":7"))
        AccountManager.manager.logout()
        assertFalse(AccountManager.manager.isLogin())
        // A null default tells a removed key apart from one holding an empty string.
        assertNull(pref.getString("AccountManager::Account", null))
        assertNull(pref.getString("UserManager::userInfo", null))
    }

    @Test
    fun queuedCallbacksFireOnceAndOnlyOnceQueued() {
        var successes = 0
        val callback = object : AccountCallback() {
            override fun onSuccess(account: Account) {
                successes++
            }
        }
        assertTrue(AccountManager.manager.registerAccountCallback(callback))
        // The same callback object a second time is refused, so it sits in the queue once.
        assertFalse(AccountManager.manager.registerAccountCallback(callback))
        AccountManager.manager.notifyAccountUpdate(Account().apply { token = "a" })
        AccountManager.manager.notifyAccountUpdate(Account().apply { token = "b" })
        // Two updates give one success, since the queued callback is used up by the first, yet the
        // manager still takes the second account's token.
        assertEquals(1, successes)
        assertEquals("b", AccountManager.manager.token)
    }

    @Test
    fun accountIsExpiredWhenLoggedOutFlaggedOrWithoutExpiry() {
        // With expires 100 but no token, the account counts as expired.
        val account = Account().apply { expires = 100 }
        assertTrue(account.isExpired())
        account.token = "t"
        // expires 100 is long past as seconds since 1970, yet with a token it is not expired, so
        // isExpired is expected not to compare expires with the clock.
        assertFalse(account.isExpired())
        account.is_expired = 1
        // The is_expired flag wins over a set expiry.
        assertTrue(account.isExpired())
        account.is_expired = 0
        account.expires = 0
        // With the flag cleared and expires 0, the account is expired again: no expiry counts as
        // expired.
        assertTrue(account.isExpired())
    }

    @Test
    fun serverItemSurvivesAParcel() {
        val item = ServerItem().apply { id = 3; type = 2; ip = "10.1.1.1"; port = 443; chip = "c"; key = "k"; name = "N"; country = "DE"; icon = "/i.png" }
        val parcel = Parcel.obtain()
        item.writeToParcel(parcel, 0)
        // Rewinds to the start; without it, createFromParcel would read from past the written
        // data.
        parcel.setDataPosition(0)
        val copy = ServerItem.createFromParcel(parcel)
        // All fields are compared as one list so a failure shows every value; the values differ
        // from one another, so two same-typed fields written in swapped order would be caught.
        assertEquals(listOf(3, 2, "10.1.1.1", 443, "c", "k", "N", "DE", "/i.png"),
                listOf(copy.id, copy.type, copy.ip, copy.port, copy.chip, copy.key, copy.name, copy.country, copy.icon))
    }
}
