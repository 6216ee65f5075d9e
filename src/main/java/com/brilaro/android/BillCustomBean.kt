/*
 * Mutable holder for a result code, message and string-to-Long map.
 */
package com.brilaro.android

import com.google.gson.internal.LinkedTreeMap

class BillCustomBean {
    var code: Int = -1
    var msg: String = ""
    var data: LinkedTreeMap<String, Long>? = null
}
