/*
 * Runs the VPN session. Each connect closes the old tunnel, bumps a session counter and builds the
 * new tunnel and PacketEngine on a new thread. A thread whose session is no longer current sends
 * no state. connect, disconnect and the storing of a new tunnel share this object's lock. The
 * latest state is kept for answers to ACTION_ASK_STATE.
 */
package com.brilaro.android.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.VpnService
import android.os.ParcelFileDescriptor
import com.brilaro.android.Constants
import com.brilaro.android.model.ServerItem
import com.brilaro.android.socks.core.PacketEngine
import com.brilaro.android.utils.LogUtils
import java.io.IOException

/**
 * The VPN: "extra_data" true connects to the ServerItem in "extra_content", false disconnects.
 * Each change is broadcast as ACTION_STATE_CHANGE with the session id and the state
 * (1 connecting, 2 connected, 3 stopping, 4 disconnected); ACTION_ASK_STATE is answered the same way.
 */
class AndroidVpnService : VpnService() {
    companion object {
        const val ACTION_STATE_CHANGE = "com.brilaro.android.ACTION_STATE_CHANGE"
        const val ACTION_ASK_STATE = "com.brilaro.android.ACTION_ASK_STATE"
    }

    /**
     * Incremented only by connect; disconnect leaves it unchanged.
     */
    private var sessionId = 0
    /**
     * Written from the connect thread and read by the receiver on the main thread.
     */
    @Volatile
    private var state = 4
    private var vpnInterface: ParcelFileDescriptor? = null
    private var engine: PacketEngine? = null

    private val askReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) = broadcast(state)
    }

    override fun onCreate() {
        super.onCreate()
        registerReceiver(askReceiver, IntentFilter(ACTION_ASK_STATE))
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val server = intent?.getParcelableExtra<ServerItem>(Constants.Extra.CONTENT)
        // Any start without a true "extra_data" and a ServerItem is treated as a disconnect.
        if (intent?.getBooleanExtra(Constants.Extra.DATA, false) == true && server != null) {
            connect(server)
        } else {
            disconnect()
        }
        // The system does not restart the service with a null intent after killing it.
        return START_NOT_STICKY
    }

    @Synchronized
    private fun connect(server: ServerItem) {
        close()
        sessionId++
        broadcast(1)
        val session = sessionId
        Thread {
            var tun: ParcelFileDescriptor? = null
            try {
                // establish returns null when the app has not been granted VPN permission, and
                // this turns that case into the failure path with state 4.
                tun = Builder().setSession(server.name).addAddress("10.8.0.2", 32).addRoute("0.0.0.0", 0)
                        .establish() ?: throw IOException("the VPN interface was not granted")
                // connects outside the lock, so a disconnect on the main thread never waits for it
                val started = PacketEngine(tun, server.ip, server.port)
                // Uses the same lock as connect and disconnect, so a stop cannot run between these
                // two assignments.
                synchronized(this) {
                    vpnInterface = tun
                    engine = started
                }
                // Example: connect A starts session 1 and connect B starts session 2. When A's
                // thread ends it sees 1 against 2 and broadcasts nothing.
                if (session == sessionId) broadcast(2)
            } catch (e: Exception) {
                LogUtils.i("vpn", "connect failed: $e")
                tun?.close()
                if (session == sessionId) broadcast(4)
            }
        }.start()
    }

    @Synchronized
    private fun disconnect() {
        // States 3 and 4 are sent even when nothing was connected.
        broadcast(3)
        close()
        broadcast(4)
    }

    private fun close() {
        engine?.close()
        engine = null
        vpnInterface?.close()
        vpnInterface = null
    }

    private fun broadcast(newState: Int) {
        // The state is saved before sending, so an ask that arrives later gets this value.
        state = newState
        sendBroadcast(Intent(ACTION_STATE_CHANGE).putExtra(Constants.Extra.ID, sessionId).putExtra(Constants.Extra.STATE, newState))
    }

    override fun onDestroy() {
        unregisterReceiver(askReceiver)
        close()
        super.onDestroy()
    }
}
