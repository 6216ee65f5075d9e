// Stand-in for lehocommkit2's NetworkError: a failed request or an unreadable reply.
package com.color365.lehocommkit2.network;

public class NetworkError extends Exception {
    public NetworkError(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
