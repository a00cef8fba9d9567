/*
 * Asks the API server to send a password reset for an email address. Callers build the input with
 * LOAD_PARAMS and supply it under REQUIRED.PARAMS. sysInvokeRequested reads the email, marks the
 * command PENDING and enqueues an asynchronous resetPassword call. The callbacks record the
 * outcome with DataCounter under a success or failure tag and set FINISHED, or FAILED with code
 * F01 and the error message; until one of them runs, the status stays PENDING.
 */
package com.telvelix.phone.apilib.command;

import android.content.Intent;

import com.telvelix.acl2.requests.ResetPasswordRequest;
import com.telvelix.phone.DataCounter;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.api.BaseRequestListener;
import com.telvelix.phone.api.TelveLixApiService;
import com.telvelix.phone.apilib.scs.ach.AndroidCentralizedCommandHelper;
import com.telvelix.phone.apilib.scs.ccs.ProcedureStatus;
import com.telvelix.phone.apilib.scs.ccs.QueueStyle;
import com.telvelix.phone.apilib.scs.ccs.ThreadType;
import com.telvelix.phone.apilib.scs.ccs.TypedBaseCentralizedCommand;
import com.telvelix.phone.apilib.scs.des.Data;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class SendForgotPasswordRequest extends TypedBaseCentralizedCommand<SendForgotPasswordRequest> {
	public String myEmail;
	public interface REQUIRED
	{
		String PARAMS = "SEND_FORGOT_PASSWORD_REQUEST_REQUITED";
		String EMAILs = "EMAILs";
	}
	/**
	 * Wraps the email under EMAILs in a Data object for REQUIRED.PARAMS; returns null when
	 * building the JSON throws.
	 */
	public static Data LOAD_PARAMS(String email) {
		try {
			JSONObject jsonObject = new JSONObject().put(REQUIRED.EMAILs, email);
			return new Data(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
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
	public String getSysName() {
		return "forgot_password_request";
	}

	@Override
	public String getErrorCode() {
		return "FPR";
	}

	@Override
	public ThreadType getProcedureNeedsThread() {
		return ThreadType.NO;
	}

	@Override
	public void sysInvokeRequested() {
		Data data = getData(REQUIRED.PARAMS);
		try {
			myEmail = data.getJson().getString(REQUIRED.EMAILs);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AndroidCentralizedCommandHelper androidCentralizedCommandHelper = (AndroidCentralizedCommandHelper) getTypedHelper();
		setProcedureStatus(ProcedureStatus.PENDING);
		// The email passes through ResetPasswordRequest and is read straight back with getEmail,
		// so only the plain string reaches the API call.
		TelveLixApiService.instance.getService().resetPassword(new ResetPasswordRequest(myEmail).getEmail())
				.enqueue(new BaseRequestListener<Void>(androidCentralizedCommandHelper.getContext()
				) {
            @Override
            public void onSuccess(final Call<Void> call, Response<Void> response) {
                // Both callbacks enqueue DataCounter work on the app context, and the tag string
                // tells the outcomes apart.
                DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(androidCentralizedCommandHelper.getContext(),
                                DataCounter.class),
                        "SendForgotPasswordRequest_ResetPasswordRequest_success");
                setProcedureStatus(ProcedureStatus.FINISHED);
            }

            @Override
            public void onFailure(@NotNull final Call<Void> call, final Throwable e) {
                DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(androidCentralizedCommandHelper.getContext(),
                                DataCounter.class),
                        "SendForgotPasswordRequest_ResetPasswordRequest_failure");
                // F01 marks any transport failure, with the Throwable's message as detail.
                setProcedureStatus(ProcedureStatus.FAILED, "F01", e.getMessage());
            }
        });
	}
}
