/*
 * Carries product settings from the server, where each product entry stays a plain string-keyed
 * map instead of a typed object.
 */
package com.brilaro.android.model

import com.google.gson.internal.LinkedTreeMap

class ProductConfig {
    var product_id_list: List<LinkedTreeMap<String, String>>? = null
    var privacy_statement: String = ""
    var user_agreement: String = ""
    var promotion: String = ""
    var subscription_describe: String = ""
}
