/*
 * Keeps a table of IPv4 addresses, each registered under one interface type, and on request asks
 * the network manager to route every address of a given type over that interface. configureRoute
 * and removeRoute edit the table; addRoutesToSystem reads it and is the only step that touches
 * system routes. Monitoring started through the superclass only begins when the service
 * permissions are granted.
 */
package com.galvilio.mas.sdk.internal;

import android.content.Context;
import android.os.Build;

import com.galvilio.mas.sdk.MasServicePermissionsHandler;
import com.galvilio.service.AndroidNetworkManager;
import com.galvilio.service.InterfaceStateMonitor;
import com.galvilio.service.types.InterfaceType;
import com.galvilio.utilities.ServiceWorker;
import com.galvilio.utilities.logger.Logger;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class InterfaceRouteManager extends InterfaceStateMonitor {

    private static final String TAG = InterfaceRouteManager.class.getName();

    /**
     * Each address appears in at most one set, because configureRoute rejects an address already
     * held under another type.
     */
    private Map<InterfaceType, HashSet<InetAddress>> routesOverIfaceType = new HashMap<>();

    private final AndroidNetworkManager androidNetworkManager;

    public InterfaceRouteManager(Context context, ServiceWorker sm, AndroidNetworkManager anm) {
        super(context, sm);

        this.androidNetworkManager = anm;
    }

    public void addRoutesToSystem(InterfaceType curIfaceType) {
        // Routes over WiFi are not added below API level 14
        if (Build.VERSION.SDK_INT < 14 && curIfaceType == InterfaceType.WiFi) {
            return;
        }

        HashSet<InetAddress> curAddrs = routesOverIfaceType.get(curIfaceType);

        // A type that was never configured and a type whose addresses were all removed are treated
        // alike.
        if (curAddrs == null || curAddrs.isEmpty()) {
            Logger.d(TAG, "No routes over interface: " + curIfaceType.toString());
            return;
        }

        // The loop works on a copy, so changes to the stored set during the route calls do not
        // affect this pass.
        List<InetAddress> addrs = new ArrayList<>(curAddrs);

        for (InetAddress addr : addrs) {
            boolean routeAdded = false;

            try {
                routeAdded = androidNetworkManager.setRouteToHostButTryHarder(addr,
                                                        curIfaceType,
                                                        1);
            } catch (InvalidParameterException ipe) {
                Logger.e(TAG, "Invalid IP address: " + addr.toString());
            } catch (InterruptedException ie) {
                // if we got interrupted here the routeAdded will simply be false and we'll move on
            }

            // Stays false when the call threw, so those addresses are logged as failures too.
            if (routeAdded) {
                Logger.d(TAG, "Route added (or already exists). Type: " + curIfaceType.toString() + "; Address: " + addr.toString());
            } else {
                Logger.e(TAG, "Unable to set route to address. Type: " + curIfaceType.toString() + "; Address: " + addr.toString());
            }
        }
    }

    @Override
    public void start() {
        // Without permissions the superclass monitoring is never started.
        if (MasServicePermissionsHandler.hasPermissions(context)) {
            super.start();
        } else {
            Logger.d(TAG, "Don't have permissions, cannot start monitoring");
        }
    }

    public void configureRoute(InetAddress addr, InterfaceType iface) throws IllegalArgumentException {
        // A null address also fails this check and is rejected.
        if (!(addr instanceof Inet4Address)) {
            throw new IllegalArgumentException("InetAddress '" + addr + "' must be instance of Inet4Address");
        }

        // First check to see if this route has already been configured
        for (Map.Entry<InterfaceType, HashSet<InetAddress>> ifaceType : routesOverIfaceType.entrySet()) {
            // Registering the same address twice for the same type returns without change.
            if (ifaceType.getValue().contains(addr)) {
                if (!ifaceType.getKey().equals(iface)) {
                    throw new IllegalArgumentException("Route " + addr.toString() + " already exists over interface type: " + iface.toString());
                } else {
                    // The route is associated with the interface we want to add it for. Return...
                    return;
                }
            }
        }

        HashSet<InetAddress> addrs = routesOverIfaceType.get(iface);

        // The set for a type is created on first use.
        if (addrs == null) {
            addrs = new HashSet<>();
            routesOverIfaceType.put(iface, addrs);
        }

        addrs.add(addr);
    }

    public void removeRoute(InetAddress addr, InterfaceType iface) {
        // Removing an address that was never registered does nothing; an emptied set stays in the
        // map.
        HashSet<InetAddress> addrs = routesOverIfaceType.get(iface);

        if (addrs != null) {
            addrs.remove(addr);
        }
    }
}
