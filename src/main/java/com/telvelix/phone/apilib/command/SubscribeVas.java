/*
 * Subscribes the account to one service, identified by SKU, through the server's
 * "/service/add/<sku>" endpoint. sysInvokeRequested only checks that the SKU and access token are
 * present in the SUBSCRIBED_VAS_PARAMS input. beginProcedure reads both values into fields, and
 * tickProcedure sends the request on a background thread and keeps the response. finishProcedure
 * maps an OK response to FINISHED and any other to ERROR. The order begin, tick, finish matters,
 * because each step reads what the one before it stored.
 */
package com.telvelix.phone.apilib.command;

import com.telvelix.phone.api.TelveLixApiService;
import com.telvelix.phone.apilib.scs.ach.AndroidCentralizedCommandHelper;
import com.telvelix.phone.apilib.scs.ccs.ProcedureRequestDelegate;
import com.telvelix.phone.apilib.scs.ccs.ProcedureStatus;
import com.telvelix.phone.apilib.scs.ccs.QueueStyle;
import com.telvelix.phone.apilib.scs.ccs.ThreadType;
import com.telvelix.phone.apilib.scs.ccs.TypedBaseCentralizedCommand;
import com.telvelix.phone.apilib.scs.des.Data;
import com.telvelix.phone.apilib.utilites.NetworkUtils;

import org.json.JSONException;

public class SubscribeVas extends TypedBaseCentralizedCommand<SubscribeVas>
{

	/**
	 * Key of the input Data and the two JSON fields that must be present in it.
	 */
	public interface REQUIRED
	{
		public final String PARAMS = "SUBSCRIBED_VAS_PARAMS";
		public final String SKUs = "SKUs";
		String ACCESS_TOKENs = "ACCESS_TOKENs";

	}

	/**
	 * Holds tickProcedure's result for finishProcedure and stays null until a tick has run.
	 */
	public NetworkUtils.Response response = null;
	public String mySku;
	public String myAccessToken;

	@Override
	public String getSysName()
	{
		return "subscribe_vas";
	}

	@Override
	public String getErrorCode()
	{
		return "SV";
	}

	@Override
	public QueueStyle RequestQueueStyle()
	{
		return QueueStyle.NO_QUEUE;
	}
	@Override
	public boolean isManager()
	{
		return false;
	}

	@Override
	public boolean isProcedure()
	{
		return true;
	}

	@Override
	public boolean needsNetwork()
	{
		return true;
	}

	@Override
	public boolean isValid()
	{
		return true;
	}


	@Override
	public void sysInvokeRequested()
	{
		Data data = getData(REQUIRED.PARAMS);
		try
		{
			// The values are discarded: a missing key throws, sets ERROR with E01 and returns
			// before the status becomes PENDING.
			data.getJson().getString(REQUIRED.SKUs);
			data.getJson().getString(REQUIRED.ACCESS_TOKENs);
		} catch (JSONException e)
		{
			setProcedureStatus(ProcedureStatus.ERROR, "E01", "missing sku");
			e.printStackTrace();
			return;
		}
		AndroidCentralizedCommandHelper androidCentralizedCommandHelper = (AndroidCentralizedCommandHelper) getTypedHelper();
		setProcedureStatus(ProcedureStatus.PENDING);
	}

	@Override
	public ThreadType getProcedureNeedsThread()
	{
		return ThreadType.BACKGROUND_THREAD;
	}

	@Override
	public Object beginProcedure(ProcedureRequestDelegate<?> delegate)
	{
		Data data = getData(REQUIRED.PARAMS);
		try
		{
			// A read failure here sets ERROR with E02 and leaves the field as it was.
			mySku = data.getJson().getString(REQUIRED.SKUs);
			myAccessToken = data.getJson().getString(REQUIRED.ACCESS_TOKENs);
		} catch (JSONException e)
		{
			setProcedureStatus(ProcedureStatus.ERROR, "E02", e.getMessage());
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public Object tickProcedure(ProcedureRequestDelegate<?> delegate)
	{
		AndroidCentralizedCommandHelper androidCentralizedCommandHelper = (AndroidCentralizedCommandHelper) getTypedHelper();
		setProcedureStatus(ProcedureStatus.PENDING);

		// The "%s" placeholder is replaced by the SKU, so sku "abc" requests
		// ".../service/add/abc", with the token sent as the "accessToken" value.
		response = NetworkUtils.of().textBody((TelveLixApiService.instance.getServerUrl() + "/service/add/%s").replace("%s", mySku), "accessToken",myAccessToken);
		return null;
	}

	@Override
	public void finishProcedure(ProcedureRequestDelegate<?> delegate)
	{
		// A response that is not OK passes "E03" to ResponseCodeStr to build the error code.
		if(response.isOK())
			setProcedureStatus(ProcedureStatus.FINISHED);
		else
			setProcedureStatus(ProcedureStatus.ERROR, response.ResponseCodeStr("E03"), "failed");
	}
}
