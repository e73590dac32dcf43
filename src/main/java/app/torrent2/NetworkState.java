/*
 * Immutable snapshot that ties an Android Network to its NetworkEndpoint and records whether that
 * network is metered.
 */
package app.torrent2;

import android.net.Network;

import app.cache3.NetworkEndpoint;

public final class NetworkState {
    public final Network network;
    public final NetworkEndpoint endpoint;
    public final boolean metered;

    public NetworkState(Network network, NetworkEndpoint endpoint, boolean metered) {
        this.network = network;
        this.endpoint = endpoint;
        this.metered = metered;
    }
}
