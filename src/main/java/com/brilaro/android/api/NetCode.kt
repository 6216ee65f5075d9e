package com.brilaro.android.api

import com.brilaro.android.R
import com.color365.lehocommkit2.utils.ResourcesUtils

object NetCode {

    /**
     * The backend every request goes to: the `api.host` system property, else the api_host string.
     */
    fun host(): String = System.getProperty("api.host") ?: ResourcesUtils.getString(R.string.api_host)

    /**
     * An image url from a path the server gives; an absolute url stays as it is.
     */
    fun jointImage(path: String): String = if (path.contains("://")) path else host() + path
}
