/*
 * Holds the numeric code and text message parsed from a server reply.
 */
package com.brilaro.android.model

class BaseCustomResponseBean {
    var code = -1
    var msg: String = ""
}
