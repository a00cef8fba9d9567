/*
 * Asks the server to add one service, named by its SKU, with a single request to the service add
 * endpoint. The methods depend on lifecycle order. sysInvokeRequested checks that the SKU and
 * access token exist in the PARAMS data and marks the command PENDING. beginProcedure copies both
 * values into fields, and tickProcedure sends the request on a background thread and keeps the
 * response. finishProcedure maps that response to FINISHED or an E03-based error.
 */
package com.telvelix.phone.LibraryDomain.Command;

import com.telvelix.phone.LibraryDomain.Utilites.NetworkUtils;
import com.telvelix.phone.LibraryDomain.scs.AndroidCommandHelper.AndroidCentralizedCommandHelper;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ProcedureRequestDelegate;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ProcedureStatus;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.QueueStyle;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ThreadType;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.TypedBaseCentralizedCommand;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.Data;

import org.json.JSONException;

public class SubscribeVas extends TypedBaseCentralizedCommand<SubscribeVas> {

@Override
public boolean isValid() {
		return true;
		}

@Override
public String getErrorCode() {
		return "SV";
		}

@Override
public boolean needsNetwork() {
		return true;
		}

@Override
public ThreadType getProcedureNeedsThread() {
		return ThreadType.BACKGROUND_THREAD;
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
		return true;
		}

@Override
public String getSysName() {
		return "subscribe_vas";
		}

/**
 * Set only by tickProcedure; finishProcedure dereferences it, so finish must come after a tick has
 * stored a response.
 */
private NetworkUtils.Response response = null;
/**
 * Filled by beginProcedure; tickProcedure builds the request URL and token parameter from these
 * two fields.
 */
private String mySku;
private String myAccessToken;

/**
 * Keys of the input Data: PARAMS names the slot, and SKUs and ACCESS_TOKENs name the two required
 * string fields.
 */
public interface REQUIRED{

	public static final String PARAMS = "SUBSCRIBED_VAS_PARAMS";;
	public static final String SKUs = "SKUs";
	public static final String ACCESS_TOKENs = "ACCESS_TOKENs";


}


@Override
public Object beginProcedure(ProcedureRequestDelegate<?> requestDelegate) {
		Data data = getData(REQUIRED.PARAMS);


		try {
		mySku = data.getJson().getString(REQUIRED.SKUs);
			myAccessToken = data.getJson().getString(REQUIRED.ACCESS_TOKENs);
		} catch (JSONException e) {
		// E02 is recorded when the values can't be read at this step; the same check in
		// sysInvokeRequested records E01.
		setProcedureStatus(ProcedureStatus.ERROR, "E02", e.getMessage());
		e.printStackTrace();
			return null;
		}
		return null;
		}


@Override
public void finishProcedure(ProcedureRequestDelegate<?> requestDelegate) {

		if (!response.isOK()) {
		setProcedureStatus(ProcedureStatus.ERROR, response.ResponseCodeStr("E03"),"failed");
		} else {
		setProcedureStatus(ProcedureStatus.FINISHED);
			}
		}

@Override
protected void sysInvokeRequested() {
		Data input = getData(REQUIRED.PARAMS);

	// only checks that the input is present; the values are read in beginProcedure
	try {
		input.getJson().getString(REQUIRED.SKUs);
		input.getJson().getString(REQUIRED.ACCESS_TOKENs);
	} catch (JSONException e) {
		setProcedureStatus(ProcedureStatus.ERROR, "E01", "missing sku");
		e.printStackTrace();
		return;
	}

	AndroidCentralizedCommandHelper helper = (AndroidCentralizedCommandHelper) getTypedHelper();

	setProcedureStatus(ProcedureStatus.PENDING);

	}

@Override
public Object tickProcedure(ProcedureRequestDelegate<?> requestDelegate) {

	AndroidCentralizedCommandHelper helper = (AndroidCentralizedCommandHelper) getTypedHelper();

	String sku = mySku;

	setProcedureStatus(ProcedureStatus.PENDING);

	// The SKU replaces %s, so a SKU of ABC12 gives a path ending in /service/add/ABC12.
	String s = "https://api.phoneco.example/service/add/%s";
	response =	NetworkUtils
			.of()
			.textBody(s.replace("%s", mySku), "accessToken", myAccessToken);
	return null;
	}
}
