/*
 * Publishes a fixed description of one service bundle under VAS_DETAILS in the command data
 * center: four feature headers with matching bodies, a name, a price and a not-subscribed flag.
 * All of it happens in sysInvokeRequested, with no network call; isProcedure returns false and no
 * tick or finish method is overridden.
 */
package com.telvelix.phone.LibraryDomain.Command;

import com.telvelix.phone.LibraryDomain.System.Syms;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ProcedureStatus;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.QueueStyle;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ThreadType;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.TypedBaseCentralizedCommand;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.Data;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenter;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenterFlags;

public class FetchVasDetails extends TypedBaseCentralizedCommand<FetchVasDetails> implements Syms.VasDetails {

	/**
	 * No method in this class reads these keys; the published values do not depend on any input.
	 */
	public interface INPUT{
		interface REQUIRED_DATA{
			String REQUIRE_DATA = "REQUIRE_DATA";
			String SKUs = "SKU_S";

		}
	}

@Override
public boolean isValid() {
		return true;
		}

@Override
public String getErrorCode() {
		return "FVD";
		}

@Override
public boolean needsNetwork() {
		return true;
		}

@Override
public ThreadType getProcedureNeedsThread() {
		return ThreadType.NO;
		}

@Override
public QueueStyle RequestQueueStyle() {
		return QueueStyle.NO_QUEUE;
		}

@Override
public boolean isManager() {
		return false;
		}

@Override
public boolean isProcedure() {
		return false;
		}

@Override
protected void sysInvokeRequested() {
		setProcedureStatus(ProcedureStatus.READY);

		Data dataOut = new Data();

		// HEADER_SA and BODY_SA pair up by index, so both arrays must keep the same length and
		// order; entry 1 of each describes tethering.
		dataOut.putCollection("HEADER_SA", new String[]{
		"PhoneCo Visual Voicemail",
		"PhoneCo Tethering",
		"PhoneCo Premium Voice",
		"PhoneCo Data Rollover"
		});

		dataOut.putCollection("BODY_SA", new String[]{
		"Receive, manage, and store voicemails and record personalize greetings.",
		"Turn your phone into a hotspot and connect up to 8 devices anywhere you go.",
		"Ensure high quality voice even when your network connection is low.",
		"Rollover your unused data and bank up to 20gb for use anytime."
		});

		// PRICE_D holds the text 5.99, not a number.
		dataOut.put("PRICE_D", "5.99");
		dataOut.put("NAME_S", "PhoneCo Premium Plus");
		// The key here is SUBSCRIPTED, without the _B suffix FetchVas uses for its flag.
		dataOut.put("SUBSCRIPTED", false);

		final DataExchangeCenter access = DataExchangeCenter
		.access(new DataExchangeCenterFlags().Command());
		try {
		access.getOrCreate("VAS_DETAILS").set(dataOut);
		} catch (Exception e) {
		setProcedureStatus(ProcedureStatus.FAILED);
		e.printStackTrace();
		}

		setProcedureStatus(ProcedureStatus.FINISHED);
		}

@Override
public String getSysName() {
		return "fetch_vas_details";
		}
}
