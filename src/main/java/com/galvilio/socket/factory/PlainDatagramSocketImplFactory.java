package com.galvilio.socket.factory;

import java.lang.reflect.Constructor;
import java.net.DatagramSocketImpl;
import java.net.DatagramSocketImplFactory;

/**
 * This factory can be used to create a PlainDatagramSocketImpl
 * access to which should be otherwise denied, since it is
 * located in a package with package-protection access.
 */

public class PlainDatagramSocketImplFactory implements DatagramSocketImplFactory
{
    /**
     * Null when the class lookup failed, so callers must check it before installing this factory.
     */
    public static PlainDatagramSocketImplFactory INSTANCE;

    private final Class plainDatagramSocketImplClass;

    /**
     * Looks up the PlainDatagramSocketImpl class; INSTANCE stays null
     * if the class cannot be found.
     */
    static {

        Class pdi = null;

        try
        {
            // Any lookup failure is swallowed here; the only trace of it is a null INSTANCE.
            pdi = PlainDatagramSocketImplFactory.getPlainDatagramSocketImplClass();
        }
        catch (Exception e)
        {}

        if (pdi != null)
        {
            INSTANCE = new PlainDatagramSocketImplFactory(pdi);
        }
        else
        {
            INSTANCE = null;
        }
    }

    private PlainDatagramSocketImplFactory(Class c)
    {
        this.plainDatagramSocketImplClass = c;
    }

    /**
     * Initializes the class while loading it, using the system class loader rather than the one
     * that loaded this factory.
     */
    private static Class getPlainDatagramSocketImplClass() throws ClassNotFoundException
    {
        // Gets the system classloader in order to find the PlainDatagramSocketImpl class.
        ClassLoader parent = ClassLoader.getSystemClassLoader();

        // Fetches the PlainDatagramSocketImpl class.
        return Class.forName("java.net.PlainDatagramSocketImpl", true, parent);
    }

    /**
     * Implements the DatagramSocketImplFactory interface. Creates a new
     * PlainDatagramSocketImpl through its non-public constructor.
     *
     * @return The PlainDatagramSocketImpl instance, or null if it could not be created.
     */
    @Override
    public DatagramSocketImpl createDatagramSocketImpl()
    {
        DatagramSocketImpl impl = null;

        try
        {
            // The constructor is non-public, so it is made accessible before use; every call
            // repeats this lookup.
            Constructor constructor = plainDatagramSocketImplClass.getDeclaredConstructor();

            constructor.setAccessible(true);

            // Any reflective failure is printed and null is returned, so callers of this factory
            // must handle a null impl.
            impl = (DatagramSocketImpl)constructor.newInstance();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return impl;
    }
}
