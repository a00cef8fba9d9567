/*
 * A centralized command that offers a fixed set of services, each with a name, an id string and a
 * bit flag. It also defines constant groups for data keys, request codes, states and process
 * codes. The myStateIsActivate field sets the command's execution needs: when it is true, the
 * command is a procedure, needs network access and asks for a background thread; when it is false,
 * it needs none of these. prepareInvoke fetches the REQUIRED_PARAMS data before invocation, and
 * requests are not queued. A single static MyVpnServiceConnection is shared by every instance and
 * carries the helper given to it through setHelper.
 */
package com.telvelix.phone.apilib.command;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.annotation.NonNull;

import com.telvelix.phone.apilib.scs.ach.AndroidCentralizedCommandHelper;
import com.telvelix.phone.apilib.scs.ccs.Callbacker;
import com.telvelix.phone.apilib.scs.ccs.ProcedureAlreadyFinalizedException;
import com.telvelix.phone.apilib.scs.ccs.ProcedureRequestDelegate;
import com.telvelix.phone.apilib.scs.ccs.ProcedureStatus;
import com.telvelix.phone.apilib.scs.ccs.QueueStyle;
import com.telvelix.phone.apilib.scs.ccs.ThreadType;
import com.telvelix.phone.apilib.scs.ccs.TypedBaseCentralizedCommand;
import com.telvelix.phone.apilib.scs.des.Data;
import com.telvelix.phone.apilib.scs.des.DataExchangeCenter;
import com.telvelix.phone.apilib.scs.des.InOut;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

public class WebSafeVpn extends TypedBaseCentralizedCommand<WebSafeVpn>{

	public static final String CONST_PASSWORD = "PASSWORD_PLACEHOLDER";
	
	/**
	 * Read by needsNetwork, isProcedure and getProcedureNeedsThread; it defaults to false, so a
	 * new command reports no network need, is not a procedure and runs on no thread.
	 */
	public boolean myStateIsActivate;
	
	
	/**
	 * Static, so every WebSafeVpn shares this one connection object; its constructor is private,
	 * so no other instance can be made outside this class.
	 */
	public static MyVpnServiceConnection ourConnection = new MyVpnServiceConnection();
	

	/**
	 * The initial capacity equals the number of services, four, but the list starts empty.
	 */
	public List<Services> myRequestedServices = new ArrayList<WebSafeVpn.Services>(Services.values().length);
	
	
	public static enum Services
	{
		/**
		 * The flags are distinct powers of two (2, 4, 8, 16), so any set of services fits in one
		 * int mask; for example, AD_BLOCKING.getFlag() gives 2 | 8 = 10, while VPN.getFlag() stays
		 * 2.
		 */
		VPN(ServiceEnum.VPN, "VPN",ServiceEnumId.VPN,2),
		PARENTAL_CONTROL(ServiceEnum.PARENTAL_CONTROL,"CHILD_SERVICES",ServiceEnumId.PARENTAL_CONTROLS,4),
		AD_BLOCKING(ServiceEnum.AD_BLOCKING,"ADBLOCK",ServiceEnumId.AD_BLOCKING,8),
		DATA_COMPRESSION(ServiceEnum.DATA_COMPRESSION,"PRIVATE_WIFI",ServiceEnumId.DATA_COMPRESSION,16)
		;
		
		public final String myServiceName;
		public final String myTelveLixName;
		
		public final String myServiceNameId;
		
		public final int myFlag;
		
		private Services(String pServiceName,String pTelveLixName,String pServiceNameAsId,int pFlag) {
			myServiceName = pServiceName;
			myTelveLixName = pTelveLixName;
			myServiceNameId = pServiceNameAsId;
			myFlag = pFlag;
		}
		
		
		/**
		 * A linear search over the constants in declaration order, comparing each getHash with
		 * pHash; it returns the first match, or null when no name hashes to pHash.
		 */
		public static Services fromHash(int pHash)
		{
			for (Services x : values()) {
				if(x.getHash() == pHash)
					return x;
			}
			
			return null;
		}
		
		/**
		 * Matches on getServiceName (the ServiceEnum strings), not on the other names. The result
		 * follows declaration order, not argument order, and repeated input names add a service
		 * only once. This overload never adds VPN on its own.
		 */
		public static ArrayList<Services> translate (String ...pNames)
		{
			ArrayList<Services> services = new ArrayList<>(values().length);
			List<String> names = Arrays.asList(pNames);
			
			for (Services service : values()) {
				if(names.contains(service.getServiceName()))
					services.add(service);
			}
			
			return services;
		}
		
		
		/**
		 * Matches like the varargs overload, but appends VPN at the end when anything matched; for
		 * example, ["AD_BLOCKINGe"] yields [AD_BLOCKING, VPN]. An empty or unmatched list yields
		 * an empty list, and a null list throws NullPointerException at contains.
		 */
		public static ArrayList<Services> translate (List<String> pServices)
		{
			ArrayList<Services> services = new ArrayList<WebSafeVpn.Services>(values().length);
			
			List<String> names = pServices;
			
			for (Services service : values()) {
				if(names.contains(service.getServiceName()))
					services.add(service);
			}
			
			if(services.size() > 0)
			{
				services.add(VPN);
			}
			
			return services;
		}
		
		/**
		 * Keeps argument order and duplicates, mapping each service to its ServiceEnum name; a
		 * null element throws NullPointerException.
		 */
		public static ArrayList<String> translate (Services ...pServices) 
		{
			ArrayList<String> strings = new ArrayList<String>(pServices.length);
			
			for (Services services : pServices) {
				strings.add(services.getServiceName());
			}
			
			return strings;
		}
		
		// every service flag also carries the VPN flag
		public int getFlag() {
			return VPN.getPureFlag() | myFlag;
		}
		
		/**
		 * Returns the service's own bit alone, without the VPN bit that getFlag adds.
		 */
		public int getPureFlag() {
			return myFlag;
		}
		
		public String getTelveLixName() {
			return myTelveLixName;
		}
		
		public String getServiceId() {
			return myServiceNameId;
		}
		
		public String getServiceName() {
			return myServiceName;
		}
		
		/**
		 * String.hashCode depends only on the characters, so this value is the same on every run
		 * and fromHash can search on it.
		 */
		public int getHash() {
			return getServiceName().hashCode();
		}
		
		
	}
	
	public interface UrlBase
	{
		public static final String base = "https://whitelabelapi.privatewifi.com/partner?";
		public static final String creds = "&distributor_id=DISTRIBUTOR_ID&distributor_password=DISTRIBUTOR_PASSWORD";
	}
	
	public interface PriWifiSku
	{
		public static final String TRIAL = "PC_T_1";
		public static final String MONTHLY = "PC_M_1";
	}
	
	public interface ACCOUNT_TYPEie
	{
		public static final String TRIAL = "TRIAL";
		public static final String PAID = "PAID";
		public static final String Default = "DEFAULT";
	}
	
	public interface REQUIRED
	{
		public static final String REQ_SERVICESe = "REQ_SERVICESe";
		public static final String ACCOUNT_TYPEe = "ACCOUNT_TYPEe";
		public static final String EMAILs = "EMAILs";
		public static final String PASSWORDs = "PASSWORDs";
		public static final String REQUESTie = "REQUESTie";
		public static final String REQUIRED_PARAMS = "REQUIRED_PARAMS";
	}
	
	public interface RESPONSES
	{
		public static final String ENABLED_SERVICESae = "ENABLED_SERVICESae";
		public static final String AVAILABLE_SERVICESae = "AVAILABLE_SERVICESae";
		public static final String STATEie = "VPN_STATEie";
		public static final String PERMISSIONSas = "VPN_PERMISSIONSas";
	}
	
	/**
	 * Interface fields are implicitly public static final, so these ints are constants even
	 * without the modifiers.
	 */
	public interface REQUESTie
	{
		public int ACTIVATE = 4;
		public int DEACTIVATE = 5;
		public int CHECK = 6;
	}
	
	/**
	 * The seven state values run consecutively from 0 to 6.
	 */
	public interface STATEie
	{
		public int NEEDS_PERMISSION = 0;
		public int ACTIVATING = 1;
		public int ACTIVATED = 2;
		public int DEACTIVATED = 3;
		public int VPN_SERVICE_INTENT = 4;
		public int DISCONNECTED = 5;
		public int TERMINATED = 6;
	}
	
	/**
	 * The letter of each code matches the prefix of its constant name (E, C, P, I, F), and no code
	 * is repeated within the group.
	 */
	public interface ProcessCodes
	{
		
		public static final String E_NEEDS_PERMISSIONS = "E01";
		
		public static final String C_NEEDS_VPN_PERMISSION_PROMPT = "C01";
		public static final String E_VPN_PERMISSION_INTENT = "E02";
		
		public static final String E_NEVER_ACTIVATED = "E03";
		public static final String P_ACTIVATING = "P03";
		public static final String C_DEACTIVATED = "C02";
		public static final String P_LOGIN = "P01";
		public static final String P_GATHERING_INFO = "P02";
		public static final String P_PREPARING_SYSTEM = "P04";
		
		public static final String E_MISSING_REQUIRED = "E05";
		public static final String E_CANNOT_MODIFY_SKU = "E04";
		public static final String P_CREATING_ACCOUNT = "P05";
		public static final String P_RETRIEVING_ACCOUNT = "P06";
		public static final String I_USER_CREATION = "I01";
		
		public static final String E_CANNOT_REACH_SERVER = "E12";
		public static final String F_CANNOT_LOGIN = "F01";
		public static final String E_MISSING_TOKEN = "E06";
		public static final String E_CANNOT_CREATE = "E07";
		
		public static final String E_SERVICES_NOT_SUCCESSFUL = "E08";
		public static final String P_ENABLING_SERVICES = "P07";
		public static final String E_MISSING_SKU = "E09";
		public static final String E_NO_MORE_DEVICES = "E10";
		
		public static final String F_DISCONNECTED = "F02";
		
		public static final String E_ALREADY_IN_USE = "E11";
		
	}
	
	/**
	 * Implements ServiceConnection so it can be handed to the platform's bind calls; both of its
	 * callbacks take no action here.
	 */
	public static class MyVpnServiceConnection implements ServiceConnection
	{

		public Callbacker<Void> myLoginProcess;
		public AndroidCentralizedCommandHelper myHelper;
		public WebSafeVpn myTargetCommand;

		private MyVpnServiceConnection() {
		}

		public AndroidCentralizedCommandHelper getHelper() {
			return myHelper;
		}
		
		public Callbacker<Void> getLoginProcess() {
			return myLoginProcess;
		}
		
		public WebSafeVpn getTargetCommand() {
			return myTargetCommand;
		}
		
		public void setHelper(AndroidCentralizedCommandHelper pHelper) {
			myHelper = pHelper;
		}
		
		public void setTargetCommand(WebSafeVpn pTargetCommand) {
		}
		
		public void setLoginProcess(Callbacker<Void> pLoginProcess) {
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
		
	};
	
	/**
	 * These are the service names that the translate methods and fromHash match against.
	 */
	public interface ServiceEnum
	{
		public static final String VPN = "VPNe";
		public static final String PARENTAL_CONTROL = "PARENTAL_CONTROLe";
		public static final String AD_BLOCKING = "AD_BLOCKINGe";
		public static final String DATA_COMPRESSION = "DATA_COMPRESSIONe";
	}
	
	/**
	 * The ids are kept as strings rather than numbers.
	 */
	public interface ServiceEnumId
	{
		public static final String VPN = "0";
		public static final String PARENTAL_CONTROLS = "1000";
		public static final String AD_BLOCKING = "100000";
		public static final String DATA_COMPRESSION = "10";
	}
	
	public DataExchangeCenter myAccess;


	public String myAccountType;
	public String myEmail;
	public String myPassword;
	public int myRequest;
	
	public Intent myPriWifiIntent;

	public AndroidCentralizedCommandHelper myHelper;
	
	public void broadcastAvailableServices(Collection<Services> services)
	{
	}
	
	public void broadcastEnabledServices(Collection<Services> services)
	{
	}
	
	
	/**
	 * Returns null until myPriWifiIntent is assigned.
	 */
	public Intent getNeededResultIntent()
	{
		return myPriWifiIntent;
	}
	
	
	@Override
	public QueueStyle RequestQueueStyle() {
		return QueueStyle.NO_QUEUE;
	}
	
	/**
	 * Fetches the REQUIRED_PARAMS entry through getData ahead of invocation; this method does not
	 * keep the returned value.
	 */
	@Override
	public void prepareInvoke() {
		getData(REQUIRED.REQUIRED_PARAMS);
	}
	
	@Override
	public Object tickProcedure(ProcedureRequestDelegate<?> delegate) {
		return null;
	}
	
	@Override
	public void onStatusChanged(ProcedureStatus from, ProcedureStatus to) {
	}
	
	@Override
	public void requestProcedureCancel() throws ProcedureAlreadyFinalizedException {
		super.requestProcedureCancel();
	}
	
	
	public void broadcastState(int pState)
	{
		// Uses the helper set through setHelper (the myHelper field here is never assigned), so it
		// throws only when no helper has been set at all.
		((AndroidCentralizedCommandHelper) getTypedHelper()).getActivity();
	}
	
	private void broadcastStatus(ProcedureStatus status)
	{
		
	}
	
	private void broadcastStatus(ProcedureStatus status,String process,String message)
	{
		
	}
	
	private void ServiceBroadcaster(Collection<Services> services,String process,InOut<Services,String> io)
	{
	}
	
	
	@Override
	public void sysInvokeRequested() 
	{
	}
	
	public boolean needsVpnIntent() throws Exception
	{
		return false;
	}
	
	public void doActivate(String pEmail,String pPassword)
	{
	}
	
	@Override
	public boolean needsNetwork() {
		return myStateIsActivate;
	}
	
	@Override
	public boolean isProcedure() {
		return myStateIsActivate;
	}
	
	/**
	 * Mirrors isProcedure: true gives BACKGROUND_THREAD and false gives NO, so a non-procedure is
	 * never given a thread.
	 */
	@Override
	public ThreadType getProcedureNeedsThread() {
		return myStateIsActivate ? ThreadType.BACKGROUND_THREAD : ThreadType.NO;
	}
	
	@Override
	public boolean isManager() {
		return false;
	}
	
	
	@NonNull
	public static Data commonSetup(Data data,String pAccountType,String pEmail,String password)
	{
		return null;
	}
	
	public static WebSafeVpn forActivate(String pEmail,String pPassword,String ...services)
	{
		return null;
	}
	
	public static WebSafeVpn forActivate(String pAccountType,String pEmail,String pPassword,String ...services)
	{
		return null;
	}
	
	public static WebSafeVpn forAppendActivation(String pAccountType,String pEmail,String pPassword,String ...services)
	{
		return null;
	}
	
	public static void AppendEnabledServices(Data data,String ...services)
	{
	}
	
	public static WebSafeVpn forDeactivate()
	{
		return null;
	}
	
	
	public static boolean neededVpnIntentBroadcast(WebSafeVpn pCommand,AndroidCentralizedCommandHelper pHelper)
	{
		return false;
	}
	
	public static boolean neededPermissionsBroadcast(Activity pActivity)
	{
		return false;
	}
	
	
	/**
	 * Accepts every configuration.
	 */
	@Override
	public boolean isValid() {
		
		return true;
	}
	
	@Override
	public String getSysName() {
		return "web_safe_vpn";
	}
	
	@Override
	public String getErrorCode() {
		return "WSV";
	}
	
	private JSONObject ModifyType(String pType,String pEmail,String pPassword)
	{
		return null;
	}
	
	private JSONObject createPriWifiOrder(String pSku)
	{
		return null;
	}
	
	private JSONObject retrievePriWifiOrder(String pOrderId)
	{
		return null;
	}
	
	public static boolean isMatchingTypes(String pFirstType,String pSecondType)
	{
		return true;
	}
}
