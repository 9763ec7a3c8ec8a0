// Stand-in for connectivity_plus's ConnectivityBroadcastReceiver (called through obfuscated
// members): a holds the connectivity source, whose b is the ConnectivityManager, and b is the
// event sink the connection types go to.
package dev.fluttercommunity.plus.connectivity;

import android.net.ConnectivityManager;

import io.flutter.plugin.common.EventChannel;

public class ConnectivityBroadcastReceiver {
    public final Source a;
    public final EventChannel.EventSink b;

    public ConnectivityBroadcastReceiver(ConnectivityManager manager, EventChannel.EventSink sink) {
        this.a = new Source(manager);
        this.b = sink;
    }

    public static final class Source {
        public final ConnectivityManager b;

        Source(ConnectivityManager b) {
            this.b = b;
        }
    }
}
