/*
 * Robolectric tests of what the app does at launch, depending on whether an account is signed in.
 * The first test starts MainActivity with no account. It expects the activity to finish and hand
 * over to LoginActivity, then waits for a quick login and checks the saved token against what the
 * backend gives for this device's id. The second signs in first and reads the home tab's views.
 * The third calls AccessRuler.rule twice in one test, once before and once after sign-in, so the
 * order of the two calls matters.
 */
package com.brilaro.android

import android.content.Intent
import com.brilaro.android.account.AccessRuler
import com.brilaro.android.account.AccountManager
import com.brilaro.android.host.Backend
import com.brilaro.android.ui.activity.MainActivity
import com.brilaro.android.ui.login.LoginActivity
import com.color365.lehocommkit2.utils.DeviceUtils
import kotlinx.android.synthetic.main.activity_main.mainTabHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class LaunchTest : AppTest() {
    /**
     * A getter, so each use builds a fresh intent shaped like the one a launcher sends.
     */
    private val launcher get() = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)

    @Test
    fun withoutAccountLoginOpensAndQuickLoginSavesTheDevicesMember() {
        val main = launch(MainActivity::class.java, launcher)
        assertTrue(main.isFinishing)
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        waitFor("quick login") { AccountManager.manager.isLogin() }
        // Asks quick-reg again for the same device id; the assertion holds only if a repeated id
        // gets back the token already saved, so the device keeps one member instead of gaining a
        // new one.
        val again = Backend.answer("/member/quick-reg", mapOf("identify" to DeviceUtils.getIMEI(app))) as Map<*, *>
        assertEquals((again["data"] as Map<*, *>)["token"], AccountManager.manager.token)
    }

    @Test
    fun withAccountHomeTabShowsNameExpiryAndRecommendedServer() {
        // expires is in seconds, hence the times 1000 for DateUtils below; 86400 puts it one day
        // ahead.
        val account = login(expiresIn = 86400)
        val main = launch(MainActivity::class.java, launcher)
        assertEquals("home", main.mainTabHost.currentTabTag)
        val home = main.supportFragmentManager.findFragmentByTag("home")!!.view
        assertEquals(app.getString(R.string.quickLoginUser), text(home, R.id.userNameView))
        // The expiry text is also the failure message, so a failure shows what the view held;
        // contains lets the view put other words around the yyyy-MM-dd date.
        assertTrue(text(home, R.id.expiredView), text(home, R.id.expiredView).contains(
                com.brilaro.android.utils.DateUtils.format(account.expires * 1000, "yyyy-MM-dd")))
        // The server name is polled for rather than read once, so it may arrive after the first
        // layout.
        waitFor("recommended server") { text(home, R.id.locationTextView) == "Local Free" }
    }

    @Test
    fun ruleRunsAtOnceWhenLoggedInElseAfterQuickLogin() {
        var runs = 0
        // With no one signed in, rule must not run the command at once; it waits for the quick
        // login and then runs exactly once.
        AccessRuler.rule(app) { runs++ }
        assertEquals(0, runs)
        waitFor("command after quick login") { runs == 1 }
        assertTrue(AccountManager.manager.isLogin())
        // Now signed in, the command needs no login, though waitFor still lets it run posted
        // rather than inline.
        AccessRuler.rule(app) { runs++ }
        waitFor("command at once") { runs == 2 }
    }
}
