/*
 * Shows a loading view, then requests the subscription config with a device id, a seconds
 * timestamp and an MD5 signature. On the main thread it fills the promotion and legal texts and
 * adds one button per product. A tap on a product hands its id to the host activity's
 * BillingManager. Any request or parse failure turns the empty view into its non-loading state.
 */
package com.brilaro.android.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.brilaro.android.Constants
import com.brilaro.android.R
import com.brilaro.android.api.BaseResponse
import com.brilaro.android.api.RxApi
import com.brilaro.android.component.billing.BillingProvider
import com.brilaro.android.model.ProductConfig
import com.brilaro.android.utils.MD5Util
import com.color365.lehocommkit2.network.Params
import com.google.gson.reflect.TypeToken
import com.qmuiteam.qmui.widget.QMUIEmptyView
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * The subscription tab: the products and texts of /server/config; a tap on a product buys it.
 */
class VipFragment : BasicFragment() {

    override fun getContentLayoutResourceId(): Int = R.layout.fragment_vip

    override fun onViewCreated(view: View?, isPrepared: Boolean, savedInstanceState: Bundle?) {
        super.onViewCreated(view, isPrepared, savedInstanceState)
        // Runs each time the view is created, so a reused view is refreshed as well.
        loadConfig()
    }

    @SuppressLint("CheckResult")
    private fun loadConfig() {
        view!!.findViewById<QMUIEmptyView>(R.id.vipEmptyView).show(true)
        // Seconds since the epoch: 1700000000123 ms becomes "1700000000". The same t is sent and
        // signed.
        val t = (System.currentTimeMillis() / 1000).toString()
        // The sign is the MD5 of identify, the fixed package text, t and the fixed key text,
        // joined in that order, so changing any part or the order changes the sign.
        val params = Params.create()
                .add("identify", Constants.AppParams.mIMEI)
                .add("t", t)
                .add("sign", MD5Util.md5(Constants.AppParams.mIMEI + "com.vpn.android" + t + "YOUR_APP_SECRET"))
        // A reply whose data is null fails with an exception at the map, which reaches the error
        // branch below.
        RxApi.request(Constants.RequestUrls.serverConfig, params, object : TypeToken<BaseResponse<ProductConfig>>() {})
                .map { it.data!! }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ config ->
                    view?.run {
                        findViewById<QMUIEmptyView>(R.id.vipEmptyView).hide()
                        findViewById<TextView>(R.id.vipPromotionView).text = config.promotion
                        findViewById<TextView>(R.id.vipDescribeView).text = config.subscription_describe
                        findViewById<TextView>(R.id.vipPrivacyView).text = config.privacy_statement
                        findViewById<TextView>(R.id.vipAgreementView).text = config.user_agreement
                        val products = findViewById<LinearLayout>(R.id.vipProductsLayout)
                        // Clears earlier buttons, so reloading does not show each product twice.
                        products.removeAllViews()
                        config.product_id_list?.forEach { product ->
                            products.addView(Button(context).apply {
                                // A product with no title is labelled with its product_id.
                                text = product["title"] ?: product["product_id"]
                                // The host activity must implement BillingProvider, or the cast
                                // throws on the tap.
                                setOnClickListener { (activity as BillingProvider).getManager().buy(product["product_id"]!!) }
                            })
                        }
                    }
                }, {
                    view?.findViewById<QMUIEmptyView>(R.id.vipEmptyView)?.show(false)
                })
    }
}
