/*
 * Shows the home tab: the signed-in account's name and expiry, the chosen server, and a connect
 * button that starts or stops AndroidVpnService. Taps go through connect(), which picks
 * disconnect, a server-choice prompt, or the chain toConnect → prepareVpnConnect → realDoConnect →
 * startVpnService. The VPN state arrives by broadcast in mReceiver and is stored in mState, which
 * both repaints the button and decides what the next tap does. A Handler loop repeats a spin
 * animation on the button while connecting, and a server list request fills in a default server
 * when none is chosen.
 */
package com.brilaro.android.ui.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.VpnService
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.brilaro.android.Constants
import com.brilaro.android.R
import com.brilaro.android.account.AccessRuler
import com.brilaro.android.account.AccountManager
import com.brilaro.android.api.NetCode
import com.brilaro.android.api.RxApi
import com.brilaro.android.model.ServerItem
import com.brilaro.android.model.TabChangeEvent
import com.brilaro.android.model.account.Account
import com.brilaro.android.model.account.AccountEvent
import com.brilaro.android.service.AndroidVpnService
import com.brilaro.android.socks.core.AppProxyManager
import com.brilaro.android.ui.activity.UserInfoActivity
import com.brilaro.android.utils.DateUtils
import com.brilaro.android.utils.LogUtils
import com.brilaro.android.utils.MD5Util
import com.color365.clickeffect.CEFrameLayout
import com.color365.clickeffect.CEImageButton
import com.color365.clickeffect.CEImageView
import com.color365.lehocommkit2.network.Params
import com.color365.lehocommkit2.utils.ToastUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.reflect.TypeToken
import io.reactivex.android.schedulers.AndroidSchedulers

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeFragment : BasicFragment() {
    companion object {
        /**
         * MSG_ANIMATION is the only message mHandler acts on; the two request codes tell the
         * server picker's result apart from the VPN permission result in onActivityResult.
         */
        const val MSG_ANIMATION = 0x99
        const val REQUEST_CODE_SERVERS = 0x9a
        const val REQUEST_CODE_PREPARE_VPN = 0x9b
    }

    override fun getContentLayoutResourceId(): Int = R.layout.fragment_home

    override fun onCreateTitleBar(inflater: LayoutInflater?, container: ViewGroup?) {
    }

    /**
     * Each MSG_ANIMATION runs one more spin, and startAnimation queues the next message, so the
     * loop goes on until stopAnimation removes the pending message.
     */
    private val mHandler = Handler(Handler.Callback { msg ->
        when (msg?.what) {
            MSG_ANIMATION -> startAnimation()
        }
        true
    })
    private var mServerItem: ServerItem? = null
    private var mAnimator: ViewPropertyAnimator? = null
    /**
     * Blocks overlapping recommendServer requests; it is cleared on both success and error, so a
     * failed request can be retried.
     */
    private var isServerRecommending: Boolean = false
    /**
     * Last VPN state applied to the screen: 0 before any state is received, then 1 connecting, 2
     * connected, 3 stopping, 4 disconnected, matching the branches in onVpnStateChanged.
     */
    private var mState = 0

    private val mReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.run {
                // Missing extras read as 0, and a 0 state matches no branch in onVpnStateChanged.
                val sessionId = getIntExtra(Constants.Extra.ID, 0)
                val state = getIntExtra(Constants.Extra.STATE, 0)
                onVpnStateChanged(sessionId, state)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The receiver and the EventBus subscription last from onCreate to onDestroy, longer than
        // the view does, which is why their handlers check view before touching widgets.
        activity?.registerReceiver(mReceiver, IntentFilter(AndroidVpnService.ACTION_STATE_CHANGE))
        EventBus.getDefault().register(this)
    }

    override fun onViewCreated(view: View?, isPrepared: Boolean, savedInstanceState: Bundle?) {
        super.onViewCreated(view, isPrepared, savedInstanceState)

        this.view!!.run {
            findViewById<CEImageButton>(R.id.menuMineView)?.setOnClickListener(this@HomeFragment)
            findViewById<LinearLayout>(R.id.locationLayout)?.setOnClickListener(this@HomeFragment)
            findViewById<CEFrameLayout>(R.id.connectLayout)?.setOnClickListener(this@HomeFragment)
            findViewById<CEImageView>(R.id.connectImageView)?.setOnClickListener(this@HomeFragment)
            findViewById<Button>(R.id.to_vip_button)?.setOnClickListener(this@HomeFragment)
        }
        // The account is expected to exist here; initAccountInfo also asks for a default server
        // when the user is logged in and none is chosen.
        val account = AccountManager.manager.account!!
        initAccountInfo(account)
        // the spin stopped when the tab went away; it goes on while the VPN is still connecting
        if (mState == 1) startAnimation()
    }

    override fun onResume() {
        super.onResume()
        AccessRuler.quickLogin()
        activity?.run {
            // Asks the VPN service for its current state, so a state missed while the view was
            // gone can be shown again.
            sendBroadcast(Intent(AndroidVpnService.ACTION_ASK_STATE))
        }
    }

    private fun initAccountInfo(account: Account? = null) {
        // A null argument, as from an AccountEvent without an account, falls back to the account
        // held by AccountManager.
        val account = account ?: AccountManager.manager.account!!
        view!!.findViewById<TextView>(R.id.userNameView)
                .apply {
                    text = account.getMaskName()
                }
        // expires is in seconds and is multiplied by 1000 for the formatter; an expired account,
        // or expires of 0, shows the unknown text instead.
        if (!account.isExpired() && account.expires > 0) {
            val formatTime = DateUtils.format(account.expires * 1000, "yyyy-MM-dd HH:mm")
            view!!.findViewById<TextView>(R.id.expiredView)
                    .apply { text = getString(R.string.expired_time_holder, formatTime) }
        } else {
            val unknown = this.getString(R.string.unknown)
            view!!.findViewById<TextView>(R.id.expiredView)
                    .apply { text = getString(R.string.expired_time_holder, unknown) }
        }
        if (account.isLogin() && mServerItem == null) {
            recommendServer()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.menuMineView -> {
                startActivity(Intent(context, UserInfoActivity::class.java))
            }
            R.id.locationLayout -> {
                // The picker returns its choice to onActivityResult under REQUEST_CODE_SERVERS.
                AccessRuler.rule(context, Runnable { startFragmentForResult(REQUEST_CODE_SERVERS, ServerListFragment::class.java) })
            }
            R.id.connectLayout -> {
                // Each tap toggles between connecting and disconnecting, so the clicked view is
                // disabled for 1000 ms to swallow a second tap.
                view!!.findViewById<CEFrameLayout>(R.id.connectLayout)?.isEnabled = false
                connect()
                view!!.findViewById<CEFrameLayout>(R.id.connectLayout)?.postDelayed(object : Runnable {
                    override fun run() {
                        v?.isEnabled = true
                    }
                }, 1000)
            }
            R.id.connectImageView -> {
                view!!.findViewById<CEImageView>(R.id.connectImageView)?.isEnabled = false
                connect()
                view!!.findViewById<CEImageView>(R.id.connectImageView)?.postDelayed(object : Runnable {
                    override fun run() {
                        v?.isEnabled = true
                    }
                }, 1000)
            }
            R.id.to_vip_button -> {
                // Tab 1 is also where toConnect sends users whose account has expired.
                EventBus.getDefault().post(TabChangeEvent(1))
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_SERVERS && resultCode == Activity.RESULT_OK && data != null) {
            val serverItem = data.getParcelableExtra<ServerItem>(Constants.Extra.DATA)
            // With no current server the comparison uses -1, so any picked id other than -1 is
            // applied; picking the current server again does nothing.
            if (serverItem.id != (mServerItem?.id ?: -1)) {
                changeLocation(serverItem, true)
            }

        } else if (requestCode == REQUEST_CODE_PREPARE_VPN && resultCode == Activity.RESULT_OK) {
            // The user accepted the system VPN permission dialog opened by prepareVpnConnect.
            realDoConnect()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAccountUpdate(e: AccountEvent?) {
        initAccountInfo(e?.account)
    }

    @SuppressLint("CheckResult")
    private fun changeLocation(serverItem: ServerItem? = null, userOperate: Boolean = false) {
        // switching servers while connected drops the current connection
        if (mServerItem != null && mState == 2) {
            disConnect()
        }
        mServerItem = serverItem
        // A null server clears the selection but leaves the old icon and name on screen.
        if (mServerItem == null) return
        view!!.findViewById<SimpleDraweeView>(R.id.locationIconView)?.run {
            setImageURI(NetCode.jointImage(mServerItem!!.icon))
        }
        view!!.findViewById<TextView>(R.id.locationTextView)?.run {
            text = mServerItem!!.name
        }
    }

    override fun onDestroyView() {
        stopAnimation()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        activity?.unregisterReceiver(mReceiver)
    }

    fun onVpnStateChanged(sessionId: Int, state: Int) {
        // a state that comes while the tab is away is asked for again in onResume
        if (state == mState || view == null) return
        // Stored before the branches, so the next tap in connect() sees the new state even for
        // values with no branch.
        mState = state
        when (state) {
            // connecting
            1 -> {
                view!!.findViewById<TextView>(R.id.connectStatusView)?.setText(R.string.vpn_status_connecting)
                view!!.findViewById<CEFrameLayout>(R.id.connectLayout)?.setBackgroundResource(R.mipmap.vpn_not_connect_bg)
                view!!.findViewById<CEImageView>(R.id.connectImageView)?.setImageResource(R.mipmap.vpn_not_connect_icon)
            }
            // connected
            2 -> {
                // Only connected and disconnected stop the spin; connecting and stopping leave a
                // running spin going.
                stopAnimation()
                view!!.findViewById<TextView>(R.id.connectStatusView)?.setText(R.string.vpn_status_connected)
                view!!.findViewById<CEFrameLayout>(R.id.connectLayout)?.setBackgroundResource(R.mipmap.vpn_connected_bg)
                view!!.findViewById<CEImageView>(R.id.connectImageView)?.setImageResource(R.mipmap.vpn_connected_icon)
            }
            // stopping
            3 -> {
                view!!.findViewById<TextView>(R.id.connectStatusView)?.setText(R.string.vpn_status_stopping)
                view!!.findViewById<CEFrameLayout>(R.id.connectLayout)?.setBackgroundResource(R.mipmap.vpn_connected_bg)
                view!!.findViewById<CEImageView>(R.id.connectImageView)?.setImageResource(R.mipmap.vpn_connected_icon)
            }
            // disconnected
            4 -> {
                stopAnimation()
                view!!.findViewById<TextView>(R.id.connectStatusView)?.setText(R.string.vpn_status_disconnected)
                view!!.findViewById<CEFrameLayout>(R.id.connectLayout)?.setBackgroundResource(R.mipmap.vpn_not_connect_bg)
                view!!.findViewById<CEImageView>(R.id.connectImageView)?.setImageResource(R.mipmap.vpn_not_connect_icon)
            }
        }
    }

    private fun connect() {
        // For example, mState 2 disconnects, mState 1 stops the spin and disconnects, and 0, 3 or
        // 4 try to connect, first checking that a server is chosen.
        when (mState) {
            1 -> {
                stopAnimation()
                disConnect()
            }
            2 -> disConnect()
            else -> {
                if (this.mServerItem == null) {
                    ToastUtils.shortMessage(context, R.string.chooseServerFirst)
                } else {
                    toConnect()
                }
            }
        }
    }

    private fun toConnect() {
        val account = AccountManager.manager.account!!
        // An expired account gets a toast and is sent to tab 1 instead of connecting.
        if (account.isExpired()) {
            LogUtils.d("######.", "VIP Expired");
            ToastUtils.shortMessage(context, R.string.noTrialTimeTip)
            EventBus.getDefault().post(TabChangeEvent(1))
        } else {
            LogUtils.d("######.", "VIP Period");
            prepareVpnConnect()
        }
    }

    private fun prepareVpnConnect() {
        // prepare returns an Intent when the user still has to grant VPN permission and null when
        // it is already granted.
        val prepare = VpnService.prepare(context)
        if (prepare != null) {
            LogUtils.d("######.", "prepare result is not null");
            startActivityForResult(prepare, REQUEST_CODE_PREPARE_VPN)
        } else {
            LogUtils.d("######.", "prepareVpnConnect. result is null");
            realDoConnect()
        }
    }

    @SuppressLint("CheckResult")
    private fun realDoConnect() {
        LogUtils.d("######.", "realDoConnect");
        // Only the label changes here, not mState, so the service's later state 1 broadcast still
        // passes the duplicate check in onVpnStateChanged.
        view!!.findViewById<TextView>(R.id.connectStatusView).setText(R.string.vpn_status_connecting)
        startAnimation()
        startVpnService()
    }

    private fun startVpnService() {
        val context = context!!
        AppProxyManager(context.applicationContext)

        val intent = Intent(context, AndroidVpnService::class.java)
        // DATA true asks the service to start, with the chosen server under CONTENT; disConnect
        // sends DATA false.
        intent.putExtra(Constants.Extra.DATA, true)
        intent.putExtra(Constants.Extra.CONTENT, mServerItem)
        activity!!.startService(intent)
    }

    private fun disConnect() {
        val intent = Intent(context, AndroidVpnService::class.java)
        intent.putExtra(Constants.Extra.DATA, false)
        activity!!.startService(intent)
    }

    private fun startAnimation() {
        // One spin is a 1500 ms turn about the Y axis, and its end action resets the angle to 0 so
        // the next 360° turn starts from the same place.
        mAnimator = view!!.findViewById<CEImageView>(R.id.connectImageView)
                ?.animate()
                ?.rotationY(360f)
                ?.setDuration(1500)
                ?.withEndAction(object : Runnable {
                    override fun run() {
                        view!!.findViewById<CEImageView>(R.id.connectImageView)?.run { setRotationY(0f) }
                    }
                })
                ?.setInterpolator(AccelerateDecelerateInterpolator())
        mAnimator?.start()
        // The next spin is queued 2000 ms after this one starts, which leaves about a 500 ms pause
        // between turns.
        mHandler.sendEmptyMessageDelayed(MSG_ANIMATION, 2000)
    }

    private fun stopAnimation() {
        // Removing the queued message comes first, so no new spin starts after the cancel; the
        // rotation is reset because cancel leaves the view at whatever angle it had reached.
        mHandler.removeMessages(MSG_ANIMATION)
        mAnimator?.cancel()
        view!!.findViewById<CEImageView>(R.id.connectImageView)?.run { rotationY = 0F }
    }

    @SuppressLint("CheckResult")
    private fun recommendServer() {
        if (isServerRecommending) return
        isServerRecommending = true
        // t is the time in whole seconds, and sign is an MD5 of the device identifier, a fixed
        // package string, t and a further constant, so every request carries a fresh signature.
        val t = (System.currentTimeMillis() / 1000).toString()
        val params = Params.create()
                .add("identify", Constants.AppParams.mIMEI)
                .add("t", t)
                .add("sign", MD5Util.md5(Constants.AppParams.mIMEI + "com.vpn.android" + t + "YOUR_APP_SECRET"))
        RxApi.request(Constants.RequestUrls.serverList, params, object : TypeToken<List<ServerItem>>() {})
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ list ->
                    isServerRecommending = false
                    // Only the first server is taken, and only if the user has not picked one
                    // meanwhile and the view still exists; an empty list passes null and changes
                    // nothing on screen.
                    if (mServerItem == null && view != null) changeLocation(list.firstOrNull())
                }, {
                    isServerRecommending = false
                })
    }
}
