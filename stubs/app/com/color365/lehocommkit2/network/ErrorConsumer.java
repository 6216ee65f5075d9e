// Stand-in for lehocommkit2's ErrorConsumer: an Rx error consumer that hands on every error as a
// NetworkError.
package com.color365.lehocommkit2.network;

import io.reactivex.functions.Consumer;

public abstract class ErrorConsumer implements Consumer<Throwable> {
    @Override
    public final void accept(Throwable t) {
        accept(t instanceof NetworkError ? (NetworkError) t : new NetworkError(t));
    }

    public abstract void accept(NetworkError error);
}
