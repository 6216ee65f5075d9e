// Stand-in for the packet engine that would move the VPN interface's packets through the server:
// no served package does that, and it would outgrow all its callers. It opens a TCP connection to
// the server's ip:port and holds it, with the interface, until closed; a failed connection throws.
package com.brilaro.android.socks.core

import android.os.ParcelFileDescriptor
import java.io.Closeable
import java.net.InetSocketAddress
import java.net.Socket

class PacketEngine(private val vpnInterface: ParcelFileDescriptor, ip: String, port: Int) : Closeable {
    private val socket = Socket()

    init {
        socket.connect(InetSocketAddress(ip, port), 5000)
    }

    override fun close() {
        socket.close()
    }
}
