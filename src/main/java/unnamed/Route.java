/*
 * Holds the address, proxy and resolved socket address used for one connection attempt, with
 * equality and hashing defined over all three values.
 */
package unnamed;

import java.net.InetSocketAddress;
import java.net.Proxy;

public final class Route {
    public final Address address;

    public final Proxy proxy;

    public final InetSocketAddress socketAddress;

    public Route(Address address, Proxy proxy, InetSocketAddress socketAddress) {
        this.address = address;
        this.proxy = proxy;
        this.socketAddress = socketAddress;
    }

    @Override
    public final boolean equals(Object other) {
        if (other instanceof Route) {
            Route that = (Route) other;
            return that.address.equals(address)
                    && that.proxy.equals(proxy)
                    && ChatUtilsKt.areEqual(that.socketAddress, socketAddress);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int result = 17;
        // Combines the three fields with the usual 17/31 scheme; the socket address is hashed
        // directly, so it must not be null here.
        result = 31 * result + address.hashCode();
        result = 31 * result + proxy.hashCode();
        result = 31 * result + socketAddress.hashCode();
        return result;
    }

    @Override
    public final String toString() {
        // Prints only the socket address, not the proxy or address.
        return "Route{" + socketAddress + "}";
    }
}
