/*
 * Immutable snapshot that ties an Android Network to its NetworkEndpoint and records whether that
 * network is blocked.
 */
package app.torrent2;

import android.net.Network;

import app.cache3.NetworkEndpoint;

public final class NetworkState {
    public final Network network;
    public final NetworkEndpoint endpoint;
    public final boolean blocked;

    public NetworkState(Network network, NetworkEndpoint endpoint, boolean blocked) {
        this.network = network;
        this.endpoint = endpoint;
        this.blocked = blocked;
    }
}
