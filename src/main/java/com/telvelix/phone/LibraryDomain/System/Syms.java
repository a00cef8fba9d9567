/*
 * Defines shared constant keys and codes, grouped by topic into nested interfaces: string keys and
 * values for settings, tokens, plans, value-added services, devices, account and billing data,
 * plus small integer codes for answers and requests. Syms declares no members of its own, so code
 * refers to a constant as Syms.Group.NAME. Nothing here runs, and other code depends only on the
 * values. Most names end in a lowercase suffix that the string value usually repeats, but name and
 * value can differ, so go by the value. Several groups reuse identical strings, so keys from
 * different groups are interchangeable wherever they meet in one map or bundle.
 */
package com.telvelix.phone.LibraryDomain.System;

import com.telvelix.acl.model.UseType;

/**
 * Every field in an interface is implicitly public static final and every member interface
 * implicitly public and static. The explicit modifiers below therefore change nothing, and fields
 * declared without them, as in ErrorCodes, are constants too.
 */
public interface Syms {
    interface ErrorCodes {
        String NO_INTERNET = "C99";

    }
    interface PrefFiles {
        public static final String SETTINGS = "my_telvelix_SETTINGS";
        public static final String M_USER_NAMEb = "M_USER_NAMEb";
        /**
         * Differs from AccessUserData.M_ACCESS_TOKEN ("M_ACCESS_TOKEN") by its trailing s, so the
         * two constants name separate entries.
         */
        public static final String M_ACCESS_TOKENs = "M_ACCESS_TOKENs";
        public static final String M_REFRESH_TOKENs = "M_REFRESH_TOKENs";
        /**
         * Same string as AccessUserData.M_REMEMBER_MEb, so both constants address one entry in any
         * store they share.
         */
        public static final String M_REMEMBER_MEb = "M_REMEMBER_MEb";

    }
    interface Intents {
        public static final String STORAGE_PERMISSIONi = "STORAGE_PERMISSIONi";
        public static final String PHONE_PERMISSIONi = "PHONE_PERMISSIONi";


        /**
         * Four distinct ints: FAIL is 0, and DONT_CARE (-1) and NA (-2) sit below it, so a test
         * such as answer > FAIL matches only OK (1).
         */
        interface ANSWERS {
            public static final int OK = 1;
            public static final int FAIL = 0;
            public static final int NA = -2;
            public static final int DONT_CARE = -1;
        }

    }
    interface AccessUserData {
        public static final String M_ACCESS_REFRESH = "M_ACCESS_REFRESH";
        public static final String M_ACCESS_TOKEN = "M_ACCESS_TOKEN";
        public static final String M_LOADED_TOKENS = "M_LOADED_TOKENS";
        public static final String M_REMEMBER_MEb = "M_REMEMBER_MEb";
        public static final String M_USER_NAME = "M_USER_NAME";
        public static final String ACCESS_DATA = "ACCESS_DATA";
    }
    interface DataPlans {
        public static final String SUBSCRIBED_DATA_PLANS = "SUBSCRIBED_DATA_PLANS";
        public static final String AVAILABLE_DATA_PLANS = "AVAILABLE_DATA_PLANS";
        /**
         * The string "OA_PLANS" is also the value of VoicePlans.OA_PLANS and
         * BundlePlans.MOA_PLANS, so these three keys are one key.
         */
        public static final String OA_PLANS = "OA_PLANS";

        /**
         * The field keys from M_IDs to M_FULL_HTML_DESCRIPTIONs carry the same strings in
         * BundlePlans and VoicePlans, and under shorter names in Vas. M_IDs also equals
         * AccountInfo.M_EXTERNAL_IDs. A record written with one group's keys reads back with
         * another's.
         */
        public static final String M_IDs = "M_EXTERNAL_IDs";
        public static final String M_NAMEs = "NAME_S";
        public static final String M_SKUs = "SKU_S";
        public static final String M_DESCRIPTIONs = "DESCRIPTION_S";
        public static final String M_PRICEs = "PRICE_S";
        public static final String M_SUBSCRIPTEDb = "SUBSCRIPTED_B";
        public static final String M_FULL_HTML_DESCRIPTIONs = "FULL_HTML_DESCRIPTIONs";

    }
    interface BundlePlans {
        /**
         * The constant name is singular but the value ends in PLANS.
         */
        public static final String SUBSCRIBED_BUNDLE_PLAN = "SUBSCRIBED_BUNDLE_PLANS";
        public static final String AVAILABLE_BUNDLE_PLANS = "AVAILABLE_BUNDLE_PLANS";
        public static final String MOA_PLANS = "OA_PLANS";

        public static final String M_IDs = "M_EXTERNAL_IDs";
        public static final String M_NAMEs = "NAME_S";
        public static final String M_SKUs = "SKU_S";
        public static final String M_DESCRIPTIONs = "DESCRIPTION_S";
        public static final String M_PRICEs = "PRICE_S";
        public static final String M_SUBSCRIPTEDb = "SUBSCRIPTED_B";
        public static final String M_FULL_HTML_DESCRIPTIONs = "FULL_HTML_DESCRIPTIONs";
        /**
         * The only field key in BundlePlans with no matching string in DataPlans or VoicePlans.
         */
        public static final String M_FPRICEs = "M_FPRICEs";

    }
    interface VoicePlans {
        public static final String SUBSCRIBED_VOICE_PLANS = "SUBSCRIBED_VOICE_PLANS";
        public static final String AVAILABLE_VOICE_PLANS = "AVAILABLE_VOICE_PLANS";
        public static final String OA_PLANS = "OA_PLANS";

        public static final String M_IDs = "M_EXTERNAL_IDs";
        public static final String M_NAMEs = "NAME_S";
        public static final String M_SKUs = "SKU_S";
        public static final String M_DESCRIPTIONs = "DESCRIPTION_S";
        public static final String M_PRICEs = "PRICE_S";
        public static final String M_SUBSCRIPTEDb = "SUBSCRIPTED_B";
        public static final String M_FULL_HTML_DESCRIPTIONs = "FULL_HTML_DESCRIPTIONs";

    }
    interface Vas {
        public static final String VAS_LIST = "VAS_LIST";
        public static final String SERVICESja = "SERVICES_JA";
        public static final String VASjson = "VASjson";

        public static final String NAMEs = "NAME_S";
        public static final String M_IDs = "M_EXTERNAL_IDs";
        public static final String PRICEs = "PRICE_S";
        /**
         * PRICEd ("PRICEd") and PRICEs ("PRICE_S") are separate keys, and neither equals
         * VasDetails.PRICEd ("PRICE_D"). A price stored under one is not found under the others.
         */
        public static final String PRICEd = "PRICEd";
        public static final String DESCRIPTIONs = "DESCRIPTION_S";
        public static final String SKUs = "SKU_S";
        public static final String SUBSCRIPTEDb = "SUBSCRIPTED_B";
        public static final String FULL_HTML_DESCRIPTIONs = "FULL_HTML_DESCRIPTIONs";

    }
    interface FocusedDevices {
        public static final String M_DEVICES = "M_DEVICES";
        public static final String FOCUSED_DEVICES = "FOCUSED_DEVICES";
    }
    interface VasDetails {
        public static final String VAS_DETAILS = "VAS_DETAILS";
        public static final String NAMEs = "NAME_S";
        /**
         * HEADERsa and BODYsa have their own strings and overlap with no other group here.
         */
        public static final String HEADERsa = "HEADER_SA";
        public static final String BODYsa = "BODY_SA";
        public static final String PRICEd = "PRICE_D";
        /**
         * This value lacks the _B ending of the other SUBSCRIPTEDb keys, so it is a key distinct
         * from theirs.
         */
        public static final String SUBSCRIPTEDb = "SUBSCRIPTED";
    }
    interface DeviceSwitching {
        public static final String SWITCHING = "SWITCHING";
        /**
         * DeviceSwitching values are bare words like NAME and TYPE, not the M_ACCOUNT_ strings of
         * BasicAccountInfo, so the two groups never collide.
         */
        public static final String M_NAME = "NAME";
        public static final String M_TYPE = "TYPE";
        public static final String M_PHONE = "PHONE";
        public static final String M_DEVICE_ID = "DEVICE_ID";

    }
    interface BasicAccountInfo {
        public static final String BASIC_ACCOUNT = "BASIC_ACCOUNT";
        public static final String M_ACCOUNT_NAME = "M_ACCOUNT_NAME";
        public static final String M_ACCOUNT_TYPE = "M_ACCOUNT_TYPE";
        public static final String M_ACCOUNT_PHONE = "M_ACCOUNT_PHONE";
        public static final String M_ACCOUNT_ID = "M_ACCOUNT_ID";

    }
    interface Plans {
        public static final String PLANS = "PLANS";

        public static final String M_PLANS = "M_PLANS";
        /**
         * The value is not spelled like the constant name. Code that reads or writes this key must
         * use the constant, not a typed literal.
         */
        public static final String TOTAL_UNLIMITED = "TOTAL_UNLIIMTED";
        public static final String M_PHONE_PLANe = "M_PHONE_PLANe";

        public static final String UNIFYING_PRICEd = "UNIFYING_PRICEd";
        public static final String UNIFYING_PLAN_NAMEs = "UNIFYING_PLAN_NAMEs";

        public static final String M_TOTAL = "M_TOTAL";
        public static final String M_USED = "M_USED";
        public static final String M_REMAININGs = "M_REMAININGs";
        public static final String M_PERCENTAGE = "M_PERCENTAGE";
        public static final String MB_UNLIMITED = "MB_UNLIMITEDmb";
        public static final String M_TYPEe = "M_TYPEe";
        public static final String M_PRICE = "M_PRICE";
        public static final String M_PLAN_NAME = "M_PLAN_NAME";
        public static final String M_PLAN_LABEL = "M_PLAN_LABEL";

        /**
         * These mbf strings differ from M_USED, M_REMAININGs and M_TOTAL above, so each pair is
         * two independent keys.
         */
        public static final String M_USEDmbf = "M_USEDmbf";
        public static final String M_REMAININGmbf = "M_REMAININGmbf";
        public static final String M_TOTALmbf = "M_TOTALmbf";

        public static final String M_DATA_BASEmbf = "M_DATA_BASEmbf";
        public static final String M_DATA_FRIENDmbf = "M_DATA_FRIENDmbf";
        public static final String M_DATA_ROLLOVERmbf = "M_DATA_ROLLOVERmbf";
        public static final String M_DATA_OFFEREDmbf = "M_DATA_OFFEREDmbf";

        /**
         * PHONE_PLANe, TYPEe and UNLIMITEDe each hold plain string values equal to their constant
         * names. Nothing in this file ties a value set to a key.
         */
        public interface PHONE_PLANe {
            public static final String GLOBAL = "GLOBAL";
            public static final String MAIN = "MAIN";
        }

        public interface TYPEe {
            public static final String VOICE = "VOICE";
            public static final String DATA = "DATA";
            public static final String MESSAGE = "MESSAGE";

        }

        public interface UNLIMITEDe {
            public static final String YES = "YES";
            public static final String NO = "NO";
        }


    }
    interface VasImage {
        /**
         * Same string as SubscribeVasResponse.SKUs but not Vas.SKUs ("SKU_S").
         */
        public static final String SKUs = "SKUs";
        public static final String VAS_IMAGE = "VAS_IMAGE";
        public static final String Iconb64img = "BASE64IMAGEb64img";
    }
    interface AdService {
        public static final String AD_SERVICE = "AD_SERVICE";
        /**
         * Same string as ConnectionState.M_CONNECTEDb, so the two groups' connected flags share
         * one key.
         */
        public static final String M_CONNECTEDb = "M_CONNECTEDb";
    }
    interface AccountStatus {

        public static final String ACCOUNT_STATUS = "ACCOUNT_STATUS";
        public static final String ACCOUNT_DESCRIPTIONs = "ACCOUNT_DESCRIPTIONs";
        public static final String ACCOUNT_STANDINGe = "ACCOUNT_STANDINGe";

        /**
         * Inside AccountStatus this nested Enum shadows java.lang.Enum, so code there must write
         * java.lang.Enum to mean the platform type.
         */
        public interface Enum {
            public static final String GOOD = "GOOD";
            /**
             * The value is not spelled like the constant name, so compare against this constant
             * rather than the word written out.
             */
            public static final String CANCELLED = "CANCALLED";
            public static final String SUSPENDED = "SUSPENDED";
        }
    }
    interface DataFetch {

        public static final String DATA_FETCH = "DATA_FETCH";
        public static final String PROCESSes = "PROCESSes";
        public static final String FETCH_KEYs = "FETCH_KEYs";


        /**
         * Three string states. The groups here define no value for a process that has not begun.
         */
        interface PROCESS {
            public static final String STARTED = "STARTED";
            public static final String FINISHED = "FINISHED";
            public static final String ERROR = "ERROR";
        }
    }
    interface ConnectionState {
        public static final String CONNECTION_STATE = "CONNECTION_STATE";
        public static final String M_CONNECTEDb = "M_CONNECTEDb";

    }
    interface SysCallbacks {
        public static final String ASSIGN_VAS_CALLBACKS = "ASSIGN_VAS_CALLBACKS";
        public static final String ASSIGN_ACCOUNT_INFO_CALLBACKS = "ASSIGN_ACCOUNT_INFO_CALLBACKS";
    }
    interface RequestCode {
        /**
         * Each code is a distinct power of two (2, 4, 8, 16), so no two are equal. A bitwise OR of
         * several, such as 8 | 16 = 24, keeps each one recoverable by masking.
         */
        public static final int DetailsForService = 2;
        public static final int DetailsForPlans = 4;
        public static final int READ_STORAGE_PERMISSIONS = 8;
        public static final int WRITE_STORAGE_PERMISSIONS = 16;
    }
    interface SubscribeVasResponse {

        public static final String SUBSCRIBE_VAS = "SUBSCRIBE_VAS";
        public static final String SKUs = "SKUs";
        public static final String SUCCESSFULb = "SUCCESSFULb";

    }
    interface RequestCategory {
        public static final String REQUEST_CATEGORY = "REQUEST_CATEGORY";
        public static final String PLANs = "PLANs";
        public static final String SERVICESs = "SERVICESs";
        public static final String BUNDLEs = "BUNDLEs";
    }
    interface ServiceDetailsActivity {

        public static final String SERVICE_DETAILS = "SERVICE_DETAILS";
        public static final String ICONi = "ICONi";
        public static final String TITLEs = "TITLEs";
        public static final String FULL_DESCRIPTION_HTMLs = "FULL_DESCRIPTION_HTMLs";
        public static final String PRICEs = "PRICEs";
        public static final String INCLUDESas = "INCLUDESas";
    }
    interface BillingTransaction {

        /**
         * The value is the singular BILLING_TRANSACTION, unlike the plural constant name.
         */
        public static final String BILLING_TRANSACTIONS = "BILLING_TRANSACTION";
        /**
         * The value ends in s, not a, so code matching this key must use the constant rather than
         * the name's suffix.
         */
        public static final String TRANSACTIONSa = "TRANSACTIONSs";
        public static final String STARTING_INDEXi = "STARTING_INDEXi";
        public static final String INDEX_LENGTHi = "INDEX_LENGTHi";
        public static final String HAS_MOREb = "HAS_MOREb";

        public interface TRANSACTION {

            public static final String DESCRIPTIONs = "DESCRIPTIONs";
            public static final String AMOUNTs = "AMOUNTs";
            public static final String DATEs = "DATEs";
        }
    }
    interface AccountInfo {

        public static final String ACCOUNT_INFO = "ACCOUNT_INFO";
        public static final String M_EMAILs = "M_EMAILs";
        public static final String M_PHONE_NUMBER = "M_PHONE_NUMBER";
        public static final String M_DAYS_BEFORE_BILLING = "M_DAYS_BEFORE_BILLING";
        /**
         * The name ends in yns but the value ends in b.
         */
        public static final String M_HAS_VOICE_PLANyns = "M_HAS_VOICE_PLANb";
        public static final String M_TYPEe = "M_TYPEe";
        /**
         * Same string as Entitlements.ENTITLEMENTS, so both refer to one entry.
         */
        public static final String M_ENTITLEMENTS = "ENTITLEMENTS";
        public static final String M_FULL_NAME = "FULL_NAME";
        public static final String M_COUNTRY = "M_COUNTRY";
        public static final String M_PLAN_NAME = "PLAN_NAME";
        public static final String M_PLAN_DESCRIPTION = "PLAN_DESCRIPTION";
        public static final String M_PLAN_PRICE = "PLAN_PRICE";
        public static final String M_IS_BUNDLE = "M_IS_BUNDLE";
        /**
         * Equals the M_IDs key of DataPlans, BundlePlans, VoicePlans and Vas.
         */
        public static final String M_EXTERNAL_IDs = "M_EXTERNAL_IDs";
        public static final String M_BASIC_ACCOUNT_INFO = "M_BASIC_ACCOUNT_INFO";


        interface TYPEe {
            /**
             * These values come from a method call on UseType when this interface is initialized,
             * not from literals. Unlike the other fields, they are not compile-time constants and
             * cannot be used as switch case labels. OTT is read from UseType.PHONE_OTT, not from a
             * constant named OTT.
             */
            public static final String OTT = UseType.PHONE_OTT.name();
            public static final String HOME = UseType.HOME.name();
            public static final String WIRELESS = UseType.WIRELESS.name();
            public static final String PHONE = UseType.PHONE.name();
            public static final String SIMCARD = UseType.SIMCARD.name();
        }
    }
    interface Entitlements {

        public static final String ENTITLEMENTS = "ENTITLEMENTS";
        /**
         * The value "ITEMas" drops the S that the constant name carries.
         */
        public static final String ITEMSas = "ITEMas";

    }
}
