/*
 * Sends a password reset request for an email address through the command's network requester.
 * sysInvokeRequested reads the address from the Data under REQUIRED.PARAMS, in the shape
 * LOAD_PARAMS builds, marks the command PENDING and starts the request. The listener callbacks set
 * the final status: FINISHED on success, or FAILED with code F01 and the exception message on
 * failure.
 */
package com.telvelix.phone.LibraryDomain.Command;

import com.telvelix.acl.common.BaseRequestListener;
import com.telvelix.acl.requests.ResetPasswordRequest;
import com.telvelix.phone.LibraryDomain.scs.AndroidCommandHelper.AndroidCentralizedCommandHelper;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ProcedureStatus;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.QueueStyle;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ThreadType;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.TypedBaseCentralizedCommand;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.Data;
import com.octo.android.robospice.persistence.exception.SpiceException;

import org.json.JSONException;
import org.json.JSONObject;

public class SendForgotPasswordRequest extends TypedBaseCentralizedCommand<SendForgotPasswordRequest> {


/**
 * Puts the address under EMAILs, the key sysInvokeRequested reads back; returns null if the JSON
 * put throws.
 */
public static Data LOAD_PARAMS(String emailAddress) {
		Data r = null;
		try {
		r = new Data(new JSONObject().put("EMAILs", emailAddress));
		} catch (JSONException e) {
		e.printStackTrace();
		}
		return r;
		}

public interface REQUIRED{
	public static final String PARAMS = "SEND_FORGOT_PASSWORD_REQUEST_REQUITED";
	public static final String EMAILs = "EMAILs";

}

@Override
public boolean isValid() {
		return true;
		}

@Override
public String getErrorCode() {
		return "FPR";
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

private String myEmail;

@Override
protected void sysInvokeRequested() {
		Data dataIn = getData(REQUIRED.PARAMS);

		try {
		// If the key is missing, the exception is only printed and myEmail keeps its earlier value
		// (null on the first run), which is then used to build the request.
		myEmail = dataIn.getJson().getString(REQUIRED.EMAILs);
		} catch (JSONException e) {
		e.printStackTrace();
		}

		AndroidCentralizedCommandHelper helper = (AndroidCentralizedCommandHelper) getTypedHelper();


		// PENDING is written before the request starts, so the callbacks' FINISHED or FAILED is
		// the last status this command sets.
		setProcedureStatus(ProcedureStatus.PENDING);
		getNetRequester().execute(new ResetPasswordRequest(myEmail), new BaseRequestListener<Void>(helper.getContext()) {

			@Override
			public void onRequestFailure(SpiceException spiceException) {
				setProcedureStatus(ProcedureStatus.FAILED, "F01", spiceException.getMessage());
			}

			@Override
			public void onRequestSuccess(Void result) {
				setProcedureStatus(ProcedureStatus.FINISHED);
			}
		});


		}

@Override
public String getSysName() {
		return "forgot_password_request";
		}

}
