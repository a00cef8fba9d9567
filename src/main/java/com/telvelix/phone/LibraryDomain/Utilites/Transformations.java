/*
 * Declares an empty VpnServicesState holder and a static method taking Data that always returns
 * null.
 */
package com.telvelix.phone.LibraryDomain.Utilites;

import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.Data;

import java.util.ArrayList;

public class Transformations {



    public static class VpnServicesState
    {

    }
    public static  ArrayList<VpnServicesState> GetAvailableVpnServicesFromFp(Data data)
    {
        return null;
    }
}
