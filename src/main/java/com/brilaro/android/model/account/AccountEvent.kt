package com.brilaro.android.model.account

/**
 * Immutable carrier of an Account, which may be null.
 */
class AccountEvent(val account: Account?)
