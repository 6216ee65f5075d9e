/*
 * Exercises the home tab, the server list and AndroidVpnService together. Tests log in and launch
 * MainActivity, then drive taps and feed activity results by hand. They build the VPN service from
 * the intent MainActivity started and record every broadcast state. Ordering between the backend's
 * replies, the main looper and the service's worker thread is controlled with waitFor, the Backend
 * lock and looper idling.
 */
package com.brilaro.android

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import com.brilaro.android.host.Backend
import com.brilaro.android.model.ServerItem
import com.brilaro.android.service.AndroidVpnService
import com.brilaro.android.ui.activity.FragmentHostActivity
import com.brilaro.android.ui.activity.MainActivity
import com.brilaro.android.ui.fragment.ServerListFragment
import io.reactivex.plugins.RxJavaPlugins
import kotlinx.android.synthetic.main.activity_main.mainTabHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.net.ServerSocket
import java.time.Duration

class HomeTest : AppTest() {
    /**
     * Home is tab 0, tagged "home".
     */
    private fun home(main: MainActivity) = tab(main, 0, "home")

    /**
     * The list fills as the main looper delivers broadcasts, so read it only through waitFor or
     * after idling.
     */
    private fun recordStates(): List<Int> = ArrayList<Int>().also { states ->
        app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent) {
                states += intent.getIntExtra("extra_state", 0)
            }
        }, IntentFilter(AndroidVpnService.ACTION_STATE_CHANGE))
    }

    /** Logs in, waits for the recommended server and taps connect, the VPN granted. */
    private fun connecting(): MainActivity {
        login(expiresIn = 3600)
        val main = launch(MainActivity::class.java)
        // The location text shows "Local Free" once the backend's recommended server has loaded.
        waitFor("recommended server") { text(home(main), R.id.locationTextView) == "Local Free" }
        click(main, R.id.connectLayout)
        // The VPN consent screen opened for result; replying RESULT_OK stands for the user
        // accepting.
        val consent = shadowOf(main).nextStartedActivityForResult
        shadowOf(main).receiveResult(consent.intent, Activity.RESULT_OK, null)
        return main
    }

    /**
     * Sends a down and an up at the row's centre, so the list's touch handling raises the click as
     * a finger would.
     */
    private fun tap(list: RecyclerView, row: Int) {
        val child = list.getChildAt(row)
        val x = child.left + child.width / 2f
        val y = child.top + child.height / 2f
        val time = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
    }

    @Test
    fun serverListShowsTheServersAndReturnsTheTappedOne() {
        login(expiresIn = 3600)
        val main = launch(MainActivity::class.java)
        click(main, R.id.locationLayout)
        // peek leaves the intent queued, so launchNext can still take it.
        waitFor("server list opened") { shadowOf(main).peekNextStartedActivityForResult() != null }
        val request = shadowOf(main).peekNextStartedActivityForResult()
        val screen = launchNext(main)
        assertEquals(FragmentHostActivity::class.java, screen.javaClass)
        val list = screen.findViewById<RecyclerView>(R.id.serverListView)
        // Waits until the list holds both of the backend's servers.
        waitFor("rows") { list.childCount == 2 }
        assertEquals("Local VIP", text(list.getChildAt(1), R.id.itemNameView))
        // Row 0 is the free server, labelled with the app's free text.
        assertEquals(app.getString(R.string.free), text(list.getChildAt(0), R.id.itemVipLimitView))
        tap(list, 1)
        waitFor("a server returned") { screen.isFinishing }
        val result = shadowOf(screen).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // Hands the list screen's result back to MainActivity, as the system would when the screen
        // finishes.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, result)
        waitFor("chosen server shown") { text(home(main), R.id.locationTextView) == "Local VIP" }
    }

    @Test
    fun leavingTheServerListBeforeItsReplyIsHandledIsQuiet() {
        val errors = ArrayList<Throwable>()
        // Collects errors RxJava could not deliver, which would otherwise be thrown.
        RxJavaPlugins.setErrorHandler { errors += it }
        val intent = Intent(app, FragmentHostActivity::class.java).putExtra(Constants.Extra.DATA, ServerListFragment::class.java.name)
        // While this thread holds the Backend monitor the reply is held back, so the screen is up
        // before any reply.
        val screen = synchronized(Backend) { launch(FragmentHostActivity::class.java, intent) } // the backend answers after this
        val looper = shadowOf(Looper.getMainLooper())
        // Sleeps only while the looper has nothing queued. Once the reply is posted, the remaining
        // rounds return at once.
        repeat(500) { if (looper.isIdle) Thread.sleep(10) } // until the reply waits on the main thread
        // Removes the fragment while its reply is still queued.
        screen.supportFragmentManager.run { beginTransaction().remove(fragments.single()).commitNow() }
        // Now the queued reply runs against a fragment that is gone.
        looper.idle()
        RxJavaPlugins.reset()
        assertEquals(listOf<Throwable>(), errors)
    }

    @Test
    fun leavingTheHomeTabWhileConnectingThenComingBackShowsTheNewState() {
        val states = recordStates()
        val main = connecting()
        tab(main, 1, "vip")
        // the button's re-enabling, the animation and the VPN's states all come while the home tab is away
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // Starts the service with the exact intent MainActivity sent, as start id 1.
        Robolectric.buildService(AndroidVpnService::class.java, shadowOf(main).nextStartedService).create().startCommand(0, 1)
        // Only connecting then connected, with no extra states, while home was away.
        waitFor("connected, saw $states") { states == listOf(1, 2) }
        val home = home(main)
        waitFor("connected shown") { text(home, R.id.connectStatusView) == app.getString(R.string.vpn_status_connected) }
        // After connecting, the connect button must be usable again.
        assertTrue(home.findViewById<View>(R.id.connectLayout).isEnabled)
    }

    @Test
    fun connectThenDisconnectShowsEveryState() {
        val states = recordStates()
        val main = connecting()
        // The status shows connecting as soon as consent is given, before the service runs.
        assertEquals(app.getString(R.string.vpn_status_connecting), text(home(main), R.id.connectStatusView))
        val service = Robolectric.buildService(AndroidVpnService::class.java, shadowOf(main).nextStartedService).create()
        service.startCommand(0, 1)
        waitFor("connected") { text(home(main), R.id.connectStatusView) == app.getString(R.string.vpn_status_connected) }
        tab(main, 1, "vip")
        assertEquals("Local Free", text(home(main), R.id.locationTextView))
        assertEquals(app.getString(R.string.vpn_status_connected), text(home(main), R.id.connectStatusView))
        click(main, R.id.connectLayout)
        // The second tap's intent goes to the same service instance as start id 2.
        service.withIntent(shadowOf(main).nextStartedService).startCommand(0, 2)
        waitFor("disconnected") { text(home(main), R.id.connectStatusView) == app.getString(R.string.vpn_status_disconnected) }
        // the second 2 answers the home tab's ask for the state when it comes back
        assertEquals(listOf(1, 2, 2, 3, 4), states)
    }

    @Test
    fun expiredAccountGetsTheTipAndTheVipTab() {
        // login() without expiresIn leaves the backend's expiry, which this test treats as used
        // up.
        login()
        val main = launch(MainActivity::class.java)
        waitFor("recommended server") { text(home(main), R.id.locationTextView) == "Local Free" }
        click(main, R.id.connectLayout)
        waitToast(app.getString(R.string.noTrialTimeTip))
        assertEquals("vip", main.mainTabHost.currentTabTag)
        // No VPN service intent was sent for the expired account.
        assertEquals(null, shadowOf(main).nextStartedService)
    }

    @Test
    fun unreachableServerEndsDisconnected() {
        // Binds a free port and closes it at once, so a connect to it is expected to be refused.
        val closedPort = ServerSocket(0).use { it.localPort }
        val server = ServerItem().apply { name = "gone"; ip = "127.0.0.1"; port = closedPort }
        val states = recordStates()
        // The literal extra keys that the service's comment documents.
        val intent = Intent(app, AndroidVpnService::class.java).putExtra("extra_data", true).putExtra("extra_content", server)
        Robolectric.buildService(AndroidVpnService::class.java, intent).create().startCommand(0, 1)
        // The failed connect gives 1 then 4, never 2.
        waitFor("state 4, saw $states") { states == listOf(1, 4) }
    }
}
