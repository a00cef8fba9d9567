/*
 * Carries a socket address as raw bytes plus a port, comparing and hashing by content.
 */
package com.galvilio.utilities.jni;

import java.util.Arrays;

public class SockAddrData
{
    public byte[] addr = null;
    public int    port = -1;

    @Override
    public boolean equals(Object o)
    {
        if(this == o)
            return true;
        if(o == null || getClass() != o.getClass())
            return false;

        SockAddrData that = (SockAddrData) o;

        if(port != that.port)
            return false;

        return Arrays.equals(addr, that.addr);
    }

    @Override
    public int hashCode()
    {
        // Arrays.hashCode gives 0 for a null addr, matching Arrays.equals treating two nulls as
        // equal.
        int result = Arrays.hashCode(addr);
        result = 31 * result + port;
        return result;
    }
}
