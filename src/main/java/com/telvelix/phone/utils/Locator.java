/*
 * Finds a postal code for the device's last known location. It takes the enabled providers, uses a
 * cached fix, reverse-geocodes it to at most one address and returns that address's postal code.
 * It returns null when no provider, address or code is found.
 */
package com.telvelix.phone.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class Locator {

	public String getZipCode(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = locationManager.getProviders(true);
		if (providers.isEmpty()) {
			Log.e("No location providers available.");
			return null;
		}

		Location location = locationManager.getLastKnownLocation(providers.get(0));

		// Scans from the last provider back to the first and stops at the first non-null fix, so
		// later providers in the list take priority.
		for (int i = providers.size() - 1; i >= 0; i--) {
			location = locationManager.getLastKnownLocation(providers.get(i));
			if (location != null) {
				break;
			}
		}

		// If no fix was found, both values stay 0.0 and the geocoder is queried at latitude 0,
		// longitude 0.
		double lat_lng[] = new double[2];
		if (location != null) {
			lat_lng[0] = location.getLatitude();
			lat_lng[1] = location.getLongitude();
		}

		Geocoder geocoder = new Geocoder(context, Locale.getDefault());
		List<Address> addresses = null;

		// An IOException leaves addresses null, which falls through to the logged null return.
		try {
			addresses = geocoder.getFromLocation(lat_lng[0], lat_lng[1], 1);
		} catch (IOException e) {
			Log.e("IOException when trying to get zip code.");
		}

		if (addresses != null && !addresses.isEmpty()) {
			for (Address adrs : addresses) {
				String zipCode = adrs.getPostalCode();
				if (zipCode != null) {
					Log.i(String.format("Found zipCode %s", zipCode));
					return zipCode;
				}
			}
		}

		Log.e("Couldn't find a zipCode");
		return null;
	}

}
