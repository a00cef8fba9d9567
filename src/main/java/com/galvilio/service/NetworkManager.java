package com.galvilio.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;

import com.galvilio.network.ConnectivityHelper;
import com.galvilio.service.hipri.HiPriMaintainer;
import com.galvilio.service.internal.RouteManager;
import com.galvilio.service.types.InterfaceType;

import java.net.InetAddress;
import java.net.Socket;

/**
 * Contains network management functions.
 */
public class NetworkManager extends ConnectivityHelper {
  private static final String TAG = NetworkManager.class.getName();

  private final HiPriMaintainer hiPriMaintainer;
  private final RouteManager routeManager;

  public NetworkManager(final Context ctx) {
    super((ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE));

    hiPriMaintainer = new HiPriMaintainer(ctx);

    routeManager = new RouteManager(this);
  }

  public HiPriMaintainer getHiPriMaintainer() {
    return hiPriMaintainer;
  }

  /**
   * Prepares a socket to use a particular network.
   * On Lollipop+ it binds the socket to the network, and on older versions of Android it sets a route.
   * @param socket The socket to bind. Can be null, but it would do nothing in that case.
   * @param network Network to use on the socket.
   * @param host Address to set a route to. This is only used before Lollipop. Can be null.
   * @return true if socket was correctly bound / route set.
   */
  public boolean bindSocketOrSetRoute(final Socket socket, final InterfaceType network, final InetAddress host) {
    // API 21 is Lollipop; below it sockets cannot be bound to a network, so a host route is used
    // and the socket is ignored.
    if (Build.VERSION.SDK_INT < 21) {
      // On old Android version we will set a route
      if (host == null) {
        // Without a host no route can be set, so this reports failure.
        return false;
      }

      // One retry keeps this call short, unlike the twenty retries of the two-argument overload.
      final int MAX_RETRIES = 1;

      boolean retval = false;

      try {
        retval = this.setRouteToHostButTryHarder(host, network, MAX_RETRIES);
      } catch (InterruptedException e) {
        retval = false;
      }

      return retval;
    }

    // On Lollipop+, we will bind the socket to the network
    return bindSocket(socket, network);
  }

  /**
   * @see #setRouteToHostButTryHarder(InetAddress, InterfaceType, int)
   */
  public boolean setRouteToHostButTryHarder(final InetAddress addr, final InterfaceType network)
    throws InterruptedException, IllegalArgumentException {

    // routeManager is final and set in the constructor; this guard only returns false.
    if (routeManager == null) {
      return false;
    }

    final int MAX_RETRIES = 20;

    // The address is passed both as an int and as text; inetAddressToInt may reject non-IPv4
    // addresses with IllegalArgumentException.
    return routeManager.setRouteToHostButTryHarder(RouteManager.inetAddressToInt(addr), addr.getHostAddress(),
      network, MAX_RETRIES);
  }

  /**
   * @see #setRouteToHostButTryHarder(InetAddress, InterfaceType)
   *
   * @param maxRetries The number of retries to do in case we are unable to set the route.
   */
  public boolean setRouteToHostButTryHarder(final InetAddress addr, final InterfaceType network, final int maxRetries)
    throws InterruptedException, IllegalArgumentException {

    if (routeManager == null) {
      return false;
    }

    return routeManager.setRouteToHostButTryHarder(RouteManager.inetAddressToInt(addr), addr.getHostAddress(),
      network, maxRetries);
  }

  /**
   * Sets a route to a host directly for given interface type.
   *
   * @param addr The address of the host to set the route to.
   * @param network The network to set the route for.
   *
   * @return True if the route has been set; false otherwise.
   *
   * @throws IllegalArgumentException
   */
  public boolean setRouteToHost(final InetAddress addr, final InterfaceType network) throws IllegalArgumentException {
    if (routeManager != null) {
      return routeManager.setRouteToHost(RouteManager.inetAddressToInt(addr), network);
    }

    return false;
  }
}
