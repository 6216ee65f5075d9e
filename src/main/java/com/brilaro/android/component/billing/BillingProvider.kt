package com.brilaro.android.component.billing

/**
 * Exposes the host's BillingManager; VipFragment casts its activity to this type.
 */
interface BillingProvider {
    fun getManager(): BillingManager
}
