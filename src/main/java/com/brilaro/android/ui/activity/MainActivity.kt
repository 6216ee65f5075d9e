/*
 * Hosts the main three-tab screen (home, vip, settings), owns the BillingManager handed out
 * through BillingProvider, and resends a saved subscription purchase for server verification.
 * onCreate registers with EventBus and checks permissions. If a permission request is started it
 * returns early, and init runs later from onRequestPermissionsResult once everything is granted.
 * init creates the billing manager, builds the tabs, stores the device id in Constants, calls
 * AccessRuler.quickLogin and then report. TabChangeEvent posts switch the current tab. onDestroy
 * unregisters from EventBus and destroys the billing manager only if init got far enough to create
 * it.
 */
package com.brilaro.android.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.widget.TextView

import com.android.billingclient.api.Purchase
import com.brilaro.android.BillCustomBean
import com.brilaro.android.Constants
import com.brilaro.android.R
import com.brilaro.android.account.AccessRuler
import com.brilaro.android.account.AccountManager
import com.brilaro.android.api.NetCode
import com.brilaro.android.component.PermissionComponent
import com.brilaro.android.component.billing.BillingManager
import com.brilaro.android.component.billing.BillingProvider
import com.brilaro.android.model.TabChangeEvent
import com.brilaro.android.ui.fragment.HomeFragment
import com.brilaro.android.ui.fragment.SettingsFragment
import com.brilaro.android.ui.fragment.VipFragment
import com.brilaro.android.ui.login.LoginActivity
import com.brilaro.android.utils.DateUtils
import com.brilaro.android.utils.MD5Util
import com.color365.lehocommkit2.component.FileManager
import com.color365.lehocommkit2.uikit.dialog.PromptDialog
import com.color365.lehocommkit2.utils.DensityUtils
import com.color365.lehocommkit2.utils.DeviceUtils
import com.color365.lehocommkit2.utils.Pref
import com.color365.lehocommkit2.utils.ToastUtils
import com.google.gson.Gson

import java.io.File
import java.io.FileWriter

import kotlinx.android.synthetic.main.activity_main.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.xutils.common.Callback
import org.xutils.http.RequestParams
import org.xutils.x

class MainActivity : BasicActivity(), BillingProvider {
    companion object {
        /**
         * Request code passed to the permission request and matched again in
         * onRequestPermissionsResult.
         */
        const val REQUEST_PERMISSION = 0x88
    }

    /**
     * Assigned only in init, so getManager called before init would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var mBillingManager: BillingManager

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Registration happens before any early return, so the unregister in onDestroy applies on
        // every path.
        EventBus.getDefault().register(this)
        // True means a permission request was just started; init is then deferred to
        // onRequestPermissionsResult.
        if (PermissionComponent.checkPermissionsAndNeedRequest(this, REQUEST_PERMISSION, *PermissionComponent.PERMISSIONS)) {
            return
        } else if (!AccountManager.manager.isLogin()) {
            finish()
            startActivity(Intent(context, LoginActivity::class.java))
        }
        init()
    }

    // Re-sends a stored subscription purchase to the server for verification
    @Throws(JSONException::class)
    fun report() {
        // The empty default means nothing is saved, so there is no request.
        val subsData = Pref.get().getString(Constants.PrefKeys.REPORT_SUBS_DATA, "")
        if (TextUtils.isEmpty(subsData)) {
            return
        }
        // Rebuilds the purchase from the stored original JSON with an empty signature string;
        // malformed JSON throws JSONException, which the @Throws annotation declares.
        val purchase = Purchase(subsData, "")
        val manager = AccountManager.manager
        // Seconds since the epoch, used both as the "t" parameter and inside the sign.
        val t = "${System.currentTimeMillis() / 1000}"
        // The sign joins device id, package string, purchase JSON, signature, t, token and the
        // version-prefixed suffix in this exact order; the server must rebuild the same string.
        val sign = MD5Util.md5(Constants.AppParams.mIMEI + "com.vpn.android2" + purchase.originalJson +
                purchase.signature + t + manager.token + "1.0SIGN_SALT_PLACEHOLDER")
        val params = RequestParams(NetCode.host() + Constants.RequestUrls.androidOrder)
        params.addBodyParameter("identify", Constants.AppParams.mIMEI)
        params.addBodyParameter("purchase_data", purchase.originalJson)
        params.addBodyParameter("token", manager.token)
        params.addBodyParameter("signature", purchase.signature)
        params.addBodyParameter("t", t)
        params.addBodyParameter("ver", "1.0")
        params.addBodyParameter("sign", sign)
        params.addBodyParameter("plat", "2")
        params.addBodyParameter("pack_name", "com.vpn.android")

        x.http().post(params, object : Callback.CommonCallback<String> {
            override fun onSuccess(result: String) {
                val resultBean = Gson().fromJson(result, BillCustomBean::class.java)
                ToastUtils.shortMessage(this@MainActivity, resultBean.msg)
                // The account and the response data are force-unwrapped; missing "expires" or
                // "is_expired" entries default to 0 before notifyAccountUpdate spreads the new
                // values.
                val account = AccountManager.manager.account
                account!!.expires = resultBean.data!!["expires"] ?: 0L
                account.is_expired = resultBean.data!!["is_expired"]?.toInt() ?: 0
                AccountManager.manager.notifyAccountUpdate(account)
                // FileWriter opens in append mode, so each report adds one timestamped line to
                // log.txt in the temp directory and keeps the earlier lines.
                val file = File(FileManager.get().getTempDirFile(), "/log.txt")
                val writer = FileWriter(file, true)
                writer.write("${DateUtils.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss")}  /gpay/notify. data = $resultBean")
                writer.close()
            }

            override fun onCancelled(cex: Callback.CancelledException) {

            }

            override fun onError(ex: Throwable, isOnCallback: Boolean) {
                ToastUtils.shortMessage(this@MainActivity, ex.localizedMessage ?: getString(R.string.purchaseVerificationFailed))
                val file = File(FileManager.get().getTempDirFile(), "/log.txt")
                val writer = FileWriter(file, true)
                writer.write("${DateUtils.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss")}  /gpay/notify. error = ${ex.localizedMessage}")
                writer.close()
                // The purchase JSON is written back under the same key, so a later report() call
                // sends it again.
                Pref.get().put(Constants.PrefKeys.REPORT_SUBS_DATA, purchase.originalJson)
            }

            override fun onFinished() {

            }
        })

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            REQUEST_PERMISSION -> {
                // All permissions are checked again rather than reading grantResults, so a partial
                // grant still counts as denied.
                if (PermissionComponent.checkPermissions(this, *PermissionComponent.PERMISSIONS)) {
                    init()
                } else {
                    // The dialog offers two ways out: exit closes the activity, and grant asks for
                    // the permissions again.
                    val dialog = PromptDialog(this)
                    dialog.setTitle(R.string.tips)
                    dialog.setContent(getString(R.string.permissionHolder, getString(R.string.app_name)))
                    dialog.getAction1().text = getString(R.string.exit)
                    dialog.setAction1Listener(object : PromptDialog.OnActionClickListener {
                        override fun onActionClick(dialog: PromptDialog?): Boolean {
                            finish()
                            return true
                        }
                    })
                    dialog.getAction2().text = getString(R.string.toGrant)
                    dialog.setAction2Listener(object : PromptDialog.OnActionClickListener {
                        override fun onActionClick(dialog: PromptDialog?): Boolean {
                            // A new request comes back to this same callback, so the prompt
                            // repeats until the user grants everything or exits.
                            PermissionComponent.checkPermissionsAndNeedRequest(this@MainActivity, REQUEST_PERMISSION, *PermissionComponent.PERMISSIONS)
                            return true
                        }
                    })
                    dialog.show()
                }
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun init() {
        // The billing manager is created first so getManager works, and the device id is stored
        // before report(), which puts it in both the identify field and the sign.
        mBillingManager = BillingManager(this)
        initTabs()
        Constants.AppParams.mIMEI = DeviceUtils.getIMEI(this)
        AccessRuler.quickLogin()
        report()
    }

    /**
     * Builds three identical indicator styles: a TextView with a 25dp square icon above its label
     * and 1dp of padding. Tabs are added in the order home (0), vip (1), settings (2), which
     * onMessageEvent relies on.
     */
    private fun initTabs() {
        val drawableWidth = DensityUtils.dp2px(25f)
        val textPadding = DensityUtils.dp2px(1f)
        val size = Rect()
        size.set(0, 0, drawableWidth, drawableWidth)
        // setup must come before any addTab call; the tab fragments are placed in
        // android.R.id.tabcontent.
        mainTabHost.setup(this, supportFragmentManager, android.R.id.tabcontent)
        var icon: Drawable
        var textView = TextView(this)
        textView.gravity = Gravity.CENTER
        textView.setTextColor(getColorStateListById(R.color.tab_text_color))
        textView.compoundDrawablePadding = textPadding
        // From Lollipop on, the drawable is loaded with the activity theme; older versions use the
        // single-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            icon = resources.getDrawable(R.drawable.tab_icon_home, theme)
        } else {
            icon = resources.getDrawable(R.drawable.tab_icon_home)
        }
        icon.bounds = size
        textView.setCompoundDrawables(null, icon, null, null)
        textView.setText(R.string.home)
        mainTabHost.addTab(mainTabHost.newTabSpec("home").setIndicator(textView), HomeFragment::class.java, null)

        textView = TextView(this)
        textView.gravity = Gravity.CENTER
        textView.setTextColor(getColorStateListById(R.color.tab_text_color))
        textView.compoundDrawablePadding = textPadding
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            icon = resources.getDrawable(R.drawable.tab_icon_vip, theme)
        } else {
            icon = resources.getDrawable(R.drawable.tab_icon_vip)
        }
        icon.bounds = size
        textView.setCompoundDrawables(null, icon, null, null)
        textView.setText(R.string.vip)
        mainTabHost.addTab(mainTabHost.newTabSpec("vip").setIndicator(textView), VipFragment::class.java, null)

        textView = TextView(this)
        textView.gravity = Gravity.CENTER
        textView.setTextColor(getColorStateListById(R.color.tab_text_color))
        textView.compoundDrawablePadding = textPadding
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            icon = resources.getDrawable(R.drawable.tab_icon_settings, theme)
        } else {
            icon = resources.getDrawable(R.drawable.tab_icon_settings)
        }
        icon.bounds = size
        textView.setCompoundDrawables(null, icon, null, null)
        textView.setText(R.string.settings)
        mainTabHost.addTab(mainTabHost.newTabSpec("settings").setIndicator(textView), SettingsFragment::class.java, null)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: TabChangeEvent) {
        // Ignores indices outside the three tabs and the tab already shown; e.g. mIndex 1 while
        // tab 0 is current switches to vip.
        if (event.mIndex in 0..2 && event.mIndex != mainTabHost.currentTab) {
            mainTabHost.currentTab = event.mIndex
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // The check is needed because init is skipped while permissions are pending or missing,
        // leaving the field unset.
        if (::mBillingManager.isInitialized) {
            mBillingManager.destroy()
        }
    }

    /**
     * Uses the context method on Android M and later and the deprecated Resources method before
     * it.
     */
    private fun getColorStateListById(colorId: Int): ColorStateList {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getColorStateList(colorId)
        } else {
            @Suppress("DEPRECATION")
            resources.getColorStateList(colorId)
        }
    }

    /**
     * Valid only after init has run, since the field is lateinit.
     */
    override fun getManager(): BillingManager {
        return mBillingManager
    }
}
