/*
 * Base for the Robolectric tests. Before each test it starts Backend, grants phone-state
 * permission and clears the saved account. After each test it tears down every activity it
 * launched. waitFor polls a condition, running the main looper between tries, and most of the
 * other helpers build on it. member and login create accounts through Backend directly rather than
 * through the screens.
 */
package com.brilaro.android

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.brilaro.android.account.AccountManager
import com.brilaro.android.host.Backend
import com.brilaro.android.model.account.Account
import com.brilaro.android.ui.activity.MainActivity
import com.color365.lehocommkit2.component.GsonComponent
import com.color365.lehocommkit2.utils.DeviceUtils
import kotlinx.android.synthetic.main.activity_main.mainTabHost
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.util.UUID

/** Runs the app under Robolectric against the backend stand-in; each test starts logged out. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app get() = RuntimeEnvironment.getApplication()
    /**
     * Every launched activity, kept so closeScreens can take it down.
     */
    private val controllers = ArrayList<ActivityController<*>>()

    @Before
    fun startHost() {
        Backend.start()
        // PermissionComponent asks for this permission to get the device id, so granting it keeps
        // the permission dialog from appearing.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        // Clears the saved account, so every test starts logged out.
        AccountManager.manager.updateAccount2Local(null)
    }

    @After
    fun closeScreens() {
        // Newest first; runCatching keeps teardown going when an activity is already finishing or
        // destroyed.
        controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
    }

    fun waitFor(what: String, condition: () -> Boolean) {
        // Up to 500 rounds, each running the main looper's queued work and then sleeping 10 ms so
        // background threads can move. That is about 5 s plus the work itself, then the test
        // fails.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("timed out waiting for $what")
    }

    /** Switches MainActivity to the tab and gives that tab's view once it is there. */
    fun tab(main: MainActivity, index: Int, tag: String): View {
        main.mainTabHost.currentTab = index
        // The tab's fragment may not exist yet right after switching, so this waits for its view.
        waitFor("$tag tab") { main.supportFragmentManager.findFragmentByTag(tag)?.view != null }
        return main.supportFragmentManager.findFragmentByTag(tag)!!.view!!
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /**
     * The failure message shows the last toast seen, to tell a wrong text from no toast.
     */
    fun waitToast(text: String) = waitFor("toast \"$text\", last was \"${toast()}\"") { toast() == text }

    /**
     * setup runs the whole create, start, resume sequence before returning.
     */
    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T =
            Robolectric.buildActivity(type, intent).also { controllers += it }.setup().get()

    /** The activity the given one started last, launched as the system would. */
    fun launchNext(from: Activity): Activity {
        // Reading nextStartedActivity takes it off the queue, so it can be launched only once.
        val next = shadowOf(from).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        return launch(Class.forName(next.component!!.className) as Class<Activity>, next)
    }

    fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    fun click(root: Activity, id: Int) = root.findViewById<View>(id).performClick()

    fun text(view: View?, id: Int) = view!!.findViewById<TextView>(id).text.toString()

    /** A member registered with the backend stand-in and bound to this device. */
    fun member(password: String = "secret"): Backend.Member {
        // A random name avoids clashes with members from earlier tests in the same Backend.
        val name = "u" + UUID.randomUUID().toString().take(8)
        Backend.answer("/member/reg", mapOf("username" to name, "password" to password, "identify" to DeviceUtils.getIMEI(app)))
        return Backend.members.first { it.username == name }
    }

    /** The member saved as the logged-in account, its time running out in the given seconds. */
    fun login(expiresIn: Long = 0, password: String = "secret"): Account {
        val member = member(password)
        // An expiry in epoch seconds; with 0 the member keeps the backend's own value.
        if (expiresIn != 0L) member.expires = System.currentTimeMillis() / 1000 + expiresIn
        // A JSON round trip turns the backend's account form into the app's Account class.
        val account = GsonComponent.fromJson<Account>(GsonComponent.toJson(member.account()), Account::class.java)
        AccountManager.manager.updateAccount2Local(account)
        return account
    }
}
