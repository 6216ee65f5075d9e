// Stand-in for the VPN device: a Robolectric shadow of VpnService.Builder (loaded by the tests and
// the start) that takes the configuration and hands back one end of a pipe as the interface.
package com.brilaro.android.host

import android.net.VpnService
import android.os.ParcelFileDescriptor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

@Implements(VpnService.Builder::class)
class ShadowVpnBuilder {
    @RealObject
    private lateinit var builder: VpnService.Builder
    val addresses = ArrayList<String>()

    @Implementation
    fun addAddress(address: String, prefixLength: Int): VpnService.Builder = builder.also { addresses += "$address/$prefixLength" }

    @Implementation
    fun addRoute(address: String, prefixLength: Int): VpnService.Builder = builder.also { addresses += "route $address/$prefixLength" }

    @Implementation
    fun establish(): ParcelFileDescriptor? = if (addresses.isEmpty()) null else ParcelFileDescriptor.createPipe()[0]
}
