/*
 * Declares an empty VpnServicesState type and a lookup method that returns null for any Data.
 */
package com.telvelix.phone.apilib.utilites;

import com.telvelix.phone.apilib.scs.des.Data;

import java.util.ArrayList;

public class Transformations {

	public static class VpnServicesState {
	}

	public static ArrayList<VpnServicesState> GetAvailableVpnServicesFromFp(Data data){
		return null;

	}



	
}
