package com.telvelix.phone.utils;

import android.telephony.SignalStrength;

import com.telvelix.acl2.model.PhoneRadioType;
import com.telvelix.phone.FpopApp;

public class SignalStrengthSaver
{

	/**
	 * Both fields are set when the class loads, so the app context and phone type must already be
	 * available.
	 */
	public static final PreferencesProviderWrapper preferencesProviderWrapper = new PreferencesProviderWrapper(FpopApp.getAppContext());
	public static final PhoneRadioType phoneRadioType = DeviceIdUtil.getDevicePhoneType();


	/**
	 * Converts signal strength to string, based on phone type
	 *
	 * @param signalStrengthInDba signal strength
	 * @return readable signal strength
	 */

	public static String getReadableSignalStrength(int signalStrengthInDba)
	{
		// For example, GSM at -73 reads "PHONE_TYPE_GSM: -73".
		String readableSignalStrength = String.format("%s: %s", phoneRadioType.name(), signalStrengthInDba);
		return readableSignalStrength;
	}

	/**
	 * Parses SignalStrength object to DBa for certain phone types
	 *
	 * @param signalStrength object from remote
	 * @return signal strength in DBa
	 */
	public static int getSignalStrengthInDba(SignalStrength signalStrength)
	{
		int signalStrengthInDba = 0;
		if(phoneRadioType == PhoneRadioType.PHONE_TYPE_GSM)
		{
//			From ANDROID documentation: Get the GSM signal strength. Values are:
//			-113 dBm or less    0       Poor
//			-111 dBm    1
//			-109 to -53 dBm     2 to 30     Marginal to good
//			-51 dBm or greater  31      Excellent
//			99                  Unknown
			int gsmSignalStrength = signalStrength.getGsmSignalStrength();
			// Maps ASU to dBm: 20 gives -73. The unknown value 99 gives 85, which is stored as is.
			signalStrengthInDba = -113 + 2 * gsmSignalStrength;
		}
		else if(phoneRadioType == PhoneRadioType.PHONE_TYPE_CDMA)
		{
			signalStrengthInDba = signalStrength.getCdmaDbm();
		}
		//other phone types report 0
		return signalStrengthInDba;
	}

	public static void save(SignalStrength signalStrength)
	{

		int signalStrengthInDba = getSignalStrengthInDba(signalStrength);
		String readableSignalStrength = getReadableSignalStrength(signalStrengthInDba);

		// Stores both the readable text and the raw dBm integer.
		DataStore.put(DataStore.Key.LAST_KNOWN_SIGNAL_STRENGTH, readableSignalStrength);
		preferencesProviderWrapper.setPreferenceIntegerValue("signalStrength", signalStrengthInDba);
	}
}
