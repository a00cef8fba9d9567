/*
 * Gathers shared string keys and int codes into nested interfaces, each holding the key names for
 * one kind of record; some nest further interfaces listing allowed values. Interface fields are
 * implicitly public static final, so every constant here is a compile-time constant except the
 * five in AccountInfo.TYPEe. Several groups reuse one string under different constant names, and
 * some reuse a constant name for a different string, so keys are best referred to by their
 * qualified name.
 */
package com.telvelix.phone.apilib.system;

import com.telvelix.acl2.model.UseType;

public interface Syms
{
	/**
	 * M_REMEMBER_MEb here is the same string as AccessUserData.M_REMEMBER_MEb, but the token keys
	 * differ, for example "M_ACCESS_TOKENs" versus "M_ACCESS_TOKEN". Values written under one
	 * group's token keys are therefore not found under the other's.
	 */
	public interface PrefFiles
	{
		public static final String SETTINGS     = "my_telvelix_SETTINGS";
		public static final String M_REMEMBER_MEb	= "M_REMEMBER_MEb";
		public static final String M_ACCESS_TOKENs 	= "M_ACCESS_TOKENs";
		public static final String M_REFRESH_TOKENs 	= "M_REFRESH_TOKENs";
		public static final String M_USER_NAMEb 	= "M_USER_NAMEb";
	}

	public interface Intents
	{
		public static final String PHONE_PERMISSIONi	= "PHONE_PERMISSIONi";


	/**
	 * Nested inside Intents, so it is reached as Syms.Intents.ANSWERS. The four codes are
	 * distinct. FAIL is 0, the default of an unassigned int field, so a code that was never set
	 * reads as FAIL.
	 */
	public interface ANSWERS
	{
		public static final int FAIL			= 0;
		public static final int OK				= 1;
		public static final int DONT_CARE		= -1;
		public static final int NA				= -2;
	}

		public static final String STORAGE_PERMISSIONi = "STORAGE_PERMISSIONi";

	}


	public interface RequestCode {
		/**
		 * Each code is a single bit: 2, 4, 8 and 16, with 1 not used. Because the bits do not
		 * overlap they can be ORed and tested separately; for example, READ_STORAGE_PERMISSIONS |
		 * WRITE_STORAGE_PERMISSIONS is 24, and 24 & 8 is non-zero.
		 */
		public static final int DetailsForService = 1 << 1;
		public static final int DetailsForPlans = 1 << 2;

		public static final int READ_STORAGE_PERMISSIONS = 1 << 3;
		public static final int WRITE_STORAGE_PERMISSIONS = 1 << 4;

	}

	public interface RequestCategory {
		public static final String REQUEST_CATEGORY = "REQUEST_CATEGORY";
		public static final String PLANs = "PLANs";
		public static final String BUNDLEs = "BUNDLEs";
		public static final String SERVICESs = "SERVICESs";
	}

	public interface SysCallbacks
	{
		public static final String ASSIGN_VAS_CALLBACKS = "ASSIGN_VAS_CALLBACKS";
		public static final String ASSIGN_ACCOUNT_INFO_CALLBACKS = "ASSIGN_ACCOUNT_INFO_CALLBACKS";
	}

	public interface ErrorCodes
	{
		public static final String NO_INTERNET = "C99";
	}

	public interface AccessUserData
	{
		public static final String ACCESS_DATA = "ACCESS_DATA";

		public static final String M_LOADED_TOKENS = "M_LOADED_TOKENS";
		public static final String M_REMEMBER_MEb	= "M_REMEMBER_MEb";
		public static final String M_ACCESS_REFRESH 	= "M_ACCESS_REFRESH";
		public static final String M_ACCESS_TOKEN 	= "M_ACCESS_TOKEN";
		public static final String M_USER_NAME 	= "M_USER_NAME";
	}

	public interface Entitlements
	{
		public static final String ENTITLEMENTS 	= "ENTITLEMENTS";
		/**
		 * The stored string is "ITEMas", not the constant's name, so code must use the constant
		 * rather than a literal.
		 */
		public static final String ITEMSas 		= "ITEMas";
	}

	public interface AccountStatus
	{
		public static final String ACCOUNT_STATUS 				= "ACCOUNT_STATUS";
		public static final String ACCOUNT_STANDINGe 				= "ACCOUNT_STANDINGe";
		public static final String ACCOUNT_DESCRIPTIONs 				= "ACCOUNT_DESCRIPTIONs";

		/**
		 * An interface named Enum hides java.lang.Enum by simple name inside AccountStatus, so
		 * code in that scope must qualify java.lang.Enum. Its values are reached as
		 * AccountStatus.Enum.GOOD and so on.
		 */
		public interface Enum
		{
			public static final String GOOD 				= "GOOD";
			public static final String SUSPENDED			= "SUSPENDED";
			public static final String CANCELLED			= "CANCALLED";
		}
	}


	//----------------------------------------------------------------------
	//----- API ------------------------------------------------------------
	//----------------------------------------------------------------------
	public interface AccountInfo
	{
		public static final String ACCOUNT_INFO 				= "ACCOUNT_INFO";
		public static final String M_BASIC_ACCOUNT_INFO 	= "M_BASIC_ACCOUNT_INFO";
		public static final String M_EMAILs 					= "M_EMAILs";
		public static final String M_EXTERNAL_IDs 			= "M_EXTERNAL_IDs";
		/**
		 * This string and those of M_PLAN_NAME, M_PLAN_PRICE, M_PLAN_DESCRIPTION and
		 * M_ENTITLEMENTS lack the M_ prefix. M_PLAN_NAME here is "PLAN_NAME", a different key from
		 * Plans.M_PLAN_NAME ("M_PLAN_NAME").
		 */
		public static final String M_FULL_NAME 					= "FULL_NAME";
		public static final String M_COUNTRY 					= "M_COUNTRY";
		public static final String M_PHONE_NUMBER 			= "M_PHONE_NUMBER";
		public static final String M_TYPEe 						= "M_TYPEe";
		public static final String M_IS_BUNDLE 					= "M_IS_BUNDLE";
		public static final String M_PLAN_NAME 					= "PLAN_NAME";
		public static final String M_PLAN_PRICE 					= "PLAN_PRICE";
		public static final String M_PLAN_DESCRIPTION 		= "PLAN_DESCRIPTION";
		public static final String M_DAYS_BEFORE_BILLING 	= "M_DAYS_BEFORE_BILLING";
		/**
		 * Same string as Entitlements.ENTITLEMENTS, so both constants address one key.
		 */
		public static final String M_ENTITLEMENTS             = "ENTITLEMENTS";


		public static final String M_VPN_EMAIL                = "M_VPN_EMAIL";
		public static final String M_HAS_VOICE_PLANyns = "M_HAS_VOICE_PLANb";

		/**
		 * These values come from UseType.toString() when the interface is initialized. Unlike the
		 * rest of Syms, they are not compile-time constants and cannot serve as switch case
		 * labels; the trailing comments give the strings they are expected to hold.
		 */
		interface TYPEe
		{
			public static final String PHONE 			= UseType.PHONE.toString();//	("PHONE")
			public static final String OTT 		= UseType.PHONE_OTT.toString();	//("PHONE_OTT")
			public static final String HOME 		= UseType.HOME.toString();	//("HOME")
			public static final String SIMCARD 	= UseType.SIMCARD.toString();	//("SIMCARD")
			public static final String WIRELESS = UseType.WIRELESS.toString();//("WIRELESS")
		}
	}

	public interface BasicAccountInfo
	{
		public static final String BASIC_ACCOUNT 				= "BASIC_ACCOUNT";

		public static final String M_ACCOUNT_ID 				= "M_ACCOUNT_ID";
		public static final String M_ACCOUNT_NAME 				= "M_ACCOUNT_NAME";
		public static final String M_ACCOUNT_PHONE 				= "M_ACCOUNT_PHONE";
		public static final String M_ACCOUNT_TYPE 				= "M_ACCOUNT_TYPE";

	}

	public interface Plans
	{
		public static final String PLANS 					= "PLANS";
		
		/**
		 * MAIN here is uppercase "MAIN", a different string from UiInteractor.MAIN ("main"), since
		 * string comparison and JSON keys are case-sensitive.
		 */
		public interface PHONE_PLANe
		{
			public static final String MAIN	= "MAIN";
			public static final String GLOBAL	= "GLOBAL";
		}
		public static final String M_PHONE_PLANe 			= "M_PHONE_PLANe";

		/**
		 * Shares its simple name with AccountInfo.TYPEe but holds unrelated values, so refer to
		 * each through its enclosing interface. Plans.M_TYPEe and AccountInfo.M_TYPEe are the same
		 * string "M_TYPEe".
		 */
		public interface TYPEe
		{
			public static final String VOICE	= "VOICE";
			public static final String DATA			= "DATA";
			public static final String MESSAGE			= "MESSAGE";
		}
		public static final String M_TYPEe 					= "M_TYPEe";
		public static final String M_PLAN_NAME 				= "M_PLAN_NAME";

		public interface UNLIMITEDe
		{
			public static final String NO			= "NO";
			public static final String YES			= "YES";
		}
		public static final String MB_UNLIMITED 			= "MB_UNLIMITEDmb";
		public static final String M_DATA_OFFEREDmbf 		= "M_DATA_OFFEREDmbf";
		public static final String M_DATA_ROLLOVERmbf 		= "M_DATA_ROLLOVERmbf";
		public static final String M_DATA_FRIENDmbf 		= "M_DATA_FRIENDmbf";
		public static final String M_DATA_BASEmbf 			= "M_DATA_BASEmbf";
		public static final String M_PLAN_LABEL 			= "M_PLAN_LABEL";
		public static final String M_REMAININGmbf 			= "M_REMAININGmbf";
		public static final String M_REMAININGs 			= "M_REMAININGs";
		public static final String M_TOTALmbf 				= "M_TOTALmbf";
		public static final String M_USEDmbf 				= "M_USEDmbf";
		public static final String M_PERCENTAGE				= "M_PERCENTAGE";
		public static final String M_PRICE					= "M_PRICE";

		/**
		 * M_TOTAL and M_USED are distinct strings from M_TOTALmbf and M_USEDmbf, so both forms can
		 * sit in one JSON object without overwriting each other.
		 */
		public static final String M_TOTAL 					= "M_TOTAL";
		public static final String M_USED 					= "M_USED";

		//unifying names
		public static final String TOTAL_UNLIMITED 		    = "TOTAL_UNLIIMTED";
		public static final String UNIFYING_PLAN_NAMEs 	    = "UNIFYING_PLAN_NAMEs";
		public static final String UNIFYING_PRICEd          = "UNIFYING_PRICEd";

	}

	public interface BillingTransaction
	{
		/**
		 * BILLING_TRANSACTIONS stores "BILLING_TRANSACTION" and TRANSACTIONSa stores
		 * "TRANSACTIONSs", so match on the constants, not on their names.
		 */
		public static final String HAS_MOREb 		= "HAS_MOREb";
		public static final String INDEX_LENGTHi 	= "INDEX_LENGTHi";
		public static final String STARTING_INDEXi 	= "STARTING_INDEXi";
		public static final String BILLING_TRANSACTIONS 	= "BILLING_TRANSACTION";
		public static final String TRANSACTIONSa 	= "TRANSACTIONSs";

		public interface TRANSACTION
		{
			public static final String DESCRIPTIONs 	= "DESCRIPTIONs";
			public static final String AMOUNTs 			= "AMOUNTs";
			public static final String DATEs 			= "DATEs";
		}
	}

	//----------------------------------------------------------------------
	public interface Vas
	{
		public static final String VASjson 				= "VASjson";
		public static final String VAS_LIST 				= "VAS_LIST";
		/**
		 * Vas.SKUs is "SKU_S", while VasImage.SKUs and SubscribeVasResponse.SKUs are "SKUs", so
		 * the three same-named constants are not interchangeable.
		 */
		public static final String SKUs 					= "SKU_S";
		/**
		 * Same string as AccountInfo.M_EXTERNAL_IDs and the M_IDs of BundlePlans, VoicePlans and
		 * DataPlans.
		 */
		public static final String M_IDs					= "M_EXTERNAL_IDs";
		public static final String NAMEs 				= "NAME_S";
		public static final String DESCRIPTIONs 			= "DESCRIPTION_S";
		public static final String FULL_HTML_DESCRIPTIONs = "FULL_HTML_DESCRIPTIONs";
		public static final String PERIODs 				= "PERIOD_S";
		public static final String SUBSCRIPTEDb 			= "SUBSCRIPTED_B";
		public static final String PRICEs 				= "PRICE_S";	
		
		public static final String SERVICESja 			= "SERVICES_JA";	
		/**
		 * PRICEs ("PRICE_S") and PRICEd ("PRICEd") are separate keys, and VasDetails.PRICEd is yet
		 * another string, "PRICE_D".
		 */
		public static final String PRICEd 				= "PRICEd";
	}


	public interface VasImage
	{
		public static final String VAS_IMAGE                            = "VAS_IMAGE";
        public static final String SKUs                                 = "SKUs";
		public static final String Iconb64img = "BASE64IMAGEb64img";
	}

	public interface DataFetch
	{
		public static final String DATA_FETCH = "DATA_FETCH";
		public static final String FETCH_KEYs = "FETCH_KEYs";
		public static final String PROCESSes = "PROCESSes";

		/**
		 * Fields declared without modifiers in an interface are still public static final, and
		 * member interfaces are implicitly public and static, so these are reached as
		 * Syms.DataFetch.PROCESS.STARTED. ERROR here is uppercase, unlike UiInteractor.ERROR
		 * ("error").
		 */
		interface PROCESS {
			String STARTED = "STARTED";
			String FINISHED = "FINISHED";
			String ERROR = "ERROR";
		}
	}



	public interface VasDetails
	{

		public static final String BODYsa = "BODY_SA";
		public static final String HEADERsa = "HEADER_SA";
		public static final String VAS_DETAILS                                    = "VAS_DETAILS";
		/**
		 * SUBSCRIPTEDb here is "SUBSCRIPTED", not Vas's "SUBSCRIPTED_B", while NAMEs matches
		 * Vas.NAMEs.
		 */
		public static final String SUBSCRIPTEDb 			= "SUBSCRIPTED";
		public static final String NAMEs 				= "NAME_S";
		public static final String PRICEd 				= "PRICE_D";
	}


	public interface SubscribeVasResponse {
		public static final String SUBSCRIBE_VAS = "SUBSCRIBE_VAS";
		public static final String SUCCESSFULb = "SUCCESSFULb";
		public static final String SKUs = "SKUs";
	}

	/**
	 * The item keys reuse the Vas strings ("SKU_S", "NAME_S", "DESCRIPTION_S", "PRICE_S",
	 * "PERIOD_S", "SUBSCRIPTED_B"), so Vas and plan entries share field names. M_FPRICEs exists
	 * only here.
	 */
	public interface BundlePlans {
		public static final String AVAILABLE_BUNDLE_PLANS = "AVAILABLE_BUNDLE_PLANS";
		/**
		 * Stores the plural "SUBSCRIBED_BUNDLE_PLANS". The next constant, MOA_PLANS, stores
		 * "OA_PLANS", the same string as VoicePlans.OA_PLANS and DataPlans.OA_PLANS.
		 */
		public static final String SUBSCRIBED_BUNDLE_PLAN = "SUBSCRIBED_BUNDLE_PLANS";
		public static final String MOA_PLANS = "OA_PLANS";


		public static final String M_IDs					= "M_EXTERNAL_IDs";
		public static final String M_SKUs = "SKU_S";
		public static final String M_NAMEs = "NAME_S";
		public static final String M_DESCRIPTIONs = "DESCRIPTION_S";
		public static final String M_FULL_HTML_DESCRIPTIONs = "FULL_HTML_DESCRIPTIONs";
		public static final String M_PRICEs = "PRICE_S";
		public static final String M_FPRICEs = "M_FPRICEs";
		public static final String M_PERIODs = "PERIOD_S";
		public static final String M_SUBSCRIPTEDb = "SUBSCRIPTED_B";
	}

	/**
	 * Same item keys as BundlePlans minus M_FPRICEs and M_PERIODs; DataPlans below repeats this
	 * set exactly.
	 */
	public interface VoicePlans {
		public static final String AVAILABLE_VOICE_PLANS = "AVAILABLE_VOICE_PLANS";
		public static final String SUBSCRIBED_VOICE_PLANS = "SUBSCRIBED_VOICE_PLANS";
		public static final String OA_PLANS = "OA_PLANS";

		public static final String M_IDs					= "M_EXTERNAL_IDs";
		public static final String M_SKUs = "SKU_S";
		public static final String M_NAMEs = "NAME_S";
		public static final String M_DESCRIPTIONs = "DESCRIPTION_S";
		public static final String M_FULL_HTML_DESCRIPTIONs = "FULL_HTML_DESCRIPTIONs";
		public static final String M_PRICEs = "PRICE_S";
		public static final String M_SUBSCRIPTEDb = "SUBSCRIPTED_B";
	}

	public interface DataPlans {
		public static final String AVAILABLE_DATA_PLANS = "AVAILABLE_DATA_PLANS";
		public static final String SUBSCRIBED_DATA_PLANS = "SUBSCRIBED_DATA_PLANS";
		public static final String OA_PLANS = "OA_PLANS";

		public static final String M_IDs					= "M_EXTERNAL_IDs";
		public static final String M_SKUs = "SKU_S";
		public static final String M_NAMEs = "NAME_S";
		public static final String M_DESCRIPTIONs = "DESCRIPTION_S";
		public static final String M_FULL_HTML_DESCRIPTIONs = "FULL_HTML_DESCRIPTIONs";
		public static final String M_PRICEs = "PRICE_S";
		public static final String M_SUBSCRIPTEDb = "SUBSCRIPTED_B";
	}



	public interface ServiceDetailsActivity {

		public static final String SERVICE_DETAILS = "SERVICE_DETAILS";
		public static final String ICONi = "ICONi";
		public static final String TITLEs = "TITLEs";
		public static final String PRICEs = "PRICEs";
		public static final String FULL_DESCRIPTION_HTMLs = "FULL_DESCRIPTION_HTMLs";
		public static final String INCLUDESas = "INCLUDESas";
	}

	public interface ConnectionState
	{
		public static final String CONNECTION_STATE = "CONNECTION_STATE";
		public static final String M_CONNECTEDb = "M_CONNECTEDb";
	}
	public interface AdService
	{
		public static final String AD_SERVICE = "AD_SERVICE";
		/**
		 * Same string as ConnectionState.M_CONNECTEDb, so the two groups share one key name.
		 */
		public static final String M_CONNECTEDb = "M_CONNECTEDb";
	}

	public interface FocusedDevices
	{
		public static final String FOCUSED_DEVICES = "FOCUSED_DEVICES";
		public static final String M_DEVICES = "M_DEVICES";
	}

	public interface DeviceSwitching
	{
		public static final String SWITCHING = "SWITCHING";
		/**
		 * These strings drop the M_ prefix that the constant names carry.
		 */
		public static final String M_DEVICE_ID = "DEVICE_ID";
		public static final String M_PHONE = "PHONE";
		public static final String M_TYPE = "TYPE";
		public static final String M_NAME = "NAME";
	}
}
