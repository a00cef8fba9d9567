/*
 * Wraps a plain DatagramSocketImpl from PlainDatagramSocketImplFactory and forwards each socket
 * operation to it by reflection, because those methods are protected on DatagramSocketImpl. On API
 * 21+, bind first ties the socket's descriptor to the chosen interface type through
 * AndroidNetworkManager. Below API 21, in AllowUnsafeSetRoute mode, connect instead sets a host
 * route over that interface. After construction, create and close, it copies the delegate's
 * descriptor and local port into the inherited fd and localPort fields. It then uses
 * SocketHiPriHelper to hold a hipri lock while the descriptor is valid and to release it
 * otherwise.
 */
package com.galvilio.socket;

import android.os.Build;

import com.galvilio.service.AndroidNetworkManager;
import com.galvilio.service.types.InterfaceType;
import com.galvilio.socket.factory.PlainDatagramSocketImplFactory;

import java.io.FileDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocketImpl;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.NoRouteToHostException;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class BoundDatagramSocketImpl extends DatagramSocketImpl {
    /**
     * Delegate that does the real socket work; each protected override below forwards to it by
     * method name.
     */
    private final DatagramSocketImpl dgramSocketImpl;

    private final AndroidNetworkManager networkMgr;
    private final BoundSocketMode bindMode;

    private final InterfaceType interfaceType;

    /**
     * Built without a Socket: this class only uses the helper's lock and linger time and never
     * calls ensureBound.
     */
    private final SocketHiPriHelper hiPriHelper;

    /**
     * Integer descriptor taken from fd by SocketUtils; a negative value counts as no open socket
     * for the lock logic, and this value is what bindSocketFd receives.
     */
    private int socketFd;

    public BoundDatagramSocketImpl(AndroidNetworkManager networkMgr, InterfaceType interfaceType, BoundSocketMode bindMode) {
        this.dgramSocketImpl = PlainDatagramSocketImplFactory.INSTANCE.createDatagramSocketImpl();

        this.networkMgr = networkMgr;
        this.interfaceType = interfaceType;
        // The helper throws UnsupportedOperationException for Wi-Fi below Android 4.0, so such an
        // impl cannot be constructed.
        this.hiPriHelper = new SocketHiPriHelper(null, networkMgr, interfaceType, bindMode);

        this.bindMode = bindMode;

        // Syncs the inherited fd and localPort with the delegate right away and sets the initial
        // lock state from them.
        updateFdAndLocalPort();
    }

    /**
     * Returns 0 unless the interface type is Mobile, because only Mobile uses the linger time.
     */
    public long getHiPriLingerTime() {
        return hiPriHelper.getHiPriLingerTime();
    }

    /**
     * Ignored for non-Mobile types; for Mobile, a negative value throws IllegalArgumentException,
     * and the new value applies at the next release.
     */
    public void setHiPriLingerTime(long lingerTimeMsec) {
        hiPriHelper.setHiPriLingerTime(lingerTimeMsec);
    }

    /**
     * Must run after every call that can change the delegate's descriptor (construction, create,
     * close); otherwise the inherited fields and the hipri lock no longer match the real socket.
     */
    private void updateFdAndLocalPort() {
        this.fd = getFileDescriptor();
        this.localPort = getLocalPort();
        this.socketFd = SocketUtils.getFileDescriptor(this.fd);

        // A non-negative descriptor means the socket is open, so a Mobile socket takes the hipri
        // lock; otherwise the lock is released after the linger time, 5000 ms by default.
        if(this.socketFd >= 0) {
            hiPriHelper.acquire();
        } else {
            hiPriHelper.release();
        }
    }

    @Override
    protected void bind(int localPort, InetAddress address) throws SocketException {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The fd is bound to the interface's network before the delegate's bind; failure
            // becomes NoRouteToHostException, a SocketException subclass, so it fits the throws
            // clause.
            if(!networkMgr.bindSocketFd(socketFd, interfaceType)) {
                throw new NoRouteToHostException("Cannot bind socket to " + interfaceType + " interface");
            }

            try {
                // even though the port will be set to local port, the address will be zero
                address = InetAddress.getByAddress(new byte[] {0,0,0,0});
            } catch (UnknownHostException e) {
                // this shouldn't ever happen
                e.printStackTrace();
                throw new SocketException("Failed to create 0.0.0.0 address: " + e.toString());
            }
        }

        // Below API 21 the port and address pass through unchanged.
        invokeProtectedMethod("bind", int.class, InetAddress.class, localPort, address);
    }

    @Override
    protected void connect(InetAddress address, int port) throws SocketException {
        // Below API 21 the fd cannot be tied to a network, so in AllowUnsafeSetRoute mode a host
        // route over the interface is set first; other modes, and API 21+, connect directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP &&
                bindMode == BoundSocketMode.AllowUnsafeSetRoute) {

            // Don't expect that creating a UDP socket could take too much time:
            final int maxSetRouteTries = 1;

            try {
                // A false result means no route could be set, and the connect is aborted.
                if(!networkMgr.setRouteToHostButTryHarder(address, interfaceType, maxSetRouteTries)) {
                    throw new NoRouteToHostException("No route to connect socket to " + address + " over " + interfaceType + " interface");
                }
            } catch(InterruptedException e) {
                // connect cannot throw InterruptedException, so an interruption while setting the
                // route is reported as SocketException.
                throw new SocketException("Cannot set route to " + address + " over " + interfaceType + " interface");
            }
        }

        invokeProtectedMethod("connect", InetAddress.class, int.class, address, port);
    }

    @Override
    protected void disconnect() {

        try {
            invokeProtectedMethod("disconnect");
        } catch (Exception e) {
            // The method declaration does not allow throwing; ignore the exception
        }
    }

    @Override
    protected void send(DatagramPacket packet) throws SocketException {
        invokeProtectedMethod("send", DatagramPacket.class, packet);
    }

    @Override
    protected FileDescriptor getFileDescriptor() {
        try {
            // Returns null on any failure, which updateFdAndLocalPort then stores in fd.
            return (FileDescriptor)invokeProtectedMethod("getFileDescriptor");
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected int getLocalPort() {
        try {
            // Reflection returns a boxed Integer that the cast unboxes; -1 is returned on any
            // failure.
            return (int)invokeProtectedMethod("getLocalPort");
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    protected void close() {
        try {
            invokeProtectedMethod("close");
        } catch (Exception e) { /* Ignore */ }

        // Update fd and localPort even if closing failed.
        updateFdAndLocalPort();
    }

    @Override
    protected void create() throws SocketException {
        // A valid descriptor exists only after the delegate has created its socket, so the sync
        // and lock acquire must follow this call.
        invokeProtectedMethod("create");

        updateFdAndLocalPort();
    }

    @Override
    protected byte getTTL() throws SocketException {
        // Reflection returns a boxed Byte that the cast unboxes.
        return (byte)invokeProtectedMethod("getTTL");
    }

    @Override
    protected int getTimeToLive() throws SocketException {
        return (int)invokeProtectedMethod("getTimeToLive");
    }

    @Override
    protected void join(InetAddress inetaddr) throws SocketException {
        invokeProtectedMethod("join", InetAddress.class, inetaddr);
    }

    @Override
    protected void joinGroup(SocketAddress mcastaddr, NetworkInterface netIf) throws SocketException {
        invokeProtectedMethod("joinGroup", SocketAddress.class, NetworkInterface.class, mcastaddr, netIf);
    }

    @Override
    protected void leave(InetAddress inetaddr) throws SocketException {
        invokeProtectedMethod("leave", InetAddress.class, inetaddr);
    }

    @Override
    protected void leaveGroup(SocketAddress mcastaddr, NetworkInterface netIf) throws SocketException {
        invokeProtectedMethod("leaveGroup", SocketAddress.class, NetworkInterface.class, mcastaddr, netIf);
    }

    @Override
    protected int peek(InetAddress sender) throws SocketException {
        return (int)invokeProtectedMethod("peek", InetAddress.class, sender);
    }

    @Override
    protected void receive(DatagramPacket packet) throws SocketException, SocketTimeoutException {
        try {
            // Every SocketException from the forwarding, including reflection failures, reaches
            // the caller as a SocketTimeoutException without a message.
            invokeProtectedMethod("receive", DatagramPacket.class, packet);
        } catch (SocketException e) {
            // Unfortunately, only the message is being reported that is not precise enough to infer the timeout.
            throw new SocketTimeoutException();
        }
    }

    @Override
    protected void setTimeToLive(int ttl) throws SocketException {
        invokeProtectedMethod("setTimeToLive", int.class, ttl);
    }

    @Override
    protected void setTTL(byte ttl) throws SocketException {
        invokeProtectedMethod("setTTL", byte.class, ttl);
    }

    @Override
    protected int peekData(DatagramPacket packet) throws SocketException {
        return (int)invokeProtectedMethod("peekData", DatagramPacket.class, packet);
    }

    @Override
    public Object getOption(int optID) throws SocketException {
        // dgramSocketImpl.getOption is public
        return dgramSocketImpl.getOption(optID);
    }

    @Override
    public void setOption(int optID, Object val) throws SocketException {
        // dgramSocketImpl.setOption is public
        dgramSocketImpl.setOption(optID, val);
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // Closing here also releases the hipri lock, through updateFdAndLocalPort, for a
            // socket its owner never closed.
            close();
        } finally {
            super.finalize();
        }
    }

    /*
    Below there are helpers that allow using reflection to access all the protected methods of the DatagramSocketImpl
    object. Most of the methods of this object are protected, so if we want to extend this class,
    we have to implement them.
    * */

    private Object invokeProtectedMethod(String name) throws SocketException {
        try {
            // The method is looked up on the abstract DatagramSocketImpl and invoked on the
            // delegate, so the call dispatches to the delegate's override; setAccessible is needed
            // because the method is protected.
            Method method = DatagramSocketImpl.class.getDeclaredMethod(name);
            method.setAccessible(true);

            return method.invoke(dgramSocketImpl);
        } catch (NoSuchMethodException e) {
            throw new SocketException(e.getMessage());
        } catch (InvocationTargetException e) {
            // The delegate's own exception is not kept: only the wrapper's message is copied, so
            // its type, such as a timeout, is lost.
            throw new SocketException(e.getMessage());
        } catch (IllegalAccessException e) {
            throw new SocketException(e.getMessage());
        }
    }

    private <T> Object invokeProtectedMethod(String name, Class argClass, T arg) throws SocketException {

        try {
            // argClass must be the declared parameter type, for example int.class rather than
            // Integer.class; reflection unboxes the boxed arg to match it.
            Method method = DatagramSocketImpl.class.getDeclaredMethod(name, argClass);
            method.setAccessible(true);

            return method.invoke(dgramSocketImpl, arg);
        } catch (NoSuchMethodException e) {
            throw new SocketException(e.getMessage());
        } catch (InvocationTargetException e) {
            throw new SocketException(e.getMessage());
        } catch (IllegalAccessException e) {
            throw new SocketException(e.getMessage());
        }
    }

    private <T, V> Object invokeProtectedMethod(String name, Class argClass, Class argClass2, T arg, V arg2) throws SocketException {

        try {
            // Same lookup with two parameter types in declaration order, for example int.class and
            // InetAddress.class for bind.
            Method method = DatagramSocketImpl.class.getDeclaredMethod(name, argClass, argClass2);
            method.setAccessible(true);

            return method.invoke(dgramSocketImpl, arg, arg2);
        } catch (NoSuchMethodException e) {
            throw new SocketException(e.getMessage());
        } catch (InvocationTargetException e) {
            throw new SocketException(e.getMessage());
        } catch (IllegalAccessException e) {
            throw new SocketException(e.getMessage());
        }
    }

}
