package com.galvilio.socket.factory;

import java.lang.reflect.Constructor;
import java.net.SocketImpl;
import java.net.SocketImplFactory;

/**
 * This factory can be used to create a PlainSocketImpl
 * access to which should be otherwise denied, since it is
 * located in a package with package-protection access.
 */
public class PlainSocketImplFactory implements SocketImplFactory
{
    /**
     * Null when the class lookup failed, so callers must check it before installing this factory.
     */
    public static PlainSocketImplFactory INSTANCE;

    private final Class plainSocketImplClass;

    /**
     * Looks up the PlainSocketImpl class; INSTANCE stays null
     * if the class cannot be found.
     */
    static {

        Class pdi = null;

        try
        {
            // Any lookup failure is swallowed here; the only trace of it is a null INSTANCE.
            pdi = PlainSocketImplFactory.getPlainSocketImplClass();
        }
        catch (Exception e)
        {}

        if (pdi != null)
        {
            INSTANCE = new PlainSocketImplFactory(pdi);
        }
        else
        {
            INSTANCE = null;
        }
    }

    /**
     * Unlike the static path, this constructor propagates ClassNotFoundException to the subclass
     * instead of hiding it.
     */
    protected PlainSocketImplFactory() throws ClassNotFoundException
    {
        this(getPlainSocketImplClass());
    }

    private PlainSocketImplFactory(Class c)
    {
        this.plainSocketImplClass = c;
    }

    /**
     * Initializes the class while loading it, using the system class loader.
     */
    private static Class getPlainSocketImplClass() throws ClassNotFoundException
    {
        // Gets the system classloader in order to find the PlainSocketImpl class.
        ClassLoader parent = ClassLoader.getSystemClassLoader();

        // Fetches the PlainSocketImpl class.
        return Class.forName("java.net.PlainSocketImpl", true, parent);
    }

    /**
     * Implements the SocketImplFactory interface. Creates a new
     * PlainSocketImpl through its non-public constructor.
     *
     * @return The PlainSocketImpl instance, or null if it could not be created.
     */
    @Override
    public SocketImpl createSocketImpl()
    {
        SocketImpl impl = null;

        try
        {
            // The constructor is non-public, so it is made accessible before use; every call
            // repeats this lookup.
            Constructor constructor = plainSocketImplClass.getDeclaredConstructor();

            constructor.setAccessible(true);

            // Any reflective failure is printed and null is returned instead of an exception.
            impl = (SocketImpl)constructor.newInstance();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return impl;
    }
}
