/*
 * Robolectric tests of the VIP tab and of purchase reporting, where the store cannot verify any
 * purchase. The first test waits for two products, checks the tab's texts, taps the first product
 * and expects a not-paid toast. The second stores a purchase before MainActivity starts and
 * expects it reported at launch. It then makes a purchase through the activity's manager, which is
 * reported too and replaces the stored one. In each test the account's expiry must stay as it was.
 */
package com.brilaro.android

import android.widget.Button
import android.widget.LinearLayout
import com.android.billingclient.api.Purchase
import com.brilaro.android.account.AccountManager
import com.brilaro.android.ui.activity.MainActivity
import com.color365.lehocommkit2.utils.Pref
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class VipTest : AppTest() {
    /**
     * The toast shown when a reported purchase cannot be verified with the store.
     */
    private val unpaid = "Unpaid: the purchase could not be verified with the store"

    @Test
    fun vipTabListsTheProductsAndATapEndsUnpaid() {
        // 600 seconds ahead; kept to prove that an unpaid tap leaves the expiry unchanged.
        val expires = login(expiresIn = 600).expires
        val vip = tab(launch(MainActivity::class.java), 1, "vip")
        val products = vip.findViewById<LinearLayout>(R.id.vipProductsLayout)
        waitFor("products") { products.childCount == 2 }
        assertEquals("VIP 1 year", (products.getChildAt(1) as Button).text)
        assertEquals("Unlimited servers with VIP", text(vip, R.id.vipPromotionView))
        assertEquals("Billed through the store.", text(vip, R.id.vipDescribeView))
        assertEquals("Privacy: no traffic is logged.", text(vip, R.id.vipPrivacyView))
        assertEquals("Subscriptions renew until cancelled.", text(vip, R.id.vipAgreementView))
        products.getChildAt(0).performClick()
        // The message names the last toast, so a timeout shows what appeared instead; only the
        // prefix is matched because the store's answer follows it.
        waitFor("unpaid toast, last was ${toast()}") { toast()?.startsWith("Not paid: the store answered") == true }
        assertEquals(expires, AccountManager.manager.account!!.expires)
    }

    @Test
    fun purchasesAreStoredAndReportedAtStartAndWhenMade() {
        val expires = login(expiresIn = 600).expires
        val stored = """{"orderId":"GPA.1","productId":"vip_month","purchaseToken":"t1"}"""
        // Stored before launch so that start-up finds a purchase to report.
        Pref.get().put(Constants.PrefKeys.REPORT_SUBS_DATA, stored)
        val main = launch(MainActivity::class.java)
        waitToast(unpaid)
        // Clears the first toast so that it cannot satisfy the second wait.
        ShadowToast.reset()
        val made = """{"orderId":"GPA.2","productId":"vip_year","purchaseToken":"t2"}"""
        // The purchase is built from its JSON and an empty signature.
        main.getManager().onPurchase(Purchase(made, ""))
        waitToast(unpaid)
        // The new purchase's JSON replaces the stored one under the same key.
        assertEquals(made, Pref.get().getString(Constants.PrefKeys.REPORT_SUBS_DATA, ""))
        assertEquals(expires, AccountManager.manager.account!!.expires)
    }
}
