/*
 * Supplies a fixed server choice built from MasConfig instead of discovering servers. The
 * constructor validates the config, requires both a Wi-Fi and a mobile connection, and turns each
 * into a UDP ConnectionMethod once. Every call to startSelectNextServer hands the same two
 * one-element lists to the base class through setConnMethods. No work runs in the background, so
 * stop does nothing and isInProgress always returns false.
 */
package com.galvilio.mas.sdk.internal;

import com.galvilio.mas.sdk.config.MasConfig;
import com.galvilio.mas.sdk.config.MasConnection;
import com.galvilio.protocol.auto.TransportProtocol;
import com.galvilio.protocol.auto.mas.ConnectionMethod;
import com.galvilio.utilities.ServiceWorker;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

/**
 * Static MAS Selector that always returns a predefined MAS server set.
 */
public class MasStaticSelector extends MasSelector
{
    private final ConnectionMethod wifiConnMethod;
    private final ConnectionMethod mobileConnMethod;

    public MasStaticSelector(MasSelectorCallback callback, ServiceWorker worker, MasConfig config)
    {
        super(callback, worker);

        // Validation runs before the null checks, so a config that validate rejects never reaches
        // genConnectionMethod.
        config.validate();

        if (config.wifiConnection == null || config.mobileConnection == null) {
            throw new InvalidParameterException("Missing Wi-Fi or Mobile connection config");
        }

        wifiConnMethod = genConnectionMethod(config.wifiConnection);
        mobileConnMethod = genConnectionMethod(config.mobileConnection);
    }

    @Override
    public void startSelectNextServer()
    {
        List<ConnectionMethod> wifiMethods = new ArrayList<>(1);
        wifiMethods.add(wifiConnMethod);

        List<ConnectionMethod> mobileMethods = new ArrayList<>(1);
        mobileMethods.add(mobileConnMethod);

        setConnMethods(wifiMethods, mobileMethods);
    }

    @Override
    public void stop()
    {
        // Nothing to do
    }

    @Override
    public boolean isInProgress()
    {
        return false;
    }

    private static ConnectionMethod genConnectionMethod(MasConnection masConnection)
    {
        ConnectionMethod conn = new ConnectionMethod();

        conn.setAddress(masConnection.ip);
        // The port is narrowed to a short, which keeps its low 16 bits; for example 50000 is
        // stored as -15536.
        conn.setPort((short)masConnection.port);
        conn.setProtocol(TransportProtocol.UDP);
        conn.setUnencrypted(masConnection.preferUnencrypted);

        return conn;
    }
}
