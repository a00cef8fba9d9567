/*
 * Fetches the signed-in account's details from the phone API and splits them into payloads for
 * other commands: account info, entitlements, account status and, unless the caller opts out,
 * focused devices. sysInvokeRequested enqueues an asynchronous request with the stored access
 * token and device identifiers, and its success callback hands the reply body to
 * processAccountInfo. That method builds the payloads in one try block and then publishes to
 * whichever exchangers it reached in a second block, so a failure part way through still publishes
 * partial data. A network failure ends in FAILED with F01, a build error in E01 and a publishing
 * error in E02.
 */
package com.telvelix.phone.apilib.command;

import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.model.AccountInfo;
import com.telvelix.acl2.model.AccountStatusAndMessage;
import com.telvelix.acl2.model.BasicAccountInfo;
import com.telvelix.acl2.model.Entitlement;
import com.telvelix.acl2.model.UseType;
import com.telvelix.acl2.requests.PhoneAccountInfoRequest;
import com.telvelix.phone.api.BaseRequestListener;
import com.telvelix.phone.api.TelveLixApiService;
import com.telvelix.phone.apilib.system.Syms;
import com.telvelix.phone.apilib.scs.ach.AndroidCentralizedCommandHelper;
import com.telvelix.phone.apilib.scs.ccs.ProcedureStatus;
import com.telvelix.phone.apilib.scs.ccs.QueueStyle;
import com.telvelix.phone.apilib.scs.ccs.ThreadType;
import com.telvelix.phone.apilib.scs.ccs.TypedBaseCentralizedCommand;
import com.telvelix.phone.apilib.scs.des.Data;
import com.telvelix.phone.apilib.scs.des.DataExchanger;
import com.telvelix.phone.apilib.scs.des.InOut;
import com.telvelix.phone.R;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class FetchAvailableAccountInfo extends TypedBaseCentralizedCommand<FetchAvailableAccountInfo> implements Syms.AccountInfo, Syms.FocusedDevices, Syms.BasicAccountInfo {
	/**
	 * A boolean parameter key; when it is true, the focused-devices payload is neither built nor
	 * published.
	 */
	public static final String M_DONT_UPDATE_FOCUSb = "M_DONT_UPDATE_FOCUSb";
	/**
	 * getData looks up the caller's parameters under this key, and processAccountInfo reads
	 * M_DONT_UPDATE_FOCUSb from them.
	 */
	public static final String PARAMS = "fetch_available_focused_devices_params";


	@Override
	public QueueStyle RequestQueueStyle() {
		return QueueStyle.NO_QUEUE;
	}

	@Override
	public String getErrorCode() {
		return "FAAI";
	}


	@Override
	public ThreadType getProcedureNeedsThread() {
		return ThreadType.NO;
	}

	@Override
	public String getSysName() {
		return "fetch_available_focused_devices";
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
	public boolean isValid() {
		return true;
	}

	@Override
	public boolean needsNetwork() {
		return true;
	}

	private static String myDevices;

	public void processAccountInfo(AccountInfo r) {
		setProcedureStatus(ProcedureStatus.PROGRESSING);

		Data result = new Data();
		Data statusResult = new Data();
		Data emachineResult = new Data();
		// The Data stays null unless focused devices are to be updated, and each exchanger stays
		// null until it is reached, which lets the publishing step skip it.
		Data focused = null;
		DataExchanger exchanger = null
				, statusMsg = null
				, emachine = null
				, focusedDevicesExchanger = null;
		boolean failed = false;

		try {

			List<BasicAccountInfo> basicAccounts = r.getAccounts();

			AndroidCentralizedCommandHelper helper = (AndroidCentralizedCommandHelper) getTypedHelper();

			exchanger = getExchanger("ACCOUNT_INFO", true);

			result.puts("M_EMAILs", r.getEmail(),
					"M_DAYS_BEFORE_BILLING", r.getDaysUntilBillingDate(),
					"FULL_NAME", r.getAccountName(),
					"M_HAS_VOICE_PLANb", r.getVoiceplan() != null ? "YES" : "NO",
					"M_TYPEe", r.getUseType().name());


			// A missing country is published as "US".
			result.put("M_COUNTRY", r.getCountry() == null ? "US" : r.getCountry().name());

			// Without a voice plan, the plan name, price and phone number are blank strings, which
			// matches M_HAS_VOICE_PLANb being "NO".
			if (r.getVoiceplan() == null) {
				result.puts("PLAN_NAME", "",
						"PLAN_PRICE", "",
						"M_PHONE_NUMBER", "");
			} else {
				result.puts("PLAN_NAME", r.getVoiceplan().getName(),
						"PLAN_PRICE", r.getVoiceplan().getPrice(),
						"M_PHONE_NUMBER", r.getPhoneNumber());
			}

			result.put("M_IS_BUNDLE", r.getIsCurrentPlanBundle());
			result.put("M_EXTERNAL_IDs", r.getAccountId());

			// Entitlements are stored as their toString text, both inside the account info and in
			// the separate ENTITLEMENTS payload.
			result.putCollection("ENTITLEMENTS", r.getEntitlements(), new InOut<Entitlement, String>() {
				@Override
				public String call(Entitlement in) {
					return in.toString();
				}
			});

			emachine = getExchanger("ENTITLEMENTS", true);
			emachineResult.putCollection("ENTITLEMENTS", r.getEntitlements(), new InOut<Entitlement, String>() {
				@Override
				public String call(Entitlement in) {
					return in.toString();
				}
			});

			emachine.set(emachineResult);

			statusMsg = getExchanger("ACCOUNT_STATUS", true);

			JSONArray oldBasicAccountInfosArrayJson = new JSONArray();
			JSONObject oldBasicAccountInfoJson;
			// Builds one JSON object per linked account with its name, display phone, localized
			// type and id. The same array feeds both M_BASIC_ACCOUNT_INFO and the focused devices
			// list.
			for (int i = 0; i < basicAccounts.size(); i++) {
				boolean x = false;

				String none = helper.getContext().getString(R.string.None);
				BasicAccountInfo ac = basicAccounts.get(i);

				oldBasicAccountInfoJson = new JSONObject();
				oldBasicAccountInfoJson.put("M_ACCOUNT_NAME", ac.getAccountName());
				String p = ac.getPhoneNumber();
				// a missing number or the server's "None" placeholder shows the localized text
				x = p != null && p.equals("None") == false;
				oldBasicAccountInfoJson.put("M_ACCOUNT_PHONE", x ? p : none);
				// Use types other than these five get no M_ACCOUNT_TYPE key.
				if (ac.getUseType() == UseType.HOME) {
					oldBasicAccountInfoJson.put("M_ACCOUNT_TYPE", helper.getContext().getString(R.string.Home));
				} else if (ac.getUseType() == UseType.PHONE) {
					oldBasicAccountInfoJson.put("M_ACCOUNT_TYPE", helper.getContext().getString(R.string.Phone));
				} else if (ac.getUseType() == UseType.PHONE_OTT) {
					oldBasicAccountInfoJson.put("M_ACCOUNT_TYPE", helper.getContext().getString(R.string.PhoneOTT));
				} else if (ac.getUseType() == UseType.WIRELESS) {
					oldBasicAccountInfoJson.put("M_ACCOUNT_TYPE", helper.getContext().getString(R.string.Hotspot));
				} else if (ac.getUseType() == UseType.SIMCARD) {
					oldBasicAccountInfoJson.put("M_ACCOUNT_TYPE", helper.getContext().getString(R.string.SimCard));
				}

				oldBasicAccountInfoJson.put("M_ACCOUNT_ID", ac.getAccountId());
				Data.jsonArrayPut(oldBasicAccountInfosArrayJson, oldBasicAccountInfoJson);
			}
			result.getJson().put("M_BASIC_ACCOUNT_INFO", oldBasicAccountInfosArrayJson);
			// A missing flag counts as false, so by default the focused devices are rebuilt from
			// the linked accounts.
			if (getData(PARAMS).getJson().optBoolean(M_DONT_UPDATE_FOCUSb, false) == false) {
				focusedDevicesExchanger = getExchanger("FOCUSED_DEVICES");
				focused = new Data();
				focused.getJson().put("M_DEVICES", oldBasicAccountInfosArrayJson);
			}

			// The standing becomes "CANCALLED" for CANCELLED, "SUSPENDED" for SUSPENDED and "GOOD"
			// for any other status; a null status throws and is reported as E01.
			AccountStatusAndMessage.Status status = r.getAccountStatusAndMessage().getStatus();
			String standing = "GOOD";
			if (status.equals(AccountStatusAndMessage.Status.CANCELLED)) {
				standing = "CANCALLED";
			} else if (status.equals(AccountStatusAndMessage.Status.SUSPENDED)) {
				standing = "SUSPENDED";
			}
			statusResult.put("ACCOUNT_STANDINGe", standing);
			statusResult.put("ACCOUNT_DESCRIPTIONs", r.getAccountStatusAndMessage().getMessage());
		} catch (Exception e) {
			// For example, if the status lookup throws, result already holds M_BASIC_ACCOUNT_INFO
			// and statusMsg is set, so the next block still publishes that account info together
			// with an empty status payload.
			failed = true;
			setProcedureStatus(ProcedureStatus.ERROR, "E01", e.getMessage());
			e.printStackTrace();

		}
		// Publishing runs even after a build error; FINISHED is set only when neither step
		// reported an error.
		try {
			if (exchanger != null)
				exchanger.set(result);
			if (focusedDevicesExchanger != null)
				focusedDevicesExchanger.set(focused);
			if (statusMsg != null) statusMsg.set(statusResult);
			if (emachine != null) emachine.set(emachineResult);

		} catch (Exception e) {
			failed = true;
			setProcedureStatus(ProcedureStatus.ERROR, "E02", e.getMessage());
			e.printStackTrace();
		}
		if (!failed)
			setProcedureStatus(ProcedureStatus.FINISHED);

	}

	@Override
	public void sysInvokeRequested() {
		// The status changes to PENDING straight after this, so it reads PENDING while the request
		// is outstanding, and processAccountInfo sets PROGRESSING again.
		setProcedureStatus(ProcedureStatus.PROGRESSING);

		AndroidCentralizedCommandHelper helper = (AndroidCentralizedCommandHelper) getTypedHelper();
		setProcedureStatus(ProcedureStatus.PENDING);
		sendDataFetchStart("ACCOUNT_INFO");


		PhoneAccountInfoRequest request = new PhoneAccountInfoRequest();
		// The call is only enqueued, so this method returns before any reply arrives, and the
		// callbacks set the final status.
		TelveLixApiService.instance.getService().getPhoneAccountInfo(false, 0,
				new SharedPreferencesAuthTokenStorage(helper.getContext()).getAccessToken(),
				request.getDeviceId(), request.getDeviceSid(), request.getPhoneRadioType())
				.enqueue(new BaseRequestListener<AccountInfo>(helper.getContext()) {
			@Override
			public void onFailure(@NotNull Call<AccountInfo> call, Throwable t) {
				// Sets FAILED with the throwable's message before the base listener's own failure
				// handling runs.
				setProcedureStatus(ProcedureStatus.FAILED, "F01", t.getMessage());
				super.onFailure(call, t);
			}

			@Override
			public void onSuccess(Call<AccountInfo> call, Response<AccountInfo> r) {

				// A null body makes processAccountInfo throw on its first use. No exchanger has
				// been reached at that point, so nothing is published and the status ends at E01.
				processAccountInfo(r.body());
			}
		});
	}
}
