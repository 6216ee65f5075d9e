/*
 * Robolectric tests of the settings tab and the user info screen. An EventBus listener records
 * each AccountEvent's account, null included, so the first test can check the order of events. It
 * expects two signed-in accounts while MainActivity starts and resumes, then a null once Sign out
 * is pressed. The second test clicks each settings row and checks the intent it starts or the
 * toast it shows. The third matches the user info texts against the signed-in account and checks
 * the screen each row opens.
 */
package com.brilaro.android

import android.content.Intent
import android.view.View
import com.brilaro.android.account.AccountManager
import com.brilaro.android.model.account.Account
import com.brilaro.android.model.account.AccountEvent
import com.brilaro.android.ui.activity.BindEmailActivity
import com.brilaro.android.ui.activity.ChangePasswordActivity
import com.brilaro.android.ui.activity.MainActivity
import com.brilaro.android.ui.activity.UserInfoActivity
import com.brilaro.android.ui.login.LoginActivity
import com.brilaro.android.utils.DateUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SettingsTest : AppTest() {
    class Listener {
        /**
         * Nulls are kept; they mark the sign-out in the final assertion.
         */
        val accounts = ArrayList<Account?>()

        @Subscribe
        fun onAccount(event: AccountEvent) {
            // Events can be posted from any thread, so the list is only touched under its own
            // lock, as the waitFor below also does.
            synchronized(accounts) { accounts += event.account }
        }
    }

    @Test
    fun signOutHidesTheButtonClearsTheAccountAndTellsListeners() {
        login()
        // Registered before MainActivity starts, so the sign-ins it causes are counted.
        val listener = Listener().also { EventBus.getDefault().register(it) }
        val main = launch(MainActivity::class.java)
        waitFor("quick logins at start and on resume") { synchronized(listener.accounts) { listener.accounts.size == 2 } }
        val settings = tab(main, 2, "settings")
        val signOut = settings.findViewById<View>(R.id.signOutBtn)
        assertEquals(View.VISIBLE, signOut.visibility)
        signOut.performClick()
        // Unregistered right after the click; the final assertion expects the null from sign-out
        // to be recorded already by then.
        EventBus.getDefault().unregister(listener)
        assertEquals(View.GONE, signOut.visibility)
        assertFalse(AccountManager.manager.isLogin())
        // true, true, false: the two sign-ins, then the null from sign-out.
        assertEquals(listOf(true, true, false), listener.accounts.map { it != null })
    }

    @Test
    fun settingsRowsStartTheirIntents() {
        val settings = tab(launch(MainActivity::class.java), 2, "settings")
        settings.findViewById<View>(R.id.readmeView).performClick()
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).nextStartedActivity.action)
        settings.findViewById<View>(R.id.rateView).performClick()
        // Under Robolectric no app takes the rating intent, so the row is expected to show the
        // comment_no_app toast instead.
        waitToast(app.getString(R.string.comment_no_app))
        settings.findViewById<View>(R.id.shareView).performClick()
        assertEquals(Intent.ACTION_SEND, shadowOf(app).nextStartedActivity.action)
        settings.findViewById<View>(R.id.feedbackView).performClick()
        val chooser = shadowOf(app).nextStartedActivity
        // Feedback goes through a chooser, so the SENDTO mail intent is found inside its
        // EXTRA_INTENT, not as the started intent itself.
        assertEquals(Intent.ACTION_SENDTO, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
    }

    @Test
    fun userInfoShowsSidAndExpiryAndOpensItsScreens() {
        // 7200 seconds ahead; the screen shows expiry to the minute, so the same pattern is built
        // from expires times 1000.
        val account = login(expiresIn = 7200)
        val info = launch(UserInfoActivity::class.java)
        assertEquals(account.sid.toString(), text(info.window.decorView, R.id.user_info_sid_tv))
        assertEquals(DateUtils.format(account.expires * 1000, "yyyy-MM-dd HH:mm"), text(info.window.decorView, R.id.user_info_expire_date_tv))
        mapOf(R.id.user_info_bind_email_llt to BindEmailActivity::class.java, R.id.user_info_change_pwd_llt to ChangePasswordActivity::class.java,
                R.id.user_info_switch_user_llt to LoginActivity::class.java).forEach { (row, screen) ->
            click(info, row)
            assertEquals(screen.name, shadowOf(app).nextStartedActivity.component!!.className)
        }
    }
}
