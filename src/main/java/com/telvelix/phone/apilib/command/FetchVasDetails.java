/*
 * Publishes a fixed description of a service bundle under "VAS_DETAILS" in the command data
 * exchange: four header and body text pairs, a price, a name and a not-subscribed flag. All of it
 * happens synchronously in sysInvokeRequested, with no thread and no server request.
 */
package com.telvelix.phone.apilib.command;

import com.telvelix.phone.apilib.scs.ccs.ProcedureStatus;
import com.telvelix.phone.apilib.scs.ccs.QueueStyle;
import com.telvelix.phone.apilib.scs.ccs.ThreadType;
import com.telvelix.phone.apilib.scs.ccs.TypedBaseCentralizedCommand;
import com.telvelix.phone.apilib.scs.des.Data;
import com.telvelix.phone.apilib.scs.des.DataExchangeCenter;
import com.telvelix.phone.apilib.scs.des.DataExchangeCenterFlags;
import com.telvelix.phone.apilib.system.Syms;

public class FetchVasDetails extends TypedBaseCentralizedCommand<FetchVasDetails> implements Syms.VasDetails
{
	public interface INPUT
	{
		public interface REQUIRED_DATA
		{
			String REQUIRE_DATA = "REQUIRE_DATA";
			String SKUs = "SKU_S";
		}
	}

	@Override
	public String getSysName() {
		return "fetch_vas_details";
	}

	@Override
	public String getErrorCode() {
		return "FVD";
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
	public boolean needsNetwork() {
		return true;
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public ThreadType getProcedureNeedsThread() {
		return ThreadType.NO;
	}

	@Override
	public void sysInvokeRequested() {
		setProcedureStatus(ProcedureStatus.READY);
		Data outData = new Data();
		// header[i] pairs with body[i], so both arrays must keep the same length and order.
		String header[] = {"Skyline Visual Voicemail",
				"Skyline Tethering",
				"Skyline Premium Voice",
				"Skyline Data Rollover"};
		String body[] = {"Receive, manage, and store voicemails and record personalize greetings." ,
		"Turn your phone into a hotspot and connect up to 8 devices anywhere you go." ,
		"Ensure high quality voice even when your network connection is low.",
		"Rollover your unused data and bank up to 20gb for use anytime."};
		outData.putCollection("HEADER_SA", header);
		outData.putCollection("BODY_SA", body);
		// The price is stored as the string "5.99", not as a number.
		outData.put("PRICE_D","5.99");
		outData.put("NAME_S","Skyline Premium Plus");
		outData.put("SUBSCRIPTED", false);
		// The result goes to the command-scoped exchange, the same scope FetchVas uses for
		// "VAS_LIST".
		DataExchangeCenter center = DataExchangeCenter.access(new DataExchangeCenterFlags().Command());
		try {
			center.getOrCreate("VAS_DETAILS").set(outData);
		} catch (Exception e) {
			setProcedureStatus(ProcedureStatus.FAILED);
			e.printStackTrace();
		}
		setProcedureStatus(ProcedureStatus.FINISHED);
	}
}
