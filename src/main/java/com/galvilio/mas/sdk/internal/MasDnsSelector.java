package com.galvilio.mas.sdk.internal;

import com.galvilio.mas.sdk.config.MasConfig;
import com.galvilio.protocol.auto.TransportProtocol;
import com.galvilio.protocol.auto.mas.ConnectionMethod;
import com.galvilio.service.types.InterfaceType;
import com.galvilio.utilities.InetAddressComparator;
import com.galvilio.utilities.ServiceWorker;
import com.galvilio.utilities.logger.Logger;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Implements the DNS server selection algorithm. Performs DNS lookups to find a MAS server and obtain its addresses
 */
public class MasDnsSelector extends MasSelector {
  private static final String TAG = LookupThread.class.getName();

  // Well known Android DNS property keys
  private static final String [] ANDROID_DNS_PROPERTY_KEYS = { "net.dns1", "net.dns2", "net.dns3", "net.dns4" };

  private final MasConfig config;

  // Servers marked as failed, with the time they were marked
  private final Map<NamePort,Long> failedServers = new HashMap<>();

  // Addresses already assigned to an interface type, so they keep the same assignment on later selections
  private Map<InetAddress, InterfaceType> stickyIps = new HashMap<>();

  private final Random rng = new Random();

  private LookupThread lookupThread = null;
  private NamePort currentServer = null;

  /**
   * Creates a new DNS Selector object that will be used to obtain the list of MAS servers
   * @param callback An object implementing MasSelectorCallback, that will be notified about events
   * @param workerToUse The callback will be called from this worker's thread
   * @param c The configuration to use. Contains values like the MAS server name, etc.
   */
  public MasDnsSelector(MasSelectorCallback callback, ServiceWorker workerToUse, final MasConfig c)
  {
    super(callback, workerToUse);

    // This will throw if the mas config values are bad
    c.validate();

    // The SRV query and the A/AAAA fallback both build on this name.
    if (c.masServerName == null || c.masServerName.isEmpty()) {
      throw new InvalidParameterException("Missing MAS server name");
    }

    config = c;
  }

  @Override
  public synchronized void startSelectNextServer() {
    // Only one lookup runs at a time. A repeated request while one is running does not mark
    // another server as failed.
    if (isInProgress()) {
      return;
    }

    Logger.d(TAG, "Starting DNS selection: " + config.masServerName);

    // Asking for the next server implies the current one failed. It is recorded with a timestamp
    // so isServerUsable can skip it for masServerFailDuration seconds.
    if (currentServer != null) {
      Logger.d(TAG, "Marking server FAILED: " + currentServer.name + ":" + currentServer.port);
      failedServers.put(currentServer, System.currentTimeMillis());
      currentServer = null;
    }

    lookupThread = new LookupThread();
    lookupThread.start();
  }

  @Override
  public synchronized void stop() {
    if (isInProgress()) {
      Logger.d(TAG, "Stopping");
      // Clearing the reference makes the running thread's lookupDone ignore its results. The
      // thread itself is not interrupted.
      lookupThread = null;
    }
  }

  @Override
  public synchronized boolean isInProgress() {
    return lookupThread != null;
  }

  private class LookupThread extends Thread {
    @Override
    public void run() {
      List<VTunSocketApi.SockAddrData> dnsServers = new ArrayList<>();

      // Uses reflection on the hidden android.os.SystemProperties to read the net.dns* system properties

      try {
        Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
        Method method = SystemProperties.getMethod("get", String.class);

        for (String key : ANDROID_DNS_PROPERTY_KEYS) {
          try {
            // Keys that are unset or unparsable are skipped. Only a missing SystemProperties class
            // or method aborts the lookup.
            String val = (String) method.invoke(null, key);
            if (val != null && !"".equals(val)) {
              VTunSocketApi.SockAddrData dnsAddr = new VTunSocketApi.SockAddrData();
              dnsAddr.port = 53;
              dnsAddr.addr = InetAddress.getByName(val).getAddress();
              dnsServers.add(dnsAddr);
            }
          } catch (Exception e) {
            // There is not much we can do... keep looking, but this one didn't work
          }
        }
      } catch (Exception e) {
        Logger.e(TAG, "Exception getting DNS server addresses: " + e.getMessage());
        e.printStackTrace();
        lookupFailed("Failed to get DNS server addresses");
        return;
      }

      // Lookups cannot proceed without a resolver. Like the outer catch, this path reports a failed
      // lookup through lookupDone, which clears lookupThread so isInProgress() becomes false.
      if (dnsServers.isEmpty()) {
        lookupFailed("Failed to get any DNS server addresses");
        return;
      }

      NamePort serverToLookup = findBestNamePort(dnsServers);

      if (serverToLookup == null) {
        Logger.w(TAG, "No servers available to look up");
        return;
      }

      List<InetAddress> addrs4;
      List<InetAddress> addrs6;

      try {
        // 2 = AF_INET, 10 = AF_INET6
        addrs4 = dnsLookup(serverToLookup.name, VTunSocketApi.AF_INET, dnsServers);
        addrs6 = dnsLookup(serverToLookup.name, VTunSocketApi.AF_INET6, dnsServers);
      } catch (RuntimeException e) {
        lookupFailed(e.getMessage());
        return;
      }

      // An address family that resolved to a single address is not used

      if (addrs4.size() > 0 && addrs4.size() < 2) {
        Logger.e(TAG, "Not enough IPv4 addresses, not using IPv4");
        addrs4.clear();
      }

      if (addrs6.size() > 0 && addrs6.size() < 2) {
        Logger.e(TAG, "Not enough IPv6 addresses, not using IPv6");
        addrs6.clear();
      }

      if (addrs4.isEmpty() && addrs6.isEmpty()) {
        lookupFailed("No records found, not enough records found, or lookup failed for: " + config.masServerName);
        return;
      }

      // Final list of connections to try
      List<ConnectionMethod> wifiConnections = new ArrayList<>();
      List<ConnectionMethod> mobileConnections = new ArrayList<>();

      // Sorted arrays order addresses in a very specific order
      Collections.sort(addrs4, new InetAddressComparator());
      Collections.sort(addrs6, new InetAddressComparator());

      List<ConnectionMethod> wifiConnections4 = new ArrayList<>();
      List<ConnectionMethod> mobileConnections4 = new ArrayList<>();

      List<ConnectionMethod> wifiConnections6 = new ArrayList<>();
      List<ConnectionMethod> mobileConnections6 = new ArrayList<>();

      addMethodsToList(addrs4, serverToLookup.port, wifiConnections4, mobileConnections4);
      addMethodsToList(addrs6, serverToLookup.port, wifiConnections6, mobileConnections6);

      // After putting all Wi-Fi/Mobile and IPv4/IPv6 addresses in places, we need to merge them back
      wifiConnections.addAll(wifiConnections4);
      wifiConnections.addAll(wifiConnections6);

      mobileConnections.addAll(mobileConnections4);
      mobileConnections.addAll(mobileConnections6);

      // Both interface types need at least one address, otherwise the whole selection fails.
      if (wifiConnections.isEmpty()) {
        lookupFailed("No addresses to connect over Wi-Fi");
        return;
      }

      if (mobileConnections.isEmpty()) {
        lookupFailed("No addresses to connect over mobile");
        return;
      }

      lookupDone(serverToLookup, wifiConnections, mobileConnections, "MAS server selected");
    }

    private ConnectionMethod genConnectionMethod(InetAddress addr, int port) {
      ConnectionMethod conn = new ConnectionMethod();
      conn.setAddress(addr);
      // The port is narrowed to short. Ports above 32767 become negative values with the same 16
      // bits.
      conn.setPort((short)port);
      conn.setProtocol(TransportProtocol.UDP);
      conn.setUnencrypted(config.preferUnencrypted);
      return conn;
    }

    private List<InetAddress> dnsLookup(String hostname, int afType, List<VTunSocketApi.SockAddrData> dnsServers) {
      List<DnsAddrRecord> addrRecords = new ArrayList<>();

      // Any nonzero result throws. run() catches this and reports it as a failed lookup, so a
      // failure of either family aborts both.
      if (VTunSocketApi.nDnsResolveAddrQuery(afType, hostname, dnsServers, 30, addrRecords) != 0) {
        throw new RuntimeException("DNS lookup failed for: " + hostname + "; Type: " + afType);
      }

      List<InetAddress> ret = new ArrayList<>(addrRecords.size());

      for (DnsAddrRecord r : addrRecords) {
        // Duplicate records are collapsed, so the two-address minimum counts distinct addresses.
        if (!ret.contains(r.address)) {
          ret.add(r.address);
        }
      }

      return ret;
    }

    private void lookupFailed(String logMessage) {
      lookupDone(null, null, null, logMessage);
    }

    private void lookupDone(
      NamePort namePort, List<ConnectionMethod> wifiConnections, List<ConnectionMethod> mobileConnections,
      String logMessage)
    {
      synchronized (MasDnsSelector.this) {
        // A thread replaced by stop() or a newer startSelectNextServer() must not publish its
        // results or clear the newer thread's slot.
        if (lookupThread != this) {
          // We are no longer the lookup thread
          return;
        }

        lookupThread = null;

        if (logMessage != null) {
          Logger.d(TAG, logMessage);
        }

        // currentServer is only set on success. The next startSelectNextServer() marks it as
        // failed, so that call means the previous choice did not work.
        if (namePort == null || namePort.name == null) {
          currentServer = null;
        } else {
          currentServer = new NamePort(namePort.name, namePort.port);
        }

        setConnMethods(wifiConnections, mobileConnections);
      }
    }

    private void addMethodsToList(
      List<InetAddress> addrs,
      int port,
      List<ConnectionMethod> wifiConnections,
      List<ConnectionMethod> mobileConnections)
    {
      // Work on a copy of the list; sticky IPs are removed from the copy as they are placed
      List<InetAddress> xaddrs = new ArrayList<>(addrs);

      // First we check the sticky list for any IPs
      // We could probably skip this step for very short results (1, 2?)

      for (int i = 0; i < xaddrs.size(); ++i) {
        InetAddress addr = xaddrs.get(i);

        InterfaceType ifType = stickyIps.get(addr);

        // Previously placed addresses keep their interface type. The placed entry is removed from
        // the copy and i is stepped back so the next element is not skipped.
        if (ifType == InterfaceType.WiFi) {
          wifiConnections.add(genConnectionMethod(addr, port));
          xaddrs.remove(i);
          --i;
        } else if (ifType == InterfaceType.Mobile) {
          mobileConnections.add(genConnectionMethod(addr, port));
          xaddrs.remove(i);
          --i;
        }
      }

      // Now we process all the other IPs that remain in the list
      for (InetAddress addr : xaddrs) {
        ConnectionMethod connMethod = genConnectionMethod(addr, port);

        // This may need some tweaking and honing, maybe allow for some following strategy selection
        if (wifiConnections.size() > mobileConnections.size()) {
          stickyIps.put(connMethod.getAddress(), InterfaceType.Mobile);
          mobileConnections.add(connMethod);
        } else {
          stickyIps.put(connMethod.getAddress(), InterfaceType.WiFi);
          wifiConnections.add(connMethod);
        }
      }
    }

    private NamePort findBestNamePort(List<VTunSocketApi.SockAddrData> dnsServers)
    {
      List<DnsSrvRecord> records = new ArrayList<>();

      // SRV lookup failures end the lookup here. run() then sees null and returns without calling
      // lookupFailed a second time.
      if (VTunSocketApi.nDnsResolveSrvQuery("_mas._udp." + config.masServerName, dnsServers, 30, records) != 0) {
        lookupFailed("Error looking up SRV: " + config.masServerName);
        return null;
      }

      if (records.isEmpty()) {
        // No SRV records, use A/AAAA
        Logger.d(TAG, "No SRV records found. Trying A/AAAA for: " + config.masServerName);
        // Without SRV records the configured name and default port are resolved directly.
        return new NamePort(config.masServerName, config.masDefaultPortNumber);
      }

      // Populate the list of highest priority entries
      List<DnsSrvRecord> bestSrvs = new ArrayList<>();
      int weightTotal = 0;

      Iterator<DnsSrvRecord> srvIterator = records.iterator();

      while (srvIterator.hasNext()) {
        DnsSrvRecord r = srvIterator.next();

        if (".".equals(r.target)) {
          // A lone "." target means the service is declared unavailable, so the lookup fails
          // outright. With other records present it is only skipped.
          if (records.size() == 1) {
            lookupFailed("SRV returned '.' - service not available for: " + config.masServerName);
            return null;
          }

          // "." - means the service is not available... but there might be other records
          Logger.d(TAG, "Skipping SRV target '.' for: " + config.masServerName);
          continue;
        }

        NamePort target = new NamePort(r.target, r.port);

        // Servers marked failed within the last masServerFailDuration seconds are excluded. If
        // every target is excluded, record stays null and the lookup fails.
        if (!isServerUsable(target)) {
          Logger.d(TAG, "Skipping failed server: " + target.name + ":" + target.port);
          continue;
        }

        // Only records of the lowest priority value are kept; weightTotal is reset whenever a
        // lower priority appears, so it always sums the weights of bestSrvs alone.
        if (bestSrvs.isEmpty() || bestSrvs.get(0).priority == r.priority) {
          bestSrvs.add(r);
          weightTotal += r.weight;
        } else if (bestSrvs.get(0).priority > r.priority) {
          bestSrvs.clear();
          bestSrvs.add(r);
          weightTotal = r.weight;
        }
      }

      DnsSrvRecord record = null;

      if (!bestSrvs.isEmpty()) {
        if (bestSrvs.size() == 1) {
          record = bestSrvs.get(0);
        } else {
          if (weightTotal == 0) {
            // All weights are zero - pick a random one
            record = bestSrvs.get(rng.nextInt(bestSrvs.size()));
          } else {
            // Weighted pick over [1, weightTotal]: with weights 3 and 1, val 1-3 selects the first
            // record and val 4 the second. A zero-weight record is only chosen when all weights
            // are zero.
            int val = rng.nextInt(weightTotal) + 1;

            for (DnsSrvRecord srv : bestSrvs) {
              val -= srv.weight;
              if (val < 1) {
                record = srv;
                break;
              }
            }
          }
        }
      }

      // Reached when every SRV target was "." or failed, or when the weighted walk found nothing.
      if (record == null) {
        lookupFailed("All MAS servers have failed");
        return null;
      }

      Logger.d(TAG, "Best target to lookup A/AAAA from SRV: " + record.target + ":" + record.port);

      return new NamePort(record.target, record.port);
    }
  }

  private synchronized boolean isServerUsable(NamePort target) {
    Long failTime = failedServers.get(target);

    if (failTime == null) {
      // The server is not in the list of failed servers
      return true;
    }

    // masServerFailDuration is in seconds. For example, 60 keeps a server excluded until 60000 ms
    // after it was marked.
    if ((failTime + config.masServerFailDuration*1000) < System.currentTimeMillis()) {
      // The server has been marked as failed for long enough - delist it
      Logger.d(TAG, "Failed server is now usable: " + target.name + ":" + target.port);
      // Expired entries are removed on first check, so failedServers only shrinks when a server is
      // looked at again.
      failedServers.remove(target);
      return true;
    }

    return false;
  }

  private class NamePort {
    public final String name;
    public final int port;

    public NamePort(String name, int port) {
      this.name = name;
      this.port = port;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      NamePort namePort = (NamePort) o;

      // Equality and hash use name and port, which is what lets failedServers match a server
      // rebuilt from a fresh SRV record.
      return port == namePort.port && name.equals(namePort.name);
    }

    @Override
    public int hashCode() {
      int result = name.hashCode();
      result = 31 * result + port;
      return result;
    }
  }
}
